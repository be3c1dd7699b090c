/*
 * Contract for types that can refresh the state of their buttons.
 */
package fr.ixvetec.desktop;

public interface IButtonState {
	public void updateButtonsState();
}
