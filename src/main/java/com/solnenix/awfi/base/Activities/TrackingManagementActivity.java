/*
 * Lists the tracker's active tracks and keeps that list current while the screen is in front.
 * onResume registers a FlightListener and rebuilds the list, each tracker event posts another
 * rebuild to the UI thread, and onPause unregisters the listener. A rebuild passes the tracker's
 * list to TrackAdapter and shows the empty view when there are no rows.
 */
package com.solnenix.awfi.base.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppComponents;
import app.core.LayoutRes;
import app.core.StringIds;
import app.core.ViewIds;
import app.qualadex.FlightListener;
import app.qualadex.FlightRecord;

import com.solnenix.awfi.base.Classes.AppInfo;
import com.solnenix.awfi.base.Classes.ScrollableLinearLayoutManager;
import com.solnenix.awfi.base.Classes.SettingsStore2;
import com.solnenix.awfi.base.Classes.Tracking.TrackingManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The tracked flights (launcher shortcut and board drawer). A tap opens the flight; the button of
 * a row stops tracking it.
 */
public final class TrackingManagementActivity extends AppCompatActivity {
    /**
     * Starts with an empty list, so it shows zero rows until the first refresh in onResume.
     */
    private final TrackAdapter adapter = new TrackAdapter();
    private TextView emptyView;

    // The tracker calls its listeners on their own threads, so the list is rebuilt on the UI thread.
    private final FlightListener trackListener = new FlightListener() {
        @Override
        public void onTrackAdded(String flightId) {
            runOnUiThread(() -> refresh());
        }

        // The changed ids are ignored, and any change rebuilds the whole list from the tracker.
        @Override
        public void onTracksChanged(ArrayList<String> flightIds) {
            runOnUiThread(() -> refresh());
        }

        @Override
        public void onTrackRemoved(String flightId) {
            runOnUiThread(() -> refresh());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityTrackingManagement);
        setTitle(StringIds.trackingManagementLabel);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView list = findViewById(android.R.id.list);
        list.setLayoutManager(new ScrollableLinearLayoutManager(this));
        list.setAdapter(adapter);
        emptyView = findViewById(android.R.id.empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is paired with the removal in onPause, so events only arrive while the
        // screen is in front. The refresh here picks up changes made while it was paused.
        getTracker().addListener(trackListener);
        refresh();
    }

    @Override
    protected void onPause() {
        getTracker().removeListener(trackListener);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private TrackingManager getTracker() {
        return AppComponents.companion.getInstance().getTracker();
    }

    /**
     * Shows the empty view exactly when the tracker reports no active tracks, for example after
     * the last one is untracked.
     */
    private void refresh() {
        adapter.setTracks(getTracker().getActiveTracks());
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void openFlight(FlightRecord track) {
        Intent intent = new Intent(this, FlightActivity.class);
        intent.putExtra("flightId", track.getId());
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    /**
     * Rebuilds at once; any later tracker event only rebuilds the same list again.
     */
    private void untrack(FlightRecord track) {
        getTracker().untrackFlight(track.getId());
        refresh();
    }

    private static final class TrackHolder extends RecyclerView.ViewHolder {
        final TextView flightNumber;
        final TextView city;
        final TextView time;
        final TextView status;
        final View untrackButton;

        TrackHolder(View row) {
            super(row);
            flightNumber = row.findViewById(ViewIds.rowFlightNumber);
            city = row.findViewById(ViewIds.rowCity);
            time = row.findViewById(ViewIds.rowTime);
            status = row.findViewById(ViewIds.rowStatus);
            untrackButton = row.findViewById(ViewIds.trackButton);
        }
    }

    private final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        private ArrayList<FlightRecord> tracks = new ArrayList<>();

        /**
         * Stores the passed list reference, and notifyDataSetChanged rebinds every row.
         */
        void setTracks(ArrayList<FlightRecord> tracks) {
            this.tracks = tracks;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }

        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself, and parent is
            // still passed so the row keeps its layout parameters.
            return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.trackingItem, parent, false));
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            FlightRecord track = tracks.get(position);
            boolean germanTime = SettingsStore2.accessor.isGermanTime();
            // Stored times are seconds and the formatters take milliseconds, so 1700000000 becomes
            // 1700000000000.
            long scheduled = track.getDepartureTimestamp() * 1000L;
            holder.flightNumber.setText(track.getFlightNumber());
            holder.city.setText(track.getCity());
            holder.time.setText(AppInfo.Companion.formatRelativeDate(scheduled, germanTime, true) + " " + AppInfo.Companion.formatClock(scheduled, germanTime));
            // The shown text is the status in upper case, plus the status time when it is not 0.
            // Status "landed" with a time gives "LANDED" and the clock. With neither, the text is
            // empty and the view is hidden, and trim drops the leading space left when only a time
            // exists.
            String status = track.getStatus().toUpperCase(Locale.getDefault());
            if (track.getArrivalTimestamp() != 0L) {
                status = status + " " + AppInfo.Companion.formatClock(track.getArrivalTimestamp() * 1000L, germanTime);
            }
            holder.status.setText(status.trim());
            holder.status.setVisibility(status.trim().isEmpty() ? View.GONE : View.VISIBLE);
            // Handlers are set on every bind because holders are reused for other positions and
            // must act on the track shown now.
            holder.itemView.setOnClickListener(v -> openFlight(track));
            holder.untrackButton.setOnClickListener(v -> untrack(track));
        }
    }
}
