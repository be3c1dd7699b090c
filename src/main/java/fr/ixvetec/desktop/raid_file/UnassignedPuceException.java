/*
 * Checked exception that carries only a message and adds no fields or behaviour.
 */
package fr.ixvetec.desktop.raid_file;

public final class UnassignedPuceException extends Exception {

  public UnassignedPuceException(String message) {
    super(message);
  }

}
