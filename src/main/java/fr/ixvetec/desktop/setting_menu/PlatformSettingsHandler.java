package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.domain.core.GlobalSettings;

/**
 * Set of utilities to handle platform dependent methods like OS detection
 */
public final class PlatformSettingsHandler {

    /**
     * Load global settings from os preferences if exist, fail
     * silently (set default values) if errors are detected.
     * @param globalSettings object to update using platform storage
     */
    public static void loadGlobalSettings(GlobalSettings globalSettings){
        GlobalSettingsPreferences.load(globalSettings);
    }

    /**
     * Save global settings in platform dependent storage
     * @param globalSettings object to save in platform dependent storage
     */
    public static void saveGlobalSettings(GlobalSettings globalSettings){
        GlobalSettingsPreferences.save(globalSettings);
    }

    /**
     * Detect if global settings preferences exist
     * @return true if the working directory is stored in preferences
     */
    public static boolean isExistNotEmptyGlobalSettingsDirectory() {
        return GlobalSettingsPreferences.exists();
    }

    /**
     * Detect if current os is MacOS
     * @return true if current os start with "Mac"
     */
    public static boolean isMacOsPlatform() {
        return _getSystemOS().startsWith("Mac");
    }

    /**
     * Detect if current os is Windows
     * @return true if current os start with "Windows"
     */
    public static boolean isWindowsPlatform() {
        return _getSystemOS().startsWith("Windows");
    }

    /**
     * Detect if current os is Linux
     * @return true if current os start with "Linux"
     */
    public static boolean isLinuxPlatform() {
        return _getSystemOS().startsWith("Linux");
    }

    /**
     * Return current os name (like Linux)
     * @return current os name as string
     */
    private static String _getSystemOS() {
        return System.getProperty("os.name");
    }
}
