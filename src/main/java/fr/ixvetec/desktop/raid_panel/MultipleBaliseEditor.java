/*
 * Modal picker that lists balise codes 1 to 225 and passes the user's choice to a callback as a
 * list of integers. The two constructors differ only in the parent window type; each builds the
 * layout, fills the code array and then hands it to the list. A double-click sends just the
 * clicked code, while the validate button sends every selected code; either way the dialog then
 * closes.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Classe permettant le choix de plusieurs balises
 */
@ExcludeFromJacocoGeneratedReport
public final class MultipleBaliseEditor extends  GDialog {
    /**
     * Each code is its array index plus this offset, so codes start at 1 rather than 0.
     */
    private static final int START_BALISE_CODE = 1;
    private final transient  Consumer<List<Integer>> _updateCallback;
    /**
     * 225 slots, giving codes 1 to 225.
     */
    private final Integer[] _baliseCodes = new Integer[225];
    /**
     * JList allows multiple-interval selection by default, which is what lets the validate button
     * return several codes.
     */
    private final JList<Integer> _baliseCodesList = new JList<>();


    /**
     * Constructor
     */
    public MultipleBaliseEditor(JDialog parent, Consumer<List<Integer>> updateCallback) {
        super(parent);
        _updateCallback = updateCallback;

        setModalityType(ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("multiple_balise_editor.title"));
        this._initializeUI();
        this._initializeCodes();

        // The array is filled by _initializeCodes before being handed to the list, so the list
        // shows codes 1 to 225.
        _baliseCodesList.setListData(_baliseCodes);
    }

    /**
     * Constructor
     */
    public MultipleBaliseEditor(JFrame parent, Consumer<List<Integer>> updateCallback) {
        super(parent);
        _updateCallback = updateCallback;

        setModalityType(ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("multiple_balise_editor.title"));
        this._initializeUI();
        this._initializeCodes();

        _baliseCodesList.setListData(_baliseCodes);
    }

    private void _initializeUI() {
        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        contentPanel.add(this._createTitleLabel(), BorderLayout.NORTH);
        contentPanel.add(this._createBaliseCodeScrollPane(), BorderLayout.CENTER);
        contentPanel.add(this._createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(contentPanel);

        pack();
    }

    private JScrollPane _createBaliseCodeScrollPane() {
        final JScrollPane scrollPane = new JScrollPane();

        _baliseCodesList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // The first press of a double-click has already selected the row, so
                // getSelectedIndex returns the clicked row.
                if (event.getClickCount() > 1) {
                    int index = _baliseCodesList.getSelectedIndex();
                    Integer elementAt = _baliseCodesList.getModel()
                            .getElementAt(index);
                    // The single code is wrapped in a one-element immutable list, so the callback
                    // receives the same type as with the validate button.
                    _updateCallback.accept(List.of(elementAt));
                    dispose();
                }
            }
        });

        scrollPane.setViewportView(_baliseCodesList);
        return scrollPane;
    }

    private JPanel _createTitleLabel() {

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("multiple_balise_editor.label")));

        return panel;
    }

    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(this._createValidateButton());
        panel.add(this._createCancelButton());

        return panel;
    }

    /**
     * Initialisation of the codes
     */
    private void _initializeCodes() {
        // For example index 0 becomes code 1 and index 224 becomes code 225.
        for (int i = 0; i < _baliseCodes.length; ++i) {
            _baliseCodes[i] = i + START_BALISE_CODE;
        }
    }

    /**
     * @return javax.swing.JButton
     */
    private JButton _createValidateButton() {

       final JButton button = new JButton(L10n.getString("multiple_balise_editor.validate"));
        button.addActionListener(event -> {
            // With nothing selected the callback is skipped, but the dialog still closes, which
            // then works like cancel.
            if (_baliseCodesList.getSelectedIndices().length > 0) {
                // récupère la sélection
                final List<Integer> selectedValuesList = _baliseCodesList.getSelectedValuesList();

                // callback
                _updateCallback.accept(selectedValuesList);

            }
            dispose();
        });

        setDefaultButton(button);
        return button;
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(event -> dispose());
        setCancelButton(button);

        return button;
    }
}
