/*
 * Builds the main window and acts as the view half of a view/presenter pair. The constructor
 * creates a DesktopPresenter bound to this frame, then assembles the menu bar, toolbar,
 * SportIdent, team, raid and result panels. Widgets such as the parcours, variante and etape combo
 * boxes and the team list are created once here and handed to several panels, so a selection made
 * in one panel is seen by all of them. Every panel is registered as an observer and receives
 * update(presenter) whenever initialise or update runs. Most interface methods forward to the
 * panel that owns the widget.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.equipe_panel.EquipePanelViewImpl;
import fr.ixvetec.desktop.file_panel.IToolbarView;
import fr.ixvetec.desktop.file_panel.ToolbarView;
import fr.ixvetec.desktop.raid_panel.RaidPanelView;
import fr.ixvetec.desktop.result_panel.ResultPanelView;
import fr.ixvetec.desktop.sportident_panel.SportIdentPanelViewImpl;
import fr.ixvetec.desktop.sportident_panel.SportIdentStationState;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.desktop.swing_ext.GFileChooser;
import fr.ixvetec.desktop.swing_ext.GWaitGlassPane;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * La classe DesktopView représente l'interface graphiques principale de l'application.
 *<br>
 * Toute la structure graphique est créée à partir de cette classe.
 *<br>
 * Elle contient les attributs graphiques nécessaires ainsi que son présentateur (DesktopPresenter).
 */

@ExcludeFromJacocoGeneratedReport
public final class DesktopViewImpl extends JFrame implements IDesktopView {

    // External elements
    private final transient DesktopPresenter _presenter;

    // Internal Raid elements
    private final JList<Epreuve> _epreuveList = new JList<>();
    /**
     * Shared by RaidPanelView and ResultPanelView; its model is filled only after both panels
     * exist, in the constructor.
     */
    private final JComboBox<Parcours> _parcoursComboBox = new JComboBox<>();
    /**
     * The placeholder item is built from a localized label; throughout this class, a null from
     * getSelectedItemValue is treated as "no variante chosen".
     */
    private final GComboBox<Variante> _varianteComboBox = new GComboBox<>(new Variante(L10n.getString("raid_panel.variante.unselectable_item")));
    /**
     * The same list instance is handed to both EquipePanelViewImpl and RaidPanelView.
     */
    private final JList<Equipe> _equipeList = new JList<>();
    private final JList<Balise> _baliseList = new JList<>();
    private final JComboBox<Etape> _etapeComboBox = new JComboBox<>();
    private final JComboBox<Categorie> _categorieComboBox = new JComboBox<>();


    /**
     * Filled in construction order (menu bar, toolbar, SportIdent, team, raid, result panel),
     * which is also the order in which the panels are notified.
     */
    private final List<StatefulComponent> _observers = new ArrayList<>();
    private EquipePanelViewImpl _equipePanelViewImpl;

    private transient IToolbarView _toolbarView;
    private ResultPanelView _resultPanelView;
    private transient SportIdentPanelViewImpl _sportIdentView;
    /**
     * Sort order kept for callers through the getter and setter; it starts as DOSSARD.
     */
    private SortType _currentSelectedType = SortType.DOSSARD;

    /**
     * Le constructeur de la classe DesktopView crée le présentateur de la fenêtre et appelle la méthode d'initialisation de la fenêtre elle-même.
     */
    public DesktopViewImpl() {
        super();
        // Created before the UI, because every panel built by _initializeUI receives this
        // presenter.
        this._presenter = new DesktopPresenter(this);
        _initializeUI();
        // Runs after _initializeUI, so the panels already hold the combo box when its model is
        // replaced with the raid's parcours vector.
        _parcoursComboBox.setModel(new DefaultComboBoxModel<>(_presenter.getRaid().getParcoursVector().getVector()));
        pack();
    }

    @Override
    public Parcours getSelectedParcours() {
        return (Parcours) _parcoursComboBox.getSelectedItem();
    }

