/*
 * Models one balise by its code plus four scoring values: points and seconds gained when it is
 * punched, and points and seconds applied when it is missed. The copy constructor copies all five
 * values. setFromBaliseModel and differsFrom look only at the four scoring values, which lets one
 * shared model push its defaults onto many balises while each keeps its own code. toString builds
 * a localized summary that leaves out zero values and adds signs to the rest.
 */
package fr.ixvetec.domain.core.balise;

import fr.ixvetec.L10n;
import fr.ixvetec.utils.DateTimeUtils;

/**
 * Model for a balise.
 */
public final class Balise
{
	/**
	 * Value used to identify a {@link Balise} that is not in a sequence.
	 */
	public static final int NO_BALISE = 0;
	
    private int _code;
    private int _punchingPoints;
    private int _punchingTimeInS;
    private int _mispunchingPoints;
    private int _mispunchingTimeInS;

    /**
     * Creates a new balise with no penalties or bonuses.
     * 
     * @param number
     *            balise code
     */
    public Balise(int number)
    {
        _code = number; // A punch code cannot be "0" (no punch or timeout)
        _punchingPoints = 0; // Positive points obtained when the balise is validated
        _punchingTimeInS = 0; // Time obtained when the balise is validated (negative for a bonus)
        _mispunchingPoints = 0; // Negative points obtained when the balise is not validated
        _mispunchingTimeInS = 0; // Positive time obtained when the balise is not validated
    } 

    public Balise()
    {
        // Uses a default code of 31.
        this(31);
    }

    /**
     * Copies the code as well, unlike setFromBaliseModel.
     */
    public Balise(Balise balise)
    {
        _code = balise._code;
        _punchingPoints = balise._punchingPoints;
        _punchingTimeInS = balise._punchingTimeInS;
        _mispunchingPoints = balise._mispunchingPoints;
        _mispunchingTimeInS = balise._mispunchingTimeInS;
    }

    public int getCode()
    {
        return _code;
    }

    public void setCode(int code)
    {
        _code = code;
    }

    public int getPunchingPoints()
    {
        return _punchingPoints;
    }

    public void setPunchingPoints(int points)
    {
        _punchingPoints = points;
    }

    public int getPunchingTimeInS()
    {
        return _punchingTimeInS;
    }

    public void setPunchingTimeInS(int time)
    {
        _punchingTimeInS = time;
    }

    public int getMispunchingPoints()
    {
        return _mispunchingPoints;
    }

    public void setMispunchingPoints(int points)
    {
        _mispunchingPoints = points;
    }

    public int getMispunchingTimeInS()
    {
        return _mispunchingTimeInS;
    }

    public void setMispunchingTimeInS(int time)
    {
        _mispunchingTimeInS = time;
    }

    /**
     * Gets the values from a balise and assign it to this balise's value.
     * 
     * @param balise
     *            The balise where get values.
     */
    public void setFromBaliseModel(Balise balise)
    {
        this.setPunchingPoints(balise.getPunchingPoints());
        this.setPunchingTimeInS(balise.getPunchingTimeInS());
        this.setMispunchingPoints(balise.getMispunchingPoints());
        this.setMispunchingTimeInS(balise.getMispunchingTimeInS());
    }

    /**
     * Check if a balise differs from another.
     */
    public boolean differsFrom(Balise balise)
    {
        // The code is not compared, so two balises with different codes but the same scores do not
        // differ.
        if (balise == null)
            return true;

        return !((_punchingPoints == balise._punchingPoints) && (_punchingTimeInS == balise._punchingTimeInS) && (_mispunchingPoints == balise._mispunchingPoints)
            && (_mispunchingTimeInS == balise._mispunchingTimeInS));
    }

    /**
     * Returns true if the balise must be punched.
     */
    public boolean hasToBePunched()
    {
        // True when any value gives a reason to punch (a missing-punch penalty or a punching
        // reward) or when all four values are zero. For example, punching points of −3 with every
        // other value at 0 matches none of these cases and returns false.
        return _mispunchingPoints < 0 || _mispunchingTimeInS > 0 || _punchingPoints > 0 || _punchingTimeInS < 0 || (_mispunchingPoints == 0 && _mispunchingTimeInS == 0 && _punchingPoints == 0 && _punchingTimeInS == 0);
    }

    @Override
    public String toString()
    {
        // Starts with the localized title for the code, then a localized semicolon and a space.
        StringBuilder text = new StringBuilder(L10n.getString("balise.html.title", _code)).append(L10n.getString("semicolon")).append(" ");
        boolean hasPart = false;

        // Punching points take priority; punching time is added after them with "and", and is
        // shown on its own only when there are no points.
        if (_punchingPoints != 0)
        {
            text.append(L10n.getString("balise.html.bonus_points", _addSign(_punchingPoints)));
            if (_punchingTimeInS != 0)
                text.append(" ").append(L10n.getString("and")).append(" ").append(_addSign(DateTimeUtils.millisecondsToTimeAsString(_punchingTimeInS * 1000L)));

            hasPart = true;
        } 
        else if (_punchingTimeInS != 0)
        {
            text.append(L10n.getString("balise.html.bonus_time", _addSign(DateTimeUtils.millisecondsToTimeAsString(_punchingTimeInS * 1000L))));
            hasPart = true;
        }

        if (_mispunchingPoints != 0)
        {
            // The "; " separator is written only when a bonus part was already written.
            if (hasPart)
                text.append("; ");
            text.append(L10n.getString("balise.html.penalty_points", _addSign(_mispunchingPoints)));
            if (_mispunchingTimeInS != 0)
                text.append(" ").append(L10n.getString("and")).append(" ").append(_addSign(DateTimeUtils.millisecondsToTimeAsString(_mispunchingTimeInS * 1000L)));
        } 
        else if (_mispunchingTimeInS != 0)
        {
            if (hasPart)
                text.append("; ");
            text.append(L10n.getString("balise.html.penalty_time", _addSign(DateTimeUtils.millisecondsToTimeAsString(_mispunchingTimeInS * 1000L))));
        }

        return text.toString();
    }

    private String _addSign(String time)
    {
        // Time strings that already start with a minus keep it; all others get a leading plus.
        return time.startsWith("-") ? time : "+" + time;
    }

    private String _addSign(int value)
    {
        // Zero is shown without a sign, so 0 gives "0", −5 gives "−5" and 5 gives "+5".
        return value <= 0 ? "" + value : "+" + value;
    }
}
