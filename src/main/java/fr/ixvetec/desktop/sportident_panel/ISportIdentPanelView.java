/*
 * Lets a view receive the most recently read puce result.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.domain.result.puce.PuceResult;

public interface ISportIdentPanelView extends StatefulComponent {
    void setLastPuceRead(PuceResult puceResult);
}
