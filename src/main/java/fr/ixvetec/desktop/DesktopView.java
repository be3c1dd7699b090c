/*
 * Builds and hosts the main window: a vertical split with raid navigation, SportIdent and equipe
 * panels on top and the result panel below. A DesktopPresenter is created first and passed to
 * every sub-view. The Swing lists and combo boxes held here are single instances handed to several
 * panels, so those panels read the same models and selections. Each sub-view is registered as a
 * StatefulComponent observer, and update and initialise push the presenter to all of them in
 * registration order. The package-private methods are the hooks used to drive dialogs, selection,
 * the wait overlay and window closing.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.equipe_panel.EquipePanelView;
import fr.ixvetec.desktop.file_panel.ToolbarView;
import fr.ixvetec.desktop.raid_panel.RaidPanelView;
import fr.ixvetec.desktop.result_panel.ResultPanelView;
import fr.ixvetec.desktop.sportident_panel.SportIdentPanelView;
import fr.ixvetec.desktop.sportident_panel.SportIdentStationState;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.desktop.swing_ext.GWaitGlassPane;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.domain.core.SortType;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

@ExcludeFromJacocoGeneratedReport
public final class DesktopView extends JFrame {
    private final transient DesktopPresenter _presenter;
    private final JList<Epreuve>             _epreuveList = new JList<>();
    private final JComboBox<Parcours>        _parcoursComboBox = new JComboBox<>();
    /**
     * Built with a localized placeholder label; a null getSelectedItemValue is treated throughout
     * this class as no variante chosen.
     */
    private final GComboBox<Variante>        _varianteComboBox = GComboBox.build(L10n.getString("raid_panel.variante.unselectable_item"));
    /**
     * The same instance is passed to both EquipePanelView and RaidPanelView, so both work on one
     * list model and selection.
     */
    private final JList<Equipe>              _equipeList = new JList<>();
    private final JList<Balise>              _baliseList = new JList<>();
    private final JComboBox<Etape>           _etapeComboBox = new JComboBox<>();
    private final JComboBox<Categorie>       _categorieComboBox = new JComboBox<>();
    /**
     * Filled only during _initializeUI, in this order: menu bar, toolbar, SportIdent panel, equipe
     * panel, raid panel, result panel; notification follows the same order.
     */
    private final List<StatefulComponent>    _observers = new ArrayList<>();
    private EquipePanelView                  _equipePanelView;
    private ToolbarView                      _toolbarView;
    private ResultPanelView                  _resultPanelView;
    private SportIdentPanelView              _sportIdentView;
    /**
     * Starts at DOSSARD and changes only through setCurrentSelectedType.
     */
    private SortType                         _currentSelectedType = SortType.DOSSARD;
    private GWaitGlassPane                   _waitGlassPane;
    private DesktopMenuBar                   _menuBar;

    /** Default constructor. */
    public DesktopView() {
        // Must come before _initializeUI, which hands _presenter to the menu bar and every panel.
        _presenter = new DesktopPresenter(this);
        _initializeUI();
        // Filled after the UI exists, since this combo box is already wired into the raid and
        // result panels; the items come from the presenter's current raid.
        _parcoursComboBox.setModel(new DefaultComboBoxModel<>(_presenter.getRaid().getParcoursVector().getVector()));
        pack();
    }

    public Parcours getSelectedParcours() {
        return (Parcours) _parcoursComboBox.getSelectedItem();
    }

    public JComboBox<Parcours> getParcoursComboBox() {
        return _parcoursComboBox;
    }

    public GComboBox<Variante> getVarianteComboBox() {
        return _varianteComboBox;
    }

    public JList<Equipe> getEquipeList() {
        return _equipeList;
    }

    public Etape getSelectedEtape() {
        return (Etape) _etapeComboBox.getSelectedItem();
    }

    public int getSelectedEtapeIndex() {
        return _etapeComboBox.getSelectedIndex();
    }

    public String getSelectedPort() {
        return _sportIdentView.getSelectedPort();
    }

    public void initialise(String[] args) {
        // Chargement de la configuration globale
        _presenter.loadGlobalSettings();

        // Open a raid given as argument or display recent raid files
        if (args != null && args.length > 0) {
            // Arguments are joined with spaces, so a path split by the launching shell, e.g. [My,
            // Raid.grd], becomes "My Raid.grd".
            _presenter.openRaidFile(String.join(" ", args));
        } else {
            _presenter.displayRecentRaidFiles();
        }

        // Runs after loading, so every observer reflects what the presenter now holds.
        _notifyObservers();
    }

    public static void beep() {
        java.awt.Toolkit.getDefaultToolkit().beep();
    }

    public void refreshResultTable() {
        _sportIdentView.setTime(_presenter.getRaid().getHourZero()); // On repositionne l'horloge.
        _resultPanelView.refreshResultTable();
    }

    public void setReaderButtonInSportIndentPanelEnabled(final boolean value) {
        _sportIdentView.setSportIdentReaderButtonEnabled(value);
    }

    public void repaintEquipeList() {
        _equipeList.repaint();
    }

    public boolean configureGlobalSettings() {
        return _presenter.configureGlobalSettings();
    }

    public void initializeGlobalSettings() {
        _presenter.initializeGlobalSettings();
    }

    public Variante getSelectedVariante() {
        Variante variante = (Variante) _varianteComboBox.getSelectedItemValue();
        // The placeholder yields null; when the selected parcours has exactly one variante, that
        // variante is returned instead, so null comes back only with zero or several variantes and
        // none picked.
        if(variante == null && getSelectedParcours().getVarianteVector().size() == 1) {
            variante = getSelectedParcours().getVarianteVector().get(0);
        }
        return variante;
    }

    public JList<Balise> getBaliseList() {
        return _baliseList;
    }

    /**
     * PLEASE NOTE : this method sends the update to all registered observers (via the method "_notifyObservers") of this view.
     */
    public void update() {
        _notifyObservers();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Delegate methods
    //------------------------------------------------------------------------------------------------------------------------------------------------------------

    public EquipePanelView getEquipePanel() {
        return _equipePanelView;
    }

    public void displayMessage(final String message) {
        JOptionPane.showMessageDialog(this, message, L10n.getString("information"), JOptionPane.INFORMATION_MESSAGE);
    }

    public boolean hasEpreuve() {
        // True once the epreuve list model holds at least one item.
        return _epreuveList.getModel().getSize() > 0;
    }

    public void setSavingStateToRunning() {
        _toolbarView.setSavingOkState();
    }

    public void setSavingStateToNormal() {
        _toolbarView.setSavingNormalState();
    }

    public void setBackupStateToRunning() {
        _toolbarView.setBackupOkState();
    }

    public void setBackupStateToNormal() {
        _toolbarView.setBackupNormalState();
    }

    public void displayRaidSummary() {
        // Delegates to the menu bar's presenter rather than to DesktopPresenter.
        _menuBar.getPresenter().displayRaidSummary();
    }

    public void managePenalties() {
        _menuBar.getPresenter().managePenalties();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------------------------------------------------------------------------------------------
    void setEnabledEquipePuceReaderButton(boolean value) {
        _equipePanelView.setEnabledPuceReaderButton(value);
    }

    void showWaitAnimation() {
        // lazy glass pane init
        if (_waitGlassPane == null) {
            _waitGlassPane = new GWaitGlassPane();
            // Installed on the frame once; later calls only toggle its visibility.
            setGlassPane(_waitGlassPane);
        }

        _waitGlassPane.setVisible(true);
        // revalidate and repaint make the overlay paint right away instead of waiting for the next
        // layout pass.
        _waitGlassPane.revalidate();
        _waitGlassPane.repaint();
    }

    void hideWaitAnimation() {
        // Handles calls made before the overlay was ever shown.
        if (_waitGlassPane != null) {
            _waitGlassPane.setVisible(false);
        }
    }

    void fillCategorieComboBox() {
        _resultPanelView.fillCategorieComboBox();
    }

    void refreshParcoursSelection(int size) {
        // A positive size selects the first parcours, otherwise -1 clears the selection; e.g. size
        // 0 leaves no parcours selected.
        _parcoursComboBox.setSelectedIndex(size > 0 ? 0 : -1);
    }

    SortType getCurrentSelectedType() {
        return _currentSelectedType;
    }

    public void setCurrentSelectedType(SortType value) {
        _currentSelectedType = value;
    }

    void displayStationStatus(final SportIdentStationState status) {
        // The SportIdent panel is checked first; the equipe panel is consulted only when that
        // panel's reader is not running, and statuses other than READY and FAILED are ignored.
        if (_sportIdentView.isSportIdentReaderRunning()) {
            if (status == SportIdentStationState.READY) {
                _sportIdentView.changeStateToStop();
            } else if (status == SportIdentStationState.FAILED) {
                MessagePane.showErrorMessageDialog(this, L10n.getString("sport_ident_connection_error"));
                // Reactivation is queued with invokeLater so it runs after the current event, once
                // the error dialog has closed.
                SwingUtilities.invokeLater(() -> _sportIdentView.activateSportIdentReader());
            }
        } else if (_equipePanelView.isSportIdentReaderRunning()) {
            if (status == SportIdentStationState.READY) {
                _equipePanelView.changeStateToStop();
            } else if (status == SportIdentStationState.FAILED) {
                MessagePane.showErrorMessageDialog(this, L10n.getString("sport_ident_connection_error"));
                SwingUtilities.invokeLater(() -> _equipePanelView.activateSportIdentReader());
            }
        }
    }

    void updateEquipeList() {
        // Precondition: a parcours is selected; with assertions disabled a null selection throws
        // NullPointerException when dereferenced below.
        assert _parcoursComboBox.getSelectedItem() != null;

        // No variante chosen lists every equipe of the parcours; otherwise only the equipes of the
        // selected variante.
        if (_varianteComboBox.getSelectedItemValue() == null) {
            _equipeList.setListData(((Parcours) _parcoursComboBox.getSelectedItem()).getEquipeVector().getVector());
        } else {
            _equipeList.setListData(((Variante) _varianteComboBox.getSelectedItemValue()).getEquipeVector().getVector());
        }

        if (_equipeList.getModel().getSize() > -1) {
            // The first equipe is selected after each reload.
            _equipeList.setSelectedIndex(0);
        }
    }

    void cleanResultTable() {
        _resultPanelView.cleanTable();
    }

    int savingCurrentRaidConfirmationDialog() {
        // Asks only when the presenter reports unsaved changes; the result is JOptionPane's YES,
        // NO, CANCEL or CLOSED option.
        if (_presenter.isModified()) {
            // @formatter:off
            return JOptionPane.showConfirmDialog(getRootPane(),
                    L10n.getString("desktop_quit_confirmation_message"),
                    L10n.getString("desktop_quit_confirmation_title"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // @formatter:on
        }
        // An unmodified raid answers as if the user had declined to save.
        return JOptionPane.NO_OPTION;
    }

    void selectAndOpenRaidFile(String raidFolderPath) {
        // Opens in the given folder and shows only .grd files.
        JFileChooser chooser = new JFileChooser(new File(raidFolderPath));
        FileFilter filter = new FileNameExtensionFilter(L10n.getString("grd_file.description"), "grd");
        chooser.setFileFilter(filter);

        int choice = chooser.showOpenDialog(this);
        if (choice == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getAbsolutePath();
            // The chosen file is recorded through the presenter before the raid is opened.
            _presenter.setLastOpenedDirectory(chooser.getSelectedFile());
            _presenter.openRaidFile(filename);
        }
    }

    void quit() {
        // DISPOSE_ON_CLOSE plus an explicit dispose releases the frame; windowClosing itself only
        // hands the decision to the presenter.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        dispose();
    }

    void cancelQuit() {
        // DO_NOTHING_ON_CLOSE makes Swing skip its default close action after windowClosing, so
        // the window stays open.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    void refreshRaidPanel() {
        _parcoursComboBox.repaint();
        // Index -1 clears the parcours selection.
        _parcoursComboBox.setSelectedIndex(-1);
    }

    private void _notifyObservers() {
        for (StatefulComponent observer : _observers) {
            // Each observer receives the presenter and reads whatever state it needs from it.
            observer.update(_presenter);
        }
    }

    private void _addObserver(StatefulComponent item) {
        _observers.add(item);
    }

    private void _initializeUI() {
        // The explicit size matters before layout, because _getMainPane reads getHeight to place
        // the divider.
        setSize(1069, 727);
        setMinimumSize(new Dimension(820, 400));

        _menuBar = new DesktopMenuBar(this, _presenter);
        setJMenuBar(_menuBar);
        _addObserver(_menuBar);

        setContentPane(_getContentPane());

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing is handed to the presenter rather than done here.
                _presenter.quit();
            }
        });

        pack();
    }

    // -------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Panneaux principaux
    // -------------------------------------------------------------------------------------------------------------------------------------------------------------
    private JPanel _getContentPane() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(_getMainPane(), BorderLayout.CENTER);
        return panel;
    }

    private JSplitPane _getMainPane() {
        // Top: raid navigation with the SportIdent and equipe panels; bottom: the result panel.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _createRaidTabbedPane(), _createResultTabbedPane());
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        splitPane.setDividerSize(30);
        // Gives the top part 60% of the height left after the divider: with the 727 height set in
        // _initializeUI, (727 - 30) * 0.6 = 418.2, cast to 418.
        splitPane.setDividerLocation((int) ((getHeight() - splitPane.getDividerSize()) * 0.6));

        return splitPane;
    }

    private JComponent _createRaidTabbedPane() {
        JPanel raidPanel = new JPanel(new BorderLayout());

        // Create the left navigation toolbar
        _toolbarView = new ToolbarView(_presenter);
        _addObserver(_toolbarView);
        raidPanel.add(_toolbarView, BorderLayout.WEST);

        // The panel which contains the sport ident and the equipe panel
        JPanel equipeFeatures = new JPanel();
        equipeFeatures.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // The sport indent panel
        _sportIdentView = new SportIdentPanelView(_presenter);
        _addObserver(_sportIdentView);

        // The equipe panel - it contains equipe and puce information
        _equipePanelView = new EquipePanelView(this, _presenter, _equipeList);
        _addObserver(_equipePanelView);

        // Add sport indent panel
        c.weightx = 1.0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        equipeFeatures.add(_sportIdentView, c);

        // Add equipe panel
        c.weighty = 1.0;
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        equipeFeatures.add(_equipePanelView, c);

        // A raid panel view which contains parcours/equipe
        RaidPanelView raidPanelView = new RaidPanelView(_presenter, _equipeList, _parcoursComboBox, _varianteComboBox, _etapeComboBox, _epreuveList, _baliseList);

        // Split pane between the raid panel view and equipeFeatures (sport indent+equipe panel)
        JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, raidPanelView, equipeFeatures);
        _addObserver(raidPanelView);
        pane.setOneTouchExpandable(true);
        pane.setContinuousLayout(true);
        pane.setDividerSize(30);

        raidPanel.add(pane, BorderLayout.CENTER);

        return raidPanel;
    }

    private JPanel _createResultTabbedPane() {
        // Shares the parcours, epreuve and etape controls with the raid panel and is the only
        // panel given the categorie combo box.
        _resultPanelView = new ResultPanelView(this, _presenter, _parcoursComboBox, _epreuveList, _etapeComboBox, _categorieComboBox);
        _addObserver(_resultPanelView);
        return _resultPanelView;
    }
}
