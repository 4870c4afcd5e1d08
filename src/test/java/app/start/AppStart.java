package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnenix.awfi.base.Activities.BoardActivity;
import com.solnenix.awfi.base.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppComponents;
import app.core.ViewIds;

/**
 * Starts the app as its users do, in Robolectric (its host on this machine): the launcher opens
 * SplashActivity, FlightApp is created from the manifest, the board opens and loads from the
 * server named by R.string.apiBaseUrl, and what the board shows is printed. Run by ./start, which
 * starts the server stand-in first; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The board is built from the intent the splash started, so it gets whatever extras the
        // splash put in.
        Intent next = shadowOf(splash).getNextStartedActivity();
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class, next).setup().get();
        // Polls at most 200 times 50 ms, about 10 s, idling the main looper so posted results are
        // delivered. It stops as soon as loading is off. If loading never ends, the board is
        // printed anyway.
        for (int i = 0; i < 200 && AppComponents.companion.getInstance().getSettings().getLoading(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more pause and idle, so work posted as the load finishes has run before the board is
        // read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println();
        System.out.println("== " + board.getTitle());
        print(board, ViewIds.boardHeader1, ViewIds.arrivalRows);
        print(board, ViewIds.boardHeader2, ViewIds.departureRows);
        System.out.println(text(board.findViewById(ViewIds.lastUpdateText1)));
    }

    private static void print(BoardActivity board, int header, int rows) {
        System.out.println("-- " + text(board.findViewById(header)));
        ListView list = board.findViewById(rows);
        ListAdapter adapter = list.getAdapter();
        // A null adapter, with nothing loaded, prints only the header.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing null as the recycled view builds a fresh row, so rows are read even if the
            // list never laid them out.
            View row = adapter.getView(i, null, list);
            System.out.printf("%-6s %-8s %-22s %s%n", text(row.findViewById(ViewIds.rowTime)),
                    text(row.findViewById(ViewIds.rowFlightNumber)), text(row.findViewById(ViewIds.rowCity)),
                    text(row.findViewById(ViewIds.rowStatus)));
        }
    }

    private static String text(View view) {
        // A missing or non-text view prints as empty, so one absent id doesn't stop the printout.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
