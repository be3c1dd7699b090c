/*
 * Checked exception carrying the filenames whose saving failed; the list reference is kept as
 * given and returned by getFilenames.
 */
package fr.ixvetec.desktop.result_panel;

import java.util.List;

final class SavingResultException
        extends Exception
{
    private final List<String> _failedFilenames;

    public SavingResultException(List<String> failedFilenames)
    {
        _failedFilenames = failedFilenames;
    }

    List<String> getFilenames()
    {
        return _failedFilenames;
    }
}
