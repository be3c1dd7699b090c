/*
 * Contract for the vertical file toolbar: swap save and backup button icons between states, toggle
 * the automatic-backup button, enable saving, and read the backup frequency chosen in a dialog.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.desktop.swing_ext.StatefulComponent;

public interface IToolbarView extends StatefulComponent {
    public void setSavingNormalState();
    public void setSavingOkState();
    public void startBackupButton();
    public void stopBackupButton();
    public void setBackupOkState();
    public void setBackupNormalState();
    public void setBackupNotOkState();
    public int getBackupFrequencyInMn();
    public boolean chooseFrequencyDialog();
    public void setSaveButtonEnabled(boolean activated);
}
