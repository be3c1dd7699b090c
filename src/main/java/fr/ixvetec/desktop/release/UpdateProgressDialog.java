/*
 * Shows a modal dialog that the user cannot close while SoftwareUpdaterService.update runs for the
 * given version on a SwingWorker thread. The worker's progress callback wraps each message and
 * percentage pair in a ProgressStep and publishes it. On the event thread, process() applies the
 * latest step to the label and the bar. When the worker ends, done() closes the dialog and, if the
 * update threw, shows an error pane over the owner, so the blocking startUpdate call returns only
 * after all of this.
 */
package fr.ixvetec.desktop.release;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * Modal dialog displaying the progress of the update process.
 *
 * <p>The update runs in a {@link SwingWorker} background thread to keep the UI responsive.</p>
 */
@ExcludeFromJacocoGeneratedReport
public final class UpdateProgressDialog extends GDialog {

	private final String _version;
	private JLabel _statusLabel;
	private JProgressBar _progressBar;

	public UpdateProgressDialog(final Window owner, final String version) {
		super(owner);
		_version = version;
		setTitle(L10n.getString("new_version.progress.title"));
		_initializeUI();
	}

	/**
	 * Starts the update in a background thread and shows the dialog (blocking call).
	 * <p>
	 * The method returns only after the dialog is closed (either by completion or error).
	 * </p>
	 */
	public void startUpdate() {
		// The Void result means only side effects and published steps matter; ProgressStep is the
		// type carried from the worker thread to the event thread.
		final var worker = new SwingWorker<Void, ProgressStep>() {
			@Override
			protected Void doInBackground() throws Exception {
				SoftwareUpdaterService.update(_version, (message, percentage) -> publish(new ProgressStep(message, percentage)));
				return null;
			}

			@Override
			protected void process(final List<ProgressStep> chunks) {
				// keep only the latest step
				if (!chunks.isEmpty()) {
					// Steps published in quick succession arrive batched, so older ones are
					// dropped: for chunks [("A", 40), ("B", -1)] the label shows B and the bar
					// turns indeterminate with no percentage text.
					final var last = chunks.get(chunks.size() - 1);
					_statusLabel.setText(last.message);
					if (last.percentage >= 0) {
						_progressBar.setIndeterminate(false);
						_progressBar.setValue(last.percentage);
						_progressBar.setStringPainted(true);
					} else {
						_progressBar.setIndeterminate(true);
						_progressBar.setStringPainted(false);
					}
				}
			}

			@Override
			protected void done() {
				// Disposing first lets the modal setVisible call in startUpdate return, and any
				// error pane then appears after the progress dialog has closed.
				dispose();
				try {
					get(); // will rethrow any exception from doInBackground
				} catch (final ExecutionException e) {
					final var cause = e.getCause();
					// Prefers the message of the exception thrown by the update itself; the
					// wrapper's own message is used only when no cause is attached.
					final var errorMsg = cause != null ? cause.getMessage() : e.getMessage();
					ErrorPane.show(getOwner(), ErrorCode.ERROR_150, errorMsg);
				} catch (final InterruptedException e) {
					// Restores the interrupt flag that catching the exception cleared.
					Thread.currentThread().interrupt();
				}
			}
		};
		// The worker must start before the dialog is shown, because setVisible blocks on a modal
		// dialog and only done() ever closes it.
		worker.execute();
		setVisible(true); // blocks until dispose() is called (modal)
	}

	private void _initializeUI() {
		setModalityType(ModalityType.APPLICATION_MODAL);
		setResizable(false);
		// Closing the window is ignored, so the dialog disappears only through done() once the
		// update has finished or failed.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		final var contentPanel = new JPanel(new BorderLayout(0, 15));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 25, 20, 25));

		_statusLabel = new JLabel(L10n.getString("new_version.progress.starting"));
		contentPanel.add(_statusLabel, BorderLayout.NORTH);

		_progressBar = new JProgressBar();
		_progressBar.setIndeterminate(true);
		_progressBar.setStringPainted(false);
		_progressBar.setPreferredSize(new Dimension(380, 24));
		contentPanel.add(_progressBar, BorderLayout.CENTER);

		setContentPane(contentPanel);
		pack();
	}

	/**
	 * Immutable pair handed from the worker thread to process(); a negative percentage means the
	 * bar should be indeterminate.
	 */
	private static final class ProgressStep {
		final String message;
		final int percentage;

		ProgressStep(final String message, final int percentage) {
			this.message = message;
			this.percentage = percentage;
		}
	}
}
