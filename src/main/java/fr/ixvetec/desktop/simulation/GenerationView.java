/*
 * Builds the generation panel of the simulation screen. It is a vertical split: the top half holds
 * a toolbar plus parcours, etape and team selectors, and the bottom half holds a read-only HTML
 * result pane. The combo boxes and team list are supplied by the caller; this panel only lays them
 * out and wires their events to SimulationPresenter. The presenter decides what each action does
 * and calls back through updateResultView and updateButtonState. The current result HTML can also
 * be printed, scaled down, through the platform print dialog.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.sportident_panel.DocumentRenderer;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.html.HTMLDocument;

@ExcludeFromJacocoGeneratedReport
final class GenerationView extends JPanel {
    // ================================================================ Variables

    private final transient SimulationPresenter _presenter;
    private final JComboBox<Parcours> _parcoursComboBox;
    private final JComboBox<Etape> _etapeComboBox;
    private final JList<Equipe> _equipeList;
    private final JEditorPane _resultPane;
    /**
     * These three button fields are assigned while _initializeUI builds the toolbar, so
     * updateButtonState can only run once the constructor has finished.
     */
    private JButton _editButton;
    private JButton _deleteButton;
    private JButton _resetButton;

    // ================================================================ Constructor

    GenerationView(SimulationPresenter presenter,
                   JComboBox<Parcours> parcoursComboBox,
                   JComboBox<Etape> etapeComboBox,
                   JList<Equipe> equipeList) {
        // Created first because _createDetailedResultPanel, reached from _initializeUI, configures
        // this pane and adds it to the layout.
        _resultPane = new JEditorPane();
        _presenter = presenter;
        _parcoursComboBox = parcoursComboBox;
        _etapeComboBox = etapeComboBox;
        _equipeList = equipeList;
        // Runs last, because the builders it calls read every field assigned above.
        _initializeUI();
    }

    // ================================================================ Public

    void printResult() {
        // The DocumentRenderer wraps the result pane as the Printable. Printing happens only if
        // the user confirms the dialog, and a PrinterException is shown to the user as ERROR_124
        // with its message instead of being thrown.
        final PrinterJob printerJob = PrinterJob.getPrinterJob();
        final PageFormat pageFormat = printerJob.defaultPage();
        final DocumentRenderer documentRenderer = new DocumentRenderer(
                _resultPane
        );
        // Applique un facteur d'échelle (0.1 signifie 1/10 de la taille originale)
        documentRenderer.setScale(0.66);
        printerJob.setPrintable(documentRenderer, pageFormat);
        try {
            if (printerJob.printDialog()) {
                printerJob.print();
            }
        } catch (PrinterException e) {
            ErrorPane.show(this, ErrorCode.ERROR_124, e.getLocalizedMessage());
        }
    }

    void updateResultView(String htmlCode) {
        // A null htmlCode hides the pane and leaves its previous text in place. Otherwise the text
        // is replaced and the caret is moved to 0, so the view scrolls back to the top of the new
        // content.
        if (htmlCode == null) {
            _resultPane.setVisible(false);
        } else {
            _resultPane.setText(htmlCode);
            _resultPane.setCaretPosition(0);
            _resultPane.setVisible(true);
        }
    }

    void updateButtonState() {
        // Edit and delete need both an etape and a team selected, while reset only needs a
        // non-empty team list. For example, with a team chosen but no etape, only reset can be
        // enabled.
        final boolean isEtapeSelected = _presenter.isEtapeSelected();
        final boolean isEquipeSelected = _presenter.isEquipeSelected();
        _editButton.setEnabled(isEtapeSelected && isEquipeSelected);
        _deleteButton.setEnabled(isEtapeSelected && isEquipeSelected);
        _resetButton.setEnabled(_presenter.isNotEmptyEquipeList());
    }

    // ================================================================ Private

    private void _initializeUI() {
        setLayout(new BorderLayout());
        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setResizeWeight(0.5);   // 50% pour la partie haute et 50% pour la partie basse
        splitPane.setDividerLocation(0.5); // Position initiale du séparateur à 50%
        // One-touch arrows on the divider let the user collapse either half completely.
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);  // Redimensionnement continu

        // Partie du haut
        final JPanel topPanel = new JPanel(new BorderLayout());
        final JPanel toolBar = _createToolBar();
        toolBar.setAlignmentX(LEFT_ALIGNMENT);
        topPanel.add(toolBar, BorderLayout.NORTH);
        final JPanel selectionContainer = _createSelectionPanel();
        selectionContainer.setAlignmentX(LEFT_ALIGNMENT);
        topPanel.add(selectionContainer, BorderLayout.CENTER);
        splitPane.add(topPanel);

        // Partie du bas
        final JPanel bottomPanel = new JPanel(new BorderLayout());
        final JPanel resultContainer = _createResultPanel();
        resultContainer.setAlignmentX(LEFT_ALIGNMENT);
        bottomPanel.add(resultContainer, BorderLayout.CENTER);
        splitPane.add(bottomPanel);

        add(splitPane);
    }

    private JPanel _createToolBar() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("simulator.command.title"), TitledBorder.LEADING, TitledBorder.TOP));
        // The order of these calls sets the left-to-right order of the buttons in the toolbar.
        panel.add(_createAddRandomResultsButton());
        panel.add(_createAddResultsButton());
        panel.add(_createEditResultButton());
        panel.add(_createDeleteResultButton());
        panel.add(_createClearButton());
        return panel;
    }

    private Component _createAddRandomResultsButton() {
        final JButton button = new GIconButton("add-multiple-24.png");
        button.setToolTipText(L10n.getString("simulator.generate.random.tooltip"));
        button.addActionListener(e -> _presenter.addRandomResults());
        return button;
    }

    private Component _createAddResultsButton() {
        final JButton button = new GIconButton("add-24.png");
        button.setToolTipText(L10n.getString("simulator.generate.preset.tooltip"));
        button.addActionListener(e -> _presenter.addPresetResults());
        return button;
    }

    private Component _createEditResultButton() {
        // Edit, delete and reset are kept in fields because updateButtonState toggles them; this
        // panel never disables the two add buttons.
        _editButton = new GIconButton("edit-24.png");
        _editButton.setToolTipText(L10n.getString("simulator.edit.tooltip"));
        _editButton.addActionListener(e -> _presenter.editResult());
        return _editButton;
    }

    private Component _createDeleteResultButton() {
        _deleteButton = new GIconButton("delete-24.png");
        _deleteButton.setToolTipText(L10n.getString("simulator.delete.tooltip"));
        _deleteButton.addActionListener(e -> _presenter.deleteResult());
        return _deleteButton;
    }

    private Component _createClearButton() {
        _resetButton = new GIconButton("trash-24.png");
        _resetButton.setToolTipText(L10n.getString("simulator.clear_results.tooltip"));
        _resetButton.addActionListener(e -> _presenter.clearResultsForCurrentParcours());
        return _resetButton;
    }

    private JPanel _createSelectionPanel() {
        final JPanel selectionPanel = new JPanel();
        selectionPanel.setBorder(new TitledBorder(null, L10n.getString("simulator.selection.title"), TitledBorder.LEADING, TitledBorder.TOP));
        selectionPanel.setLayout(new BorderLayout());
        selectionPanel.add(_createSelectorsPanel(), BorderLayout.NORTH);
        selectionPanel.add(_createEquipesScrollPane(), BorderLayout.CENTER);
        return selectionPanel;
    }

    private JPanel _createSelectorsPanel() {
        final JPanel comboBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        comboBoxPanel.add(new JLabel(L10n.getString("simulator.parcours")));
        comboBoxPanel.add(_createParcoursComboBox());
        comboBoxPanel.add(new JLabel(L10n.getString("simulator.etape")));
        comboBoxPanel.add(_createEtapeComboBox());
        return comboBoxPanel;
    }

    private JComboBox<Parcours> _createParcoursComboBox() {
        // The combo box comes from the constructor, so this only attaches a listener. Every
        // selection change, including one made from code, calls selectParcours.
        _parcoursComboBox.addActionListener(e -> _presenter.selectParcours());
        return _parcoursComboBox;
    }

    private JComboBox<Etape> _createEtapeComboBox() {
        // An etape change refreshes the result view rather than the parcours selection.
        _etapeComboBox.addActionListener(e -> _presenter.updateResult());
        return _etapeComboBox;
    }

    private JScrollPane _createEquipesScrollPane() {
        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(_createEquipeList());
        return scrollPane;
    }

    private JList<Equipe> _createEquipeList() {
        _equipeList.setMinimumSize(new Dimension(500, 0));
        // Single selection means edit and delete act on at most one team at a time.
        _equipeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The renderer gets this view so it can read the selected parcours while painting each
        // row.
        _equipeList.setCellRenderer(new EquipeListSimulatorCellRenderer(this));
        // Selection changes refresh the result but not the buttons; the buttons are refreshed by
        // the mouse handler below.
        _equipeList.addListSelectionListener(e -> _presenter.updateResult());
        _equipeList.addMouseListener(new MouseAdapter() { // double click on list item
            @Override
            public void mouseClicked(final MouseEvent e) {
                // Any click count above one, such as a double click, opens the editor before the
                // button state is refreshed.
                if (e.getClickCount() > 1) {
                    _presenter.editResult();
                }
                updateButtonState();
            }
        });
        // The delete key calls the same presenter action as the delete button, through its own
        // action that does not depend on the button's enabled state.
        SwingUtils.addDeleteShortcut(_equipeList, new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                _presenter.deleteResult();
            }
        });
        return _equipeList;
    }

    private JPanel _createResultPanel() {
        final JPanel resultPanel = new JPanel();
        resultPanel.setLayout(new BorderLayout());
        resultPanel.setBorder(new TitledBorder(null, L10n.getString("simulator.result.title"), TitledBorder.LEADING, TitledBorder.TOP));

        resultPanel.add(_createResultJScrollPane(), BorderLayout.CENTER);
        return resultPanel;
    }

    private JComponent _createResultJScrollPane() {
        final JScrollPane scrollPane = new JScrollPane();
        // 1100 by 300 pixels is the initial size request for the bottom half.
        scrollPane.setPreferredSize(new Dimension(1100, 300));
        scrollPane.setViewportView(_createDetailedResultPanel());
        // Each scroll-arrow step moves 15 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);
        return scrollPane;
    }

    private JComponent _createDetailedResultPanel() {
        final JPanel resultPanel = new JPanel();
        resultPanel.setLayout(new BorderLayout());
        // The content type and a fresh HTMLDocument are set before any text arrives, so
        // updateResultView's string is parsed as HTML. The pane is read-only and unfocusable, so
        // it only displays content.
        _resultPane.setContentType("text/html; charset=UTF-8");
        _resultPane.setBackground(Color.white);
        _resultPane.setEditable(false);
        _resultPane.setFocusable(false);
        _resultPane.setDocument(new HTMLDocument());
        resultPanel.add(_resultPane, BorderLayout.CENTER);
        return resultPanel;
    }

    private Parcours _getSelectedParcours() {
        // The cast assumes the combo box holds only Parcours items; it is read by the cell
        // renderer for every row.
        return (Parcours) _parcoursComboBox.getSelectedItem();
    }

    // ================================================================ Internal class

    @ExcludeFromJacocoGeneratedReport
    private static final class EquipeListSimulatorCellRenderer extends JLabel implements ListCellRenderer<Equipe> {
        /**
         * Gives each render call access to the parent's currently selected parcours.
         */
        private final GenerationView _parent;

        EquipeListSimulatorCellRenderer(GenerationView parent) {
            // A JLabel paints its background only when opaque, which the per-row colors below
            // need.
            setOpaque(true);
            _parent = parent;
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Equipe> list, Equipe equipe, int index, boolean isSelected, boolean cellHasFocus) {
            // The same label is returned for every row, so its colors, text and enabled state must
            // all be reset on each call.
            if (isSelected) {
                setForeground(_copyColor(list.getSelectionForeground()));
                // Selected rows take the list's selection colors and other rows its normal colors,
                // each copied through _copyColor.
                setBackground(_copyColor(list.getSelectionBackground()));
            } else {
                setBackground(_copyColor(list.getBackground()));
                setForeground(_copyColor(list.getForeground()));
            }

            // The html wrapper makes the label show the team text followed, in italics and in
            // parentheses, by that team's variante in the currently selected parcours.
            setText("<html>" + equipe.toString() + " (<span style='font-style:italic;'>" + _parent._getSelectedParcours().getVarianteFromEquipe(equipe) + "</span>)</html>");
            setEnabled(list.isEnabled());

            return this;
        }

        private Color _copyColor(Color color) {
            // Builds a new Color from red, green and blue only, so any alpha in the source is
            // dropped and the result is fully opaque.
            return new Color(color.getRed(), color.getGreen(), color.getBlue());
        }
    }
}
