/*
 * Keeps a most-recent-first list of opened project paths in the user Preferences under the key
 * "recentFiles", stored as one string with one entry per line. Each entry is the path, a semicolon
 * and the epoch second of the last visit. Every public method loads that string into a fresh
 * mutable list, reads or edits it through the package-level helpers and, when it changes
 * something, writes the whole list back and flushes, so no state is held between calls. Adding
 * through addVisitedFileToRecentFiles keeps the list at ten entries at most, and the display data
 * pairs each entry with its file name, access time and the file's modification time.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.domain.core.GlobalSettings;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Managing recent project file and return relevant datas
 */
public final class RecentProjectsFileHandler
{
    /**
     * Splits one entry into path and timestamp, so a path is read as everything before the last
     * semicolon.
     */
    @VisibleForTesting
    static final String FIELD_SEPARATOR = ";";
    /**
     * Cap applied when a new path is added; the oldest entry is dropped once ten are stored.
     */
    @VisibleForTesting
    static final int RECENT_FILES_SIZE = 10;
    /**
     * Joins entries on save; loading splits on any line break, so entries stored with other line
     * endings still load.
     */
    private static final String FILE_SEPARATOR = "\n";

    public static List<String> getRecentFilePaths()
    {
        final List<String> datedFilePaths = _loadPreferences();
        return _getFilePaths(datedFilePaths);
    }

    /**
     * The index counts only non-empty entries, most recent first, and an index outside that range
     * throws from List.get.
     */
    public static String getRecentFilePathAtIndex(final int index)
    {
        final List<String> datedFilePaths = _loadPreferences();
        return _getFilePaths(datedFilePaths).get(index);
    }

    public static List<RecentFileDialog.RecentFileEntry> getFileNamesAndDateFromRecentProjectsFile()
    {
        final List<String> datedFilePaths = _loadPreferences();
        return _getFileNamesAndDateFromRecentProjectsFile(datedFilePaths);
    }

    public static void addVisitedFileToRecentFiles(final String filename)
    {
        final List<String> datedFilePaths = _loadPreferences();
        _addVisitedFileToRecentFiles(filename, datedFilePaths);
        _savePreferences(datedFilePaths);
    }

    /**
     * Resolves the index to a path on the filtered list, then removes by path, so the first entry
     * holding that path is the one removed.
     */
    public static void removeFromRecentFileFromIndex(final int index)
    {
        final List<String> datedFilePaths = _loadPreferences();
        final String filename = _getFilePaths(datedFilePaths).get(index);
        _removeFromRecentFiles(filename, datedFilePaths);
        _savePreferences(datedFilePaths);
    }

    /**
     * Drops entries whose file is gone from disk and saves the list even when nothing was removed.
     */
    public static void updateRecentFiles()
    {
        final List<String> datedFilePaths = _loadPreferences();
        _removeNotExistentFilesFromRecentFiles(datedFilePaths);
        _savePreferences(datedFilePaths);
    }

    @NotNull
    @VisibleForTesting
    static List<RecentFileDialog.RecentFileEntry> _getFileNamesAndDateFromRecentProjectsFile(final List<String> datedFilePaths)
    {
        final List<String> filePaths = _getFilePaths(datedFilePaths);
        final List<String> fileNames = _getFilenamesFromFilePath(filePaths);
        final List<Long> fileAccessDates = _getLastAccessDates(datedFilePaths);
        final List<Long> fileModificationDates = _getLastModificationDates(filePaths);
        List<RecentFileDialog.RecentFileEntry> recentFiles = new ArrayList<>();
        for (int i = 0; i < fileNames.size(); i++)
        {
            recentFiles.add(new RecentFileDialog.RecentFileEntry(fileNames.get(i), fileAccessDates.get(i),
                    fileModificationDates.get(i)));
        }
        return recentFiles;
    }

    @VisibleForTesting
    static List<String> _getFilenamesFromFilePath(final List<String> filePaths)
    {
        final List<String> filenames = new ArrayList<>(filePaths.size());
        for (String filePath : filePaths)
        {
            final File file = new File(filePath);
            final String filename = _removeExtension(file.getName());
            filenames.add(filename);
        }
        return filenames;
    }

    @VisibleForTesting
    static String _removeExtension(final String filename)
    {
        final int index = filename.lastIndexOf('.');
        // Index 0 means a leading dot, as in ".project", and -1 means no dot; both keep the name
        // whole, while "a.b.c" becomes "a.b".
        if (index <= 0)
        {
            return filename;
        }
        return filename.substring(0, index);
    }

    @VisibleForTesting
    static void _removeNotExistentFilesFromRecentFiles(final List<String> datedFilePaths)
    {
        // Walks backwards so that removing an element does not shift the indices still to be
        // visited.
        for (int i = datedFilePaths.size() - 1; i >= 0; i--)
        {
            final String pathname = _getFilePath(datedFilePaths.get(i));
            final File file = new File(pathname);
            if (!file.exists())
            {
                datedFilePaths.remove(i);
            }
        }
    }

