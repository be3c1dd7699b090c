/*
 * SwingWorker that shows the backup state as running, waits one second in the background, then
 * sets the normal state again when it finishes.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.desktop.IDesktopView;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public final class BackupTask extends SwingWorker<Void, Void> {

  private final IDesktopView _desktopView;

  public BackupTask(final IDesktopView desktopView) {
    _desktopView = desktopView;
  }

  @Override
  protected Void doInBackground() throws Exception {
    // Posted to the event thread because doInBackground runs on a worker thread.
    SwingUtilities.invokeLater(_desktopView::setBackupStateToRunning);
    Thread.sleep(1000);
    return null;
  }

  @Override
  protected void done() {
    _desktopView.setBackupStateToNormal();
  }
}
