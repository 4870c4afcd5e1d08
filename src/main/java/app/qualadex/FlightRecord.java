package app.qualadex;

/**
 * A tracked flight as stored by qualadex.TrackStore. Times are in seconds since the epoch: the
 * departure timestamp is the scheduled time, the arrival timestamp the status (expected or
 * actual) time, 0 when there is none.
 */
public final class FlightRecord {
    /**
     * id and isArrival are final, so a record never changes identity or direction. The other
     * fields are updated in place.
     */
    private final String id;
    // Not set by the app: new tracks always pass null.
    private String extra;
    private String date;
    private long departureTimestamp;
    private long arrivalTimestamp;
    private String status;
    private String city;
    private String flightNumber;
    private final boolean isArrival;
    private long updateTimestamp;
    private boolean visible;
    private long historyTimestamp;

    /**
     * departureTimestamp and arrivalTimestamp are adjacent longs in the same unit, so swapped
     * arguments still compile.
     */
    public FlightRecord(String id, String extra, String date, long departureTimestamp, long arrivalTimestamp, String status, String city, String flightNumber, boolean isArrival, long updateTimestamp, boolean visible, long historyTimestamp) {
        // id is stored as given, null included, unlike the text fields.
        this.id = id;
        this.extra = extra;
        // Text fields are never null: null becomes "", here and in every setter.
        this.date = date != null ? date : "";
        this.departureTimestamp = departureTimestamp;
        this.arrivalTimestamp = arrivalTimestamp;
        this.status = status != null ? status : "";
        this.city = city != null ? city : "";
        this.flightNumber = flightNumber != null ? flightNumber : "";
        this.isArrival = isArrival;
        this.updateTimestamp = updateTimestamp;
        // visible has no default here. The caller decides it.
        this.visible = visible;
        this.historyTimestamp = historyTimestamp;
    }

    public final String getId() {
        return id;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getDate() {
        return date;
    }

    public final void setDate(String date) {
        this.date = date != null ? date : "";
    }

    public final long getDepartureTimestamp() {
        return departureTimestamp;
    }

    public final void setDepartureTimestamp(long departureTimestamp) {
        this.departureTimestamp = departureTimestamp;
    }

    public final long getArrivalTimestamp() {
        return arrivalTimestamp;
    }

    public final void setArrivalTimestamp(long arrivalTimestamp) {
        this.arrivalTimestamp = arrivalTimestamp;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status != null ? status : "";
    }

    public final String getCity() {
        return city;
    }

    public final void setCity(String city) {
        this.city = city != null ? city : "";
    }

    public final String getFlightNumber() {
        return flightNumber;
    }

    public final void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber != null ? flightNumber : "";
    }

    public final boolean isArrival() {
        return isArrival;
    }

    public final long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public final void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final long getHistoryTimestamp() {
        return historyTimestamp;
    }

    public final void setHistoryTimestamp(long historyTimestamp) {
        this.historyTimestamp = historyTimestamp;
    }

    /**
     * The flight's own time, the scheduled one, which decides whether the flight still belongs to
     * the push subscription (PushRegistrationHelper sends those of the last 36 hours and later).
     */
    public final long getTimestamp() {
        // This returns the same value as getDepartureTimestamp, in seconds. Compare it with
        // System.currentTimeMillis() / 1000, not with milliseconds.
        return departureTimestamp;
    }
}
