/*
 * Lists the operations the main window offers its callers: reading the current selections,
 * refreshing lists and tables, switching toolbar and reader states, showing dialogs and the wait
 * animation, and closing. DesktopViewImpl implements it, mostly by forwarding each call to the
 * panel that owns the widget involved.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.desktop.sportident_panel.SportIdentStationState;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.domain.core.SortType;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;

public interface IDesktopView {

    Etape getSelectedEtape();

    /**
     * In DesktopViewImpl, this may return null when no variante is chosen and the selected
     * parcours has several.
     */
    Variante getSelectedVariante();

    void updateResultTable();

    void repaintEquipeList();

    void update();

    void searchEquipe();

    JFrame getContainer();

    void initializeGlobalSettings();

    boolean configureGlobalSettings();

    JList<Equipe> getEquipeList();

    JComboBox<Parcours> getParcoursComboBox();

    void selectAndOpenRaidFile(DesktopPresenter.CurrentFolder raidFolderPath);

    void refreshRaidPanel();

    boolean hasEpreuve();

    /**
     * In DesktopViewImpl, quit disposes the window, while cancelQuit only stops a pending close
     * from closing it.
     */
    void quit();

    void cancelQuit();

    GComboBox<Variante> getVarianteComboBox();

    void setReaderButtonInSportIndentPanelEnabled(boolean value);

    Parcours getSelectedParcours();

    String getSelectedPort();

    void setBackupStateToRunning();

    void setBackupStateToNormal();

    void setSavingStateToRunning();

    void setSavingStateToNormal();

    void displayInformationMessage(String message);

    void repaintBaliseList();

    int getSelectedEtapeIndex();

    /**
     * Returns a JOptionPane option code, and returns NO_OPTION without asking when the raid has
     * not been modified.
     */
    int savingCurrentRaidConfirmationDialog();

    int showConfirmDialog(String message, String title);

    SortType getCurrentSelectedType();

    void setCurrentSelectedType(SortType value);

    void updateEquipeTotal(int numberOfEquipes);

    void displayStationStatus(SportIdentStationState status);

    void updateEquipeList();

    void showWaitAnimation();

    /**
     * A positive size selects the first parcours; zero or less clears the selection.
     */
    void refreshParcoursSelection(int size);

    void fillCategorieComboBox();

    void hideWaitAnimation();

    void setEnabledEquipePuceReaderButton(boolean value);

    void displayRaidSummary();

    void managePenalties();

    void cleanResultTable();

    void showErrorMessage(ErrorCode errorCode, Object... arguments);

    void setSaveButtonEnabled(boolean value);

}
