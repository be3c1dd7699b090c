/*
 * Runs the periodic saving and publishing of results on a background scheduler and reports each
 * outcome to the presenter's export status. The presenter supplies the period and does the actual
 * work, while status changes are always posted to the Swing event thread. A start must come before
 * stop, and once stopped an instance cannot be started again.
 */
package fr.ixvetec.desktop.result_panel;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Class used to export the ranking periodically
 */

final class HtmlExportThread {
    private final ResultPanelPresenter _presenter;
    private final ScheduledExecutorService _scheduler;
    private ScheduledFuture<?> _scheduledTask;

    HtmlExportThread(ResultPanelPresenter resultPanelPresenter) {
        _presenter = resultPanelPresenter;
        // One daemon thread: exports never overlap, and a running scheduler does not keep the JVM
        // alive on exit.
        _scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "HtmlExport-Scheduler-Thread");
            thread.setDaemon(true);
            return thread;
        });
    }

    void start() {
        int frequencyInSeconds = _presenter.getPublishingFrequencyInS();
        // The first export runs at once, and each later run starts the given number of seconds
        // after the previous one ends, its one-second pause included; with 30 s, runs are about 31
        // s plus the export time apart. The delay must be positive, or the executor rejects it.
        _scheduledTask = _scheduler.scheduleWithFixedDelay(
                this::_performExport, 0, frequencyInSeconds, TimeUnit.SECONDS);
    }

    void stop() {
        if (_scheduledTask != null) {
            _scheduledTask.cancel(true);
        }
        // shutdownNow also interrupts a run in progress; after this the executor accepts no new
        // task, so start cannot be called again.
        _scheduler.shutdownNow();
        SwingUtilities.invokeLater(_presenter::setExportStatusNormal);
    }

    private void _performExport() {
        try {
            // The && skips publishing when the backup directory is missing, and that case is
            // reported as a failure.
            boolean success = _presenter.existBackupDirectory() && _presenter.saveAndPublishResultsOfAllParcours();
            if (success) {
                SwingUtilities.invokeLater(_presenter::setExportStatusSuccess);
            } else {
                SwingUtilities.invokeLater(_presenter::setExportStatusFailure);
            }
            // Keeps the success or failure status visible for one second before restoring the
            // normal state; an interrupt during this pause skips the restore, which stop then
            // posts itself.
            Thread.sleep(1_000);
            SwingUtilities.invokeLater(_presenter::setExportStatusNormal);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
