/*
 * Shows a modal dialog where the user picks a parcours and variante to move one or more equipes
 * to, then hands that choice to a callback. The constructor builds the widgets first and then
 * fills the combo box from the presenter's raid, with one entry for each variante of each
 * parcours. The equipe list is used only for its size, which selects singular or plural wording.
 * Validating passes the selected pair to the callback and closes the dialog, while cancelling
 * closes it without calling the callback.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.ParcoursVector;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.parcours.VarianteVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Vector;
import java.util.function.BiConsumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

@ExcludeFromJacocoGeneratedReport
final class EquipeDisplacementDialog extends GDialog {

    /**
     * Called at most once, and only when validation finds a non-null selection; transient keeps it
     * out of the dialog's serialized state.
     */
    private final transient BiConsumer<Parcours, Variante> _updateCallback;
    /**
     * Created by _getParcoursComboBox during _initializeUI and null before that, so
     * _initializeData can only run afterwards.
     */
    private JComboBox<ParcoursVariantePair> _comboBoxParcours;

    EquipeDisplacementDialog(
            final JFrame parent,
            final DesktopPresenter presenter,
            final List<Equipe> equipes,
            final BiConsumer<Parcours, Variante> updateCallback
    ) {
        super(parent);
        _updateCallback = updateCallback;
        // The order matters: _initializeData sets the model on _comboBoxParcours, which exists
        // only after _initializeUI, so swapping these calls would throw a NullPointerException.
        _initializeUI(equipes.size());
        _initializeData(presenter);
        pack();
    }

    private void _initializeData(final DesktopPresenter presenter) {
        // Each pair stores its parcours' variante count so toString can decide whether to show the
        // variante name. A parcours with no variantes adds no entry at all.
        final Vector<ParcoursVariantePair> parcoursVariantePairs = new Vector<>();
        final ParcoursVector parcoursVector = presenter.getRaid().getParcoursVector();
        for (final Parcours parcours : parcoursVector) {
            final VarianteVector varianteVector = parcours.getVarianteVector();
            for (final Variante variante : varianteVector) {
                parcoursVariantePairs.add(new ParcoursVariantePair(
                        parcours,
                        variante,
                        varianteVector.size()
                ));
            }
        }
        // If the raid yields no pairs, the model is empty, getSelectedItem returns null and the
        // validate button does nothing.
        _comboBoxParcours.setModel(new DefaultComboBoxModel<>(parcoursVariantePairs));
    }

    private void _initializeUI(final int size) {
        // Blocks input to the parent's window tree only while the dialog is open.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(L10n.getString("equipe_displacement_dialog.title"));
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(_createContentPanel(size), BorderLayout.NORTH);
        panel.add(_createButtonPanel(size), BorderLayout.SOUTH);
        setContentPane(panel);
        // Measured before _initializeData fills the combo box, so this height reflects the empty
        // combo; only the width is forced up to 500.
        final Dimension preferredSize = getPreferredSize();
        setMinimumSize(new Dimension(500, preferredSize.height));
    }

    private JComponent _createContentPanel(final int size) {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        final JPanel titlePanel = new JPanel(new FlowLayout());
        // Zero equipes also gets the singular label.
        if (size <= 1) {
            titlePanel.add(new JLabel(L10n.getString("equipe_displacement_singular_dialog.label")));
        } else {
            titlePanel.add(new JLabel(L10n.getString("equipe_displacement_plural_dialog.label")));
        }
        panel.add(titlePanel);
        final JPanel equipeListPanel = new JPanel();
        equipeListPanel.setLayout(new BoxLayout(equipeListPanel, BoxLayout.X_AXIS));
        equipeListPanel.add(_getParcoursComboBox());
        panel.add(equipeListPanel);
        return panel;
    }

    private JComboBox<ParcoursVariantePair> _getParcoursComboBox() {
        _comboBoxParcours = new JComboBox<>();
        return _comboBoxParcours;
    }

    private JPanel _createButtonPanel(final int size) {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createValidateButton(size));
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton(final int size) {
        // The text set here is replaced just below for both cases.
        final JButton button = new JButton(L10n.getString("equipe_displacement_singular_dialog.validate_button"));
        if (size <= 1) {
            button.setText(L10n.getString("equipe_displacement_singular_dialog.validate_button"));
        } else {
            button.setText(L10n.getString("equipe_displacement_plural_dialog.validate_button"));
        }
        button.addActionListener(event -> {
            // The cast holds because the model only ever contains ParcoursVariantePair items.
            final ParcoursVariantePair parcoursVariantePair = (ParcoursVariantePair) _comboBoxParcours.getSelectedItem();
            if (parcoursVariantePair != null) {
                _updateCallback.accept(parcoursVariantePair._parcours, parcoursVariantePair._variante);
                // The dialog closes only after the callback returns; if the callback throws, the
                // dialog stays open.
                dispose();
            }
        });
        setDefaultButton(button);
        return button;
    }

    private JButton _createCancelButton() {
        final JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(event -> dispose());
        setCancelButton(button);
        return button;
    }

    static final class ParcoursVariantePair {

        private final Parcours _parcours;
        private final Variante _variante;
        private final int _numberOfVariantes;

        ParcoursVariantePair(final Parcours parcours, final Variante variante, final int numberOfVariantes) {
            _parcours = parcours;
            _variante = variante;
            _numberOfVariantes = numberOfVariantes;
        }

        @Override
        public String toString() {
            // For example, a parcours with one variante shows just its name, while one with three
            // variantes produces three entries shaped like "name [variante : v]".
            if (_numberOfVariantes < 2) {
                return _parcours.getName();
            }
            return _parcours.getName() + " [variante : " + _variante.getName() + "]";
        }
    }
}
