package fr.ixvetec.desktop.file_panel;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

final class BackupThread {

  private final ToolbarPresenter _presenter;
  private final ScheduledExecutorService _scheduler;
  private ScheduledFuture<?> _scheduledTask;

  BackupThread(final ToolbarPresenter presenter) {
    _presenter = presenter;
    // Création d'un planificateur à thread unique
    _scheduler = Executors.newSingleThreadScheduledExecutor(
        r -> {
          // A daemon thread, so an active schedule never keeps the JVM running on exit.
          Thread t = new Thread(r, "Backup-Scheduler-Thread");
          t.setDaemon(true);
          return t;
        }
    );
  }

  /**
   * The frequency is read once here; a later change only applies after a stop and a new start.
   */
  void start() {
    // Récupère la fréquence de sauvegarde en minutes.
    final long frequencyInMinutes = _presenter.getBackupFrequency();

    // Planifie l'exécution de _performBackup :
    // - Premier lancement immédiat (0), puis toutes les frequencyInMinutes minutes
    _scheduledTask = _scheduler.scheduleWithFixedDelay(
        this::_performBackup,
        0L,
        frequencyInMinutes,
        TimeUnit.MINUTES
    );
  }

  /**
   * After shutdownNow, this object cannot be started again. cancel(true) interrupts a run that is
   * sleeping, and that run then skips its own return to normal, so it is posted here.
   */
  void stop() {
    // Annule la sauvegarde planifiée si existante
    if (_scheduledTask != null) {
      _scheduledTask.cancel(true);
    }
    // Arrêt immédiat du planificateur
    _scheduler.shutdownNow();
    // Mise à jour de l'affichage de la barre d'outils.
    SwingUtilities.invokeLater(_presenter::setBackupStateNormal);
  }

  private void _performBackup() {
    try {
      // Vérifie que le dossier de sauvegarde existe
      if (_presenter.backupFolderExists()) {
        _presenter.backup();

        // change l'icone dans la toolbar.
        SwingUtilities.invokeLater(_presenter::setBackUpStateOk);
      }
      else {
        // change l'icone dans la toolbar.
        SwingUtilities.invokeLater(_presenter::setBackupStateNotOk);
      }
      // Délai visuel avant de revenir à l'état normal
      Thread.sleep(1_000);
      SwingUtilities.invokeLater(_presenter::setBackupStateNormal);
    } catch (InterruptedException e) {
      // Rétablir le statut d'interruption si nécessaire
      Thread.currentThread().interrupt();
    }
  }
}
