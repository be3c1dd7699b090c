/*
 * Stand-in for the WelbeMex SportIdent library, which reads card readouts as text lines from a
 * serial port instead of speaking the SportIdent protocol. One card readout: the SI number, the
 * start and finish times (negative when the card has none) and the punches in card order.
 */
package net.welbemex.dataframe;

/**
 * Les données d'une puce lue depuis la base SportIdent
 */
public class SportIdentDataFrame extends SportIdentAbstractDataFrame {
    private final String _siNumber;
    private final long _startTimeInMs;
    private final long _finishTimeInMs;
    private final SportIdentPunch[] _punches;

    public SportIdentDataFrame(String siNumber, long startTimeInMs, long finishTimeInMs, SportIdentPunch[] punches) {
        _siNumber = siNumber;
        _startTimeInMs = startTimeInMs;
        _finishTimeInMs = finishTimeInMs;
        _punches = punches;
    }

    /**
     * @return Le numéro SportIdent de la puce
     */
    public String getSiNumber() {
        return _siNumber;
    }

    /**
     * @return L'heure de départ en millisecondes, négative si la puce n'en a pas
     */
    public long getStartTimeInMs() {
        return _startTimeInMs;
    }

    /**
     * @return L'heure d'arrivée en millisecondes, négative si la puce n'en a pas
     */
    public long getFinishTimeInMs() {
        return _finishTimeInMs;
    }

    /**
     * @return Les poinçonnages, dans l'ordre de la puce
     */
    public SportIdentPunch[] getPunches() {
        return _punches;
    }
}
