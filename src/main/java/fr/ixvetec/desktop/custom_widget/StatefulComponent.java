/*
 * Contract for widgets that refresh their state from the DesktopPresenter.
 */
package fr.ixvetec.desktop.custom_widget;

import fr.ixvetec.desktop.DesktopPresenter;

public interface StatefulComponent {

	void update(DesktopPresenter presenter);
}
