/*
 * Builds the Tools menu with two items, time calculator and QR code generator, whose actions go to
 * the presenter. As a StatefulComponent it gets update calls with the presenter and turns the QR
 * item on or off from the raid's parcours list.
 */
package fr.ixvetec.desktop.tools_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

@ExcludeFromJacocoGeneratedReport
public final class ToolsMenu extends JMenu implements StatefulComponent {
    private final transient DesktopPresenter _presenter;
    /**
     * Kept as a field so update can toggle it. It is set in the constructor through _initializeUI,
     * so update needs construction to have finished.
     */
    private JMenuItem _qrCodeMenuItem;

    public ToolsMenu(DesktopPresenter presenter) {
        super(L10n.getString("desktop.menu.tools.title"));
        _presenter = presenter;
        _initializeUI();
    }

    @Override
    public void update(DesktopPresenter presenter) {
        // Enable the QR code generator menu item only if there is at least one parcours
        _qrCodeMenuItem.setEnabled(presenter.getRaid().getParcoursVector().isNotEmpty());
    }

    private void _initializeUI() {
        add(_createMenuItemTimeCalculator());
        add(_createMenuItemQRCode());
    }

    private JMenuItem _createMenuItemTimeCalculator() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.tools.time_calculator"));
        // The listener only forwards to the presenter; the menu holds no calculator state.
        menuItem.addActionListener(event -> _presenter.openTimeCalculator());
        return menuItem;
    }

    private JMenuItem _createMenuItemQRCode() {
        _qrCodeMenuItem = new JMenuItem(L10n.getString("desktop.menu.tools.qr_code"));
        _qrCodeMenuItem.addActionListener(event -> _presenter.openQRCodeGenerator());
        return _qrCodeMenuItem;
    }

}
