/*
 * Submits the feedback form with a message and the email box unchecked, then checks the fields the
 * server received: a captcha token with the expected prefix and the expected app version string.
 */
package app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.solnenix.awfi.base.Feedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.core.ViewIds;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class HCaptchaVerifierTest extends AppTestCase {

    @Test
    public void feedbackSendsCaptchaTokenAndAppVersion() {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.messageInput)).setText("Hello");
        ((CheckBox) screen.findViewById(ViewIds.emailCheckBox)).setChecked(false);
        // Feedback stored by earlier tests is skipped by reading from this count onward.
        int before = server.getFeedback().size();

        screen.findViewById(ViewIds.submitButton).performClick();

        waitFor(() -> server.getFeedback().size() > before);
        Map<String, String> sent = server.getFeedback().get(before);
        // The token itself is the assertion message, so a failure shows what was sent.
        assertTrue(sent.get("captchaToken"), sent.get("captchaToken").startsWith("standin-"));
        assertEquals("5.3.36 (156)", sent.get("appVersion"));
    }
}
