/*
 * Builds a vertical column of icon buttons for raid file actions and forwards every click to a
 * ToolbarPresenter created in the constructor. The state setters change icons and tooltips on the
 * save, backup and automatic-backup buttons, while update() enables the summary and penalty
 * buttons from the raid's contents. The backup frequency lives here, starting at one minute, and
 * is replaced only when the frequency dialog returns a positive value. The button fields are
 * assigned by _initializeUI, so every setter depends on construction having completed.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Barre d'outils verticale regroupant les actions sur le fichier du raid.
 */
@ExcludeFromJacocoGeneratedReport
public final class ToolbarView extends JPanel implements IToolbarView {

    /**
     * Le controleur de la vue.
     */
    private final transient ToolbarPresenter _presenter;

    /**
     * Le bouton permettant de sauvegarder le raid.
     */
    private JButton _saveButton;

    /**
     * Le bouton permettant d'effectuer une sauvegarde de secours.
     */
    private JButton _backupButton;

    /**
     * La fréquence de backup par défaut en mn.
     */
    private int _backupFrequencyInMn = 1;

    /**
     * Le bouton permettant d'activer une sauvegarde de secours automatique.
     */
    private JButton _startBackupButton;

    /**
     * Le bouton permettant de visualiser le résumé du raid.
     */
    private JButton _summaryButton;

    /**
     * Le bouton permettant de gérer les pénalités du raid.
     */
    private JButton _penaltyButton;

