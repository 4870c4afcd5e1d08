/*
 * Consumes every double-tap event, so a GestureDetector built with it reports those touches as
 * handled; ZoomImageView resets its zoom on that.
 */
package app.ui.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;

public final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener{
    DoubleTapListener() {}
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        return true;
    }

}
