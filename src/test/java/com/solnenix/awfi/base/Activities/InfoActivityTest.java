/*
 * Drives the info screen through Robolectric. A click on share must start a chooser that wraps an
 * ACTION_SEND intent whose text ends with the store's web link. A click on close must finish the
 * screen and set the first-start flag in SettingsStore2. The flag is checked as false before the
 * close click, so the test shows that close sets it and opening the screen does not.
 */
package com.solnenix.awfi.base.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solnenix.awfi.base.Classes.SettingsStore2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.StringIds;
import app.core.ViewIds;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest extends AppTestCase {

    /** Share offers the template with the store's web link; closing the screen marks the welcome info as seen. */
    @Test
    public void shareSendsTheTemplateWithTheStoreLink() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(ViewIds.share_button).performClick();
        // The share click starts a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT and not from the started activity itself.
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The whole text is passed as the assertion message, so a failing run prints what was
        // actually shared.
        assertTrue(text, text.endsWith(": " + info.getString(StringIds.store_web_url)));
        assertFalse(text.contains("_LINK_"));

        assertFalse(SettingsStore2.accessor.isFirstStarted());
        info.findViewById(ViewIds.close_button).performClick();
        assertTrue(info.isFinishing());
        assertTrue(SettingsStore2.accessor.isFirstStarted());
    }
}
