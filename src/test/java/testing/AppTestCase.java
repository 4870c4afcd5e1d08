package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnenix.awfi.base.Classes.SettingsStore2;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import airport.AirportServer;

/**
 * Base of the Robolectric tests: the airport server stand-in runs on the port that R.string.apiBaseUrl
 * names while a test class runs, and the settings' static caches are cleared after each test, since
 * each test gets a new application with new preferences.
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

    @After
    public void clearSettingsCache() throws IllegalAccessException {
        for (Field field : SettingsStore2.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds; background requests finish meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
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
}
