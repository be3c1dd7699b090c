package fr.ixvetec.domain.result.data;

/**
 * Mutable result of one balise; the defaults mean no code, no penalty and not punched.
 */
public final class BaliseResult {
    private int _baliseCode = 0; // 0 means no code has been set
    private int _penaltyPoints = 0; // 0 means no penalty yet
    private long _penaltyTimeInS = 0; // 0 means no penalty yet
    private long _punchTimeInMs = -1; // negative means not punched

    public BaliseResult() {
        super();
    }

    public int getBaliseCode() {
        return _baliseCode;
    }

    public void setBaliseCode(int baliseCode) {
        _baliseCode = baliseCode;
    }

    public int getPenaltyPoints() {
        return _penaltyPoints;
    }

    public void setPenaltyPoints(int points) {
        _penaltyPoints = points;
    }

    public long getPenaltyTimeInS() {
        return _penaltyTimeInS;
    }

    /**
     * Penalty time is in seconds, while punch time is in milliseconds.
     */
    public void setPenaltyTimeInS(long time) {
        _penaltyTimeInS = time;
    }

    public long getPunchTimeInMs() {
        return _punchTimeInMs;
    }

    public void setPunchTimeInMs(long time) {
        _punchTimeInMs = time;
    }

    /**
     * A time of 0 counts as punched; only negative values mean not punched.
     */
    public boolean isPunched() {
        // Negative means not punched
        return _punchTimeInMs >= 0;
    }
}
