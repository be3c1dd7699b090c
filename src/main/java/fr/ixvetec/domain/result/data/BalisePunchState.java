/*
 * Immutable record of one balise's punch outcome, with a display string computed once at
 * construction from the punch flag, the time and whether the balise has to be punched.
 */
package fr.ixvetec.domain.result.data;

import fr.ixvetec.utils.DateTimeUtils;

public final class BalisePunchState
{
    private final int                _code;
    private final boolean            _punched;
    private final boolean            _isToBePunched;
    private final String    _punchTimeAsString;

    public BalisePunchState(int code, boolean punchState, long punchTimeInMs, boolean isToBePunched)
    {
        _code = code;
        _punched = punchState;
        _isToBePunched = isToBePunched;
        _punchTimeAsString = _punchTimeToString(punchState, punchTimeInMs, isToBePunched);
    }

    /**
     * Assumes the balise has to be punched and passes -1 as the time. An unpunched state therefore
     * shows "PM".
     */
    public BalisePunchState(int code, boolean punchState)
    {
        this(code, punchState, -1, true);
    }

    public int getCode()
    {
        return _code;
    }

    public String getPunchTimeAsString()
    {
        return _punchTimeAsString;
    }

    public boolean isPunched()
    {
        return _punched;
    }

    public boolean isToBePunched()
    {
        return _isToBePunched;
    }

    /**
     * There are four cases. Punched and required shows the formatted time. Required but missed
     * shows "PM". Punched but not required shows the time wrapped in an HTML underline. Neither
     * gives an empty string.
     */
    private String _punchTimeToString(boolean punchState, long punchTimeInMs, boolean isToBePunched)
    {
        String punchTimeAsString;

        if (isToBePunched && punchState)
        {
            punchTimeAsString = DateTimeUtils.millisecondsToTimeAsString(punchTimeInMs);
        }
        else if (isToBePunched)
        {
            punchTimeAsString = "PM";
        }
        else if (punchState)
        {
            String time = DateTimeUtils.millisecondsToTimeAsString(punchTimeInMs);
            punchTimeAsString = "<u>" + time + "</u>";
        }
        else
        {
            punchTimeAsString = "";
        }

        return punchTimeAsString;
    }
}
