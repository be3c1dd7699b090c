/*
 * Models one card read: its id, its start and finish times, and a list of punches (Partiel) that
 * addPartiel keeps sorted by time. Most queries scan that list for checkpoint codes, either from
 * the front to get the first punch of a code or from the back to get the last. They return an
 * Instant, or DateTimeUtils.noDate() when nothing matches. Start and finish times are stored apart
 * from the punches and none of the searches here reads them. Because getPartiels and setPartiels
 * hand over the list itself, callers that add to it directly bypass the ordering kept by
 * addPartiel and movePartiel.
 */
package fr.ixvetec.domain.result.puce;

import fr.ixvetec.utils.DateTimeUtils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Represents an electronic sports card (SI - Sportident) with its identifier,
 * start/finish times, and intermediate times (Partiels).
 */
public final class PuceElectronique {
    private List<Partiel> _partiels = new ArrayList<>();
    private String _id = "";
    // Default start time (if not filled)
    private long _startTimeInMs = DateTimeUtils.NO_TIMESTAMP;
    // Default finish time (if not filled)
    private long _finishTimeInMs = DateTimeUtils.NO_TIMESTAMP;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    /**
     * Gets the start time in milliseconds.
     */
    public long getStartTimeInMs() {
        return _startTimeInMs;
    }

    /**
     * Sets the SI start time in milliseconds.
     */
    public void setStartTimeInMs(long milliseconds) {
        _startTimeInMs = milliseconds;
    }

    /**
     * Indicates whether the race finish has been recorded.
     * A positive finish time indicates that the SI has been punched at the finish.
     */
    public boolean isFinishControlPunched() {
        // Only a time strictly above zero, other than the default, counts as punched; a value of
        // 0 or below set through setFinishTimeInMs means not punched.
        return _finishTimeInMs > 0 && _finishTimeInMs != DateTimeUtils.NO_TIMESTAMP;
    }

    /**
     * Gets the finish time in milliseconds.
     */
    public long getFinishTimeInMs() {
        return _finishTimeInMs;
    }

    /**
     * Sets the SI finish time in milliseconds.
     */
    public void setFinishTimeInMs(long milliseconds) {
        _finishTimeInMs = milliseconds;
    }

    public List<Partiel> getPartiels() {
        return _partiels;
    }

    public void setPartiels(List<Partiel> partiels) {
        // The list is stored as given, not copied or re-sorted, so it must already be in time
        // order for addPartiel's insertion to stay correct, and it must be modifiable for add and
        // remove to work.
        _partiels = partiels;
    }

    /**
     * @return Intermediate times (Partiels) as an array
     */
    public Partiel[] getPartielsAsArray() {
        return _partiels.toArray(new Partiel[0]);
    }

    /**
     * Removes an intermediate time from the list.
     */
    public void removePartiel(Partiel partiel) {
        // Since Partiel does not override equals, only that same instance is removed, not another
        // punch with equal code and time; nothing happens if it is absent.
        _partiels.remove(partiel);
    }

