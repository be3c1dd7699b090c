/*
 * Builds the simulator window: two tabs, one for generating results and one for the resulting
 * classification, above a row of load, save, print and quit buttons. The constructor creates the
 * parcours, étape and équipe widgets once and hands the same instances to a new
 * SimulationPresenter, the GenerationView and the SimulationClassificationView, so a selection
 * made in one is seen by all three. The presenter calls back through ISimulationView to refresh
 * the result HTML, the button states and the classification table, and to open file choosers and
 * generator dialogs. Every way of closing the window goes through _quitSimulation, which asks for
 * confirmation while équipes exist.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.GFileChooser;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.VarianteVector;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

@ExcludeFromJacocoGeneratedReport
final class SimulationView extends JFrame implements ISimulationView {
    private final SimulationClassificationView _simulationClassificationView;
    private final GenerationView _generationView;
    private final transient SimulationPresenter _presenter;

    /**
     * Assigned only while _createButtonPanel runs inside _initializeUI, so they stay null until
     * then and updateButtonState must not be called earlier.
     */
    private JButton _saveButton;
    private JButton _printButton;


    /**
     * The order is required: the presenter must exist before _initializeUI, because
     * updateButtonState queries it; the child views must exist before their panels are added; and
     * the combo box model is filled last, once every listener is wired.
     */
    SimulationView(DesktopPresenter presenter) {
        JList<Equipe> equipeList = new JList<>();
        JComboBox<Etape> etapeComboBox = new JComboBox<>();
        JComboBox<Parcours> parcoursComboBox = new JComboBox<>();
        _presenter = new SimulationPresenter(this, presenter, parcoursComboBox, etapeComboBox, equipeList);

        _generationView = new GenerationView(_presenter, parcoursComboBox, etapeComboBox, equipeList);
        _simulationClassificationView = new SimulationClassificationView(_presenter, parcoursComboBox);

        // Packs the frame while the combo boxes are still empty, then sets the initial save and
        // print button states.
        _initializeUI();
        _initializeValues(_presenter, parcoursComboBox);
        _addShortCutToCloseWindow();

        // windowClosing runs before JFrame applies its default close operation, so the operation
        // chosen by _quitSimulation decides whether this close goes ahead.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                _quitSimulation();
            }
        });
    }

    @Override
    public void updateResultView(String htmlCode) {
        _generationView.updateResultView(htmlCode);
    }

    @Override
    public void updateButtonState() {
        _generationView.updateButtonState();
        // Saving and printing are enabled only while the presenter reports at least one équipe;
        // this is re-evaluated on every call, as the list changes.
        _saveButton.setEnabled(_presenter.isNotEmptyEquipeList());
        _printButton.setEnabled(_presenter.isNotEmptyEquipeList());
    }

    @Override
    public void refreshClassificationTable() {
        _simulationClassificationView.refreshTable();
    }

    @Override
    public File showOpenFileChooser(DesktopPresenter.CurrentFolder initialDirectoryPath, String title, String description, String extension) {
        return GFileChooser.chooseOpenFile(this, initialDirectoryPath, title, description, extension);
    }

    @Override
    public File showSaveFileChooser(DesktopPresenter.CurrentFolder initialDirectoryPath, String title, String description, String extension) {
        return GFileChooser.chooseSaveFile(this, "", initialDirectoryPath, title, description, extension, true);
    }

    @Override
    public int showConfirmDialog(String message, String title) {
        return JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    @Override
    public void openRandomResultGeneratorDialog(SimulationPresenter presenter, Etape etape) {
        // A new dialog is built on each call and centred on this frame; the next two methods
        // follow the same pattern.
        JDialog dialog = new RandomResultGeneratorDialog(this, presenter, etape);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    @Override
    public void openPrescribedResultGeneratorDialog(SimulationPresenter presenter, VarianteVector variantes) {
        JDialog dialog = new PrescribedResultGeneratorDialog(this, presenter, variantes);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    @Override
    public void openRandomResultEditor(PuceResult puceResult) {
        JDialog dialog = new RandomResultEditor(this, puceResult);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private void _addShortCutToCloseWindow() {
        // WHEN_IN_FOCUSED_WINDOW makes Ctrl+Q work whichever child component has focus. The
        // keystroke's string form is the key that links the input map entry to the action map
        // entry.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();

        KeyStroke ctrlQKey = KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK);
        inputMap.put(ctrlQKey, ctrlQKey.toString());
        actionMap.put(ctrlQKey.toString(), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _quitSimulation();
            }
        });
    }

    private void _initializeUI() {
        setTitle(L10n.getString("simulator.title"));
        JPanel pane = new JPanel(new BorderLayout());
        pane.add(_createContentPanel(), BorderLayout.CENTER);
        pane.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(pane);
        pack();

        updateButtonState();
    }

    private void _initializeValues(SimulationPresenter presenter, JComboBox<Parcours> parcoursComboBox) {
        // setSelectedIndex(0) throws on an empty model, so at least one parcours is needed;
        // SimulatorMenu enables its launcher only when the raid has one. Selecting index 0 also
        // fires the combo box's listeners.
        parcoursComboBox.setModel(new DefaultComboBoxModel<>(presenter.getParcoursVector().getVector()));
        parcoursComboBox.setSelectedIndex(0);
    }

    private JTabbedPane _createContentPanel() {
        JTabbedPane pane = new JTabbedPane();
        pane.add(L10n.getString("simulator.tab1.title"), _createGenerationPanel());
        pane.add(L10n.getString("simulator.tab2.title"), _createResultsPanel());
        return pane;
    }

    private JPanel _createGenerationPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(_generationView);
        return panel;
    }

    private JPanel _createResultsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(_simulationClassificationView);
        return panel;
    }

    private JPanel _createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        buttonPanel.add(_createLoadButton());
        buttonPanel.add(_createSaveButton());
        buttonPanel.add(_createPrintButton());
        buttonPanel.add(_createQuitButton());
        return buttonPanel;
    }

    private JButton _createSaveButton() {
        _saveButton = new JButton(L10n.getString("simulator.save.button"));
        _saveButton.setToolTipText(L10n.getString("simulator.save.tooltip"));
        _saveButton.addActionListener(event -> _presenter.saveResult());
        return _saveButton;
    }

    private JButton _createLoadButton() {
        JButton button = new JButton(L10n.getString("simulator.load.button"));
        button.setToolTipText(L10n.getString("simulator.load.tooltip"));
        button.addActionListener(event -> _presenter.loadResult());
        return button;
    }

    private JButton _createPrintButton() {
        _printButton = new JButton(L10n.getString("simulator.print.button"));
        _printButton.setToolTipText(L10n.getString("simulator.print.tooltip"));
        _printButton.addActionListener(event -> _generationView.printResult());
        return _printButton;
    }

    private JButton _createQuitButton() {
        JButton _button = new JButton(L10n.getString("simulator.quit"));
        _button.addActionListener(event -> _quitSimulation());
        return _button;
    }

    private void _quitSimulation() {
        // With no équipes, nothing would be lost, so the window closes without asking.
        int option = JOptionPane.YES_OPTION;
        if (_presenter.isNotEmptyEquipeList()) {
            option = JOptionPane.showConfirmDialog(this, L10n.getString("confirm_quit_simulation"), L10n.getString("confirmation_title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        }
        if (option == JOptionPane.YES_OPTION) {
            // When called from windowClosing, this setting is what JFrame applies once the
            // listeners return; dispose() also closes the window for the button and Ctrl+Q paths,
            // which have no pending close event.
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            dispose();
        } else {
            // DO_NOTHING_ON_CLOSE cancels a close that is under way, so answering "no" leaves the
            // window open.
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        }
    }
}
