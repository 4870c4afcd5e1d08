/*
 * Shows a feedback form, checks the input, asks ActivityFacade for a prompt token, and then posts
 * the form with device details to feedback.php under the API base URL. Tapping submit runs
 * submitFeedback. Its prompt callback switches to the progress view and calls sendFeedback, whose
 * HTTP callback either closes the screen with a toast or restores the form with an error alert.
 * The sending flag is shared state: sendFeedback sets it, both HTTP callbacks clear it, and finish
 * and submitFeedback do nothing while it is true. The static helpers let lambdas and anonymous
 * callbacks reach private members.
 */
package com.solnenix.awfi.base.Feedback;

import app.core.FlightApp;
import app.core.LayoutRes;
import app.core.StringIds;
import app.core.ViewIds;

import app.facade.ActivityFacade;
import app.facade.Analytics;
import app.flight.api.ApiConfig;

import platform.PromptCallback;

import com.solnenix.awfi.base.Classes.AppInfo;
import com.solnenix.awfi.base.Classes.HttpClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public final class FeedbackActivity extends AppCompatActivity {

    /**
     * True from the moment sendFeedback starts a request until one of its HTTP callbacks runs;
     * submitFeedback, sendFeedback and finish read it to ignore repeat sends and keep the screen
     * open meanwhile.
     */
    private boolean sending;

    public static final void showFormFor(FeedbackActivity activity) {
        activity.showForm();
    }

    public static final void sendFeedbackFor(FeedbackActivity activity, String name, String message, String email, String captchaToken) {
        activity.sendFeedback(name, message, email, captchaToken);
    }

    /**
     * The HTTP callbacks call this before they post UI work, so the flag is already false by the
     * time finish or a retry runs.
     */
    public static final void setSending(FeedbackActivity activity, boolean value) {
        activity.sending = value;
    }

    public static final void showAlertFor(FeedbackActivity activity, String title, String message, Runnable onConfirm) {
        activity.showAlert(title, message, onConfirm);
    }

    public static final void showProgressFor(FeedbackActivity activity) {
        activity.showProgress();
    }

    private final void showForm() {
        findViewById(ViewIds.progressContainer).setVisibility(View.GONE);
        findViewById(ViewIds.formContainer).setVisibility(View.VISIBLE);
    }

    private final boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only hides the field, so typed text stays in it; this is why submitFeedback checks the box
     * before it uses the email.
     */
    private static final void onEmailCheckChanged(FeedbackActivity activity, CompoundButton button, boolean checked) {
        activity.findViewById(ViewIds.emailInput).setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    private static final void onSubmitClick(FeedbackActivity activity, View view) {
        activity.submitFeedback();
    }

    private final void sendFeedback(String name, String message, String email, String captchaToken) {
        TimeZone timeZone;
        // The check and the set come before any work, so a second call while a request is pending
        // returns without building or sending anything.
        if (sending) return;
        sending = true;

        // Device details sent along with the feedback
        JSONObject json = new JSONObject();
        String additionalInfo;
        try {
            json.put("Manufacturer", Build.MANUFACTURER);
            json.put("Model", Build.MODEL);
            json.put("Board", Build.BOARD);
            json.put("Brand", Build.BRAND);
            json.put("Product", Build.PRODUCT);
            json.put("Device", Build.DEVICE);
            json.put("Android-Version", Build.VERSION.RELEASE);
            json.put("Locale", Locale.getDefault().toString());
            // The zone entry joins the long display name, in German and chosen by whether daylight
            // time applies right now, with the zone ID after " ; ".
            timeZone = Calendar.getInstance().getTimeZone();
            json.put("Timezone", timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.LONG, Locale.GERMAN) + " ; " + timeZone.getID());
            additionalInfo = json.toString();
        } catch (Exception ignored) {
            // Every put must succeed before toString runs, so a failure sends no device details
            // rather than a partial object.
            additionalInfo = "";
        }

        String appVersion = "";
        // Gives a version of the form "version (build)"; any exception leaves it empty and the
        // send goes on.
        try {
            Analytics analytics = Analytics.INSTANCE;
            appVersion = analytics.getAppVersion() + " (" + analytics.getBuildNumber() + ")";
        } catch (Exception ignored) {
        }

        Map params = new HashMap();
        // The language tag comes from the application-wide instance's resources, while the
        // platform name below uses this activity's resources.
        String languageTag = FlightApp.companion.getInstance().getString(StringIds.languageTag);
        params.put("lang", languageTag);
        params.put("additionalInfo", additionalInfo);
        // An empty name is sent as a placeholder
        if (name.length() == 0) {
            name = "-";
        }
        params.put("name", name);
        // This is "" when the checkbox was unticked, because submitFeedback passes it that way.
        params.put("email", email);
        params.put("message", message);
        String platformName = getString(StringIds.platformName);
        params.put("platform", platformName);
        params.put("appVersion", appVersion);
        params.put("captchaToken", captchaToken);

        // Sends the params map as a POST; the result string in onSuccess is never inspected, so
        // any success callback counts as delivered.
        new HttpClient.HttpRequest(
                ApiConfig.Companion.getBaseUrl() + "feedback.php",
                HttpClient.HttpMethod.POST,
                params
        ).load(new HttpClient.ResponseCallback() {
            // Brings back the form with its entries intact, so the user can retry after closing
            // the alert.
            private static final void onSendFailed(FeedbackActivity activity) {
                showFormFor(activity);
                String title = activity.getString(StringIds.errorTitle);
                String string = activity.getString(StringIds.sendFailedMessage);
                showAlertFor(activity, title, string, null);
            }

            // finish only works here because sending was cleared first; finish ignores calls while
            // a send is in flight.
            private static final void onSendSucceeded(FeedbackActivity activity) {
                Toast.makeText(activity, StringIds.feedbackSentMessage, Toast.LENGTH_LONG).show();
                activity.finish();
            }

            @Override
            public void onError(Exception exception) {
                // Clearing the flag before the UI post lets a retry from the restored form get
                // past the guards in submitFeedback and sendFeedback.
                setSending(FeedbackActivity.this, false);
                FeedbackActivity activity = FeedbackActivity.this;
                // Views and dialogs are touched only on the UI thread, whatever thread delivers
                // this callback.
                activity.runOnUiThread(() -> onSendFailed(activity));
            }

            @Override
            public void onSuccess(String result) {
                setSending(FeedbackActivity.this, false);
                FeedbackActivity activity = FeedbackActivity.this;
                activity.runOnUiThread(() -> onSendSucceeded(activity));
            }
        });
    }

    private final void showAlert(String title, String message, Runnable onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Because the dialog can't be cancelled, it closes only through OK, so onConfirm can't be
        // skipped by a back press or an outside tap.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setPositiveButton(StringIds.okButton, (dialog, which) -> onAlertConfirmed(onConfirm, dialog, which));
        builder.create().show();
    }

    /**
     * Closes the dialog first, then runs the optional follow-up; null means there is no follow-up.
     */
    private static final void onAlertConfirmed(Runnable onConfirm, DialogInterface dialog, int which) {
        dialog.cancel();
        if (onConfirm != null) {
            onConfirm.run();
        }
    }

    private final void showProgress() {
        findViewById(ViewIds.formContainer).setVisibility(View.GONE);
        findViewById(ViewIds.progressContainer).setVisibility(View.VISIBLE);
    }

    private final void submitFeedback() {
        // sending is set only later, in sendFeedback, so this check blocks taps during the HTTP
        // request but not while the prompt is open.
        if (sending) return;

        AppInfo.Companion.toggleKeyboard(false, null, this);

        // All three fields are trimmed, so input of only whitespace counts as empty; a message of
        // "   " becomes "" and triggers the missing-field alert.
        String name = ((EditText) findViewById(ViewIds.nameInput)).getText().toString().trim();
        String message = ((EditText) findViewById(ViewIds.messageInput)).getText().toString().trim();
        String email = ((EditText) findViewById(ViewIds.emailInput)).getText().toString().trim();
        boolean showEmail = ((CheckBox) findViewById(ViewIds.emailCheckBox)).isChecked();

        // Email is required only while the checkbox is ticked; with it unticked, an empty or
        // malformed email passes both checks.
        if (message.length() == 0 || (showEmail && email.length() == 0)) {
            String title = getString(StringIds.errorTitle);
            String string = getString(StringIds.missingFieldMessage);
            FeedbackActivity activity = this;
            // After OK, showMissingField opens the keyboard on the first empty field, checking the
            // message before the email.
            showAlert(title, string, () -> showMissingField(message, activity, showEmail, email));
            showForm();
            return;
        }

        if (showEmail && !isValidEmail(email)) {
            String title = getString(StringIds.errorTitle);
            String string = getString(StringIds.invalidEmailMessage);
            FeedbackActivity activity = this;
            showAlert(title, string, () -> showInvalidEmail(activity));
            showForm();
            return;
        }

        // The prompt ends in either a token or a failure; only a token leads on to the progress
        // view and sendFeedback.
        ActivityFacade.INSTANCE.showPrompt(this, new PromptCallback() {
            @Override
            public void onFailure() {
                FeedbackActivity activity = FeedbackActivity.this;
                String title = activity.getString(StringIds.errorTitle);
                String string = FeedbackActivity.this.getString(StringIds.captchaFailedMessage);
                showAlertFor(activity, title, string, null);
                showFormFor(FeedbackActivity.this);
            }

            @Override
            public void onToken(String responseToken) {
                showProgressFor(FeedbackActivity.this);
                // Uses the values read at submit time; email is replaced by "" unless the checkbox
                // was ticked.
                sendFeedbackFor(FeedbackActivity.this, name, message, showEmail ? email : "", responseToken);
            }
        });
    }

    /**
     * Checks in the same order as submitFeedback, so the keyboard opens on the field that caused
     * the alert.
     */
    private static final void showMissingField(String message, FeedbackActivity activity, boolean showEmail, String email) {
        if (message.length() == 0) {
            AppInfo.Companion.toggleKeyboard(true, activity.findViewById(ViewIds.messageInput), activity);
        } else if (showEmail && email.length() == 0) {
            AppInfo.Companion.toggleKeyboard(true, activity.findViewById(ViewIds.emailInput), activity);
        }
    }

    private static final void showInvalidEmail(FeedbackActivity activity) {
        AppInfo.Companion.toggleKeyboard(true, activity.findViewById(ViewIds.emailInput), activity);
    }

    // Keeps the activity open while a request is in flight
    @Override
    public void finish() {
        // The home button reaches this through onOptionsItemSelected, so it has no effect while a
        // send is in flight.
        if (!sending) {
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(LayoutRes.activityFeedback);

        TextView privacyTextView = findViewById(ViewIds.privacyTextView);
        // The privacy string is parsed as HTML, and LinkMovementMethod makes its links tappable.
        privacyTextView.setText(HtmlCompat.fromHtml(privacyTextView.getResources().getString(StringIds.privacyText), 0));
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        FeedbackActivity activity = this;
        ((CheckBox) findViewById(ViewIds.emailCheckBox)).setOnCheckedChangeListener((button, checked) -> onEmailCheckChanged(activity, button, checked));
        // The listeners are attached after setContentView, since findViewById needs the inflated
        // layout.
        findViewById(ViewIds.submitButton).setOnClickListener(v -> onSubmitClick(activity, v));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
