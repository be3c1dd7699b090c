/*
 * Opens file dialogs filtered by one extension. The open dialog starts in a shared current folder
 * and updates it. The save dialog starts from an initial file or the current folder, passes the
 * name through FileUtils.ensureExtension and asks before overwriting an existing file. Each method
 * returns the chosen File, or null when the user cancels or declines the overwrite.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.utils.FileUtils;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class GFileChooser
{
    public static File chooseOpenFile(final Component parent, final DesktopPresenter.CurrentFolder currentFolder, final String title, final String description, final String extension)
    {
        // Open the current folder by default
        final JFileChooser chooser = new JFileChooser(currentFolder.getPath());
        chooser.setDialogTitle(title);
        final FileFilter filter = new FileNameExtensionFilter(description, extension);

        chooser.setFileFilter(filter);
        final int returnVal = chooser.showOpenDialog(parent);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            // The folder is updated only on approval, so cancelling leaves it as it was.
            currentFolder.setPath(chooser.getSelectedFile());
            return chooser.getSelectedFile();
        }
        return null;
    }
    
    public static File chooseSaveFile(final Component parent, final String initialAbsoluteFilename, final String title, final String description, final String extension)
    {
        // Passes a null current folder with updating turned off. The folder is read only when the
        // initial name is empty, so this overload needs a non-empty initial file name.
        return chooseSaveFile(parent, initialAbsoluteFilename, null, title, description, extension, false);
    }

    public static File chooseSaveFile(final Component parent, final DesktopPresenter.CurrentFolder currentFolder, final String title, final String description, final String extension, final boolean withCurrentDirectoryUpdate)
    {
        // An empty initial name makes the dialog start in the current folder with nothing
        // preselected.
        return chooseSaveFile(parent, "", currentFolder, title, description, extension, withCurrentDirectoryUpdate);
    }

    public static File chooseSaveFile(final Component parent, final String initialAbsoluteFilename, final DesktopPresenter.CurrentFolder currentFolder, final String title, final String description, final String extension, final boolean withCurrentDirectoryUpdate)
    {
        JFileChooser chooser;
        if (initialAbsoluteFilename.isEmpty())
        {
            chooser = new JFileChooser(new File(currentFolder.getPath()));
        }
        else
        {
            File initialFile = new File(initialAbsoluteFilename);
            // Starts in the file's parent directory with the file preselected: /data/out.csv opens
            // /data with out.csv filled in.
            chooser = new JFileChooser(initialFile.getParent());
            chooser.setSelectedFile(initialFile);
        }
        
        chooser.setDialogTitle(title);
        final FileFilter filter = new FileNameExtensionFilter(description, extension);

        chooser.setFileFilter(filter);
        final int returnValue = chooser.showSaveDialog(parent);
        if (returnValue == JFileChooser.APPROVE_OPTION)
        {
            // The extension gets a leading dot before the check, so extension csv is passed as
            // .csv.
            String filename = FileUtils.ensureExtension(chooser.getSelectedFile().getAbsolutePath(), "." + extension);
            File file = new File(filename);
            if (withCurrentDirectoryUpdate){
                // This runs before the overwrite question, so declining the overwrite still moves
                // the current folder.
                currentFolder.setPath(chooser.getSelectedFile());
            }

            // Before returning the filename, be careful, if the file already exists, ask a question about the replacement
            int option = JOptionPane.YES_OPTION;
            if (file.exists())
            {
                option = JOptionPane.showConfirmDialog(parent, L10n.getString("confirm_file_overwrite", file), L10n.getString("confirmation_title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            }

            // When the file does not exist the option stays YES. A No answer or a closed
            // confirmation dialog returns null.
            if (option == JOptionPane.YES_OPTION)
            {
                return file;
            }
        }
        return null;
    }
}
