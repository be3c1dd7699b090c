/*
 * Sits between the QR code dialog and QrCodeModel. It checks the selection, asks the view for a
 * destination file, runs the generation and reports the outcome through the view. Only after a
 * successful run does it store the entered URL in GlobalSettings as the new publication URL, so a
 * cancelled or failed attempt leaves that setting untouched.
 */
package fr.ixvetec.desktop.tools_menu;

import com.google.zxing.WriterException;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.GlobalSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

final class QrCodeGeneratorPresenter {
    private final GlobalSettings _globalSettings;
    private final IQrCodeGeneratorEditor _view;

    public QrCodeGeneratorPresenter(IQrCodeGeneratorEditor view, GlobalSettings globalSettings) {
        _view = view;
        _globalSettings = globalSettings;
    }

    /**
     * Génère et sauvegarde les codes QR
     *
     * @param url                   L'url de publication des classements
     * @param selectedParcoursNames La liste des parcours pour lesquels il faut générer un code QR
     * @param filenameFromRaidName  Le nom de la compétition sous forme de chaine pour pouvoir l'utiliser dans un nom de fichier
     * @return true si les codes Qr ont été générés, false si l'opération a été annulée ou s'est terminée en erreur
     */
    public boolean generateQrCodes(String url, List<String> selectedParcoursNames, String filenameFromRaidName) {
        if (!_generateQrCodes(url, selectedParcoursNames, filenameFromRaidName)) {
            return false;
        }
        // Reached only on success; for example, a newly typed URL becomes the value the editor
        // pre-fills the next time the dialog opens.
        _saveConfiguration(url);
        return true;
    }

    String getBackupDirectoryPath() {
        return _globalSettings.getBackupDirectoryPath();
    }

    private void _saveConfiguration(String url) {
        String oldUrl = _globalSettings.getPublicationUrl();
        // Writes only when the value changed; a null oldUrl is handled because equals is called on
        // url.
        if (!url.equals(oldUrl)) {
            _globalSettings.setPublicationUrl(url);
        }
    }

    /**
     * Génère et sauvegarde les codes QR
     *
     * @param url                   L'url de publication des classements
     * @param selectedParcoursNames La liste des parcours pour lesquels il faut générer un code QR
     * @param filenameFromRaidName  Le nom de la compétition sous forme de chaine pour pouvoir l'utiliser dans un nom de fichier
     * @return true si les codes Qr ont été générés, false si l'opération a été annulée ou s'est terminée en erreur
     */
    private boolean _generateQrCodes(String url, List<String> selectedParcoursNames, String filenameFromRaidName) {
        // Checked here as well as in the editor's disabled button, so any caller gets an error box
        // instead of an empty archive.
        if (selectedParcoursNames.isEmpty()) {
            _view.showErrorBox(L10n.getString("qr_code.error.empty_parcours"));
            return false;
        }
        File fileToSave = _view.selectSaveFilename();
        if (fileToSave != null) {
            try {
                String message = QrCodeModel.generateQRCode(url, selectedParcoursNames, filenameFromRaidName, fileToSave);
                _view.showMessageBox(message);
                return true;
            } catch (IOException | WriterException ex) {
                _view.showErrorBox(L10n.getString("qr_code.error.generation_failed") + " : " + ex.getMessage());
                return false;
            }
        }
        // A null file means the save dialog was cancelled, so no message is shown.
        return false;
    }
}
