/*
 * Builds and shows a modal dialog in which the user picks one parcours and variante pair from the
 * current raid, then hands the choice back through two getters. The constructor does all the work:
 * it builds the widgets, fills the combo box with one entry per variante of every parcours, then
 * packs, centres and shows the dialog. Because the dialog is document-modal, setVisible blocks
 * until the validate or cancel button disposes it, so callers read the getters right after
 * construction. Both getters return null unless validate was pressed.
 */
package fr.ixvetec.desktop.registration;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.ParcoursVector;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.parcours.VarianteVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

@ExcludeFromJacocoGeneratedReport
final class ParcoursChooserDialog extends GDialog {
    /**
     * Created by _getParcoursComboBox during _initializeUI and filled later by _initializeData, so
     * the UI has to exist before data is loaded.
     */
    private JComboBox<ParcoursVariantePair> _parcoursCombBox;
    /**
     * Only the validate button sets this, together with _selectedVariante; it stays null when the
     * dialog is cancelled or closed.
     */
    private transient Parcours _selectedParcours = null;
    private transient Variante _selectedVariante = null;

    ParcoursChooserDialog(JFrame parent, DesktopPresenter presenter) {
        super(parent);
        // The order matters: _initializeData writes into the combo box that _initializeUI creates,
        // and pack needs the finished content.
        _initializeUI();
        _initializeData(presenter);
        pack();
        setLocationRelativeTo(null);
        // Returns only after dispose, because _initializeUI made the dialog document-modal.
        setVisible(true);
    }

    Variante getSelectedVariante() {
        return _selectedVariante;
    }

    Parcours getSelectedParcours() {
        return _selectedParcours;
    }

    private void _initializeData(DesktopPresenter presenter) {
        Vector<ParcoursVariantePair> varianteVector = new Vector<>();

        ParcoursVector parcoursVector = presenter.getRaid().getParcoursVector();

        for (Parcours parcours : parcoursVector) {
            VarianteVector varianteParcoursVector = parcours.getVarianteVector();

            // Each variante becomes its own entry, tagged with the size of its parcours' variante
            // list so toString can decide whether to show the variante name; a parcours with no
            // variante adds no entry.
            for (Variante variante : varianteParcoursVector) {
                varianteVector.add(new ParcoursVariantePair(parcours, variante, varianteParcoursVector.size()));
            }
        }

        // The first entry of the vector becomes the initial selection.
        _parcoursCombBox.setModel(new DefaultComboBoxModel<>(varianteVector));
    }

    private void _initializeUI() {
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(L10n.getString("parcours_chooser_dialog.title"));

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(_createContentPanel(), BorderLayout.NORTH);
        panel.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(panel);

        // The width is held at a minimum of 500 pixels, while the height comes from the preferred
        // size computed now, before pack and before the combo box has any items.
        Dimension preferredSize = getPreferredSize();
        setMinimumSize(new Dimension(500, preferredSize.height));
    }

    private JComponent _createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel equipeListPanel = new JPanel();
        equipeListPanel.setLayout(new BoxLayout(equipeListPanel, BoxLayout.X_AXIS));
        equipeListPanel.add(_getParcoursComboBox());
        panel.add(equipeListPanel);

        return panel;
    }

    private JComboBox<ParcoursVariantePair> _getParcoursComboBox() {
        _parcoursCombBox = new JComboBox<>();
        return _parcoursCombBox;
    }

    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        JButton button = new JButton(L10n.getString("parcours_chooser_dialog.validate.button"));
        button.addActionListener(e -> {
            // Parcours and variante both come from the same selected pair, so the two getters
            // always describe one consistent choice.
            ParcoursVariantePair destinationParcours = (ParcoursVariantePair) _parcoursCombBox.getSelectedItem();
            assert destinationParcours != null;
            _selectedParcours = destinationParcours.getParcours();
            _selectedVariante = destinationParcours.getVariante();

            dispose();
        });
        setDefaultButton(button);
        return button;
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(e -> dispose());
        setCancelButton(button);
        return button;
    }

    /**
     * Combo box item that carries a parcours, one of its variantes, and that parcours' variante
     * count; JComboBox shows it through toString.
     */
    static final class ParcoursVariantePair {
        private final Parcours _parcours;
        private final Variante _variante;
        private final int _numberOfVariantes;

        ParcoursVariantePair(Parcours parcours, Variante variante, int numberOfVariantes) {
            _parcours = parcours;
            _variante = variante;
            _numberOfVariantes = numberOfVariantes;
        }

        @Override
        public String toString() {
            // Example: a parcours A with a single variante shows "A", while a parcours B with
            // variantes V1 and V2 shows "B [variante : V1]" and "B [variante : V2]".
            if (_numberOfVariantes < 2)
                return _parcours.getName();

            return _parcours.getName() + " [variante : " + _variante.getName() + "]";
        }

        public Variante getVariante() { return _variante; }

        public Parcours getParcours() { return _parcours; }
    }
}
