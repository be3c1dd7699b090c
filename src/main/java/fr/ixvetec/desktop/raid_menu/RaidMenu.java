/*
 * Builds the raid menu of the desktop window: a summary item, team search, penalties, a SportIdent
 * results submenu with five actions, a separator and the raid settings item. Each item only
 * forwards its click to a RaidMenuPresenter made in the constructor from the desktop presenter and
 * view, so the menu holds no logic of its own. Items whose availability depends on raid data are
 * kept in fields so that update, called with the desktop presenter through StatefulComponent, can
 * enable or disable them. The constructor must build every item before update runs, since update
 * dereferences all eight fields.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

@ExcludeFromJacocoGeneratedReport
public final class RaidMenu extends JMenu implements StatefulComponent {
    /**
     * Transient, so the presenter is left out if the component is serialized; created once in the
     * constructor and called by every action listener.
     */
    private final transient RaidMenuPresenter _presenter;
    /**
     * These item fields stay null until _initializeUI fills them through the factory methods
     * below.
     */
    private         JMenuItem _summaryMenuItem;
    private         JMenuItem _searchEquipeMenuItem;
    private         JMenuItem _penalitesMenuItem;
    private         JMenuItem _resultManagementMenuItem;
    private         JMenuItem _exportResultMenuItem;
    private         JMenuItem _importResultMenuItem;
    private         JMenuItem _importVikazimutResultsMenuItem;
    private         JMenuItem _importResultFromLogFileMenuItem;

    public RaidMenu(IDesktopView desktopView, DesktopPresenter presenter) {
        super(L10n.getString("desktop.menu.raid.title"));
        // A single presenter instance; every listener added in _initializeUI calls into it.
        _presenter = new RaidMenuPresenter(presenter, desktopView);
        _initializeUI();
    }

    public RaidMenuPresenter getPresenter() {
        return _presenter;
    }
    
    @Override
    public void update(DesktopPresenter presenter) {
        // Three rules drive the states: summary, Vikazimut import and log import need at least one
        // parcours; result management and export need at least one puce result; search, penalties
        // and CSV import need at least one equipe. For example, a raid with parcours but no
        // equipes and no puce results gets summary, Vikazimut import and log import enabled and
        // the other five disabled.
        _summaryMenuItem.setEnabled(presenter.getRaid().getParcoursVector().isNotEmpty());
        final boolean isPuceResultVectorNotEmpty = presenter.getRaid().getPuceResultVector().isNotEmpty();
        _resultManagementMenuItem.setEnabled(isPuceResultVectorNotEmpty);
        _exportResultMenuItem.setEnabled(isPuceResultVectorNotEmpty);
        final boolean isNotEmptyEquipeVector = !presenter.getRaid().getEquipeVector().isEmpty();
        _searchEquipeMenuItem.setEnabled(isNotEmptyEquipeVector);
        _penalitesMenuItem.setEnabled(isNotEmptyEquipeVector);
        _importResultMenuItem.setEnabled(isNotEmptyEquipeVector);
        // The raid settings item and the SportIdent submenu have no field, so update never
        // disables them.
        _importVikazimutResultsMenuItem.setEnabled(presenter.getRaid().getParcoursVector().isNotEmpty());
        _importResultFromLogFileMenuItem.setEnabled(presenter.getRaid().getParcoursVector().isNotEmpty());
    }

    /**
     * The order of the add calls is the order shown in the menu.
     */
    private void _initializeUI() {
        add(_createMenuItemDisplayParcoursInBrowser());
        add(_createMenuEquipeSearch());
        add(_createMenuItemPenalty());
        add(_createMenuSportIdentResults());
        add(new JSeparator());
        add(_createMenuItemRaidConfiguration());
    }

    private JMenuItem _createMenuItemDisplayParcoursInBrowser() {
        _summaryMenuItem = new JMenuItem(L10n.getString("desktop.menu.raid.summary.menuitem"));
        _summaryMenuItem.addActionListener(action -> _presenter.displayRaidSummary());
        return _summaryMenuItem;
    }

    private JMenuItem _createMenuEquipeSearch() {
        _searchEquipeMenuItem = new JMenuItem(L10n.getString("desktop.menu.raid.search.equipe"));
        _searchEquipeMenuItem.addActionListener(event -> _presenter.searchEquipe());
        return _searchEquipeMenuItem;
    }

    private JMenuItem _createMenuItemPenalty() {
        _penalitesMenuItem = new JMenuItem(L10n.getString("desktop.menu.raid.penalty"));
        _penalitesMenuItem.addActionListener(event -> _presenter.managePenalties());
        return _penalitesMenuItem;
    }

    /**
     * Each item is stored in its field before being added, so update can reach it; the submenu
     * itself stays enabled even when all five items are disabled.
     */
    private JMenu _createMenuSportIdentResults() {
        final JMenu resultMenu = new JMenu(L10n.getString("desktop.menu.raid.sportident"));
        _resultManagementMenuItem = _createMenuItemManageResults();
        resultMenu.add(_resultManagementMenuItem);
        _exportResultMenuItem = _createMenuItemExportResultToCsvFile();
        resultMenu.add(_exportResultMenuItem);
        _importResultMenuItem = _createMenuImportResultFromCsvFile();
        resultMenu.add(_importResultMenuItem);
        _importVikazimutResultsMenuItem = _createMenuImportVikazimutResults();
        resultMenu.add(_importVikazimutResultsMenuItem);
        _importResultFromLogFileMenuItem = _createMenuImportResultsFromLogFile();
        resultMenu.add(_importResultFromLogFileMenuItem);
        return resultMenu;
    }

    private JMenuItem _createMenuItemManageResults() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.manage"));
        menuItem.addActionListener(event -> _presenter.managePuceResults());
        return menuItem;
    }

    private JMenuItem _createMenuItemExportResultToCsvFile() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.export-csv"));
        menuItem.addActionListener(event -> _presenter.exportResultToCsvFile());
        return menuItem;
    }

    private JMenuItem _createMenuImportResultFromCsvFile() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.import-csv"));
        menuItem.addActionListener(action -> _presenter.importResultFromCsvFile());
        return menuItem;
    }

    private JMenuItem _createMenuImportVikazimutResults() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.import-vikazimut"));
        menuItem.addActionListener(action -> _presenter.importVikazimutResults());
        return menuItem;
    }

    private JMenuItem _createMenuImportResultsFromLogFile() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.import-log"));
        menuItem.addActionListener(action -> _presenter.importResultsFromLogFile());
        return menuItem;
    }

    /**
     * Kept only as a local, because raid settings are always available.
     */
    private JMenuItem _createMenuItemRaidConfiguration() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.raid.settings"));
        menuItem.addActionListener(event -> _presenter.configureRaid());
        return menuItem;
    }
}
