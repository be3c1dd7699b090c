/*
 * Builds the repair menu: a troubleshooting-help entry bound to F2, a separator, then three repair
 * entries. The listener on each entry forwards the click to a RepairMenuPresenter, which the
 * constructor builds from the parent desktop presenter and the view. The three repair entries are
 * kept in fields so that update can enable them only while presenter.hasEpreuve() is true. The
 * help entry is never disabled here.
 */
package fr.ixvetec.desktop.repair_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Repair Menu.
 */
@ExcludeFromJacocoGeneratedReport
public final class RepairMenu extends JMenu implements StatefulComponent {
    /**
     * Transient, so Java serialization of this Swing component skips the presenter; it is shared
     * by all four item listeners.
     */
    private final transient RepairMenuPresenter _presenter;

    /**
     * These fields stay null until _initializeUI runs; update dereferences them, so it relies on
     * the constructor having finished.
     */
    private JMenuItem _replaceBaliseMenuItem;
    private JMenuItem _swapBalisesMenuItem;
    private JMenuItem _neutralizeBalisesMenuItem;

    /**
     * Constructor of the class.
     *
     * @param desktopView the desktop view
     * @param presenter   the parent desktop presenter
     */
    public RepairMenu(IDesktopView desktopView, DesktopPresenter presenter) {
        super(L10n.getString("desktop.menu.repair.title"));
        _presenter = new RepairMenuPresenter(presenter, desktopView);
        _initializeUI();
    }

    @Override
    public void update(final DesktopPresenter presenter) {
        // The enabled state comes from the presenter passed to this call, so all three items
        // switch together on each call.
        _replaceBaliseMenuItem.setEnabled(presenter.hasEpreuve());
        _swapBalisesMenuItem.setEnabled(presenter.hasEpreuve());
        _neutralizeBalisesMenuItem.setEnabled(presenter.hasEpreuve());
    }

    /**
     * Initialize the UI.
     */
    private void _initializeUI() {
        // The help item is not stored in a field, so update never touches it.
        add(_createMenuItemTroubleshootingHelp());

        addSeparator();

        _replaceBaliseMenuItem = _createMenuReplaceBalise();
        add(_replaceBaliseMenuItem);

        _swapBalisesMenuItem = _createMenuSwapTwoBalises();
        add(_swapBalisesMenuItem);

        _neutralizeBalisesMenuItem = _createMenuNeutralizeBalises();
        add(_neutralizeBalisesMenuItem);
    }

    /**
     * Create the menu item for the troubleshooting help feature.
     */
    private JMenuItem _createMenuItemTroubleshootingHelp() {
        JMenuItem troubleshootingMenuItem = new JMenuItem(L10n.getString("desktop.menu.repair.troubleshooting.item"));
        // A zero modifier mask makes plain F2, with no Ctrl or Shift, fire the help action.
        troubleshootingMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        troubleshootingMenuItem.addActionListener((event) -> _presenter.displayTroubleshootingHelp());
        return troubleshootingMenuItem;
    }

    /**
     * Create the menu item for the replace balise feature.
     */
    private JMenuItem _createMenuReplaceBalise() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.repair.replace_balise"));
        // Unlike the help item, the repair items get no keyboard accelerator.
        menuItem.addActionListener((event) -> _presenter.replaceBalises());
        return menuItem;
    }

    /**
     * Create the menu item for the swap two balises feature.
     */
    private JMenuItem _createMenuSwapTwoBalises() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.repair.swap_two_balises"));
        menuItem.addActionListener((event) -> _presenter.swapTwoBalises());
        return menuItem;
    }

    /**
     * Create the menu item for the neutralize balise feature.
     */
    private JMenuItem _createMenuNeutralizeBalises() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.repair.neutralize_balise"));
        menuItem.addActionListener((event) -> _presenter.neutralizeBalise());
        return menuItem;
    }
}
