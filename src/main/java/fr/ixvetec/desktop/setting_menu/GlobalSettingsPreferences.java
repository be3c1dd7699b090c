package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileSystemView;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Utility to load and save settings in Java Preferences API
 */
final class GlobalSettingsPreferences {
    private static final String CLUB_NAME = "clubName";
    private static final String CATEGORIES = "categories";
    private static final String WORKING_FOLDER = "workingDirectory";
    private static final String SAVE_FOLDER = "backupDirectory";
    private static final String REDUCED_TICKET_PRINTING = "reducedTicketPrinting";
    private static final String REDUCED_RESULT_PRINTING = "reducedResultPrinting";
    private static final String TOOLTIPS = "tooltips";
    private static final String FONT_SCALE = "fontScale";
    private static final String PUNCH_POINTS = "punchPoints";
    private static final String PUNCH_TIME = "punchTime";
    private static final String MISPUNCH_POINTS = "mispunchPoints";
    private static final String MISPUNCH_TIME = "mispunchTime";
    /**
     * @return true if the working directory is stored in preferences
     */
    public static boolean exists() {
        return GlobalSettings.getPreferences().get(WORKING_FOLDER, null) != null;
    }
    /**
     * @param globalSettings global settings object to save in platform dependent storage
     */
    static void save(GlobalSettings globalSettings) {
        Preferences preferences = GlobalSettings.getPreferences();
        _saveGlobalSettingsInPreferences(globalSettings, preferences);
    }
    /**
     * Load global settings data using platform preference.
     * @param globalSettings global settings object to fill with platform dependent storage
     */
    static void load(GlobalSettings globalSettings) {
        // Get default directory path
        File defaultDirectory = FileSystemView.getFileSystemView().getDefaultDirectory();
        Preferences preferences = GlobalSettings.getPreferences();
        _loadGlobalSettingFromPreferences(preferences, globalSettings, defaultDirectory.getPath());
    }

    /**
     * @param globalSettings global settings object to save in platform dependent storage
     * @param preferences preferences used to save global setting
     */
    @VisibleForTesting
    static void _saveGlobalSettingsInPreferences(GlobalSettings globalSettings, Preferences preferences) {
        preferences.put(CLUB_NAME, globalSettings.getClubName());
        preferences.put(WORKING_FOLDER, globalSettings.getWorkingDirectoryPath());
        preferences.put(SAVE_FOLDER, globalSettings.getBackupDirectoryPath());
        preferences.putBoolean(REDUCED_TICKET_PRINTING, globalSettings.isReducedPrintingOfIndividualResult());
        preferences.putBoolean(REDUCED_RESULT_PRINTING, globalSettings.isReducedPrintingOfClassification());
        preferences.putBoolean(TOOLTIPS, globalSettings.isTooltipsEnabled());
        preferences.putInt(FONT_SCALE, globalSettings.getFontScale());
        // build the text string to save the data
        CategorieVector categorieVector = globalSettings.getCategoriesTemplate();
        StringBuilder categoriesAsString = new StringBuilder();
        for (Categorie categorie : categorieVector) {
            categoriesAsString.append(categorie.getLongName()).append(";").append(categorie.getShortName()).append("\n");
        }
        preferences.put(CATEGORIES, categoriesAsString.toString());

        preferences.putInt(PUNCH_POINTS, globalSettings.getPunchBonusPoints());
        preferences.putInt(PUNCH_TIME, globalSettings.getPunchBonusTimeInS());
        preferences.putInt(MISPUNCH_POINTS, globalSettings.getMispunchPenaltyPoints());
        preferences.putInt(MISPUNCH_TIME, globalSettings.getMispunchPenaltyTimeInS());

        // flush all data
        try {
            preferences.flush();
        } catch (BackingStoreException e) {
            //Do nothing if flush fails
        }
    }

    /**
     * Load global settings data from preferences if they exist, fail silently (set default
     * values) if errors are detected.
     * @param preferences preferences to use to load global setting
     * @param globalSettings global settings object to get value from storage
     * @param defaultDirectoryPath default directory path to use for working and backup
     *                             directories if preferences can't be loaded
     */
    @VisibleForTesting
    static void _loadGlobalSettingFromPreferences(Preferences preferences, GlobalSettings globalSettings, String defaultDirectoryPath) {
        globalSettings.setClubName(preferences.get(CLUB_NAME, ""));

        // Working and backup directory
        String workingNode = preferences.get(WORKING_FOLDER, "");
        File workingDirectory = new File(workingNode);
        if (workingDirectory.exists()) {
            globalSettings.setWorkingDirectoryPath(workingNode);
        } else {
            // set default directory
            globalSettings.setWorkingDirectoryPath(defaultDirectoryPath);
        }

        String backupNode = preferences.get(SAVE_FOLDER, "");
        File backupDirectory = new File(backupNode);
        if (backupDirectory.exists()) {
            globalSettings.setBackupDirectoryPath(backupNode);
        } else {
            // set default directory
            globalSettings.setBackupDirectoryPath(defaultDirectoryPath);
        }

        globalSettings.setReducedPrintingOfIndividualResult(preferences.getBoolean(REDUCED_TICKET_PRINTING, false));
        globalSettings.setReducedPrintingOfClassification(preferences.getBoolean(REDUCED_RESULT_PRINTING, false));

        globalSettings.setTooltipsEnabled(preferences.getBoolean(TOOLTIPS, true));

        int fontScaleElement = preferences.getInt(FONT_SCALE, -1); // -1 = not exist
        // If value exist in preferences, set it.
        if (fontScaleElement != -1) {
            globalSettings.setFontScale(fontScaleElement);
        }

        _loadAllCategories(globalSettings, preferences);

        globalSettings.setPunchBonusPoints(preferences.getInt(PUNCH_POINTS, 0));
        globalSettings.setPunchBonusTimeInS(preferences.getInt(PUNCH_TIME, 0));
        globalSettings.setMispunchPenaltyPoints(preferences.getInt(MISPUNCH_POINTS, 0));
        globalSettings.setMispunchPenaltyTimeInS(preferences.getInt(MISPUNCH_TIME, 0));
    }

    /**
     * Add category loaded from preference categories
     * @param globalSettings global settings to add categories
     * @param preferences preference used to load categories string
     */
    private static void _loadAllCategories(GlobalSettings globalSettings, Preferences preferences) {
        String categoriesAsString = preferences.get(CATEGORIES, "");
        if (categoriesAsString.isEmpty()){
            return;
        }
        // Split the data into individual records.
        String[] categories = categoriesAsString.split("\n");
        for (String item : categories) {
            // Split the record into fields.
            String[] element = item.split(";");
            // If we have enough fields, set values.
            if (element.length >= 2) {
                String longName = element[0];
                String shortName = element[1];
                Categorie categorie = new Categorie(longName, shortName);
                globalSettings.getCategoriesTemplate().add(categorie);
            }
        }
    }
}
