/*
 * Adds a menu with one item that opens the simulator window. At most one SimulationView exists at
 * a time: a click creates and shows it when none is open and otherwise brings it to the front.
 * update enables the item only while the raid has at least one parcours.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

@ExcludeFromJacocoGeneratedReport
public final class SimulatorMenu extends JMenu implements StatefulComponent {
    private JMenuItem _launcherItem;
    /**
     * Non-null while a simulator window is open; reset by the windowClosed listener.
     */
    private SimulationView _dialog;

    public SimulatorMenu(IDesktopView desktopView, DesktopPresenter presenter) {
        super(L10n.getString("desktop.menu.simulator.title"));
        _initializeUI(desktopView, presenter);
    }

    @Override
    public void update(DesktopPresenter presenter) {
        _launcherItem.setEnabled(presenter.getRaid().getParcoursVector().isNotEmpty());
    }

    private void _initializeUI(IDesktopView desktopView, DesktopPresenter presenter) {
        this.add(_createSimulationView(desktopView, presenter));
    }

    private JMenuItem _createSimulationView(IDesktopView desktopView, DesktopPresenter presenter) {
        _launcherItem = new JMenuItem(L10n.getString("desktop.menu.simulator.launch"));
        _launcherItem.addActionListener(e -> {
            if (_dialog == null) {
                _dialog = new SimulationView(presenter);
                // Default for a new frame; SimulationView's own quit logic replaces it on every
                // close attempt.
                _dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                _dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        super.windowClosed(e);
                        // windowClosed fires only after dispose, so clearing the field here lets
                        // the next click build a fresh window instead of bringing a disposed one
                        // to the front.
                        _dialog = null;
                    }
                });
                _dialog.setLocationRelativeTo(desktopView.getContainer());
                _dialog.setVisible(true);
            } else {
                _dialog.toFront();
            }
        });
        return _launcherItem;
    }
}
