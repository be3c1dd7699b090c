/*
 * Declares view callbacks for showing messages or errors and picking a save file.
 */
package fr.ixvetec.desktop.tools_menu;

import java.io.File;

interface IQrCodeGeneratorEditor {
    void showMessageBox(String message);

    void showErrorBox(String message);

    File selectSaveFilename();
}
