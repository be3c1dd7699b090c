/*
 * Holds one chip's punch record: an identifier, several timestamps that default to
 * DateTimeUtils.NO_DATE, and a list of Partiel entries, each a code with a time. addPartiel and
 * movePartiel keep the list ordered by time, while the move and remove methods let callers reorder
 * it by hand. The query methods scan the list in its current order, forward or backward, to find
 * the time tied to a code or set of codes, and return NO_DATE when nothing matches.
 */
package fr.ixvetec.result.puce;

import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

public final class Puce
{
    /**
     * The list is shared with callers: getPartiels returns this same instance and setPartiels
     * stores the given list itself, so changes made outside show up here.
     */
    private List<Partiel> _partiels = new ArrayList<>();
    private String _id = "";
    private Date _startTime = DateTimeUtils.NO_DATE;
    private Date _finishTime = DateTimeUtils.NO_DATE;
    private Date _checkTime = DateTimeUtils.NO_DATE;
    private Date _readTime = DateTimeUtils.NO_DATE;
    private Date _clearTime = DateTimeUtils.NO_DATE;

    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        _id = id;
    }

    public Date getStartTime()
    {
        return _startTime;
    }

    public void setStartTime(Date date)
    {
        _startTime = date;
    }

    public Date getFinishTime()
    {
        return _finishTime;
    }

    public void setFinishTime(Date date)
    {
        _finishTime = date;
    }

    public Date getClearTime()
    {
        return _clearTime;
    }

    public void setClearTime(Date date)
    {
        _clearTime = date;
    }

    public Date getCheckTime()
    {
        return _checkTime;
    }

    public void setCheckTime(Date date)
    {
        _checkTime = date;
    }

    public Date getReadTime()
    {
        return _readTime;
    }

    public void setReadTime(Date date)
    {
        _readTime = date;
    }

    public List<Partiel> getPartiels()
    {
        return _partiels;
    }

    public void setPartiels(List<Partiel> partiels)
    {
        _partiels = partiels;
    }

    public Partiel[] getPartielsAsArray()
    {
        return _partiels.toArray(new Partiel[]{});
    }

    public void removePartiel(Partiel partiel)
    {
        _partiels.remove(partiel);
    }

    public void moveUpPartiel(int index)
    {
        // Index 0 is left in place; an index at or beyond the list size makes Collections.swap
        // throw IndexOutOfBoundsException.
        if (index > 0) {
            Collections.swap(_partiels, index, index-1);
        }
    }

    public void moveDownPartiel(int index)
    {
        // Negative indices and the last index are ignored, since there is no following entry to
        // swap with.
        if (index > -1 && index < _partiels.size()-1) {
            Collections.swap(_partiels, index, index+1);
        }
    }

    public int getPartielIndexOf(int code)
    {
        for (int i = 0; i < _partiels.size(); ++i) {
            if (_partiels.get(i).getCode() == code) {
                return i;
            }
        }
        return -1;
    }

    public Date getTimeOfCodeUsingNaturalTraversalOrder(int code)
    {
        for (Partiel partiel : _partiels) {
            if (partiel.getCode() == code) {
                return partiel.getTimeAsDate();
            }
        }
        return DateTimeUtils.NO_DATE;
    }

    public Date getTimeOfCodeUsingReverseTraversalOrder(int code)
    {
        for (int i = _partiels.size()-1; i >= 0; --i) {
            Partiel partiel = _partiels.get(i);
            if (partiel.getCode() == code) {
                return partiel.getTimeAsDate();
            }
        }
        return DateTimeUtils.NO_DATE;
    }

    /**
     * Finds the first entry, scanning forward, whose code is in baliseCodes and returns the time
     * of the entry just before it; for codes 31, 32, 40 and baliseCodes {40} it returns the time
     * of 32. A match at index 0 returns its own time.
     */
    public Date getTimeOfLastPunchedBaliseOfPreviousEpreuves(int[] baliseCodes)
    {
        for (int i = 0; i < _partiels.size(); ++i) {
            Partiel partiel = _partiels.get(i);
            if (_contains(baliseCodes, partiel.getCode())) {
                if (i > 0) {
                    return _partiels.get(i-1).getTimeAsDate();
                }
                return _partiels.get(i).getTimeAsDate();
            }
        }
        return DateTimeUtils.NO_DATE;
    }

    public Date getTimeOfFirstPunchedBaliseOfPreviousEpreuves(int[] baliseCodes)
    {
        // Scanning backward finds the last matching entry; the time of the entry after it is
        // returned, or its own time when it is the final entry.
        for (int i = _partiels.size()-1; i >= 0; --i) {
            Partiel partiel = _partiels.get(i);
            if (_contains(baliseCodes, partiel.getCode())) {
                if (i < _partiels.size()-1) {
                    return _partiels.get(i+1).getTimeAsDate();
                }
                return _partiels.get(i).getTimeAsDate();
            }
        }
        return DateTimeUtils.NO_DATE;
    }

    public Date getTimeOfFirstPunchedBalise(int[] baliseCodes)
    {
        long time = Integer.MAX_VALUE;
        for (Partiel partiel : _partiels) {
            if (_contains(baliseCodes, partiel.getCode())) {
                long time1 = partiel.getTimeAsDate().getTime();
                if (time > time1) {
                    time = partiel.getTimeAsDate().getTime();
                }
            }
        }
        if (time == Integer.MAX_VALUE) {
            return DateTimeUtils.NO_DATE;
        }
        return new Date(time);
    }

    public Date getTimeLastPunchedBalise(int[] baliseCodes)
    {
        // Starting at -1 means a match with time 0 is kept, but matches with negative times never
        // replace it and the method returns NO_DATE.
        long time = -1;
        for (Partiel partiel : _partiels) {
            if (_contains(baliseCodes, partiel.getCode())) {
                long time1 = partiel.getTimeAsDate().getTime();
                if (time < time1) {
                    time = partiel.getTimeAsDate().getTime();
                }
            }
        }
        if (time < 0) {
            return DateTimeUtils.NO_DATE;
        }
        return new Date(time);
    }

    @VisibleForTesting
    public Date getPartielTimeOfLastCodeAfterFirstCode(int firstCode, int lastCode)
    {
        boolean isFirstCodePassed = false;
        for (Partiel partiel : _partiels) {
            // This test runs before the firstCode test so one entry cannot serve as both; with
            // codes 5, 7, 5 and both arguments 5, the third entry's time is returned.
            if (isFirstCodePassed && lastCode == partiel.getCode()) {
                return partiel.getTimeAsDate();
            }
            if (firstCode == partiel.getCode()) {
                isFirstCodePassed = true;
            }
        }
        return DateTimeUtils.NO_DATE;
    }

    public int addPartiel(Partiel partiel)
    {
        int insertionIndex = 0;

        // Ajoute le partiel au bon endroit
        for (int i = 0; i < _partiels.size(); ++i) {
            // Because before is strict, a new entry goes after every entry with an equal or
            // earlier time; for times 10, 20, 30 a new time of 20 gets index 2, and an empty list
            // gives index 0.
            if (partiel.getTimeAsDate().before(_partiels.get(i).getTimeAsDate())) {
                insertionIndex = i;
                break;
            }
            insertionIndex = i + 1;
        }
        _partiels.add(insertionIndex, partiel);
        return insertionIndex;
    }

    public int movePartiel(Partiel partiel)
    {
        // Removes the first equal entry and reinserts it by time, for use after its time has
        // changed; the returned index is its new place.
        _partiels.remove(partiel);
        return addPartiel(partiel);
    }

    public List<Integer> getCodes()
    {
        List<Integer> codes = new ArrayList<>();
        for (Partiel partiel : _partiels) {
            codes.add(partiel.getCode());
        }
        return codes;
    }

    List<Long> getTimesInMilliseconds()
    {
        List<Long> temps = new ArrayList<>();
        for (Partiel partiel : _partiels) {
            temps.add(partiel.getTimeAsDate().getTime());
        }
        return temps;
    }

    private boolean _contains(int[] array, int value)
    {
        for (int element : array) {
            if (element == value) {
                return true;
            }
        }
        return false;
    }
}