    @Override
    public JComboBox<Parcours> getParcoursComboBox() {
        return _parcoursComboBox;
    }

    @Override
    public GComboBox<Variante> getVarianteComboBox() {
        return _varianteComboBox;
    }

    @Override
    public JList<Equipe> getEquipeList() {
        return _equipeList;
    }

    @Override
    public Etape getSelectedEtape() {
        return (Etape) _etapeComboBox.getSelectedItem();
    }

    @Override
    public int getSelectedEtapeIndex() {
        return _etapeComboBox.getSelectedIndex();
    }

    @Override
    public String getSelectedPort() {
        // Valid only after _createRaidTabbedPane has created the SportIdent panel.
        return _sportIdentView.getSelectedPort();
    }

    /**
     * Charge les réglages globaux, ouvre le fichier de raid passé en argument ou affiche les fichiers récents,
     * puis met à jour l'ensemble des composants graphiques.
     */
    public void initialise(String[] args) {
        _presenter.loadGlobalSettings();
        // Several arguments are joined with spaces, which rebuilds a path the shell split at its
        // spaces; with no arguments, the recent files are shown instead.
        if (args !=null && args.length > 0) {
            _presenter.openRaidFile(String.join(" ", args));
        }else {
            _presenter.displayRecentRaidFiles();
        }
        // Runs last, so every registered panel refreshes from whatever raid state the steps above
        // produced.
        _notifyObservers();
    }

    /**
     * Force la mise à jour du tableau de résultats.
     */
    @Override
    public void updateResultTable() {
        // The SportIdent panel's time is set to the raid's hour zero before the result table is
        // refreshed.
        _sportIdentView.setTime(_presenter.getRaid().getHourZero());
        _resultPanelView.refreshResultTable();
    }

    /**
     * Définis l'état du bouton de lancement de la puce SportIdent à la valeur passée en paramètre dans PanelSportIdent.
     *
     * @param value booléen qui définit l'état du bouton.
     */
    @Override
    public void setReaderButtonInSportIndentPanelEnabled(boolean value) {
        _sportIdentView.setSportIdentReaderButtonEnabled(value);
    }

    /**
     * Force le réaffichage de la liste des équipes.
     */
    @Override
    public void repaintEquipeList() {
        _equipeList.repaint();
    }

    /**
     * Affiche la boite de dialogue de réglages globaux.
     */
    @Override
    public boolean configureGlobalSettings() {
        return _presenter.configureGlobalSettings();
    }

    /**
     * Charge les réglages globaux.
     */
    @Override
    public void initializeGlobalSettings() {
        _presenter.initializeGlobalSettings();
    }

    /**
     * Renvoie la variante sélectionnée.
     *
     * @return la variante sélectionnée.
     */
    @Override
    public Variante getSelectedVariante() {
        Variante variante = _varianteComboBox.getSelectedItemValue();
        // If the variante selected is null and the parcours selected has only one variant, we return this variant
        if (variante == null && this.getSelectedParcours().getVarianteVector().size() == 1) {
            // With two or more variantes and nothing chosen, the method returns null, so callers
            // must handle a missing variante.
            variante = this.getSelectedParcours().getVarianteVector().get(0);
        }
        return variante;
    }

    @Override
    public void update() {
        _notifyObservers();
    }

    @Override
    public void searchEquipe() {
        _equipePanelViewImpl.searchEquipe();
    }


    public EquipePanelViewImpl getEquipePanel(){
        return _equipePanelViewImpl;
    }
    /**
     * Affiche une boite de dialogue d'information.
     */

