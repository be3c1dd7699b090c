/*
 * Stand-in for the WelbeMex SportIdent library, which reads card readouts as text lines from a
 * serial port instead of speaking the SportIdent protocol. One punch of a card: a balise code and
 * the time it was punched.
 */
package net.welbemex.dataframe;

/**
 * Un poinçonnage d'une puce
 *
 * @param code      Le code de la balise poinçonnée
 * @param timestamp L'heure du poinçonnage, en millisecondes
 */
public record SportIdentPunch(int code, long timestamp) {
}
