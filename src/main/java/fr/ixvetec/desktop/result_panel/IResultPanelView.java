/*
 * Declares what the result panel view offers its presenter: saving and publishing all parcours,
 * export status indicators, the publishing frequency, refilling the categorie list, message
 * dialogs, the dossards of the shown rows and selecting an Equipe or a row.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.domain.core.equipe.Equipe;

import java.util.List;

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

    List<String> getDossards();

    void selectRow( int index );
}
