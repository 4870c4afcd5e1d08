/*
 * Sets a view's tooltip text across API levels through the static Companion. From API 26 the
 * platform tooltip is used. On older versions a null text removes both listeners, and a non-null
 * text installs a long-click listener and a hover listener that each show the text as a toast.
 */
package app.ui.util;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class TooltipHelper {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        // Below API 26 the tooltip is emulated with a toast on long click or hover.
        public final void setTooltip(final View view, final String text) {
            Intrinsics.checkNotNullParameter(view, "view");
            if (Build.VERSION.SDK_INT >= 26) {
                view.setTooltipText(text);
            } else if (text == null) {
                view.setOnLongClickListener(null);
                view.setOnHoverListener(null);
            } else {
                view.setOnLongClickListener(view2 -> {
                    Companion helper = TooltipHelper.Companion;
                    Intrinsics.checkNotNull(view2);
                    helper.showToast(text, view2);
                    // Returning true consumes the long click, so no further long-click handling
                    // runs.
                    return true;
                });
                view.setOnHoverListener((v2, event) -> {
                    Intrinsics.checkNotNullParameter(view, "$view");
                    // 9 is MotionEvent.ACTION_HOVER_ENTER
                    if (event.getAction() == 9) {
                        TooltipHelper.Companion.showToast(text, view);
                        return true;
                    }
                    // Other hover actions are left for the view's normal handling.
                    return false;
                });
            }
        }

        private final void showToast(String text, View view) {
            // Duration 0 equals Toast.LENGTH_SHORT.
            Toast.makeText(view.getContext(), text, 0).show();
        }
    }
}
