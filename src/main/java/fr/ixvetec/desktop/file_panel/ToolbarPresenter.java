/*
 * Forwards toolbar actions to the desktop presenter and owns the automatic backup cycle.
 * BackupThread calls back into it for the frequency, the folder check, the backup itself and the
 * icon states, each of which is passed on to the toolbar view or the desktop presenter.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.desktop.DesktopPresenter;

final class ToolbarPresenter {

  private final IToolbarView _toolbarView;
  private final DesktopPresenter _desktopPresenter;
  /**
   * Non-null exactly while automatic backup runs, so startOrStopBackup uses it as the on/off
   * switch.
   */
  private BackupThread _backupThread;

  ToolbarPresenter(final IToolbarView toolbarView,
                   final DesktopPresenter desktopPresenter) {
    _toolbarView = toolbarView;
    _desktopPresenter = desktopPresenter;
  }

  public void backupCurrentRaid() {
    _desktopPresenter.backupCurrentRaid();
  }

  public void configureGlobalSettings() {
    _desktopPresenter.configureGlobalSettings();
  }

  public void displayRaidSummary() {
    _desktopPresenter.displayRaidSummary();
  }

  public void managePenalties() {
    _desktopPresenter.managePenalties();
  }

  boolean backupFolderExists() {
    return _desktopPresenter.backupFolderExists();
  }

  long getBackupFrequency() {
    return _toolbarView.getBackupFrequencyInMn();
  }

  void setBackUpStateOk() {
    _toolbarView.setBackupOkState();
  }

  void setBackupStateNotOk() {
    _toolbarView.setBackupNotOkState();
  }

  void setBackupStateNormal() {
    _toolbarView.setBackupNormalState();
  }

  void backup() {
    _desktopPresenter.backup();
  }

  void createNewRaidFile() {
    _desktopPresenter.createNewRaidWithSavingConfirmation();
  }

  void openRaidFile() {
    _desktopPresenter.openRaidFile();
  }

  void saveCurrentRaid() {
    _desktopPresenter.saveCurrentRaid();
  }

  void startOrStopBackup() {
    if (_backupThread != null) {
      // Stopping cancels the scheduled task, shuts its scheduler down and resets the icon before
      // the field is cleared.
      _backupThread.stop();
      _backupThread = null;
      _toolbarView.stopBackupButton();
    }
    else {
      // A false answer leaves the field null, so the next call opens the frequency dialog again.
      boolean start = _toolbarView.chooseFrequencyDialog();
      if (start) {
        _backupThread = new BackupThread(this);
        _backupThread.start();
        _toolbarView.startBackupButton();
      }
    }
  }
}
