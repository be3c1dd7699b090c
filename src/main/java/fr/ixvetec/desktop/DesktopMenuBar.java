/*
 * Builds the menu bar of the main window: a file menu (save as, recent raids), the raid, repair,
 * tools and simulator menus, and a release menu that stays hidden until the background release
 * check finds a newer version and makes it visible. update passes the presenter on to each menu
 * and rebuilds the recent raids from the stored list, so the list follows every save and opening.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.raid_menu.RaidMenu;
import fr.ixvetec.desktop.raid_menu.RaidMenuPresenter;
import fr.ixvetec.desktop.repair_menu.RepairMenu;
import fr.ixvetec.desktop.simulation.SimulatorMenu;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.desktop.tools_menu.ToolsMenu;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.io.File;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Barre de menus de la fenêtre principale.
 */
@ExcludeFromJacocoGeneratedReport
final class DesktopMenuBar extends JMenuBar implements StatefulComponent {

    /**
     * Le controleur de la fenêtre principale, appelé par les éléments du menu fichier.
     */
    private final transient DesktopPresenter _presenter;

    /**
     * Les menus qui suivent l'état du raid ; chacun est mis à jour par update.
     */
    private final RaidMenu _raidMenu;
    private final RepairMenu _repairMenu;
    private final ToolsMenu _toolsMenu;
    private final SimulatorMenu _simulatorMenu;

    /**
     * Le sous-menu des raids récents, reconstruit à chaque update.
     */
    private JMenu _recentRaidsMenu;

    /**
     * Constructeur de la barre de menus.
     *
     * @param frame     la fenêtre principale
     * @param presenter le controleur de la fenêtre principale
     */
    DesktopMenuBar(DesktopViewImpl frame, DesktopPresenter presenter) {
        super();
        _presenter = presenter;
        _raidMenu = new RaidMenu(frame, presenter);
        _repairMenu = new RepairMenu(frame, presenter);
        _toolsMenu = new ToolsMenu(presenter);
        _simulatorMenu = new SimulatorMenu(frame, presenter);
        _initializeUI();
    }

    /**
     * @return le controleur du menu raid, qui affiche le résumé du raid et gère les pénalités
     */
    RaidMenuPresenter getPresenter() {
        return _raidMenu.getPresenter();
    }

    @Override
    public void update(DesktopPresenter presenter) {
        _raidMenu.update(presenter);
        _repairMenu.update(presenter);
        _toolsMenu.update(presenter);
        _simulatorMenu.update(presenter);
        _updateRecentRaidsMenu(presenter.getRecentRaidFiles());
    }

    /**
     * L'ordre des add est celui de la barre de menus.
     */
    private void _initializeUI() {
        add(_createFileMenu());
        add(_raidMenu);
        add(_repairMenu);
        add(_toolsMenu);
        add(_simulatorMenu);
        add(_createReleaseMenu());
    }

    /**
     * Création du menu fichier : enregistrer sous, paramètres de publication et raids récents.
     * @return un menu
     */
    private JMenu _createFileMenu() {
        final JMenu fileMenu = new JMenu(L10n.getString("desktop.menu.file.title"));
        final JMenuItem saveAsMenuItem = new JMenuItem(L10n.getString("desktop.save_as.title"));
        saveAsMenuItem.addActionListener(event -> _presenter.saveAsCurrentRaid());
        fileMenu.add(saveAsMenuItem);
        final JMenuItem publicationMenuItem = new JMenuItem(L10n.getString("connection_view.title"));
        publicationMenuItem.addActionListener(event -> _presenter.configurePublicationSettings());
        fileMenu.add(publicationMenuItem);
        // Left empty here; update fills it from the stored recent files.
        _recentRaidsMenu = new JMenu(L10n.getString("desktop_presenter.recent_raids"));
        fileMenu.add(_recentRaidsMenu);
        return fileMenu;
    }

    /**
     * Création du menu de nouvelle version, caché tant que la recherche en arrière-plan n'a pas
     * trouvé de version plus récente ; un clic ouvre alors la boite de dialogue de mise à jour.
     * @return un menu
     */
    private JMenu _createReleaseMenu() {
        final JMenu releaseMenu = new JMenu(L10n.getString("new_version.title"));
        releaseMenu.setVisible(false);
        _presenter.setButtonEnabledIfNewReleaseAvailable(releaseMenu);
        return releaseMenu;
    }

    /**
     * One item per recent raid, most recent first, showing the file name with the full path as
     * tooltip; the submenu is disabled when the list is empty.
     */
    private void _updateRecentRaidsMenu(List<String> recentRaidFiles) {
        _recentRaidsMenu.removeAll();
        for (String filePath : recentRaidFiles) {
            final JMenuItem menuItem = new JMenuItem(new File(filePath).getName());
            menuItem.setToolTipText(filePath);
            menuItem.addActionListener(event -> _presenter.openRaidFileWithConfirmation(filePath));
            _recentRaidsMenu.add(menuItem);
        }
        _recentRaidsMenu.setEnabled(!recentRaidFiles.isEmpty());
    }
}
