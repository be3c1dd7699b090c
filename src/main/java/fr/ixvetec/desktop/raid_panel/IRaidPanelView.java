/*
 * Declares what the raid panel view offers its presenter: input, confirmation, error and
 * file-chooser dialogs, plus refreshes of the displayed data. Every method is abstract, so values
 * such as the entered balise code, the chosen confirmation option or the selected file come from
 * the implementing class. update receives the DesktopPresenter itself, letting the view read
 * whatever state it shows from it.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;

import java.io.File;
import java.util.function.ToIntFunction;

/**
 * Through StatefulComponent the view also has the update(DesktopPresenter) contract, which is
 * declared again below with its own documentation.
 */
public interface IRaidPanelView extends StatefulComponent {
    /**
     * Affiche une boîte de dialogue demandant de saisir un code
     * @param evaluator l'évaluateur du code balise
     * @return le code saisi
     */
    int showBaliseCodeInputDialog(ToIntFunction<String> evaluator);

    /**
     * Met à jour la vue en se basant sur les données du présentateur
     * @param ctrl le présentateur
     */
     @Override
     void update(DesktopPresenter ctrl);

    /**
     * Met à jour le nombre de balise et le nombre de points
     * @param baliseCount le nombre de balises
     * @param pointCount le nombre de POINT
     */
     void setBaliseAndPointTotal(int baliseCount, int pointCount);

    /**
     * Affiche un dialogue de confirmation
     * @param title le titre de la boîte de dialogue
     * @param msg  le message
     * @return l'option choisie
     */
     int showConfirmDialog(String title, String msg);

    /**
     * Affiche un message d'erreur
     * @param err le code d'erreur
     * @param args le format éventuel des arguments passés dans le message
     */
     void showErrorMessage(ErrorCode err, Object... args);

    /**
     * Affiche la boîte de dialogue pour sélectionner un fichier à charger
     * @param folderKey le repertoire initial
     * @param title le titre de la boîte de dialogue
     * @param desc  Description pour les fichiers
     * @param ext extension des fichiers
     * @return le fichier sélectionné
     */
     File showOpenFileChooser(DesktopPresenter.CurrentFolder folderKey, String title, String desc, String ext);

    /**
     * Affiche la boîte de dialogue pour sélectionner un fichier à enregistrer
     * @param folderKey le repertoire initial
     * @param title le titre de la boîte de dialogue
     * @param desc  Description pour les fichiers
     * @param ext extension des fichiers
     * @return le fichier sélectionné
     */
    File showSaveFileChooser(DesktopPresenter.CurrentFolder folderKey, String title, String desc, String ext);
}
