/*
 * Drives the feedback screen through Robolectric against the shared airport server from
 * AppTestCase. One test submits bad input and checks the alert text, the focused field and that no
 * feedback request was logged. The other submits good input, holds the server's lock to catch the
 * screen mid-send, then waits for it to close and reads the posted form back from the server's
 * record.
 */
package com.solnenix.awfi.base.Feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.core.StringIds;
import app.core.ViewIds;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends AppTestCase {

    /** A missing message or a bad email shows its alert, OK points at the field, and nothing is sent. */
    @Test
    public void missingMessageOrBadEmailAlertsAndSendsNothing() {
        // The server's request log is shared by every test in the class, so it is cleared here and
        // the final empty check sees only this test's requests.
        server.clearRequests();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(ViewIds.nameInput)).setText("Ann");
        // Only the name is filled, so the message is the missing field the alert reports.
        feedback.findViewById(ViewIds.submitButton).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(feedback.getString(StringIds.missingFieldMessage), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work that the OK click queued on the main looper before focus is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feedback.findViewById(ViewIds.messageInput).hasFocus());

        ((EditText) feedback.findViewById(ViewIds.messageInput)).setText("Hello");
        ((CheckBox) feedback.findViewById(ViewIds.emailCheckBox)).setChecked(true);
        // Checking the box reveals the email field; the address typed next has nothing after the
        // at sign.
        assertEquals(View.VISIBLE, feedback.findViewById(ViewIds.emailInput).getVisibility());
        ((EditText) feedback.findViewById(ViewIds.emailInput)).setText("ann@");
        feedback.findViewById(ViewIds.submitButton).performClick();
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(feedback.getString(StringIds.invalidEmailMessage), shadowOf(alert).getMessage().toString());

        // Neither bad submit hid the form or reached feedback.php.
        assertEquals(View.VISIBLE, feedback.findViewById(ViewIds.formContainer).getVisibility());
        assertTrue(server.getRequests("/feedback.php").isEmpty());
    }

    /**
     * Good input passes the captcha and is posted with its token and the device details; the screen
     * stays open while sending and closes with the thank-you note.
     */
    @Test
    public void goodInputIsPostedWithCaptchaTokenAndThanked() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The server's feedback list keeps entries from earlier tests, so this test's entry is
        // read at this index rather than at zero.
        int before = server.getFeedback().size();
        ((EditText) feedback.findViewById(ViewIds.messageInput)).setText(" Great app ");
        ((CheckBox) feedback.findViewById(ViewIds.emailCheckBox)).setChecked(true);
        ((EditText) feedback.findViewById(ViewIds.emailInput)).setText("ann@mail.example");
        // Holding the server's lock keeps the reply back, so the screen is caught while sending.
        synchronized (server) {
            feedback.findViewById(ViewIds.submitButton).performClick();
            // finish() is called while the reply is held back; isFinishing staying false shows the
            // screen refuses to close during a send.
            feedback.finish();
            assertFalse(feedback.isFinishing());
            assertEquals(View.VISIBLE, feedback.findViewById(ViewIds.progressContainer).getVisibility());
        }

        // Leaving the synchronized block released the server, so the reply arrives and the screen
        // finishes on its own.
        waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(StringIds.feedbackSentMessage), ShadowToast.getTextOfLatestToast());
        Map<String, String> form = server.getFeedback().get(before);
        // No name was typed, so a dash is posted in its place.
        assertEquals("-", form.get("name"));
        // The message was typed with spaces around it, and the posted value is trimmed.
        assertEquals("Great app", form.get("message"));
        assertEquals("ann@mail.example", form.get("email"));
        assertTrue(form.get("captchaToken"), form.get("captchaToken").startsWith("standin-"));
        assertEquals(feedback.getString(StringIds.platformName), form.get("platform"));
        // additionalInfo is a JSON object whose Timezone entry joins its parts with " ; ".
        assertTrue(new JSONObject(form.get("additionalInfo")).getString("Timezone").contains(" ; "));
    }
}
