/*
 * Equipe panel view contract: displays an equipe total and switches between start and wait states.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.desktop.swing_ext.StatefulComponent;

public interface IEquipePanelView extends StatefulComponent
{
    void updateEquipeTotal(final int nbTotal);

    void changeStateToStart();

    void changeStateToWait();
}
