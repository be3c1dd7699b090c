/*
 * Document of a directory path field: it keeps only text that the platform accepts as a path, so
 * the characters a path cannot hold (NUL anywhere, <>:"|?* on Windows) are refused.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import javax.swing.text.PlainDocument;

@ExcludeFromJacocoGeneratedReport
public final class DirectoryPlainDocument extends PlainDocument
{
    public DirectoryPlainDocument()
    {
        setDocumentFilter(new TextFilter(DirectoryPlainDocument::_isPath));
    }

    private static boolean _isPath(final String text)
    {
        try
        {
            Path.of(text);
            return true;
        }
        catch (InvalidPathException e)
        {
            return false;
        }
    }
}
