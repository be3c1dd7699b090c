/*
 * Holds the application-wide settings: printing flags, tooltip and font options, the club name,
 * working and backup directories, and the template of categories. Defaults for punch bonuses and
 * mispunch penalties live in one shared Balise model, which the punch and mispunch getters and
 * setters read and write. Publication connection details come from PublicationSettings, which
 * loads itself from user preferences as soon as this object is built. The publication URL is not
 * kept in a field; it is read from and written to the same preferences node on every call.
 */
package fr.ixvetec.domain.core;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * @brief Global settings shared between classes.
 */
public final class GlobalSettings
{
    /**
     * Field separator used for CSV text.
     */
    public static final String CSV_DELIMITER = ";";

    /**
     * Built with the no-argument Balise constructor; only its bonus and penalty values are changed
     * through this class, never its code.
     */
    private final Balise _baliseModel = new Balise();
    /**
     * Constructing this reads the saved host, port, folder, user name and password from
     * preferences at once.
     */
    private final PublicationSettings _publicationSettings = new PublicationSettings();
    private boolean _isReducedPrintingOfIndividualResult = true;
    private boolean _isReducedPrintingOfClassification = false;
    private boolean _tooltipsEnabled = true;
    private int _fontScale = 100;
    /**
     * Starts as a localized placeholder rather than an empty string.
     */
    private String _clubName = L10n.getString("settings.club_name.template");
    private String _workingDirectoryPath = "";
    private String _backupDirectoryPath = "";
    private CategorieVector _categoriesTemplate = new CategorieVector();

    public boolean isReducedPrintingOfIndividualResult() {
        return _isReducedPrintingOfIndividualResult;
    }

    public void setReducedPrintingOfIndividualResult(boolean state) {
        _isReducedPrintingOfIndividualResult = state;
    }

    public boolean isReducedPrintingOfClassification() {
        return _isReducedPrintingOfClassification;
    }

    public void setReducedPrintingOfClassification(boolean value) {
        _isReducedPrintingOfClassification = value;
    }

    public boolean isTooltipsEnabled() {
        return _tooltipsEnabled;
    }

    public void setTooltipsEnabled(boolean value) {
        _tooltipsEnabled = value;
    }

    public int getFontScale() {
        return _fontScale;
    }

    public void setFontScale(int scale) {
        _fontScale = scale;
    }

    public PublicationSettings getPublicationSettings() {
        return _publicationSettings;
    }

    public String getClubName() {
        return _clubName;
    }

    public void setClubName(String clubName) {
        _clubName = clubName;
    }

    public String getWorkingDirectoryPath() {
        return _workingDirectoryPath;
    }

    public void setWorkingDirectoryPath(String directory) {
        _workingDirectoryPath = directory;
    }

    public String getBackupDirectoryPath() {
        return _backupDirectoryPath;
    }

    public void setBackupDirectoryPath(String directory) {
        _backupDirectoryPath = directory;
    }

    /**
     * Returns the live vector, so changes made by the caller alter the stored template.
     */
    public CategorieVector getCategoriesTemplate() {
        return _categoriesTemplate;
    }

    public void setCategoriesTemplate(CategorieVector categories) {
        _categoriesTemplate = categories;
    }

    /**
     * Builds a new CategorieVector from the template so the caller does not get the stored
     * instance.
     */
    public CategorieVector getCategoriesTemplateCopy() {
        return new CategorieVector(_categoriesTemplate);
    }

    public Balise getBaliseModel() {
        return _baliseModel;
    }

    /**
     * Punch bonus and mispunch penalty values are stored in the Balise model and only passed
     * through here.
     */
    public int getPunchBonusPoints() {
        return _baliseModel.getPunchingPoints();
    }

    public void setPunchBonusPoints(int points) {
        _baliseModel.setPunchingPoints(points);
    }

    public int getPunchBonusTimeInS() {
        return _baliseModel.getPunchingTimeInS();
    }

    public void setPunchBonusTimeInS(int time) {
        _baliseModel.setPunchingTimeInS(time);
    }

    public int getMispunchPenaltyPoints() {
        return _baliseModel.getMispunchingPoints();
    }

    public void setMispunchPenaltyPoints(int points) {
        _baliseModel.setMispunchingPoints(points);
    }

    public int getMispunchPenaltyTimeInS() {
        return _baliseModel.getMispunchingTimeInS();
    }

    public void setMispunchPenaltyTimeInS(int time) {
        _baliseModel.setMispunchingTimeInS(time);
    }
    
    /**
     * Appends the man, woman and mixed categories to whatever the template already holds, so a
     * second call adds them twice.
     */
    public void setDefaultValues() {
        _categoriesTemplate.add(new Categorie(L10n.getString("settings.categorie.man"), L10n.getString("settings.categorie.man_abbreviation")));
        _categoriesTemplate.add(new Categorie(L10n.getString("settings.categorie.woman"), L10n.getString("settings.categorie.woman_abbreviation")));
        _categoriesTemplate.add(new Categorie(L10n.getString("settings.categorie.mixed"), L10n.getString("settings.categorie.mixed_abbreviation")));
    }

	public String getPublicationUrl() {
		final Preferences preferences = getPreferences();
		// An unset key yields an empty string rather than null.
		return preferences.get("db_url", "");
	}

	public void setPublicationUrl(final String url) {
		final Preferences preferences = getPreferences();
		preferences.put("db_url", url);
		try {
			// The flush writes the value to the backing store at once; a BackingStoreException is
			// caught and ignored, so the caller gets no signal that it failed.
			preferences.flush();
		} catch (final BackingStoreException e) {}
	}

	/**
	 * Every setting kept in preferences uses this one per-user node, keyed by the IxveTec class's
	 * package.
	 */
	public static Preferences getPreferences() {
		return Preferences.userNodeForPackage(IxveTec.class);
	}
}
