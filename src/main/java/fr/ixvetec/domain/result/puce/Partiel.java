/*
 * Holds a single punch read from a card: the checkpoint code and the time in milliseconds. Both
 * fields are mutable, and PuceElectronique keeps these objects in a time-sorted list, so a changed
 * time needs movePartiel to restore the order. Partiel does not override equals, so list removal
 * finds an instance only by identity.
 */
package fr.ixvetec.domain.result.puce;

import fr.ixvetec.L10n;
import fr.ixvetec.utils.DateTimeUtils;

/**
 * Represents an intermediate time at a checkpoint (Partiel) from a sports card (SI).
 *
 * <p>Each partial consists of:
 * <ul>
 *   <li>A checkpoint code on the track</li>
 *   <li>The time taken to reach this checkpoint (in milliseconds)</li>
 * </ul>
 */
public final class Partiel {
    private int _code;
    private long _timeInMs;

    /**
     * Creates a partial with default values.
     * By default, code = 31 and time = 32400000 ms (9 hours).
     */
    public Partiel() {
        _code = 31;
        // The product is computed in int arithmetic and stays well below Integer.MAX_VALUE before
        // being widened to long.
        _timeInMs = 9 * 3600 * 1000;
    }

    /**
     * Creates a partial with specific values.
     *
     * @param code The checkpoint code
     * @param timeInMs The time taken at this checkpoint in milliseconds
     */
    public Partiel(int code, long timeInMs) {
        // No check is made on either value; zero or negative codes and times are stored as given.
        _code = code;
        _timeInMs = timeInMs;
    }

    /** @return The checkpoint code on the track */
    public int getCode() {
        return _code;
    }

    /** @param code The checkpoint code */
    public void setCode(int code) {
        _code = code;
    }

    /** @return The time taken at this checkpoint in milliseconds */
    public long getTimeInMs() {
        return _timeInMs;
    }

    /** @param timeInMs The time in milliseconds */
    public void setTimeInMs(long timeInMs) {
        _timeInMs = timeInMs;
    }

    /**
     * Returns a text representation of the partial.
     *
     * <p>Format: localized checkpoint label, code, " : " and the formatted time
     *
     * @return The formatted string
     */
    @Override
    public String toString() {
        return L10n.getString("checkpoint_semicolon") + " " + _code + " : " + DateTimeUtils.millisecondsToTimeAsString(_timeInMs);
    }
}
