/*
 * Holds one penalty entry: a comma-separated string of card ids plus a point penalty and a time
 * penalty in seconds. The two penalties are independent, so either or both may be set.
 * PenaliteVector reads them through the getters and adds both values to a card's totals when that
 * card's id occurs in the id string.
 */
package fr.ixvetec.domain.result.penalite;

/**
 * Represents an individual penalty assigned to one or more sports cards (SI) within a group.
 *
 * <p>Each penalty can be composed of {@code _points} (for OCAD) and/or {@code _timeInS}
 * (for IOF XML) or even both.
 */
public final class PenaliteIndividuelle {
    // List of SICard separated by comma
    private String _puceIds;
    /** Penalty in points (for OCAD). */
    private int _points;
    /** Penalty in seconds (for IOF XML). */
    private int _timeInS;

    /** Constructs a penalty with default values. */
    public PenaliteIndividuelle()
    {
        // Starting with an empty id string and zero penalties means a new entry adds nothing to
        // any total until its setters are called.
        _puceIds = "";
        _points = 0;
        _timeInS = 0;
    }


    /**
     * Retrieve the List of SICard depicted by a string, each number are sperated by a comma.
     * @return A list of SICards sepeared by a comma
     */
    public String getPuceIds() {
        return _puceIds;
    }

    /**
     * Sets the List of SICard concerned, separated by commas.
     *
     * @param puceIds A list of SI card with commas in between
     */
    public void setPuceIds(String puceIds) {
        // The string is stored as given and its separator format is not checked here;
        // PenaliteVector finds an id in it with a substring search.
        _puceIds = puceIds;
    }

    /**
     * Gets the penalty in points (OCAD format).
     *
     * @return The number of penalized points
     */
    public int getPoints() {
        return _points;
    }

    /**
     * Sets the penalty in points (OCAD format).
     *
     * @param points The number of penalized points
     */
    public void setPoints(int points) {
        _points = points;
    }

     /**
     * Sets the penalty in seconds (IOF XML format).
     *
     * @param time The number of penalized seconds
     */
    public void setTimeInS(int time) {
        _timeInS = time;
    }

    /**
     * Returns the penalty in seconds (IOF XML format).
     *
     * @return The number of seconds
     */
    public int getTimeInS()
    {
        return  _timeInS;
    }
}
