/*
 * Declares what the result panel view offers its presenter: saving and publishing all parcours,
 * export status indicators, the publishing frequency, refilling the categorie list, message
 * dialogs and selecting an Equipe.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.domain.core.equipe.Equipe;

public interface IResultPanelView extends StatefulComponent {

    boolean saveAndPublishResultsOfAllParcours();

    void setExportFailure();

    void setExportNormal();

    void setExportSuccess();

    int getPublishingFrequencyInS();

    void fillCategorieComboBox();

    void showInformationMessage(Object message);

    void showErrorMessage( ErrorCode errorCode, Object... messageParameters );

    void selectEquipe( Equipe equipe );
}
