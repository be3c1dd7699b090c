/*
 * Builds the main window as SwingGui.init does, without the first-launch settings dialog and the
 * start dialog, and checks that its menus and panels are there and enabled as update sets them
 * for the empty raid the window starts with.
 */
package fr.ixvetec.desktop;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.equipe_panel.EquipePanelViewImpl;
import fr.ixvetec.desktop.file_panel.ToolbarView;
import fr.ixvetec.desktop.raid_menu.RaidMenu;
import fr.ixvetec.desktop.raid_panel.RaidPanelView;
import fr.ixvetec.desktop.repair_menu.RepairMenu;
import fr.ixvetec.desktop.result_panel.ResultPanelView;
import fr.ixvetec.desktop.simulation.SimulatorMenu;
import fr.ixvetec.desktop.sportident_panel.SportIdentPanelViewImpl;
import fr.ixvetec.desktop.tools_menu.ToolsMenu;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Both tests of this file build Swing components only inside onEdt lambdas, and setUp runs once
 * before them so the locale and look and feel are fixed before any window exists.
 */
class DesktopMenuBarTest {

    @BeforeAll
    static void setUp() {
        // Texts are compared through L10n on both sides of each assertion, so the checks hold for
        // whatever locale this sets.
        IxveTec.setLocaleForTests();
        LookAndFeelTheme.setup();
    }

    @Test
    void mainWindowHasItsMenusAndPanelsStatedForAnEmptyRaid() throws Throwable {
        // The whole check runs in one event-thread task, so update and every later read see the
        // same state of the window, with no event slipping in between.
        onEdt(() -> {
            final DesktopViewImpl desktop = new DesktopViewImpl();
            // The finally block disposes the frame even when an assertion fails, so a failing run
            // leaves no visible window behind for later tests.
            try {
                desktop.setExtendedState(JFrame.MAXIMIZED_BOTH);
                desktop.setVisible(true);
                // What initialise does last, without reading the stored settings and recent files.
                desktop.update();

                final JMenuBar menuBar = desktop.getJMenuBar();
                assertInstanceOf(DesktopMenuBar.class, menuBar);
                // The indices used below follow this order: file, raid, repair, tools, simulator,
                // then the release menu at index 5.
                assertEquals(6, menuBar.getMenuCount());
                final JMenu fileMenu = menuBar.getMenu(0);
                assertEquals(L10n.getString("desktop.menu.file.title"), fileMenu.getText());
                assertTrue(fileMenu.getItem(0).isEnabled());
                assertEquals(L10n.getString("connection_view.title"), fileMenu.getItem(1).getText());
                assertEquals(L10n.getString("desktop_presenter.recent_raids"), fileMenu.getItem(2).getText());

                // Raid menu: summary, team search, penalties, SportIdent submenu, separator, settings.
                final RaidMenu raidMenu = assertInstanceOf(RaidMenu.class, menuBar.getMenu(1));
                // With no raid loaded, summary, team search and penalties are disabled.
                assertFalse(raidMenu.getItem(0).isEnabled());
                assertFalse(raidMenu.getItem(1).isEnabled());
                assertFalse(raidMenu.getItem(2).isEnabled());
                // The cast relies on index 3 holding the SportIdent submenu; if the menu order
                // changes, it fails with a ClassCastException rather than an assertion.
                final JMenu sportIdentMenu = (JMenu) raidMenu.getItem(3);
                assertTrue(sportIdentMenu.isEnabled());
                // Every item of the submenu is disabled while the submenu itself stays enabled, so
                // it can still be opened.
                for (int i = 0; i < sportIdentMenu.getItemCount(); i++) {
                    assertFalse(sportIdentMenu.getItem(i).isEnabled());
                }
                // JMenu.getItem returns null for a separator, which is how this position is
                // checked.
                assertNull(raidMenu.getItem(4));
                assertTrue(raidMenu.getItem(5).isEnabled());

                // Repair menu: troubleshooting help, separator, three balise repairs.
                final RepairMenu repairMenu = assertInstanceOf(RepairMenu.class, menuBar.getMenu(2));
                assertTrue(repairMenu.getItem(0).isEnabled());
                // The loop starts at 2 to skip the separator at index 1 and covers the three
                // repair items at 2, 3 and 4.
                for (int i = 2; i < 5; i++) {
                    assertFalse(repairMenu.getItem(i).isEnabled());
                }

                final ToolsMenu toolsMenu = assertInstanceOf(ToolsMenu.class, menuBar.getMenu(3));
                assertTrue(toolsMenu.getItem(0).isEnabled());
                assertFalse(toolsMenu.getItem(1).isEnabled());

                final SimulatorMenu simulatorMenu = assertInstanceOf(SimulatorMenu.class, menuBar.getMenu(4));
                assertFalse(simulatorMenu.getItem(0).isEnabled());

                // The release menu shows only once a newer version has been found.
                assertEquals(L10n.getString("new_version.title"), menuBar.getMenu(5).getText());
                // The menu is in the bar but hidden until a newer version is found.
                assertFalse(menuBar.getMenu(5).isVisible());

                final Container content = desktop.getContentPane();
                // Each panel type must appear exactly once anywhere in the content pane's
                // component tree.
                assertEquals(1, find(content, ToolbarView.class).size());
                assertEquals(1, find(content, SportIdentPanelViewImpl.class).size());
                assertEquals(1, find(content, EquipePanelViewImpl.class).size());
                assertEquals(1, find(content, RaidPanelView.class).size());
                assertEquals(1, find(content, ResultPanelView.class).size());

                // New and open act without a raid and stay enabled, while the buttons that need a
                // raid or its teams are disabled.
                assertTrue(button(content, "file_panel.new").isEnabled());
                assertTrue(button(content, "file_panel.open").isEnabled());
                assertFalse(button(content, "file_panel.raid_summary.tooltip").isEnabled());
                assertFalse(button(content, "file_panel.penalite_editor.tooltip").isEnabled());
                assertFalse(button(content, "equipe_panel.import_csv.tooltip").isEnabled());
                assertFalse(button(content, "equipe_panel.sort.tooltip").isEnabled());
            } finally {
                desktop.dispose();
            }
        });
    }
}
