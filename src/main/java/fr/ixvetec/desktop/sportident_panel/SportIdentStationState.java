/*
 * State of the SportIdent station as shown by the desktop: READY once the reader reports its port
 * open, FAILED when it reports an error.
 */
package fr.ixvetec.desktop.sportident_panel;

/**
 * État de la base SportIdent affiché dans l'interface
 */
public enum SportIdentStationState
{
    /** La base est connectée et prête à lire les puces */
    READY,
    /** La liaison avec la base a échoué */
    FAILED
}