    /**
     * Finds the index of a checkpoint (code) in the list of Partiels.
     *
     * @param code Checkpoint code to search for
     * @return Index of the first occurrence, or -1 if not found
     */
    public int getPartielIndexOf(int code) {
        // The position is in time order, so for codes [31, 45, 31] code 31 gives 0.
        for (int i = 0; i < _partiels.size(); i++) {
            if (_partiels.get(i).getCode() == code) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the time of a checkpoint code using natural traversal order
     * (from the beginning of the list).
     *
     * @param code Checkpoint code to search for
     * @return The Instant corresponding to the first occurrence, or NO_DATE if not found
     */
    public Instant getTimeOfCodeUsingNaturalTraversalOrder(int code) {
        for (var partiel : _partiels) {
            if (partiel.getCode() == code) {
                return Instant.ofEpochMilli(partiel.getTimeInMs());
            }
        }
        return DateTimeUtils.noDate();
    }

    /**
     * Gets the time of a checkpoint code using reverse traversal order
     * (from the end of the list).
     *
     * @param code Checkpoint code to search for
     * @return The Instant corresponding to the last occurrence, or NO_DATE if not found
     */
    public Instant getTimeOfCodeUsingReverseTraversalOrder(int code) {
        // Scanning backwards returns the latest punch of the code in list order: for punches of 31
        // at 10 s and 50 s this gives 50 s, where the forward version gives 10 s.
        for (int ii = _partiels.size() - 1; ii >= 0; --ii) {
            var partiel = _partiels.get(ii);
            if (partiel.getCode() == code) {
                return Instant.ofEpochMilli(partiel.getTimeInMs());
            }
        }
        return DateTimeUtils.noDate();
    }

    /**
     * Finds the time of the last punched checkpoint among the given codes
     * for the previous stage.
     *
     * @param baliseCodes Array of codes considered valid for finishing the previous stage
     * @return The Instant of the last valid punched checkpoint, or NO_DATE if not found
     */
    public Instant getTimeOfLastPunchedBaliseOfPreviousEpreuve(int[] baliseCodes) {
        // Any code in baliseCodes qualifies, so the result is the last punch in list order whose
        // code is in the set, whichever code that is.
        for (int ii = _partiels.size() - 1; ii >= 0; --ii) {
            var partiel = _partiels.get(ii);
            if (_contains(baliseCodes, partiel.getCode())) {
                return Instant.ofEpochMilli(partiel.getTimeInMs());
            }
        }
        return DateTimeUtils.noDate();
    }

    /**
     * Finds the time of the first punched checkpoint among the given codes
     * for the next stage.
     *
     * @param baliseCodes Array of codes considered valid for starting the next stage
     * @return The Instant of the first valid punched checkpoint, or NO_DATE if not found
     */
    public Instant getTimeOfFirstPunchedBaliseOfNextEpreuve(int[] baliseCodes) {
        // Here the first punch in list order whose code is in baliseCodes wins.
        for (var partiel : _partiels) {
            if (_contains(baliseCodes, partiel.getCode())) {
                return Instant.ofEpochMilli(partiel.getTimeInMs());
            }
        }
        return DateTimeUtils.noDate();
    }

    /**
     * Finds the time of the earliest valid checkpoint among the valid codes.
     *
     * @param baliseCodes Codes considered valid
     * @return The Instant of the earliest valid checkpoint, or NO_DATE if not found
     */
    public Instant getTimeOfFirstPunchedBalise(int[] baliseCodes) {
        // This compares times instead of trusting list order, so it finds the smallest time even
        // if the list was filled out of order; Integer.MAX_VALUE marks that nothing matched yet.
        long time = Integer.MAX_VALUE;
        for (var partiel : _partiels) {
            if (_contains(baliseCodes, partiel.getCode())) {
                long time1 = partiel.getTimeInMs();
                if (time > time1) {
                    time = partiel.getTimeInMs();
                }
            }
        }
        if (time == Integer.MAX_VALUE) {
            return DateTimeUtils.noDate();
        }
        return Instant.ofEpochMilli(time);
    }

    /**
     * Finds the time of the latest valid checkpoint among the valid codes.
     *
     * @param baliseCodes Codes considered valid
     * @return The Instant of the latest valid checkpoint, or NO_DATE if not found
     */
    public Instant getTimeLastPunchedBalise(int[] baliseCodes) {
        // -1 marks that nothing matched; any punch at 0 ms or later replaces it, and a later punch
        // replaces the kept one only if its time is strictly greater.
        long time = -1;
        for (var partiel : _partiels) {
            if (_contains(baliseCodes, partiel.getCode())) {
                long time1 = partiel.getTimeInMs();
                if (time < time1) {
                    time = partiel.getTimeInMs();
                }
            }
        }
        if (time < 0) {
            return DateTimeUtils.noDate();
        }
        return Instant.ofEpochMilli(time);
    }

    /**
     * Finds the time of the last checkpoint after the first.
     *
     * @param firstCode The first checkpoint code
     * @param lastCode The last checkpoint code
     * @return The Instant of the final checkpoint, or NO_DATE if not found
     */
    @VisibleForTesting
    public Instant getPartielTimeOfLastCodeAfterFirstCode(int firstCode, int lastCode) {
        boolean isFirstCodePassed = false;
        for (var partiel : _partiels) {
            // The lastCode test runs before firstCode sets the flag, so one punch cannot fill both
            // roles: with both codes 31 and punches [31, 45, 31], the answer is the second 31; a
            // lastCode punched before any firstCode is ignored.
            if (isFirstCodePassed && lastCode == partiel.getCode()) {
                return Instant.ofEpochMilli(partiel.getTimeInMs());
            }
            if (firstCode == partiel.getCode()) {
                isFirstCodePassed = true;
            }
        }
        return DateTimeUtils.noDate();
    }

    /**
     * Adds a Partiel while maintaining chronological order.
     * The partiel is inserted at the correct position based on its time.
     *
     * @param partiel The Partiel to add
     * @return The index where the partiel was inserted
     */
    public int addPartiel(Partiel partiel) {
        int insertionIndex = 0;
        // Trace with times [10, 20, 30] and a new time of 20: ii 0 and 1 fail the strict test and
        // set the index to 1, then 2, and ii 2 finds 20 < 30 and stops at 2. Equal times therefore
        // go after existing ones, an empty list gives 0, and a time after all others gives size().
        for (int ii = 0; ii < _partiels.size(); ++ii) {
            if (partiel.getTimeInMs() < _partiels.get(ii).getTimeInMs()) {
                insertionIndex = ii;
                break;
            }
            insertionIndex = ii + 1;
        }
        _partiels.add(insertionIndex, partiel);
        return insertionIndex;
    }

    /**
     * Moves an existing partiel to its correct position based on its new time.
     *
     * @param partiel The Partiel to move
     * @return The new index of the partiel after moving
     */
    public int movePartiel(Partiel partiel) {
        // Removing first is required: adding first would leave the same instance in the list
        // twice, and its old slot may no longer be in time order once the time has changed.
        _partiels.remove(partiel);
        return addPartiel(partiel);
    }

    /** @return List of codes of all intermediate times */
    public List<Integer> getCodes() {
        return _partiels.stream().map(Partiel::getCode).collect(Collectors.toList());
    }

    /** @return List of times in milliseconds of all intermediate times */
    List<Long> getTimesInMilliseconds() {
        return _partiels.stream().map(Partiel::getTimeInMs).collect(Collectors.toList());
    }

    /**
     * Checks if a value is present in an array.
     */
    private boolean _contains(int[] array, int value) {
        // Linear search over the array; an empty array matches nothing.
        for (var val : array) {
            if (val == value) {
                return true;
            }
        }
        return false;
    }
}
