/*
 * Checks that ThemeOverlays.wrapWithTheme wraps a context in a ContextThemeWrapper carrying the
 * style named by the materialThemeOverlay attribute, leaves an already wrapped context as it is,
 * and returns the input context when no attributes are given.
 */
package app.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.example.awfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlaysTest extends AppTestCase {

    @Test
    public void wrapWithThemeWrapsAContextOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // The overlay is given as a style reference string, which the wrapper must resolve to the
        // resource id R.style.AppTheme_Info.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.materialThemeOverlay, "@style/AppTheme.Info").build();

        Context wrapped = ThemeOverlays.wrapWithTheme(app, attrs, 0, 0);

        assertNotSame(app, wrapped);
        assertEquals(R.style.AppTheme_Info, ((ContextThemeWrapper) wrapped).getThemeResId());
        // Passing the wrapped context back returns that same object, so repeated calls don't stack
        // wrappers.
        assertSame(wrapped, ThemeOverlays.wrapWithTheme(wrapped, attrs, 0, 0));
        // With null attributes there is no overlay to read, so the application context comes back
        // as is.
        assertSame(app, ThemeOverlays.wrapWithTheme(app, null, 0, 0));
    }
}
