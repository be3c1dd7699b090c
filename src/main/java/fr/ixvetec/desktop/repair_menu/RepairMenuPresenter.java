/*
 * Backs the repair menu actions: showing the troubleshooting PDF and opening the three balise
 * repair dialogs centred on the desktop container. Each dialog gets a callback that applies the
 * change to the raid and reports or repaints through the desktop view. Calling setVisible(true) on
 * these document-modal dialogs blocks until they are closed.
 */
package fr.ixvetec.desktop.repair_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.help_menu.PdfFileViewer;
import fr.ixvetec.domain.core.raid.Raid;

import java.util.List;

import javax.swing.JDialog;

final class RepairMenuPresenter {

	final DesktopPresenter _desktopPresenter;
	final IDesktopView _desktopView;

	RepairMenuPresenter(final DesktopPresenter desktopPresenter, final IDesktopView desktopView) {
		_desktopPresenter = desktopPresenter;
		_desktopView = desktopView;
	}

	void displayTroubleshootingHelp() {
		PdfFileViewer.display(_desktopView, "troubleshooting.pdf");
	}

	void replaceBalises() {
		// The raid is fetched inside the callback, that is only after the user validates two
		// distinct codes, so the change applies to whichever raid is current at that moment.
		final JDialog dialog = new BaliseReplacementDialog(_desktopView.getContainer(), (oldCode, newCode) -> {
			final Raid raid = _desktopPresenter.getRaid();
			final List<String> message = raid.replaceBalise(oldCode, newCode);

			if (!message.isEmpty()) {
				// Each returned line becomes a bullet, so ["A", "B"] gives the success text
				// followed by "\n- A\n- B". An empty list shows only the failure message and skips
				// the repaint.
				final var formattedMessage = String.join("\n- ", message);
				_desktopView.displayInformationMessage(
						L10n.getString("global_balise_replacement.success.message") + "\n- " + formattedMessage);
				_desktopView.repaintBaliseList();
				_desktopPresenter.setModified(true);
			} else {
				_desktopView.displayInformationMessage(
						L10n.getString("global_balise_replacement.failure.message", oldCode));
			}
		});
		dialog.setLocationRelativeTo(_desktopView.getContainer());
		dialog.setVisible(true);
	}

	void swapTwoBalises() {
		final JDialog dialog = new BaliseSwappingDialog(_desktopView.getContainer(), (code1, code2) -> {
			final Raid raid = _desktopPresenter.getRaid();
			final List<String> message = raid.swapBalises(code1, code2);

			if (!message.isEmpty()) {
				final var formattedMessage = String.join("\n- ", message);
				_desktopView.displayInformationMessage(
						L10n.getString("global_balise_swap.success.message") + "\n- " + formattedMessage);
				_desktopView.repaintBaliseList();
				_desktopPresenter.setModified(true);
			} else {
				_desktopView.displayInformationMessage(
						L10n.getString("global_balise_swap.failure.message", code1, code2));
			}
		});
		dialog.setLocationRelativeTo(_desktopView.getContainer());
		dialog.setVisible(true);
	}

	void neutralizeBalise() {
		final Raid currentRaid = _desktopPresenter.getRaid();
		// Unlike replace and swap, the raid is read before the dialog opens, because the dialog is
		// built from its hierarchy tree.
		final var treeForEpreuves = currentRaid.buildRaidHierarchicalTree();

		final JDialog dialog = new BaliseNeutralizationDialog(_desktopView, treeForEpreuves, epreuve -> {
			// Neutralizing changes the chosen Epreuve directly, so the raid is then flagged as
			// modified and the balise list repainted.
			epreuve.neutralize();
			_desktopPresenter.setModified(true);
			_desktopView.repaintBaliseList();
		});
		dialog.setLocationRelativeTo(_desktopView.getContainer());
		dialog.setVisible(true);
	}
}
