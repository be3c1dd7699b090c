/*
 * Acts as the presenter behind the main desktop window: it holds the single Raid model and the
 * GlobalSettings, and routes user actions from the IDesktopView into file reads and writes, edits
 * to teams and chip results, and dialogs. Commands that drop or replace the raid first go through
 * saveCurrentRaidIfNeeded, and every save, load or new raid resets the shared _modified flag via
 * setModified, which also drives the save button. Loading a file runs on a SwingWorker, and the
 * release check runs on a plain thread. A file choice updates CurrentFolder, and later file
 * dialogs start from that folder.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.equipe_panel.EquipeEditor;
import fr.ixvetec.desktop.file_panel.BackupTask;
import fr.ixvetec.desktop.file_panel.SavingTask;
import fr.ixvetec.desktop.release.ReleaseDialog;
import fr.ixvetec.desktop.release.ReleaseFetchService;
import fr.ixvetec.desktop.setting_menu.GlobalSettingsDialog;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.desktop.setting_menu.PublicationDialog;
import fr.ixvetec.desktop.setting_menu.RecentFileDialog;
import fr.ixvetec.desktop.setting_menu.RecentProjectsFileHandler;
import fr.ixvetec.desktop.sportident_panel.SportIdentPuceResultDialog;
import fr.ixvetec.desktop.sportident_panel.SportIdentStationState;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.desktop.swing_ext.GFileChooser;
import fr.ixvetec.desktop.tools_menu.QrCodeGeneratorEditor;
import fr.ixvetec.desktop.tools_menu.TimeCalculatorView;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.EquipeVector;
import fr.ixvetec.domain.core.equipe.EquipierVector;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.puce.Puce;
import fr.ixvetec.domain.core.puce.PuceVector;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.core.raid.RaidXmlFileReader;
import fr.ixvetec.domain.core.raid.RaidXmlFileWriter;
import fr.ixvetec.domain.core.raid.UnassignedPuceException;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.domain.result.puce.PucesSpecificationsHandler;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.FileUtils;
import fr.ixvetec.utils.VersionComparator;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.jetbrains.annotations.VisibleForTesting;
import org.xml.sax.SAXException;

public final class DesktopPresenter
{
    /**
     * The view is both the source of user selections (parcours, variante, etape, equipe list) and
     * the target of every refresh; the presenter keeps no copy of that selection state.
     */
    private final IDesktopView _desktopView;

    /**
     * Created once and never replaced; new and opened raids are applied in place through
     * resetData, so anything holding this reference stays valid.
     */
    private final Raid _raid;
        
    private final GlobalSettings _globalSettings;

    /**
     * Starts with no path; getCurrentRaidFolder seeds it lazily from the working directory
     * setting, and saves and loads then overwrite it.
     */
    private final CurrentFolder _lastOpenedDirectory = new CurrentFolder();

    /**
     * True when the raid has edits that are not yet saved. Write it only through setModified, so
     * the save button stays in step with it.
     */
    private boolean _modified = false;

    DesktopPresenter(IDesktopView desktopView)
    {
        _desktopView = desktopView;
        _globalSettings = new GlobalSettings();
        _raid = new Raid();
    }

    public JFrame getFrame()
    {
        return _desktopView.getContainer();   
    }

    public Raid getRaid()
    {
        return _raid;
    }

    public GlobalSettings getGlobalSettings()
    {
        return _globalSettings;
    }

    /**
     * The first call fills the folder from the configured working directory, and later calls
     * return the folder as it was last set. Example: if the working directory is /data/raids and
     * nothing has been opened yet, the result points at /data/raids.
     */
    public CurrentFolder getCurrentRaidFolder()
    {
        if (_lastOpenedDirectory.getPath() == null)
        {
            _lastOpenedDirectory.setPath(new File(_globalSettings.getWorkingDirectoryPath()));
        }
        return _lastOpenedDirectory;
    }

    public String getBackupDirectoryPath()
    {
        return _globalSettings.getBackupDirectoryPath();
    }

    public ListModel<Equipe> getEquipeListModel()
    {
        return _desktopView.getEquipeList().getModel();
    }

    public JComboBox<Parcours> getParcoursComboBox()
    {
        return _desktopView.getParcoursComboBox();
    }

    public Etape getSelectedEtape()
    {
        return _desktopView.getSelectedEtape();
    }

    public int getSelectedEtapeIndex()
    {
        return _desktopView.getSelectedEtapeIndex();
    }
    
    /**
     * Returns the raw JOptionPane choice from the view's confirmation dialog: YES (0) saves first,
     * while NO (1), CANCEL (2) and CLOSED (-1) are passed back untouched. Callers decide from that
     * value whether to go on.
     */
    public int saveCurrentRaidIfNeeded()
    {
        int choice = this._desktopView.savingCurrentRaidConfirmationDialog();
        if (choice == JOptionPane.YES_OPTION)
        {
            this.saveCurrentRaid();
        }
        return choice;
    }
    
    public void createNewRaidWithSavingConfirmation()
    {
        int choice = saveCurrentRaidIfNeeded();
        // Only YES and NO go on. Cancelling or closing the dialog keeps the current raid.
        if (choice == JOptionPane.NO_OPTION ||
        	choice == JOptionPane.YES_OPTION)
        {
        	this._createNewRaid();
        }
    }

    public void openRaidFile()
    {
    	int choice = saveCurrentRaidIfNeeded();
        if (choice == JOptionPane.NO_OPTION ||
        	choice == JOptionPane.YES_OPTION)
        {
            try
            {
            	// The view both shows the chooser and opens the chosen file. Anything it throws is
            	// turned into a beep plus ERROR_151 rather than being passed up.
            	this._desktopView.selectAndOpenRaidFile(this.getCurrentRaidFolder());
            }
            catch (Exception e)
            {
                SwingGui.beep();
                this._desktopView.showErrorMessage(ErrorCode.ERROR_151, e.getMessage());
            }
        }
    }

    public void updateButtonsAndMenuItemsState()
    {
        _desktopView.update();
    }

    /**
     * refreshes the raid panel
     */
    public void updateRaidPanel()
    {
    	_desktopView.refreshRaidPanel();
    }

    public boolean hasParcours()
    {
        return getParcoursComboBox().getItemCount() > 0;
    }

    public boolean hasEpreuve()
    {
    	return _desktopView.hasEpreuve();
    }

    /**
     * saves the raid to current filename. If no filename exists, do as supposed
     * for a "save-as"
     */
    public void saveCurrentRaid()
    {
        // An empty path means the raid has never been saved, so the save-as chooser is used
        // instead.
        if (_raid.getCurrentFilePath().isEmpty())
        {
            saveAsCurrentRaid();
        }
        else
        {
            File file = new File(_raid.getCurrentFilePath());
            // A missing target file is reported as ERROR_101 and nothing is written. Only save-as
            // can create a new file.
            if (file.exists())
            {
                // The task is started before the write, and the write itself then runs
                // synchronously on the calling thread.
                SavingTask thread = new SavingTask(_desktopView);
                thread.execute();
                try
                {
                    RaidXmlFileWriter.writeIntoRaidFile(_raid, _raid.getCurrentFilePath());
                    RecentProjectsFileHandler.addVisitedFileToRecentFiles(_raid.getCurrentFilePath());
                    this._desktopView.update();
                    // The modified flag is cleared only after the write succeeds. On an exception
                    // the raid stays marked as modified.
                    setModified(false);
                }
                catch (IOException | TransformerException | ParserConfigurationException e)
                {
                    ErrorPane.show(ErrorCode.ERROR_100, e.getClass().getName(), e.getMessage());
                }
            }
            else
            {
                SwingGui.beep();
                ErrorPane.show(this._desktopView.getContainer(), ErrorCode.ERROR_101);
            }
        }
    }

    /**
     * saves the raid to a new filename.
     */
    public void saveAsCurrentRaid()
    {
    	String initialAbsoluteFilename = this._raid.getCurrentFilePath();
    	
		File file = GFileChooser.chooseSaveFile(
				this._desktopView.getContainer(),
				initialAbsoluteFilename,
				this.getCurrentRaidFolder(),
				L10n.getString("desktop.save_as.title"),
				L10n.getString("grd_file.description"),
				"grd",
				true);
	    	
		if (file != null)
		{
	    	// Appends .grd only if it is missing, so "raid" becomes "raid.grd" and "raid.grd"
	    	// stays as it is. The existence check below is made on this final name.
	    	String filename = FileUtils.ensureExtension(file.getAbsolutePath(), ".grd");
		    file = new File(filename);
		    // Defaults to YES so that a new file is written without asking. Only an existing file
		    // brings up the overwrite confirmation.
		    int option = JOptionPane.YES_OPTION;
		    if (file.exists())
		    {
		    	option = this._desktopView.showConfirmDialog(
		    			L10n.getString("confirm_file_overwrite", file),
		    			L10n.getString("confirmation_title"));
		    } 
		    if (option == JOptionPane.YES_OPTION)
		    {
		        // The raid's path is switched before writing, so after a failed write it still
		        // points at the new name.
		        _raid.setCurrentFilename(filename);
		        try
		        {
                    RaidXmlFileWriter.writeIntoRaidFile(_raid, _raid.getCurrentFilePath());
		            // The chosen file's parent folder becomes the start folder for later file
		            // dialogs.
		            this.getCurrentRaidFolder().setPath(file);
                    RecentProjectsFileHandler.addVisitedFileToRecentFiles(_raid.getCurrentFilePath());
		            this._desktopView.update();
		            setModified(false);
		        }
		        catch (IOException | TransformerException | ParserConfigurationException e)
		        {
		            ErrorPane.show(ErrorCode.ERROR_102, e.getClass().getName(), e.getMessage());
		        }
		    }
		}
    }

    public void backup()
    {
        // Builds <backup dir>/<raid file name> <current date>.grd. For example, a backup dir of
        // /bk and a raid file name of Trail give "/bk/Trail <date>.grd". A second backup on the
        // same day gets the same date text.
        String absoluteFilename = _globalSettings.getBackupDirectoryPath() + File.separator
        		+ _raid.getFileNameFromRaidName() + " " + DateTimeUtils.getCurrentLocaleDateAsString() + ".grd";
        try
        {
            // Writes a copy without touching the raid's current path, the recent-files list or the
            // modified flag.
            RaidXmlFileWriter.writeIntoRaidFile(this.getRaid(), absoluteFilename);
        }
        catch (IOException | TransformerException | ParserConfigurationException e)
        {
            ErrorPane.show(ErrorCode.ERROR_103, e.getClass().getName(), e.getMessage());
        }
    }

    /**
     * stop the application
     */
    public void quit()
    {
    	int choice = saveCurrentRaidIfNeeded();
        // With JOptionPane values, 2 is CANCEL and -1 is CLOSED. Both stop the quit, while YES
        // (after saving) and NO exit the process.
        if (choice >= 2 || choice < 0)
        {
            this._desktopView.cancelQuit();
        }
        else
        {
        	this._desktopView.quit();
        	System.exit(0);
        }
    }

    public void initializeGlobalSettings()
    {
    	_globalSettings.setDefaultValues();
    }
    
    /**
     *
     * @return true if parameters have indeed been modified and saved
     */
    public boolean configureGlobalSettings()
    {
    	// The lambda can only change an effectively final holder, which is why an AtomicBoolean is
    	// used. The dialog's callback sets it when settings are saved.
    	AtomicBoolean isModified = new AtomicBoolean(false);
    	JDialog dialog = new GlobalSettingsDialog(_desktopView.getContainer(), this, () -> isModified.set(true));
        dialog.setVisible(true);
        // Read right after setVisible returns, so the result only reflects changes made before
        // that call returns.
        return isModified.get();
    }

    public void configurePublicationSettings()
    {
    	JDialog dialog = new PublicationDialog(_desktopView.getContainer(), this,
    		settings -> getGlobalSettings().getPublicationSettings().save(settings));
        dialog.setVisible(true);
    }

    /**
     * set the zero hour
     */
    public void setZeroHour(int hours)
    {
        _raid.getHourZero().setHours(hours);
    }

    /**
     * set the zero minute
     */
    public void setZeroMinute(int minutes)
    {
        _raid.getHourZero().setMinutes(minutes);
    }

    /**
     * check if backup folder exists
     *
     * @return true if backup folder exists
     */
    public boolean backupFolderExists()
    {
        File dossier = new File(_globalSettings.getBackupDirectoryPath());
        return dossier.exists();
    }

    /**
     * add an equipe
     *
     * @param equipe
     *        : the new equipe
     * @param variante : the variante where this equipe belongs to
     */
    public void createEquipe(Equipe equipe, String name, String phone, String dossard, boolean licensed,
    		PuceVector puces, EquipierVector equipiers, Categorie categorie,
    		Variante variante, boolean isNotClassified, boolean isAbsentOrAbandon, boolean checkPuceCompatibility)
    {
        // Returns the id of a chip in puces that is already used by a team other than equipe, or
        // null when there is none. A non-null id aborts creation with error7.
        String erroneousPuceId = this.getRaid().existsPuceOtherThanForEquipe(puces, equipe);
        if (erroneousPuceId == null)
        {
            // When checking is on, each chip is tested against the variante. The first
            // incompatible chip throws error2 with the handler's details, before any field of
            // equipe is set.
            if (checkPuceCompatibility)
            {
                StringBuilder errorMessage = new StringBuilder();
                PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();
                for (Puce puce : puces)
                {
                    if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puce.getId(), variante, errorMessage))
                    {
                        throw new IllegalArgumentException(
                                L10n.getString("equipe_editor.error2", puce.getId(), errorMessage));
                    }
                }

            }
            equipe.setName(name);
            equipe.setDossard(dossard);
            equipe.setPuceVector(puces);
            equipe.setEquipierVector(equipiers);
            equipe.setPhone(phone);
            equipe.setLicensed(licensed);
            equipe.setNotClassified(isNotClassified);
            equipe.setAbsent(isAbsentOrAbandon);
            equipe.setCategorie(categorie);
            // The setters above have already run when addEquipe is called, so the equipe object
            // holds the new values even when it returns false and error6 is thrown.
            if (this.getRaid().addEquipe(variante, equipe))
            {
                // The list is reloaded from the variante's teams and the new team is selected and
                // scrolled into view.
                _desktopView.getEquipeList().setListData(variante.getEquipeVector().getVector());
                _desktopView.getEquipeList().setSelectedValue(equipe, true);
            }
            else
            {
                throw new IllegalArgumentException(
                        L10n.getString("equipe_editor.error6"));
            }
        }
        else
        {
            throw new IllegalArgumentException(
                    L10n.getString("equipe_editor.error7", erroneousPuceId));
        }
    }

    /**
     * modify an equipe with new parameters
     */
    public void modifyEquipe(Equipe equipe, String name, String phone, String dossard, boolean licensed,
    		PuceVector puces, EquipierVector equipiers, Categorie categorie, Parcours parcours, Variante variante,
    		boolean isNotClassified, boolean isAbsentOrAbandon, boolean checkPuceCompatibility)
    {
        String erroneousPuceId = this.getRaid().existsPuceOtherThanForEquipe(puces, equipe);
        if (erroneousPuceId == null)
        {
            // The old chip ids are captured before setPuceVector replaces them, so
            // _cleanPuceResultForEquipe can compare old and new chips afterwards.
            List<String> oldPuceIds = equipe.getPuceIds();
            JComboBox<Parcours> parcoursComboBox = this._desktopView.getParcoursComboBox();
            // Checked only when assertions are enabled. Nothing below reads this combo box.
            assert parcoursComboBox.getSelectedItem() != null;
            if (checkPuceCompatibility)
            {
                StringBuilder errorMessage = new StringBuilder();
                PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();
                for (Puce puce : puces)
                {
                    if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puce.getId(), variante, errorMessage))
                    {
                        throw new IllegalArgumentException(
                                L10n.getString("equipe_editor.error2", puce.getId(), errorMessage));
                    }
                }
            }

            // All checks, including this duplicate-dossard test that skips equipe itself, come
            // before any setter. A rejected edit therefore leaves the team unchanged.
            if (variante.getEquipeVector().existsAnotherEquipeWithSameDossard(dossard, equipe))
            {
                throw new IllegalArgumentException(
                        L10n.getString("equipe_editor.error6"));
            }
            equipe.setName(name);
            equipe.setDossard(dossard);
            equipe.setPuceVector(puces);
            equipe.setEquipierVector(equipiers);
            equipe.setPhone(phone);
            equipe.setLicensed(licensed);
            equipe.setNotClassified(isNotClassified);
            equipe.setAbsent(isAbsentOrAbandon);
            equipe.setCategorie(categorie);

            // Re-sorting by the view's current sort type keeps a renamed team or a changed dossard
            // in the right place. Repainting is enough because the list holds the same objects.
            parcours.sortEquipes(this._desktopView.getCurrentSelectedType());
            this._desktopView.getEquipeList().repaint();
            this._desktopView.getEquipeList().setSelectedValue(equipe, true);
            _cleanPuceResultForEquipe(equipe, oldPuceIds);
        }
        else
        {
            throw new IllegalArgumentException(
                    L10n.getString("equipe_editor.error7", erroneousPuceId));
        }

    }
    
    public void refreshResultTable()
    {
        this._desktopView.updateResultTable();
    }

    public Vector<Parcours> getParcoursList()
    {
        return getRaid().getParcoursVector().getVector();
    }

    public void addNewParcours(Parcours parcours)
    {
        getRaid().addParcours(parcours);
    }

    public void updateTeamTotal(int numberOfEquipes)
    {
        this._desktopView.updateEquipeTotal(numberOfEquipes);
    }

    public GComboBox<Variante> getVarianteComboBox()
    {
        return this._desktopView.getVarianteComboBox();
    }

    /**
     * look for a newer release in a background thread
     *
     * @param releaseMenuItem : the menuItem of the release to display on main GUI
     */
    public void setButtonEnabledIfNewReleaseAvailable(JMenu releaseMenuItem)
    {
        // The release lookup runs on a separate thread, so the caller does not wait for it. The
        // menu item is changed only when a newer version is found.
        Thread t = new Thread(() -> {
            _displayNotificationIfNewReleaseAvailable(releaseMenuItem);
        });
        t.start();
    }


    public Variante getVariante(Equipe equipe)
    {
        // Resolves the team's parcours first and then its variante within that parcours. A null
        // variante falls back to the variante currently selected in the view.
        Parcours parcours = this.getRaid().getParcoursOfEquipe(equipe);
        Variante variante = parcours.getVarianteFromEquipe(equipe);
        if (variante == null)
        {
            // probably because only one variante exists
            return this._desktopView.getSelectedVariante();
        }
        else
        {
            return variante;
        }
    }

	/**
	 * Move a PuceResult to another equipe
	 * @return true if a move has been done
	 */
	public boolean movePuceResultToOtherEquipe(PuceResult puceResult)
	{
		// The target teams are taken from the parcours selected in the view, not from the parcours
		// of the result. The first team is preselected, and a null initial value is passed when
		// the parcours has no teams.
		Parcours parcours = (Parcours) this.getParcoursComboBox().getSelectedItem();
		assert parcours != null;
		EquipeVector equipes = parcours.getEquipeVector();
		Object[] options = equipes.toArray();
	    Object value = JOptionPane.showInputDialog(null,
		    L10n.getString("desktop_presenter.move_puce.label"),
		    L10n.getString("desktop_presenter.move_puce.title"),
		    JOptionPane.QUESTION_MESSAGE, null,
		    options, options.length > 0 ? options[0] : null);
	    if (value != null) 
	    {
	    	Equipe targetEquipe = (Equipe) value;
	    	Equipe sourceEquipe = puceResult.getEquipe();
	    	// The result is stored before its equipe is changed. The chip id is then added to the
	    	// target team and removed from the source team, so the chip moves along with the
	    	// result.
	    	this._raid.getPuceResultVector().addOrReplacePuceResult(puceResult);
	    	puceResult.setEquipe(targetEquipe);
	    	targetEquipe.addPuceId(puceResult.getPuceElectronique().getId());
	    	sourceEquipe.removePuceId(puceResult.getPuceElectronique().getId());
	        this._desktopView.updateResultTable();
	        this.setModified(true);
	        return true;
	    }		
	    else
	    {
	    	return false;
	    }
	}

	/**
	 * @return true if an equipe of the raid holds this puce
	 */
	public boolean existPuce(String puceId)
	{
		return this._raid.getEquipeFromPuceId(puceId) != null;
	}

    
    public void showSportIdentResulDialog(Window parent, PuceResult result, boolean isReadOnly, boolean isReduced)
    {
    	// Uses the reduced-printing choice given by the caller. The three-argument overload takes
    	// it from the global settings.
    	_showSportIdentResulDialog(parent, result, isReadOnly, isReduced);
    }
    
	public void showSportIdentResulDialog(Window parent, PuceResult result, boolean isReadOnly)
	{
        _showSportIdentResulDialog(parent, result, isReadOnly, _globalSettings.isReducedPrintingOfIndividualResult());	
	}

	public void displayStationStatus(SportIdentStationState status)
	{
        this._desktopView.displayStationStatus(status);		
	}

	public void updateEquipes() 
	{
        this._desktopView.updateEquipeList();
	}
	
	/**
	 * Open the raid providing the filename. Will ask confirmation before opening if current raid is modified
	 */
	public void openRaidFileWithConfirmation(String filename)
	{
		final int choice = this.saveCurrentRaidIfNeeded();
        // Only YES, which has already saved, and NO open the file. Cancelling or closing the
        // dialog keeps the current raid.
        if (choice == JOptionPane.NO_OPTION || choice == JOptionPane.YES_OPTION)
        {
			this.openRaidFile(filename);
        }
	}
	/**
	 * Open the raid providing the filename without any confirmation before opening if current raid is modified
	 */
	public void openRaidFile(String filename)
	{
		this._desktopView.showWaitAnimation();
		// Loads the file off the event thread while the wait animation shows. done() then updates
		// the category combo box and the parcours selection, and it always hides the animation.
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
		{
			private UnassignedPuceException _unassignedPuceException;

			@Override
		    protected Void doInBackground() throws IOException, SAXException, ParserConfigurationException
		    {
	            // The current raid data is cleared before reading, so a failed read ends in a new,
	            // empty raid rather than the previous one.
	            getRaid().resetData();
        		getRaid().setCurrentFilename(filename);
		        try
		        {
                    RaidXmlFileReader.readRaidFile(getRaid(),
                                                   getRaid().getCurrentFilePath(),
                                                   _globalSettings);
	            }
		        catch (UnassignedPuceException e)
		        {
		            _unassignedPuceException = e;
		        }
		        return null;		        
		    }
		    
		    @Override
		    protected void done()
		    {
		        try
		        {
		            get();
		            if (_unassignedPuceException == null)
		            {
		                _lastOpenedDirectory.setPath(new File(filename));
		                RecentProjectsFileHandler.addVisitedFileToRecentFiles(filename);
		                _desktopView.update();
		            }
		            else
		            {
		                ErrorPane.showLargeMessage(ErrorCode.ERROR_105, _unassignedPuceException.getMessage());
		            }
		            
			        _desktopView.fillCategorieComboBox();
			    	_desktopView.refreshParcoursSelection(getRaid().getParcoursVector().size());
			    	// Cleared after loading so that the save button starts disabled for the
			    	// freshly opened raid.
			    	setModified(false);
		         
		        }
		        catch (InterruptedException e)
		        {
		        	Thread.currentThread().interrupt();
		        }
		        catch (ExecutionException e)
	            {
	                Throwable cause = e.getCause();
	                if (cause instanceof IOException || cause instanceof SAXException
	                        || cause instanceof ParserConfigurationException)
	                {
	                    ErrorPane.show(ErrorCode.ERROR_104, cause.getClass().getName(), cause.getMessage());
	                }
	                else
	                {
	                    SwingGui.beep();
	                    _desktopView.showErrorMessage(ErrorCode.ERROR_106, cause.getMessage());
	                }
	                // The raid was cleared before the read failed: start again from a new raid that no
	                // longer points at the unreadable file.
	                _createNewRaid();
	            }
		        finally
		        {
		        	_desktopView.hideWaitAnimation();		        	
		        }
		    }		            
		};
		worker.execute();
	}

	public List<String> getRecentRaidFiles()
	{
		return RecentProjectsFileHandler.getRecentFilePaths();
	}

	public void backupCurrentRaid()
    {
        // A missing backup folder gives ERROR_107 and nothing is written. Otherwise the task is
        // started and then backup writes synchronously.
        if (this.backupFolderExists())
        {
            BackupTask thread = new BackupTask(this._desktopView);
            thread.execute();
            this.backup();
        }
        else
        {
            SwingGui.beep();
            ErrorPane.show(this._desktopView.getContainer(), ErrorCode.ERROR_107);
        }
	}

	public void openTimeCalculator()
	{
		JFrame timeCalculator = new TimeCalculatorView(this._desktopView.getContainer());
		timeCalculator.setVisible(true);
	}

	public void openQRCodeGenerator()
	{
	    // Only the parcours names are passed, collected in the raid's parcours order, together
	    // with the raid's file name and the global settings.
	    List<String> parcoursNames = this._getAllParcoursNames();
        JDialog codeGenerator = new QrCodeGeneratorEditor(
	    		this._desktopView.getContainer(),
	    		this.getGlobalSettings(),
	    		this.getRaid().getFileNameFromRaidName(),
	    		parcoursNames);
		codeGenerator.setLocationRelativeTo(this._desktopView.getContainer());
		codeGenerator.setVisible(true);		
	}

	public boolean hasVariantes()
	{
		Parcours parcours = (Parcours) this.getParcoursComboBox().getSelectedItem();
		// With no parcours selected the result is false, not an exception.
		return parcours != null && parcours.hasVariantes();
	}

	public void removePuceResult(PuceResult puceResult)
	{
		// Removing a result always marks the raid as modified, even when the result was not in the
		// vector.
		this._raid.getPuceResultVector().remove(puceResult);
		this.setModified(true);
	}

	public void setEnabledEquipePuceReaderButton(boolean value)
	{
		this._desktopView.setEnabledEquipePuceReaderButton(value);
	}

	public Parcours getSelectedParcours()
	{
		return this._desktopView.getSelectedParcours();
	}

	public Variante getSelectedVariante()
	{
		return this._desktopView.getSelectedVariante();
	}

	public void openEquipeDialogFor(String dossard)
	{
		// The dossard's team, its parcours and its variante are looked up here. The editor's
		// change callback marks the raid as modified.
		Equipe equipe = this._raid.getEquipeFromDossard(dossard);
		Parcours parcours = this._raid.getParcoursOfEquipe(equipe);
		Variante variante = this.getVariante(equipe);
        EquipeEditor editor = new EquipeEditor(_desktopView.getContainer(), this, equipe, parcours, variante, e -> this.setModified(true), false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
	}

	@VisibleForTesting
	static String _extractVersionNumberFromTarballName(String tarballName)
	{
		// Returns the second dash-separated part, so "geraid-3.1.0-linux" gives "3.1.0". A name
		// without a dash throws ArrayIndexOutOfBoundsException.
		return tarballName.split("-")[1];
	}

	public void displayRaidSummary() {
		this._desktopView.displayRaidSummary();
	}

	public void managePenalties()
	{
		this._desktopView.managePenalties();
	}

	/**
	 * repaint the JList of Equipes
	 */
	public void repaintEquipeList()
	{
		this._desktopView.repaintEquipeList();
	}

	public boolean isBaliseOfEpreuveDoneAfterFinish(PuceResult puceResult, int code)
	{
		// Follows the result's parcours, then the variante of its team, then the events of its
		// etape, and finally the event holding the given control code. If no event holds that code
		// the answer is false.
		Parcours parcours = puceResult.getParcours();
		Variante variante = parcours.getVarianteFromEquipe(puceResult.getEquipe());
		if (variante == null)
		{
			variante = this._desktopView.getSelectedVariante();
		}
		EpreuveVector epreuves = variante.getEpreuvesOfEtape(puceResult.getEtape());
		Epreuve epreuve = epreuves.getEpreuveFromBalise(code);
		return epreuve != null && epreuve.isToBeDoneAfterFinish();
	}

	public void setSelectedEquipe(Equipe equipe)
	{
		// Selects the team, scrolls to it and asks for keyboard focus on the list.
		this._desktopView.getEquipeList().setSelectedValue(equipe, true);
		this._desktopView.getEquipeList().requestFocusInWindow();
	}

	boolean isModified() { return _modified; }

	public void setModified(boolean value)
	{
		this._modified = value;
		// Every change of the flag also enables or disables the save button, so the two never
		// drift apart.
		this._desktopView.setSaveButtonEnabled(this._modified);
	}


	void loadGlobalSettings()
	{
		// Fills _globalSettings from the platform store, then applies the font scale and the
		// tooltip switch. A font scale of -1 leaves the current scale as it is.
		PlatformSettingsHandler.loadGlobalSettings(_globalSettings);
		int fontScale = _globalSettings.getFontScale();
		if (fontScale != -1)
		{
			SwingGui.setFontScale(fontScale);
		}
		ToolTipManager.sharedInstance().setEnabled(_globalSettings.isTooltipsEnabled());
	}

	void displayRecentRaidFiles()
	{
		try {
			// The recent-files list is refreshed first, so the empty check and the dialog both see
			// the updated list.
			RecentProjectsFileHandler.updateRecentFiles();
			if (!RecentProjectsFileHandler.getRecentFilePaths().isEmpty())
			{
				int index = RecentFileDialog.showInputDialog(
				_desktopView.getContainer(),
						L10n.getString("desktop_presenter.recent_raids"),
				RecentProjectsFileHandler.getFileNamesAndDateFromRecentProjectsFile(),
						L10n.getString("desktop_presenter.open_raid_button"),
						L10n.getString("desktop_presenter.new_raid_button"),
						L10n.getString("desktop_presenter.other_raid_button"));

				// The dialog's index picks a recent file when it is 0 or more. -1 means the
				// new-raid button, and any other negative value opens the file chooser.
				if (index >= 0) {
					this.openRaidFile(RecentProjectsFileHandler.getRecentFilePathAtIndex(index));
				}
				else if (index == -1) {
					this.createNewRaidWithSavingConfirmation();
				}
				else {
					this._desktopView.selectAndOpenRaidFile(this.getCurrentRaidFolder());
				}
			}
			else
			{    // no recent file: start with a new raid
				// On startup with no recent files, a new raid is created straight away without a
				// save prompt.
				_createNewRaid();
			}
		} catch (Exception e) {
			SwingGui.beep();
			ErrorPane.show(_desktopView.getContainer(), ErrorCode.ERROR_108, e.getMessage());
		}
	}
	
    private void _cleanPuceResultForEquipe(Equipe equipe, List<String> oldPuceIds)
    {
        // The raid receives the team together with its chip ids from before the edit.
        this._raid.cleanPuceResultForEquipe(equipe, oldPuceIds);
    }

	private void _showSportIdentResulDialog(Window parent, PuceResult result, boolean isReadOnly, boolean isReducedResult)
	{
		JDialog dialog = new SportIdentPuceResultDialog(parent, this, result, isReadOnly, isReducedResult);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
	
	private List<String> _getAllParcoursNames()
    {
        // Returns the names in the raid's parcours order. The list is empty when there is no
        // parcours.
        return this.getRaid().getParcoursVector().stream().map(Parcours::getName).collect(Collectors.toList());
    }

	private void _createNewRaid()
	{
        // The existing raid is reset in place and given a copy of the category template from the
        // settings, plus the localized default name. After the view is refreshed and the result
        // table cleared, the new raid counts as unmodified.
        _raid.resetData();
        _raid.setCategorieVector(_globalSettings.getCategoriesTemplateCopy());
        _raid.setRaidName(L10n.getString("desktop_presenter.new_raid"));
        _desktopView.refreshRaidPanel();
        _desktopView.update();
        this._desktopView.cleanResultTable();
        this.setModified(false);
	}

    private void _displayNotificationIfNewReleaseAvailable(JMenu releaseMenuItem)
    {
    	// A null tarball name means nothing was found, and the menu item stays as it is. A newer
    	// version is detected when VersionComparator orders the running version before the
    	// tarball's version.
    	String tarballName = ReleaseFetchService.getTarballName();
    	if (tarballName != null)
    	{
        	String tarballVersionNumber = _extractVersionNumberFromTarballName(tarballName);
        	if (VersionComparator.compare(IxveTec.getVersion(), tarballVersionNumber) < 0)
        	{
        		// The dialog opens on mousePressed; the other mouse callbacks do nothing. Each
        		// successful check adds one more listener.
        		releaseMenuItem.addMouseListener(new MouseListener()
        		{
					@Override
					public void mouseClicked(MouseEvent event) {}
					@Override
					public void mousePressed(MouseEvent event)
					{
						JDialog dialog = new ReleaseDialog(DesktopPresenter.this, tarballVersionNumber);
		                dialog.setLocationRelativeTo(DesktopPresenter.this._desktopView.getContainer());
		                dialog.setVisible(true);
					}
					@Override
					public void mouseReleased(MouseEvent event) {}
					@Override
					public void mouseEntered(MouseEvent event) {}
					@Override
					public void mouseExited(MouseEvent event) {}
        		});
        		releaseMenuItem.setVisible(true);
        	}
    	}
    }

    /**
     * remembers the folder of the last opened or saved file
     */
    public static class CurrentFolder
    {
        /**
         * Holds a folder path, or null until the first setPath call.
         */
        private String _path;

        public String getPath()
        {
            return _path;
        }

        public void setPath(File file)
        {
            // A directory is stored as it is, and for a file its parent is stored. For example,
            // /data/raids/trail.grd stores /data/raids. A bare relative name with no parent stores
            // null.
            if (file.isDirectory())
            {
                this._path = file.getAbsolutePath();
            }
            else
            {
                this._path = file.getParent();
            }
        }
    }
}
