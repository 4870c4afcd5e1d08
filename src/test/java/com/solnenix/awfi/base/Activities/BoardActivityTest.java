package com.solnenix.awfi.base.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.ViewIds;
import testing.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest extends AppTestCase {

    @Test
    public void splashOpensBoardWithFlights() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class, next).setup().get();
        ListView list = board.findViewById(ViewIds.arrivalRows);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }
}
