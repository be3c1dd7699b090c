/*
 * Stand-in for the WelbeMex SportIdent library, which reads card readouts as text lines from a
 * serial port instead of speaking the SportIdent protocol. SportIdentHandler calls its listener
 * from its reader thread for each card read and from connect for the link state.
 */
package net.welbemex;

import net.welbemex.dataframe.SportIdentDataFrame;

/**
 * Reçoit les puces lues et l'état de la liaison d'un {@link SportIdentHandler}
 */
public interface SportIdentListener {

    /**
     * Une puce vient d'être lue
     *
     * @param dataFrame Les données de la puce
     */
    void handleEcard(SportIdentDataFrame dataFrame);

    /**
     * La liaison change d'état
     *
     * @param status Le nouvel état
     */
    void notify(CommStatus status);

    /**
     * La liaison est en erreur
     *
     * @param errorStatus  L'état d'erreur
     * @param errorMessage La cause de l'erreur
     */
    void notify(CommStatus errorStatus, String errorMessage);
}