    @Override
    public void displayInformationMessage(String message) {
        JOptionPane.showMessageDialog(this, message, L10n.getString("information"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Force le réaffichage de la liste de balises.
     */
    @Override
    public void repaintBaliseList() {
        _baliseList.repaint();
    }

    @Override
    public boolean hasEpreuve() {
        // True as soon as the epreuve list shared with the raid panel holds at least one entry.
        return _epreuveList.getModel().getSize() > 0;
    }

    @Override
    public void setSavingStateToRunning() {
        _toolbarView.setSavingOkState();
    }

    @Override
    public void setSavingStateToNormal() {
        _toolbarView.setSavingNormalState();
    }

    @Override
    public void setBackupStateToRunning() {
        _toolbarView.setBackupOkState();
    }

    @Override
    public void setBackupStateToNormal() {
        _toolbarView.setBackupNormalState();
    }

    @Override
    public void displayRaidSummary() {
        // _menuBar is assigned in _initializeUI, so this forwards to the menu bar's presenter once
        // construction has finished.
        _menuBar.getPresenter().displayRaidSummary();
    }

    @Override
    public void managePenalties() {
        _menuBar.getPresenter().managePenalties();
    }

    @Override
    public void setSaveButtonEnabled(boolean value) {
        _toolbarView.setSaveButtonEnabled(value);
    }

    @Override
    public int showConfirmDialog(String message, String title) {
        // Returns the JOptionPane code of the button pressed, YES_OPTION or NO_OPTION, or
        // CLOSED_OPTION if the dialog is dismissed.
        return JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    @Override
    public JFrame getContainer() {
        return this;
    }

    @Override
    public void setEnabledEquipePuceReaderButton(boolean value) {
        _equipePanelViewImpl.setEnabledPuceReaderButton(value);
    }

    private GWaitGlassPane _GWaitGlassPane ;

    /**
     * Affiche l'animation d'attente, en créant le panneau vitré au premier appel.
     * **/
    @Override
    public void showWaitAnimation()
    {
        // The glass pane is created and installed on first use only; later calls reuse the same
        // instance.
        if(_GWaitGlassPane ==null)
        {
            _GWaitGlassPane = new GWaitGlassPane();
            setGlassPane(_GWaitGlassPane );
        }
        _GWaitGlassPane.setVisible(true);
        // revalidate and repaint make the pane lay out and paint right after it becomes visible.
        _GWaitGlassPane.revalidate();
        _GWaitGlassPane.repaint();
    }

    /**
     * Arrete l'animation déclenchée par {@link #showWaitAnimation()}
     * **/
    @Override
    public void hideWaitAnimation() {
        // null tant que l'animation n'a jamais été affichée
        if ( _GWaitGlassPane != null)  _GWaitGlassPane.setVisible(false);
    }

    @Override
    public void fillCategorieComboBox() {
        _resultPanelView.fillCategorieComboBox();
    }

    @Override
    public void refreshParcoursSelection(int size) {
        // Selects the first parcours when the list has entries, and clears the selection with -1
        // when it is empty.
        _parcoursComboBox.setSelectedIndex(size > 0 ? 0 : -1);
    }

    @Override
    public SortType getCurrentSelectedType() {
        return _currentSelectedType;
    }

    @Override
    public void setCurrentSelectedType(SortType value) {
        _currentSelectedType = value;
    }

    @Override
    public void updateEquipeTotal(int numberOfEquipes) {
        getEquipePanel().updateEquipeTotal(numberOfEquipes);
    }

    @Override
    public void displayStationStatus(SportIdentStationState status) {
        // The SportIdent panel's reader is checked first, so its state takes precedence over the
        // team panel's reader; statuses other than READY and FAILED change nothing.
        if (_sportIdentView.isSportIdentReaderRunning()) {
            if (status == SportIdentStationState.READY) {
                _sportIdentView.changeStateToStop();
            }
            else if (status == SportIdentStationState.FAILED) {
                ErrorPane.show(this, ErrorCode.ERROR_139);
                // Queued with invokeLater, so the reader is reactivated only after the current
                // event, including the error display, has been handled.
                SwingUtilities.invokeLater( ()-> _sportIdentView.activateSportIdentReader());
            }
        } else if (_equipePanelViewImpl.isSportIdentReaderRunning()) {
            if (status == SportIdentStationState.READY)
                _equipePanelViewImpl.changeStateToStop();
            else if (status == SportIdentStationState.FAILED) {
                ErrorPane.show(this, ErrorCode.ERROR_140);
                SwingUtilities.invokeLater( ()-> _equipePanelViewImpl.activateSportIdentReader());
            }
        }
    }

    @Override
    public void updateEquipeList() {
        // Checked only when assertions are enabled with -ea; the cast below expects a selected
        // parcours.
        assert _parcoursComboBox.getSelectedItem() != null;
        // If the variante selected is null we display the equipes of the parcours selected
        if (_varianteComboBox.getSelectedItemValue() == null) {
            _equipeList.setListData(((Parcours) _parcoursComboBox.getSelectedItem()).getEquipeVector().getVector());
        } else {
            // Otherwise, the list is limited to the teams of the chosen variante.
            _equipeList.setListData(_varianteComboBox.getSelectedItemValue().getEquipeVector().getVector());
        }
        if (_equipeList.getModel().getSize() > -1) {
            // Selects the first team; JList ignores the index when the list is empty.
            _equipeList.setSelectedIndex(0);
        }
    }

    @Override
    public void cleanResultTable() {
        _resultPanelView.cleanTable();
    }

    @Override
    public void showErrorMessage(ErrorCode errorCode, Object... arguments) {
        ErrorPane.show(this,errorCode,arguments);
    }

    @Override
    public int savingCurrentRaidConfirmationDialog() {
        // When nothing has changed, no dialog is shown and NO_OPTION is returned, so callers
        // proceed as if the user declined to save; otherwise the result is YES_OPTION, NO_OPTION,
        // CANCEL_OPTION or CLOSED_OPTION.
        if (_presenter.isModified()) {
            return JOptionPane.showConfirmDialog(
                    this.getRootPane(),
                    L10n.getString("desktop_quit_confirmation_message"),
                    L10n.getString("desktop_quit_confirmation_title"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            );
        }
        return JOptionPane.NO_OPTION;
    }

    @Override
    public void selectAndOpenRaidFile(DesktopPresenter.CurrentFolder raidFolderPath) {
        File file = GFileChooser.chooseOpenFile(
                this,
                raidFolderPath,
                L10n.getString("grd_file.title"),
                L10n.getString("grd_file.description"),
                "grd"
        );
        // Only a non-null choice is opened, and its absolute path is passed to the presenter.
        if (file != null) {
            String filename = file.getAbsolutePath();
            _presenter.openRaidFile(filename);
        }
    }

    @Override
    public void quit() {
        // Disposing closes the frame; the close operation is also switched, so any later close
        // event disposes the window rather than keeping it.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.dispose();
    }

    @Override
    public void cancelQuit() {
        // windowClosing hands the close to the presenter; with DO_NOTHING_ON_CLOSE, the frame
        // stays open after that handler returns, instead of being hidden as a JFrame is by
        // default.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    @Override
    public void refreshRaidPanel() {
        _parcoursComboBox.repaint();
        // An index of -1 clears the parcours selection.
        _parcoursComboBox.setSelectedIndex(-1);
    }

    private void _notifyObservers() {
        for (var observer : _observers) {
            // Each panel pulls its state from the presenter, in registration order.
            observer.update(_presenter);
        }
    }

    private void _addObserver(StatefulComponent item) {
        _observers.add(item);
    }

    // Menu Bar
    private DesktopMenuBar _menuBar;


    /**
     * Initialise la fenêtre.
     */
    private void _initializeUI() {
        // Set before the content pane is built, because _getMainPane computes the divider position
        // from this height.
        this.setSize(1069, 727);
        this.setMinimumSize(new Dimension(820, 400));
        // Built here rather than in a field initializer because it needs this frame and the
        // presenter, which exists only once the constructor has assigned it.
        _menuBar = new DesktopMenuBar(this, _presenter);
        this.setJMenuBar(_menuBar);
        this._addObserver(_menuBar);
        this.setContentPane(_getContentPane());
        // Bouton de fermeture
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // Every close request goes to the presenter; this view disposes itself only in
                // quit(), while cancelQuit() keeps it open.
                _presenter.quit();
            }
        });
        this.pack();
    }

    /**
     * Instancie le panneau de contenu contenant le panneau principal.
     *
     * @return le panneau de contenu.
     */
    private JPanel _getContentPane() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(_getMainPane(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Instancie le panneau principal.
     *
     * @return le panneau principal.
     */
    private JSplitPane _getMainPane() {
        // Java evaluates the arguments left to right, so the raid pane and its observers are built
        // and registered before the result pane.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _createRaidTabbedPane(), _createResultTabbedPane());
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerSize(30);
        // Example: with the 727-pixel height set earlier and a 30-pixel divider, (727 - 30) * 0.6
        // = 418.2, truncated to 418, which gives the upper raid pane about 60% of the space.
        splitPane.setDividerLocation((int) ((this.getHeight() - splitPane.getDividerSize()) * 0.6));
        return splitPane;
    }

    /**
     * Construit le panneau de gestion du raid (parcours, variante, étape, épreuves, équipes, …).
     *
     * @return le panneau de gestion du raid.
     */
    private JComponent _createRaidTabbedPane() {
        final JPanel raidPanel = new JPanel(new BorderLayout());
        // Toolbar
        final var toolbarView = new ToolbarView(_presenter);
        _addObserver(toolbarView);
        raidPanel.add(toolbarView, BorderLayout.WEST);
        // Kept behind the IToolbarView interface for the saving, backup and save-button calls.
        _toolbarView = toolbarView;

        final var equipeFeatures = new JPanel();
        equipeFeatures.setLayout(new GridBagLayout());

        // Gestion de contraintes
        final GridBagConstraints c = new GridBagConstraints();
        // SportIdent panel
        _sportIdentView = new SportIdentPanelViewImpl(_presenter);
        _addObserver(_sportIdentView);
        // Equipe panel
        _equipePanelViewImpl = new EquipePanelViewImpl(this, _presenter, _equipeList);
        _addObserver(_equipePanelViewImpl);

        // SportIdent prend toute la place disponible sur l'axe des abscisses
        c.weightx = 1D;
        // SportIdent est positionné sur la première ligne
        c.gridy = 0;
        // SportIdent complétera tout l'espace disponible sur l'axe des abscisses
        c.fill = GridBagConstraints.HORIZONTAL;
        equipeFeatures.add(_sportIdentView, c);
        // Only the team row gets vertical weight, so extra height goes to it while the SportIdent
        // row keeps its preferred height.
        c.weighty = 1D;
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        equipeFeatures.add(_equipePanelViewImpl, c);

        // Create the Panel Raid
        final var raidPanelView = new RaidPanelView(_presenter, _equipeList, _parcoursComboBox, _varianteComboBox, _etapeComboBox, _epreuveList, _baliseList);
        // Create SplitPane
        var pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, raidPanelView, equipeFeatures);
        _addObserver(raidPanelView);
        pane.setOneTouchExpandable(true);
        pane.setContinuousLayout(true);
        pane.setDividerSize(30);
        raidPanel.add(pane, BorderLayout.CENTER);
        return raidPanel;
    }


    /**
     * Construit le panneau de gestion des résultats.
     *
     * @return le panneau de gestion des résultats.
     */
    private JPanel _createResultTabbedPane() {
        // Built after the raid pane and shares the parcours, epreuve and etape widgets with it; no
        // other panel built here uses its categorie combo box.
        _resultPanelView = new ResultPanelView(this, _presenter, _parcoursComboBox, _epreuveList, _etapeComboBox, _categorieComboBox);
        _addObserver(_resultPanelView);
        return _resultPanelView;
    }
}
