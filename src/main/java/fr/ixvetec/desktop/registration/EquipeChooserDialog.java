/*
 * Shows a modal selection prompt over parent listing the given equipes with the first one
 * preselected, and returns the chosen equipe or null on cancel; the array must be non-empty and
 * hold only Equipe objects.
 */
package fr.ixvetec.desktop.registration;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;

import javax.swing.JOptionPane;

@ExcludeFromJacocoGeneratedReport
final class EquipeChooserDialog {

    static Equipe show(Component parent, Object[] equipes) {
        return (Equipe) JOptionPane.showInputDialog(
            parent,
            null,
            L10n.getString("sportident_puce_result_dialog.select.button"),
            JOptionPane.QUESTION_MESSAGE,
            null,
            equipes,
            equipes[0]
        );
    }
}