    @VisibleForTesting
    static void _removeFromRecentFiles(final String datedFilePath, final List<String> datedFilePaths)
    {
        // Compares against the path part of each entry; the break stops after the first match,
        // since a removal shifts later entries left.
        for (int i = 0; i < datedFilePaths.size(); i++)
        {
            if (datedFilePath.equals(_getFilePath(datedFilePaths.get(i))))
            {
                datedFilePaths.remove(i);
                break;
            }
        }
    }

    @VisibleForTesting
    static void _addVisitedFileToRecentFiles(final String filePath, final List<String> datedFilePaths)
    {
        // A known path is moved to the front with a fresh timestamp instead of being stored twice.
        final int index = _findDatedFilePathFromFilePath(filePath, datedFilePaths);
        if (index > -1)
        {
            _changeDateOfVisitedFile(index, filePath, datedFilePaths);
        }
        else
        {
            // With ten entries stored, index 9, the oldest, is removed before the new entry goes
            // to index 0, so the size stays at ten.
            if (datedFilePaths.size() > RECENT_FILES_SIZE - 1)
            {
                datedFilePaths.remove(RECENT_FILES_SIZE - 1);
            }
            _addNewFileToRecentFiles(filePath, datedFilePaths);
        }
    }

    @VisibleForTesting
    static void _addNewFileToRecentFiles(final String filePath, final List<String> datedFilePaths)
    {
        final String datedFilePath = _createDatedFilePath(filePath);
        // Inserting at index 0 keeps the list ordered from most to least recently visited.
        datedFilePaths.add(0, datedFilePath);
    }

    @VisibleForTesting
    static void _changeDateOfVisitedFile(final int index, final String filePath, final List<String> datedFilePaths)
    {
        datedFilePaths.remove(index);
        _addNewFileToRecentFiles(filePath, datedFilePaths);
    }

    @VisibleForTesting
    static List<Long> _getLastModificationDates(final List<String> filePaths)
    {
        final List<Long> dates = new ArrayList<>();
        for (String filePath : filePaths)
        {
            final File file = new File(filePath);
            dates.add(file.lastModified());
        }
        return dates;
    }

    /**
     * @return the dates in milliseconds epoch
     */
    @VisibleForTesting
    static List<Long> _getLastAccessDates(final List<String> datedFilePaths)
    {
        final List<Long> dates = new ArrayList<>();
        for (String datedFilePath : datedFilePaths)
        {
            if (!datedFilePath.isEmpty())
            {
                final String timestampString = _getTimestamp(datedFilePath);
                final long timestampInSeconds = Long.parseLong(timestampString);
                // Stored timestamps are epoch seconds; multiplying by 1000 gives milliseconds, so
                // the entry "a;5" yields 5000.
                dates.add(timestampInSeconds * 1000);
            }
        }
        return dates;
    }

    @VisibleForTesting
    static List<String> _getFilePaths(final List<String> datedFilePaths)
    {
        return datedFilePaths.stream().filter(fileAndDate -> !fileAndDate.isEmpty()).map(RecentProjectsFileHandler::_getFilePath)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @VisibleForTesting
    static int _findDatedFilePathFromFilePath(final String filePath, final List<String> datedFilePaths)
    {
        for (int i = 0; i < datedFilePaths.size(); i++)
        {
            if (_getFilePath(datedFilePaths.get(i)).equals(filePath))
            {
                return i;
            }
        }
        return -1;
    }

    @VisibleForTesting
    static String _getFilePath(final String datedFilePath)
    {
        // An entry without a semicolon yields the whole string as its path.
        final int index = datedFilePath.lastIndexOf(FIELD_SEPARATOR);
        return index < 0 ? datedFilePath : datedFilePath.substring(0, index);
    }

    @VisibleForTesting
    static String _getTimestamp(final String datedFilePath)
    {
        // Expects an entry built by _createDatedFilePath; one without a separator yields the whole
        // entry, which then fails to parse as a timestamp.
        return datedFilePath.substring(datedFilePath.lastIndexOf(FIELD_SEPARATOR) + 1);
    }

    @NotNull
    private static String _createDatedFilePath(final String filePath)
    {
        return filePath + FIELD_SEPARATOR + Instant.now().getEpochSecond();
    }

    private static List<String> _loadPreferences()
    {
        final Preferences preferences = GlobalSettings.getPreferences();
        final String datedFilePaths = preferences.get("recentFiles", "");
        // Splitting an empty string would give one empty entry, so an unset or empty preference
        // returns an empty list directly.
        if (datedFilePaths.isEmpty())
        {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(datedFilePaths.split("\\R")));
    }

    private static void _savePreferences(final List<String> datedFilePaths)
    {
        final Preferences preferences = GlobalSettings.getPreferences();
        preferences.put("recentFiles", String.join(FILE_SEPARATOR, datedFilePaths));
        try
        {
            // A failed flush is ignored; the value put above is still held by the Preferences node
            // for the rest of the run.
            preferences.flush();
        }
        catch (BackingStoreException e)
        {
            // Nothing to do
        }
    }
}
