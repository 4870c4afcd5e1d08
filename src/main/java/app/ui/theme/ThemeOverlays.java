/*
 * Builds the context a view should inflate and style with, from the view's XML attributes.
 * wrapWithTheme reads an overlay style from the attribute set, falling back to the default style
 * attribute and resource, and wraps the caller's context in a ContextThemeWrapper for it. It then
 * layers any theme set on the view itself over that wrapper. Each private reader obtains and
 * recycles its own TypedArray.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.example.awfi.R;

public abstract class ThemeOverlays {

    private static final int[] themeAttrs = new int[] {
            android.R.attr.theme,
            R.attr.theme
    };
    private static final int[] styleAttrs = new int[] {
            R.attr.materialThemeOverlay
    };

    private static int readThemeResId(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = ta.getResourceId(0, 0);
        int overlayId = ta.getResourceId(1, 0);
        ta.recycle();
        // Indices 0 and 1 follow the order of themeAttrs, so android:theme wins over the app theme
        // attribute; 0 means neither is set.
        return themeId != 0 ? themeId : overlayId;
    }

    private static int readStyleResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int id = ta.getResourceId(0, 0);
        ta.recycle();
        return id;
    }

    // Wraps the context in the styled theme unless that theme is already the wrapper's own.
    public static Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleId = readStyleResId(context, attrs, defStyleAttr, defStyleRes);
        boolean isStyleApplied = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == styleId;

        if (styleId == 0 || isStyleApplied) {
            return context;
        }

        Context wrapped = new ContextThemeWrapper(context, styleId);
        int overlayId = readThemeResId(context, attrs);
        if (overlayId != 0) {
            // Forcing the view's own theme over the overlay lets its values replace the overlay's
            // wherever both set an attribute.
            wrapped.getTheme().applyStyle(overlayId, true);
        }

        return wrapped;
    }
}
