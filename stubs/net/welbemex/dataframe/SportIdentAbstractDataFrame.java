/*
 * Stand-in for the WelbeMex SportIdent library, which reads card readouts as text lines from a
 * serial port instead of speaking the SportIdent protocol. Base of the card data frames, holding
 * the time helper shared with the application.
 */
package net.welbemex.dataframe;

/**
 * Base des trames lues depuis la base SportIdent
 */
public abstract class SportIdentAbstractDataFrame {

    /**
     * Avance une heure par pas entiers jusqu'à atteindre l'heure de référence
     * <p>
     * Par exemple, avec un pas d'un jour et une référence à 9h00, 8h00 devient 32h00 (8h00 le
     * lendemain) et 10h00 reste 10h00.
     *
     * @param time    L'heure à avancer, en millisecondes
     * @param refTime L'heure de référence, en millisecondes
     * @param step    Le pas, en millisecondes (strictement positif)
     * @return La plus petite heure {@code time + n * step} (n ≥ 0) qui n'est pas antérieure à {@code refTime}
     */
    public static long advanceTimePast(long time, long refTime, long step) {
        // A time equal to the reference is kept as it is.
        while (time < refTime) {
            time += step;
        }
        return time;
    }
}
