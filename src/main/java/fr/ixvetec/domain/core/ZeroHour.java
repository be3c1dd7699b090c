/*
 * Holds a zero time as hours and minutes and converts it to milliseconds from the start of the
 * day.
 */
package fr.ixvetec.domain.core;

/**
 * @brief Represents the zero time as hours and minutes.
 */
public final class ZeroHour
{
    private int _hours;
    private int _minutes;

    public ZeroHour(final int hours, final int minutes) {
        this._hours = hours;
        this._minutes = minutes;
    }

    public int getHours() {
        return _hours;
    }

    public void setHours(final int hours) {
        this._hours = hours;
    }

    public int getMinutes() {
        return _minutes;
    }

    public void setMinutes(final int minutes) {
        this._minutes = minutes;
    }

    public long getTimeInMs() {
        // The long literals keep the arithmetic in long. For example, 1 hour 30 minutes gives
        // (3600 + 1800) × 1000 = 5 400 000 ms.
        return (this._hours * 3600L + this._minutes * 60L) * 1000L;
    }
}
