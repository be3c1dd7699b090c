/*
 * Contract for a component that refreshes itself from the current DesktopPresenter.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.desktop.DesktopPresenter;

public interface StatefulComponent
{
    /**
     * Update the current component
     * @param desktopPresenter - the current desktop presenter
     */
    void update(DesktopPresenter desktopPresenter);
}
