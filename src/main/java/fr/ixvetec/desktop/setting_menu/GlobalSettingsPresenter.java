/*
 * Gives the settings dialog a read and write view of the desktop's GlobalSettings object, mostly
 * by forwarding each getter and setter to it. The tooltip and font scale setters also push the new
 * value into Swing straight away, so the interface changes before anything is saved. Edits stay in
 * memory until saveGlobalSettings hands the whole object to PlatformSettingsHandler, which writes
 * it to the Java Preferences store.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.categorie.CategorieVector;

import javax.swing.ToolTipManager;

/**
 * Presenter handling global settings data recording
 */
final class GlobalSettingsPresenter {

    /**
     * Object obtained from the desktop presenter; every getter and setter here reads or writes it,
     * and nothing reaches storage until saveGlobalSettings runs.
     */
    private final GlobalSettings _globalSettings;
    /**
     * Constructor
     * @param presenter desktop presenter
     */
    GlobalSettingsPresenter(DesktopPresenter presenter) {
        _globalSettings = presenter.getGlobalSettings();
    }

    public boolean isTooltipsEnabled() {
        return _globalSettings.isTooltipsEnabled();
    }

    /**
     * Besides storing the flag, switches Swing's shared tooltip manager so tooltips appear or
     * vanish at once across the application.
     */
    void setTooltipsEnabled(boolean value) {
        _globalSettings.setTooltipsEnabled(value);
        ToolTipManager.sharedInstance().setEnabled(value);
    }

    public int getFontScale() {
        return _globalSettings.getFontScale();
    }

    /**
     * Stores the scale and immediately applies it through SwingGui, so the fonts change while the
     * dialog is still open.
     */
    public void setFontScale(int scale) {
        _globalSettings.setFontScale(scale);
        SwingGui.setFontScale(scale);
    }

    GlobalSettings getGlobalSettings() {
        return _globalSettings;
    }

    String getClubName() {
        return _globalSettings.getClubName();
    }

    void setClubName(String name) {
        // Trims surrounding whitespace before storing, so "  Club A " is kept as "Club A"; a null
        // name throws NullPointerException from trim.
        _globalSettings.setClubName(name.trim());
    }

    String getWorkingDirectoryPath() {
        return _globalSettings.getWorkingDirectoryPath();
    }

    void setWorkingDirectoryPath(String directory) {
        _globalSettings.setWorkingDirectoryPath(directory);
    }

    String getBackupDirectoryPath() {
        return _globalSettings.getBackupDirectoryPath();
    }

    void setBackupDirectoryPath(String directory) {
        _globalSettings.setBackupDirectoryPath(directory);
    }

    CategorieVector getCategoriesTemplateCopy() {
        return _globalSettings.getCategoriesTemplateCopy();
    }

    void setCategoriesTemplate(CategorieVector categories) {
        _globalSettings.setCategoriesTemplate(categories);
    }

    /**
     * The "short individual result" flag is stored as reduced printing of individual results; the
     * global result flag below maps to reduced printing of the classification.
     */
    boolean isShortIndividualResultPrinting() {
        return _globalSettings.isReducedPrintingOfIndividualResult();
    }

    void setShortIndividualResultPrinting(boolean value) {
        _globalSettings.setReducedPrintingOfIndividualResult(value);
    }

    boolean isShortGlobalResultPrinting() {
        return _globalSettings.isReducedPrintingOfClassification();
    }

    void setShortGlobalResultPrinting(boolean value) {
        _globalSettings.setReducedPrintingOfClassification(value);
    }

    /**
     * Persists every field of the shared settings object, not only those changed through this
     * presenter.
     */
    void saveGlobalSettings() {
        PlatformSettingsHandler.saveGlobalSettings(_globalSettings);
    }
}
