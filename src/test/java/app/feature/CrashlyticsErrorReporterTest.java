/*
 * Checks that a board the server cannot parse reaches the crash reporter twice, as a recorded
 * exception with message Parsing Error and as a log message naming BoardActivity.showDataError.
 */
package app.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solnenix.awfi.base.Activities.BoardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsErrorReporterTest extends AppTestCase {

    /**
     * Restores the server's board after each test, so later tests get a readable one.
     */
    @After
    public void mendBoard() {
        server.setBoardBroken(false);
    }

    @Test
    public void unreadableBoardReachesTheCrashReporter() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        int exceptions = crashlytics.getRecordedExceptions().size();
        int messages = crashlytics.getLogMessages().size();
        server.setBoardBroken(true);

        Robolectric.buildActivity(BoardActivity.class).setup();

        // Waits until both counts grow, since the reports are not there yet when setup returns;
        // the new exception is then read at the old count.
        waitFor(() -> crashlytics.getRecordedExceptions().size() > exceptions && crashlytics.getLogMessages().size() > messages);
        assertEquals("Parsing Error", crashlytics.getRecordedExceptions().get(exceptions).getMessage());
        assertTrue(crashlytics.getLogMessages().contains("BoardActivity.showDataError with Exception: Parsing Error"));
    }
}
