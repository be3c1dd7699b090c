/*
 * Individual penalty tied to a puce, holding points and a time in seconds that the setters keep of
 * opposite sign.
 */
package fr.ixvetec.model.penalite;

public final class PenaliteIndividuelle {

    private String _puce;
    private int _points;
    private int _timeInS;

    public PenaliteIndividuelle() {
        _puce = "";
        _points = 0;
        _timeInS = 0;
    }

    public String getPuce() {
        return _puce;
    }

    public void setPuce(final String puce) {
        _puce = puce;
    }

    public int getPoints() {
        return _points;
    }

    public void setPoints(final int points) {
        // The sign follows the stored time: with a time of 30, setPoints(5) stores -5, and with a
        // time of 0 the value is kept.
        if (_timeInS < 0) {
            _points = Math.abs(points);
        } else if (_timeInS > 0) {
            _points = -Math.abs(points);
        } else {
            _points = points;
        }
    }

    public int getTimeInS() {
        return _timeInS;
    }

    /**
     * Whichever field is set second takes the opposite sign of the first.
     */
    public void setTimeIns(final int time) {
        if (_points < 0) {
            _timeInS = Math.abs(time);
        } else if (_points > 0) {
            _timeInS = -Math.abs(time);
        } else {
            _timeInS = time;
        }
    }

}
