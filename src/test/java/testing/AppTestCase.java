package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.solnenix.awfi.base.Classes.SettingsStore2;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import airport.AirportServer;
import kotlin.Lazy;
import okhttp3.OkHttpClient;

/**
 * Base of the Robolectric tests: the airport server stand-in runs on the port that R.string.apiBaseUrl
 * names while a test class runs; each test's application gets its WorkManager, as the manifest's
 * InitializationProvider gives it on a device (Robolectric installs no providers); after each test
 * the app's requests are let finish and the settings' static caches are cleared, since each test
 * gets a new application with new preferences.
 */
public abstract class AppTestCase {
    protected static AirportServer server;

    @BeforeClass
    public static void startServer() {
        server = AirportServer.start(AirportServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startWorkManager() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        Configuration configuration = new Configuration.Builder().build();
        // WorkManager.getInstance returns the delegate, so the app's work goes to this instance,
        // built for this test's application.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @After
    public void clearSettingsCache() throws Exception {
        Field clientLazy = Class.forName("com.solnenix.awfi.base.Classes.HttpClient").getDeclaredField("clientLazy");
        clientLazy.setAccessible(true);
        // getValue builds the client if this test made no request, so the wait below always has a
        // dispatcher to ask.
        OkHttpClient client = (OkHttpClient) ((Lazy<?>) clientLazy.get(null)).getValue();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // Every static non-final field must be of a reference type, since set(null, null) throws
        // on a primitive one. Final ones are skipped because reflection can't set them.
        for (Field field : SettingsStore2.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds; background requests finish meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        // 200 rounds of 50 ms give the 10 s named in the failure.
        for (int i = 0; i < 200; i++) {
            // Runs what is queued on the main looper, such as callbacks posted by finished
            // requests.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
