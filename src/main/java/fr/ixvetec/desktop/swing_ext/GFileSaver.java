/*
 * Shows a save dialog filtered to one extension, makes the chosen path end with that extension,
 * and asks before returning a path to a file that already exists. The result is null when the user
 * cancels the chooser or declines the overwrite.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.L10n;
import fr.ixvetec.utils.FileUtils;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Save dialog that ensures the chosen file has the given extension and
 * asks for confirmation before overwriting an existing file.
 */
public class GFileSaver {

  public static File chooseFile(Component parent, String filePath, String extension) {
    JFileChooser chooser = new JFileChooser(filePath);
    FileFilter filter = new FileNameExtensionFilter(
        L10n.getString("csv_file.description"), extension);
    chooser.setFileFilter(filter);

    int returnValue = chooser.showSaveDialog(parent);
    if (returnValue == JFileChooser.APPROVE_OPTION) {
      // A leading dot is added here, so callers pass the bare extension, such as "csv".
      String filename = FileUtils.ensureExtension(
          chooser.getSelectedFile().getAbsolutePath(), "." + extension);
      File file = new File(filename);

      // Starts at yes so a new file is returned without a prompt; only an existing file triggers
      // the confirmation.
      int option = JOptionPane.YES_OPTION;
      if (file.exists()) {
        option = JOptionPane.showConfirmDialog(parent,
            L10n.getString("confirm_file_overwrite", file),
            L10n.getString("confirmation_title"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE
        );
      }

      if (option == JOptionPane.YES_OPTION) {
        return file;
      }
    }
    return null;
  }

}
