package fr.ixvetec.desktop.swing_ext;

/**
 * Interface to use in order to update the enable button state depending of the current parent state
 */
public interface IButtonState
{
    /**
     * Update the buttonState if something was previously done 
     */
    void updateButtonsState();
}
