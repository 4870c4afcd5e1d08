package com.solnenix.awfi.base.Activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import airport.AirportServer;
import app.core.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest {
    private static AirportServer server;

    @BeforeClass
    public static void startServer() {
        server = AirportServer.start(8765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void splashOpensBoardWithFlights() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class, next).setup().get();
        ListView list = board.findViewById(ViewIds.arrivalRows);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
