/*
 * Shows a modal search dialog whose three tabs each filter the same EquipeVector by a different
 * criterion: team name, chip ids or team-member names. Each tab is an EquipeSearchPanel holding a
 * query field and a single-selection list; every key release runs that tab's SearchStrategy on the
 * typed text and replaces the list contents. Validating, by the button or by a double-click, reads
 * the selection of the visible tab, passes that team to the callback given at construction and
 * closes the dialog. When nothing is selected the dialog stays open. Switching tabs moves focus to
 * that tab's query field.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.EquipeVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

@ExcludeFromJacocoGeneratedReport
public final class EquipeSearchDialog extends GDialog {

    /**
     * This is the source of every search, and each tab's strategy is a method reference bound to
     * this instance.
     */
    final transient EquipeVector _equipeVector;
    private final transient Consumer<Equipe> _updateCallback;

    private JTabbedPane _tabbedPane;

    public EquipeSearchDialog(JFrame parent, EquipeVector equipeVector, Consumer<Equipe> updateCallback) {
        super(parent);
        _equipeVector = equipeVector;
        _updateCallback = updateCallback;
        _initializeUI();
        // _initializeData has to follow _initializeUI because it reads the first tab created
        // there.
        _initializeData();
    }

    /**
     * Puts the caret in the name tab's query field so typing starts filtering at once.
     */
    private void _initializeData() {
        ((EquipeSearchPanel) _tabbedPane.getComponent(0))._queryField.requestFocusInWindow();
    }

    private void _initializeUI() {
        // DOCUMENT_MODAL blocks input to the owner's window hierarchy while the dialog is open.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("equipe_search_dialog.title"));
        setContentPane(_createContentPane());
        // pack sizes the dialog from the content's preferred sizes, including each tab's 340 by
        // 250 list area.
        pack();
    }

    private JPanel _createContentPane() {
        _tabbedPane = new JTabbedPane();
        _tabbedPane.add(L10n.getString("equipe_search_dialog.name"), new EquipeSearchPanel(
                L10n.getString("equipe_search_dialog.equipe.label"), _equipeVector, _equipeVector::getAllEquipesWhoseNameContains));
        _tabbedPane.add(L10n.getString("equipe_search_dialog.puce"), new EquipeSearchPanel(
                L10n.getString("equipe_search_dialog.puce.label"), _equipeVector, _equipeVector::getAllEquipesWhosePuceIdsContains));
        _tabbedPane.add(L10n.getString("equipe_search_dialog.equipier"), new EquipeSearchPanel(
                L10n.getString("equipe_search_dialog.equipier.label"), _equipeVector, _equipeVector::getAllEquipesWhoseEquipiersNameContains));
        // Listening on the tab model fires on every tab change and sends focus to the query field
        // of the newly shown tab.
        _tabbedPane.getModel().addChangeListener(e -> {
            EquipeSearchPanel tab = (EquipeSearchPanel) _tabbedPane.getSelectedComponent();
            tab._queryField.requestFocusInWindow();
        });
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(_tabbedPane, BorderLayout.CENTER);
        panel.add(_createButtonPanel(), BorderLayout.SOUTH);
        return panel;
    }

    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        JButton button = new JButton(L10n.getString("equipe_search_dialog.button"));
        button.addActionListener(e -> _validateSelection());
        setDefaultButton(button);
        return button;
    }
    
    private void _validateSelection() {
        EquipeSearchPanel currentSearchPanel = (EquipeSearchPanel) _tabbedPane.getSelectedComponent();
        var equipe = currentSearchPanel.selectEquipe();
        // A null result means no row is selected. In that case the callback is not called and the
        // dialog remains open.
        if (equipe != null) {
            _updateCallback.accept(equipe);
            dispose();
        }
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.addActionListener(e -> dispose());
        setCancelButton(button);
        return button;
    }

    @ExcludeFromJacocoGeneratedReport
    final class EquipeSearchPanel extends JPanel {

        private final transient SearchStrategy _searchMethod;
        private final JList<Equipe> _equipeList;
        private final JTextField _queryField;
        private final String _label;

        EquipeSearchPanel(String label, EquipeVector equipeList, SearchStrategy searchMethod) {
            _label = label;
            _searchMethod = searchMethod;
            setLayout(new BorderLayout(0, 5));
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            _queryField = new JTextField();
            // The list starts with the whole vector and the first team selected, before any query
            // is typed.
            _equipeList = new JList<>(equipeList.getVector());
            _equipeList.setSelectedIndex(0);
            add(_createSearchTextField(), BorderLayout.NORTH);
            add(_getScrollPane(), BorderLayout.CENTER);
        }

        private JTextField _createNameTextField() {
            _queryField.addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(KeyEvent event) {
                    // The handler runs on key release, so the field text already includes the
                    // typed character. Each search runs on the full vector rather than on the
                    // current list contents. The first match is selected so that validating picks
                    // it; when nothing matches, the list is emptied and left with no selection.
                    EquipeVector allEquipesWhoseNameContains = _searchMethod.getEquipes(_queryField.getText());
                    _equipeList.setListData(allEquipesWhoseNameContains.getVector());
                    if (!allEquipesWhoseNameContains.isEmpty()) {
                        _equipeList.setSelectedIndex(0);
                    }
                    _equipeList.repaint();
                }
            });
            return _queryField;
        }

        private JPanel _createSearchTextField() {
            JPanel panel = new JPanel(new BorderLayout(5, 0));
            panel.add(new JLabel(_label), BorderLayout.WEST);
            panel.add(_createNameTextField(), BorderLayout.CENTER);
            return panel;
        }

        private JComponent _getScrollPane() {
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setPreferredSize(new Dimension(340, 250));
            scrollPane.setViewportView(_getTeamList());
            return scrollPane;
        }

        private JList<Equipe> _getTeamList() {
            // Single selection keeps validation to exactly one team.
            _equipeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _equipeList.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() > 1) {
                        _validateSelection();
                    }
                }
            });
            return _equipeList;
        }
        
        /**
         * Returns null when no row is selected, for example after a query with no matches.
         */
        private Equipe selectEquipe() {
            if (_equipeList.getSelectedIndex() > -1) {
                return _equipeList.getSelectedValue();                    
            }
            return null;
        }
    }
}
