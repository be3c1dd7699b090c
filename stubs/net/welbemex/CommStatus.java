/*
 * Stand-in for the WelbeMex SportIdent library, which reads card readouts as text lines from a
 * serial port instead of speaking the SportIdent protocol. State of the link to the station: ON
 * once the port is open, ERROR when it could not be opened or read.
 */
package net.welbemex;

/**
 * État de la liaison avec la base SportIdent
 */
public enum CommStatus {
    /** Port ouvert, la base est prête */
    ON,
    /** Port impossible à ouvrir ou à lire */
    ERROR
}
