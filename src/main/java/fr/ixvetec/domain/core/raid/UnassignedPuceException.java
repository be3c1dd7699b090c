/*
 * Checked exception that carries a message and nothing else.
 */
package fr.ixvetec.domain.core.raid;

public final class UnassignedPuceException extends Exception {
    public UnassignedPuceException(String message) {
        super(message);
    }
}
