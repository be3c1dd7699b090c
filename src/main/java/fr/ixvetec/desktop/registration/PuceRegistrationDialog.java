/*
 * Handles a puce id the raid does not know yet by asking whether to attach it to an existing
 * equipe, create a new equipe for it, or do nothing. The first choice goes through
 * EquipeChooserDialog and the second through ParcoursChooserDialog; both end by opening an
 * EquipeEditor on the equipe concerned. The boolean result tells the caller whether the puce ended
 * up attached.
 */
package fr.ixvetec.desktop.registration;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.equipe_panel.EquipeEditor;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.EquipeVector;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

@ExcludeFromJacocoGeneratedReport
public final class PuceRegistrationDialog {
    public static boolean askWhatToDoWithNewPuce(Component parent, DesktopPresenter presenter, String puceId) {
        String[] options = {
            L10n.getString("sportident_puce_result_dialog.select.button"),
            L10n.getString("sportident_puce_result_dialog.create.button"),
            L10n.getString("cancel")
        };

        int choice = JOptionPane.showOptionDialog(
            parent,
            L10n.getString("sportident_puce_result_dialog.error2", puceId),
            L10n.getString("information"),
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            options[0]
        );

        // With a custom options array the result is the clicked index, so 0 is select and 1 is
        // create; 2 for cancel and -1 for closing the window both give false.
        if (choice == 0) {
            return _addInExistingEquipeAndDisplayEquipeContent(presenter, puceId);
        } else if (choice == 1) {
            return _createNewEquipeAndDisplayEquipeContent(presenter, puceId);
        } else {
            return false;
        }
    }

    private static boolean _addInExistingEquipeAndDisplayEquipeContent(DesktopPresenter presenter, String puceId) {
        EquipeVector equipeVector = presenter.getRaid().getEquipeVector();

        // Null when the user cancels; with no equipe in the raid the chooser's preselection of
        // element 0 throws.
        Equipe selectedEquipe = EquipeChooserDialog.show(
            presenter.getFrame(),
            equipeVector.toArray()
        );

        if (selectedEquipe != null) {
            // Parcours and variante are looked up so the editor opens on where this equipe already
            // belongs.
            Parcours parcours = presenter.getRaid().getParcoursOfEquipe(selectedEquipe);
            Variante variante = presenter.getVariante(selectedEquipe);

            // The puce id is attached before the editor opens, and true is returned as soon as an
            // equipe is picked, whatever is done in the editor afterwards.
            selectedEquipe.addPuceId(puceId);

            EquipeEditor editor = new EquipeEditor(
                SwingGui.getRootFrame(),
                presenter,
                selectedEquipe,
                parcours,
                variante,
                event -> presenter.setModified(true),
                false
            );
            editor.setLocationRelativeTo(null);
            editor.setVisible(true);
            return true;
        } else {
            return false;
        }
    }

    private static boolean _createNewEquipeAndDisplayEquipeContent(DesktopPresenter presenter, String puceId) {
        // Demander dans quel parcours on souhaite créer cette nouvelle equipe
        ParcoursChooserDialog dialog = new ParcoursChooserDialog(presenter.getFrame(), presenter);
        Variante targetVariante = dialog.getSelectedVariante();

        // An AtomicBoolean serves as a mutable holder because the editor's lambda can only capture
        // effectively final locals.
        AtomicBoolean isAdded = new AtomicBoolean(false);

        if (targetVariante != null) {
            Parcours targetParcours = dialog.getSelectedParcours();

            // The new equipe is built on the raid's puce result vector and gets the puce id before
            // the editor opens.
            Equipe newEquipe = new Equipe(presenter.getRaid().getPuceResultVector());
            newEquipe.addPuceId(puceId);

            EquipeEditor editor = new EquipeEditor(
                SwingGui.getRootFrame(),
                presenter,
                newEquipe,
                targetParcours,
                targetVariante,
                event -> {
                    isAdded.set(true);
                    presenter.updateEquipes();
                    presenter.setModified(true);
                },
                true
            );
            editor.setLocationRelativeTo(null);
            editor.setVisible(true);
        }

        // True only if the editor's callback has run by the time setVisible returned; a cancelled
        // parcours choice gives false.
        return isAdded.get();
    }
}
