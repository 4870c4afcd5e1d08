/*
 * Maps FlightRecord objects to and from a single SQLite table. The handle that open sets is shared
 * by getAll, save and remove, and all four methods are synchronized on the store, so threads take
 * turns on that handle. Rows come back in rowid order, and save tries an update before any insert,
 * so a flight that is saved again keeps its position.
 */
package qualadex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.qualadex.FlightRecord;

import java.util.ArrayList;

/**
 * Keeps the tracked flights in a SQLite table, one row per flight id. Open it before use.
 */
public final class TrackStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "tracks.db";
    /**
     * Schema version given to SQLiteOpenHelper; raising it makes the helper call onUpgrade on an
     * existing database instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "tracks";
    /**
     * Set by open and read by getAll, save and remove; it stays null until open has run.
     */
    private SQLiteDatabase db;

    public TrackStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are stored as INTEGER 0 or 1 and timestamps as INTEGER, matching how save
        // writes and getAll reads them; the primary key on id refuses a second row with the same
        // id, which save avoids by updating first.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, extra TEXT, date TEXT, departureTimestamp INTEGER, arrivalTimestamp INTEGER, status TEXT, city TEXT, flightNumber TEXT, isArrival INTEGER, updateTimestamp INTEGER, visible INTEGER, historyTimestamp INTEGER)");
    }

    /**
     * Empty, so a version bump keeps the existing table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final synchronized void open() {
        // Reopens when an earlier handle was closed as well as on first use, so repeated calls
        // only open a database when needed.
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    public final synchronized ArrayList<FlightRecord> getAll() {
        ArrayList<FlightRecord> records = new ArrayList<>();
        // Ordering by rowid returns flights in the order their rows were first inserted; an empty
        // table gives an empty list.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // Columns are looked up by name and a missing one throws; the isArrival and
                // visible INTEGER flags read as true for any non-zero value.
                records.add(new FlightRecord(
                        cursor.getString(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("extra")),
                        cursor.getString(cursor.getColumnIndexOrThrow("date")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("departureTimestamp")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("arrivalTimestamp")),
                        cursor.getString(cursor.getColumnIndexOrThrow("status")),
                        cursor.getString(cursor.getColumnIndexOrThrow("city")),
                        cursor.getString(cursor.getColumnIndexOrThrow("flightNumber")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("isArrival")) != 0,
                        cursor.getLong(cursor.getColumnIndexOrThrow("updateTimestamp")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("visible")) != 0,
                        cursor.getLong(cursor.getColumnIndexOrThrow("historyTimestamp"))));
            }
        } finally {
            // Closed in finally so the cursor is released even when building a record throws.
            cursor.close();
        }
        return records;
    }

    /**
     * Updates the stored row with the record's id, or inserts the record when there is none.
     */
    public final synchronized void save(FlightRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("extra", record.getExtra());
        values.put("date", record.getDate());
        values.put("departureTimestamp", record.getDepartureTimestamp());
        values.put("arrivalTimestamp", record.getArrivalTimestamp());
        values.put("status", record.getStatus());
        values.put("city", record.getCity());
        values.put("flightNumber", record.getFlightNumber());
        values.put("isArrival", record.isArrival() ? 1 : 0);
        values.put("updateTimestamp", record.getUpdateTimestamp());
        values.put("visible", record.isVisible() ? 1 : 0);
        values.put("historyTimestamp", record.getHistoryTimestamp());
        // An update keeps the row in its place, so the list order stays the order of tracking.
        if (db.update(TABLE, values, "id = ?", new String[]{record.getId()}) == 0) {
            // Reached only when the update matched no row, so a new id is added at the end of the
            // rowid order.
            db.insert(TABLE, null, values);
        }
    }

    public final synchronized void remove(String id) {
        // Deleting an id that has no row changes nothing.
        db.delete(TABLE, "id = ?", new String[]{id});
    }
}