    /**
     * Constructeur de la vue.
     * @param desktopPresenter Le controleur de la fenêtre principale.
     */
    public ToolbarView(final DesktopPresenter desktopPresenter) {
        super();
        // The presenter receives this view before any button exists; the button fields stay null
        // until _initializeUI returns on the next line.
        this._presenter = new ToolbarPresenter(this, desktopPresenter);
        this._initializeUI();
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public void setSavingOkState() {
        // A new ImageIcon is loaded from the classpath on every call; the path is resolved by the
        // class loader, not relative to this package.
        this._saveButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/success-32.png")));
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public void setSavingNormalState() {
        this._saveButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/save-32.png")));
    }

    @Override
    public void update(final DesktopPresenter presenter) {
        // Summary is enabled only when at least one parcours exists, penalties only when at least
        // one equipe exists; both read the current raid, so this must be called again after the
        // raid changes.
        this._summaryButton.setEnabled(presenter.getRaid().getParcoursVector().isNotEmpty());
        this._penaltyButton.setEnabled(!presenter.getRaid().getEquipeVector().isEmpty());
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public void setBackupOkState() {
        // The backup button's icon cycles between backup-32, success-32 and error-32; these three
        // setters are the only code here that changes it after creation.
        this._backupButton.setIcon(new ImageIcon(IDesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/success-32.png")));
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public void setBackupNormalState() {
        this._backupButton.setIcon(new ImageIcon(IDesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/backup-32.png")));
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public void setBackupNotOkState() {
        this._backupButton.setIcon(new ImageIcon(IDesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/error-32.png")));
    }

    @Override
    public void setSaveButtonEnabled(final boolean value) {
        this._saveButton.setEnabled(value);
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public int getBackupFrequencyInMn() {
        // Returns 1 until chooseFrequencyDialog accepts a positive value.
        return this._backupFrequencyInMn;
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public void startBackupButton() {
        // While automatic backup runs, the same button shows the stop icon and tooltip, so its
        // next click reads as a stop; stopBackupButton restores the start look.
        this._startBackupButton.setIcon(new ImageIcon(IDesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/stop-backup-32.png")));
        this._startBackupButton.setToolTipText(L10n.getString("file_panel.backup.stop"));
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public void stopBackupButton() {
        this._startBackupButton.setIcon(new ImageIcon(IDesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/start-backup-32.png")));
        // The tooltip restored here uses the file_panel.backup.start key, not the
        // file_panel.backup.tooltip key set when the button was created.
        this._startBackupButton.setToolTipText(L10n.getString("file_panel.backup.start"));
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public boolean chooseFrequencyDialog() {
        // The owner frame is the parent of this panel's root pane, cast to JFrame, so the toolbar
        // must already sit inside a JFrame; the dialog opens preset to the current frequency.
        final FrequencyDialog frequencyDialog = new FrequencyDialog((JFrame) this.getRootPane().getParent(), this._backupFrequencyInMn);
        final int frequency = frequencyDialog.showDialog();
        // Only a positive result is kept: with the current value 1, a result of 5 stores 5 and
        // returns true, while 0 or less leaves 1 in place and returns false.
        if (frequency > 0) {
            this._backupFrequencyInMn = frequency;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Initialisation de l'interface graphique de la toolbar.
     */
    private void _initializeUI() {
        // Padding of 10 pixels on top and 5 on the other sides, placed inside a 1-pixel light gray
        // line border by the compound border below.
        final Border emptyBorder = BorderFactory.createEmptyBorder(10, 5, 5, 5);

        final JPanel panel = new JPanel();
        // Y_AXIS stacks the buttons top to bottom in the order they are added, separated by
        // 5-pixel vertical struts.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        final Border lineBorder = new LineBorder(Color.LIGHT_GRAY, 1, false);
        panel.setBorder(BorderFactory.createCompoundBorder(lineBorder, emptyBorder));
        panel.add(this._createNewFileButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(this._createOpenFileButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(this._createSaveFileButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(this._createBackupButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(this._createStartBackupButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(this._createGeneralSettingsButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(this._createSummaryButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(this._createPenaliteEditorButton());
        this.add(panel);
    }

    /**
     * Création du bouton permettant de créer un nouveau fichier.
     * @return un bouton
     */
    private JButton _createNewFileButton() {
        final JButton button = new GIconButton("new-32.png", 32);
        button.setToolTipText(L10n.getString("file_panel.new"));
        // The lambda reads _presenter at click time and does no work itself; new and open buttons
        // stay local because nothing changes them later.
        button.addActionListener(event -> this._presenter.createNewRaidFile());
        return button;
    }

    /**
     * Création du bouton permettant d'ouvrir un fichier.
     * @return un bouton
     */
    private JButton _createOpenFileButton() {
        final JButton button = new GIconButton("open-32.png", 32);
        button.setToolTipText(L10n.getString("file_panel.open"));
        button.addActionListener(event -> this._presenter.openRaidFile());
        return button;
    }

    /**
     * Création du bouton permettant de sauvegarder un fichier.
     * @return un bouton
     */
    private JButton _createSaveFileButton() {
        // Kept in a field so setSavingOkState, setSavingNormalState and setSaveButtonEnabled can
        // change it after creation.
        this._saveButton = new GIconButton("save-32.png", 32);
        this._saveButton.setToolTipText(L10n.getString("file_panel.save"));
        this._saveButton.addActionListener(event -> this._presenter.saveCurrentRaid());
        return this._saveButton;
    }

    /**
     * Création du bouton permettant de faire une sauvegarde de secours.
     * @return un bouton
     */
    private JButton _createBackupButton() {
        // Kept in a field so the three backup state setters can swap its icon.
        this._backupButton = new GIconButton("backup-32.png", 32);
        this._backupButton.setToolTipText(L10n.getString("file_panel.backup"));
        this._backupButton.addActionListener(event -> this._presenter.backupCurrentRaid());
        return this._backupButton;
    }

    /**
     * Création du bouton permettant de configurer et activer la sauvegarde de secours automatique.
     * @return un bouton
     */
    private JButton _createStartBackupButton() {
        // Kept in a field so startBackupButton and stopBackupButton can swap its icon and tooltip;
        // one click handler serves both actions, and the presenter decides which applies.
        this._startBackupButton = new GIconButton("start-backup-32.png", 32);
        this._startBackupButton.setToolTipText(L10n.getString("file_panel.backup.tooltip"));
        this._startBackupButton.addActionListener(action -> this._presenter.startOrStopBackup());
        return this._startBackupButton;
    }

    /**
     * Création du bouton permettant d'accéder aux préférences.
     * @return un bouton
     */
    private Component _createGeneralSettingsButton() {
        final JButton button = new GIconButton("settings-32.png", 32);
        button.setToolTipText(L10n.getString("file_panel.general-settings.tooltip"));
        button.addActionListener(event -> this._presenter.configureGlobalSettings());
        return button;
    }

    /**
     * Création du bouton permettant de visualiser le résumé du raid.
     * @return un bouton
     */
    private Component _createSummaryButton() {
        // Kept in a field so update() can enable or disable it from the raid's parcours.
        this._summaryButton = new GIconButton("summary-32.png", 32);
        this._summaryButton.setToolTipText(L10n.getString("file_panel.raid_summary.tooltip"));
        this._summaryButton.addActionListener(event -> this._presenter.displayRaidSummary());
        return this._summaryButton;
    }

    /**
     * Création du bouton permettant de gérer les pénalités du raid.
     * @return un bouton
     */
    private Component _createPenaliteEditorButton() {
        // Kept in a field so update() can enable or disable it from the raid's equipes.
        this._penaltyButton = new GIconButton("penalty-32.png", 32);
        this._penaltyButton.setToolTipText(L10n.getString("file_panel.penalite_editor.tooltip"));
        this._penaltyButton.addActionListener(event -> this._presenter.managePenalties());
        return this._penaltyButton;
    }
}
