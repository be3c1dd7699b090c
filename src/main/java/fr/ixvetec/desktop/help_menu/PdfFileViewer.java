/*
 * Opens a PDF with the system's default application through java.awt.Desktop, reporting a missing
 * file or a failed open through the desktop view's error messages.
 */
package fr.ixvetec.desktop.help_menu;

import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Classe permettant d'afficher un document PDF.
 */
@ExcludeFromJacocoGeneratedReport
public final class PdfFileViewer {

    /**
     * Ouverture d'un fichier PDF à partir de son chemin d'accès.
     * @param desktopView La vue de la fenêtre d'affichage principale.
     * @param document Le chemin d'accès au document PDF.
     */
    public static void display(final IDesktopView desktopView, final String document) {
        // When Desktop is unsupported, the method returns without opening anything or showing any
        // error.
        if (Desktop.isDesktopSupported()) {
            try {
                final File file = new File(document);
                if (!file.exists()) {
                    desktopView.showErrorMessage(ErrorCode.ERROR_134);
                } else {
                    Desktop.getDesktop().open(file);
                }
            } catch (final IOException | RuntimeException e) {
                // I/O errors and runtime exceptions, such as the unsupported-operation error
                // Desktop.open throws when opening files is not available, are reported with only
                // the exception's class name.
                desktopView.showErrorMessage(ErrorCode.ERROR_135, e.getClass().getName());
            }
        }
    }
}
