/*
 * Builds the Swing panel that drives a SportIdent card reader: zero hour spinners, a serial port
 * combo box with a reload button, a start/stop button and a button showing the last card read. The
 * start/stop button calls activateSportIdentReader. That method either stops the reader, or passes
 * the spinner time and the selected port to a SportIdentPuceReaderInSportIndentPanel and starts
 * it. The reader calls setLastPuceRead back after each card it processes. The presenter is told of
 * zero hour changes and when the team puce reader button must be disabled or enabled again. The
 * _sportIdentReaderRunning flag alone decides whether a click takes the start branch or the stop
 * branch.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.domain.core.ZeroHour;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * This class corresponds to the view (MVP pattern) of the panel in charge to read the sportIdent.
 */
@ExcludeFromJacocoGeneratedReport
public final class SportIdentPanelViewImpl
    extends JPanel
    implements ISportIdentPanelView
{
    /**
     * Receives the spinner changes, the team reader button state and the requests to show result
     * dialogs.
     */
    private final transient DesktopPresenter _presenter;

    /**
     * Created only after the components exist and given this view, so the reader can report the
     * last card read back to it.
     */
    private final transient SportIdentPuceReaderInSportIndentPanel _sportIdentPuceReaderInSportIndentPanel;

    // LES COMPOSANTS

    private JButton _sportIdentReaderButton;
    // Listes des ports de communications pour le SportIdent reader
    private JComboBox<String> _communicationPortsCombBox;
    /**
     * Bounded 0 to 23; its value is read as an Integer both in its change listener and when the
     * reader starts.
     */
    private JSpinner _zeroHourSpinner;
    /**
     * Bounded 0 to 59; read as an Integer in the same two places as the hour spinner.
     */
    private JSpinner _zeroMinuteSpinner;

    /**
     * Permet de suivre l'état du SportIdent reader.<br>
     *     - {@code false} : Lecteur à l'arrêt<br>
     *     - {@code true} : Lecteur en activité
     */
    private boolean _sportIdentReaderRunning = false;

    /**
     * Null until the first card is processed; the last read button listener uses it to show the
     * result dialog again.
     */
    private transient PuceResult _lastPuceRead;
    private JButton _lastPuceReadButton;

    /**
     * Construit le panel de représentation graphique du {@link  net.welbemex.SportIdentHandler}.
     * @param presenter La classe principale de l'application
     */
    public SportIdentPanelViewImpl(DesktopPresenter presenter)
    {
        _presenter = presenter;

        // Components must be built first, because the port list update below writes into the combo
        // box created here.
        _createContent();
        _updateCommunicationPortList();

        _sportIdentPuceReaderInSportIndentPanel = new SportIdentPuceReaderInSportIndentPanel(presenter, this);
    }

    /**
     * Puts the stop icon and tooltip on the reader button but leaves the running flag alone;
     * _changeStateToWaitForInitialization has already set it to true, so the next click takes the
     * stop branch.
     */
    public void changeStateToStop()
    {
        _sportIdentReaderButton.setIcon(_getIcon("sportident-stop-24.png"));
        _sportIdentReaderButton.setToolTipText(L10n.getString("sportident_panel.reader_button.tooltip2"));
    }

    public String getSelectedPort()
    {
        // Null when the combo box model is empty, which activateSportIdentReader reports as the no
        // port error.
        return (String) _communicationPortsCombBox.getSelectedItem();
    }

    /**
     * Toggles the reader on each click of the reader button; the spinner values and the port are
     * read up front even on the stop branch, where they are unused.
     */
    public void activateSportIdentReader()
    {
        int hours = (Integer)_zeroHourSpinner.getValue();
        int minutes = (Integer)_zeroMinuteSpinner.getValue();
        String portCom = getSelectedPort();

        // Si le lecteur est démarré, on l'arrête
        if( _sportIdentReaderRunning)
        {
            // Stopping gives the team puce reader button back before the handler is stopped, then
            // the panel returns to the start look with the spinners editable again.
            _presenter.setEnabledEquipePuceReaderButton(true);
            _sportIdentPuceReaderInSportIndentPanel.stop();
            _changeStateToStart();
        }
        // Si le lecteur est à l'arrêt, on check si on peut le démarrer
        else
        {
            if( portCom != null)
            {
                // Zero time and port must be set before start, since start builds a new handler
                // from them; for example 9 h 30 becomes 34,200,000 ms.
                _sportIdentPuceReaderInSportIndentPanel.setZeroTimeInMilliseconds(hours, minutes);
                _sportIdentPuceReaderInSportIndentPanel.setPortName(portCom);

                // On success the running flag becomes true at once, before the station reports it
                // is ready, and the team puce reader button stays disabled while this reader runs.
                if( _sportIdentPuceReaderInSportIndentPanel.start())
                {
                    _presenter.setEnabledEquipePuceReaderButton(false);
                    _changeStateToWaitForInitialization();
                }
                else
                {
                    // start returned false because the serial library rejected the selected port
                    // name.
                    _displayBadPortErrorMessage();
                }
            }
            else
            {
                _displayNoPortErrorMessage();
            }
        }
    }

    public void setTime(ZeroHour timeZero)
    {
        // Setting the spinners fires their change listeners, so the presenter receives this hour
        // and this minute again.
        _zeroHourSpinner.setValue(timeZero.getHours());
        _zeroMinuteSpinner.setValue(timeZero.getMinutes());
    }

    public boolean isSportIdentReaderRunning()
    {
        return _sportIdentReaderRunning;
    }

    public void setSportIdentReaderButtonEnabled(boolean isEnabled)
    {
        _sportIdentReaderButton.setEnabled( isEnabled);
    }

    @Override
    public void update(DesktopPresenter presenter)
    {
        // do nothing
    }

    @Override
    public void setLastPuceRead(PuceResult puceResult)
    {
        // Kept so the last read button can show this result dialog again later.
        _lastPuceRead = puceResult;
        // Remet dans le bouton de la dernière puce lue, l'id de la puce.
        _lastPuceReadButton.setText( _lastPuceRead.getPuceElectronique().getId());
        // The button is enabled only from here, so it stays inert until a card has been processed.
        _lastPuceReadButton.setEnabled( true);
    }

    /**
     * Passe l'ensemble des composants de ce panel en mode {@code start} c'est à dire que le reader est prêt à lire des puces.
     */
    private void _changeStateToStart()
    {
        _sportIdentReaderButton.setIcon(_getIcon("sportident-play-24.png"));
        _sportIdentReaderButton.setToolTipText(L10n.getString("sportident_panel.reader_button.tooltip1"));

        // Clearing the flag makes the next click of the reader button take the start branch.
        _sportIdentReaderRunning = false;
        _zeroHourSpinner.setEnabled(true);
        _zeroMinuteSpinner.setEnabled(true);
    }

    /**
     * Passe l'ensemble des composants de ce panel en mode {@code wait} c'est à dire que le reader n'est pas prêt à lire des puces.
     */
    private void _changeStateToWaitForInitialization()
    {
        _sportIdentReaderButton.setIcon(_getIcon("wait-24.png"));
        _sportIdentReaderButton.setToolTipText(L10n.getString("sportident_panel.reader_button.tooltip2"));

        // Locking the spinners keeps the displayed time equal to the zero time that was passed to
        // the handler at start.
        _sportIdentReaderRunning = true;
        _zeroHourSpinner.setEnabled(false);
        _zeroMinuteSpinner.setEnabled(false);
    }

    /**
     * Afficher le cas où aucun port de liaison n'a été trouvé sur l'ordinateur
     */
    private void _displayNoPortErrorMessage()
    {
        ErrorPane.show(getRootPane(), ErrorCode.ERROR_120);
    }

    /**
     * Afficher le cas où un port de liaison donné ne fonctionne pas.
     */
    private void _displayBadPortErrorMessage()
    {
        ErrorPane.show(this.getRootPane(), ErrorCode.ERROR_121);
    }

    /**
     * Définition du contenu du panel <br>
     *  - Titre<br>
     *  - Sous-panels de l'heure zéro, du lecteur SportIdent et de la dernière puce lue
     */
    private void _createContent()
    {
        // Layout du panneau
        setLayout(new GridBagLayout());

        // Titre
        setBorder(new TitledBorder(null, L10n.getString("sportident_panel.title"),
                TitledBorder.LEADING, TitledBorder.TOP));

        //Panneau central
        GridBagConstraints c = new GridBagConstraints();
        // Each sub-panel takes its own column of a single row; weightx 0 keeps them at their
        // preferred width.
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0;
        //==== Définir et ajouter le sous-panel de sélection de l'heure zéro
        add(_createHourZeroPanel(), c);
        //==== Définir et ajouter le sous-panel de sélection du lecteur SportIdent
        c.gridx = 1;
        add(_createSportIdentReaderPanel(), c);
        //==== Définir et ajouter le sous-panel de récupération de la dernière puce lue
        c.gridx = 2;
        add(_createLastReadPucePanel(), c);
        //==== Ajouter une colonne de glue
        c.gridx = 3;
        // Only the glue column takes the spare width, so the three sub-panels stay packed to the
        // left.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(Box.createHorizontalGlue(), c);
    }

    /**
     * Construit le sous-panel de sélection des heures et minutes correspondant au temps zéro de la course.
     * @return  Le panel comportant les champs de sélection des heure:min
     */
    private JPanel _createHourZeroPanel()
    {
        // Layout du panneau
        JPanel panel = new JPanel( new FlowLayout(FlowLayout.LEFT));

        // Bordure + titre
        panel.setBorder(new TitledBorder(null, L10n.getString("sportident_panel.subtitle1"),
                TitledBorder.LEADING, TitledBorder.TOP));

        // Définition des 2 selecteurs d'heure-minute sur une ligne
        panel.add(_createZeroHourSpinner());
        panel.add(new JLabel( L10n.getString("hour_abbreviation")));
        panel.add(_createZeroMinuteSpinner());
        panel.add(new JLabel( L10n.getString("minute_abbreviation")));

        return panel;
    }

    /**
     * Construit le sous-panel de sélection du COMxx d'où doivent venir les données SportIdent.
     * @return Le panel comportant les champs de sélection du COM
     */
    private JPanel _createSportIdentReaderPanel()
    {
        // Layout du panneau
        JPanel panel = new JPanel( new FlowLayout(FlowLayout.LEFT));

        // Bordure + titre
        panel.setBorder(new TitledBorder(null, L10n.getString("sportident_panel.subtitle2"),
                TitledBorder.LEADING, TitledBorder.TOP));

        // Définition de la ComboBox de sélection du port de communication.
        panel.add(_createCommunicationPortsComboBox());
        panel.add(_createReloadCommunicationPortsButton());

        return panel;
    }

    /**
     * Construit le sous-panel contenant le bouton d'activation du reader SportIdent et le bouton de la dernière puce lue.
     * @return Le panel créé
     */
    private JPanel _createLastReadPucePanel()
    {
        // Layout du panneau
        JPanel panel = new JPanel( new FlowLayout(FlowLayout.LEFT));

        // Bordure + titre
        panel.setBorder(new TitledBorder(null, L10n.getString("sportident_panel.subtitle3"),
                TitledBorder.LEADING, TitledBorder.TOP));

        panel.add( _createSportIdentReaderButton());

        // Bouton de la dernière puce lue. Ce bouton ouvre le dialog de résultat de l'équipe si possible.
        _lastPuceReadButton = new JButton();
        panel.add( _lastPuceReadButton);

        // Fixe la taille préférée du bouton à partir d'un texte de 7 chiffres, puis remet le texte à blanc
        _lastPuceReadButton.setText("0000000");
        // Freezes the size computed for a seven digit text, so the panel does not reflow when ids
        // of other lengths are shown; longer ids may be clipped.
        _lastPuceReadButton.setPreferredSize( _lastPuceReadButton.getPreferredSize());
        _lastPuceReadButton.setText(null);

        // Rend inactif par défaut le bouton. Il devient actif après une lecture de puce.
        _lastPuceReadButton.setEnabled( false);

        // Ajoute le listener du bouton
        _lastPuceReadButton.addActionListener( e-> {
            // The button is disabled until a card is read; here the dialog call passes true,
            // whereas the reader passes false when a card is first read.
            if( _lastPuceRead != null)
            {
                // Affiche le dialog de résultat de la dernière puce lue
                _presenter.showSportIdentResulDialog( _presenter.getFrame(), _lastPuceRead, true);
            }
        });

        return panel;
    }

    /**
     * Création du bouton de mise à jour de la liste des ports de communication
     * @return le bouton créé
     */
    private JButton _createReloadCommunicationPortsButton()
    {
        JButton button = new GIconButton("reload-24.png");
        button.setToolTipText( L10n.getString("sportident_panel.reset"));
        // Rebuilds the port list on demand, for example after a reader is plugged in once the
        // panel is already shown.
        button.addActionListener(event -> _updateCommunicationPortList());
        return button;
    }

    /**
     * Construit le sélecteur de l'heure du zéro de la course
     */
    private JSpinner _createZeroHourSpinner()
    {
        _zeroHourSpinner = new JSpinner();
        _zeroHourSpinner.setModel(new SpinnerNumberModel( 0, 0, 23, 1));
        // The 00 pattern always shows two digits, so 9 is displayed as 09. The editor is set after
        // the model, so its formatter takes the model's bounds and refuses a typed 24.
        _zeroHourSpinner.setEditor( new JSpinner.NumberEditor( _zeroHourSpinner, "00"));
        // Every change, whether from the user or from setTime, is sent to the presenter as the
        // zero hour.
        _zeroHourSpinner.addChangeListener(event -> _presenter.setZeroHour(( ((Integer)_zeroHourSpinner.getValue())) ));

        _zeroHourSpinner.setToolTipText( L10n.getString("sportident_panel.tooltip2"));

        return _zeroHourSpinner;
    }

    /**
     * Construit le sélecteur des minutes du zéro de la course
     */
    private JSpinner _createZeroMinuteSpinner()
    {
        _zeroMinuteSpinner = new JSpinner();
        _zeroMinuteSpinner.setModel(new SpinnerNumberModel( 0, 0, 59, 1));
        _zeroMinuteSpinner.setEditor( new JSpinner.NumberEditor( _zeroMinuteSpinner, "00"));
        // Same as the hour spinner: every change is sent to the presenter as the zero minute.
        _zeroMinuteSpinner.addChangeListener(event -> _presenter.setZeroMinute( ((Integer)_zeroMinuteSpinner.getValue()) ) );
        _zeroMinuteSpinner.setToolTipText( L10n.getString("sportident_panel.tooltip2"));

        return _zeroMinuteSpinner;
    }

    /**
     * Construit la ComboBox de sélection du port de communication du reader SportIdent
     * @return La ComboBox des ports
     */
    private JComboBox<String> _createCommunicationPortsComboBox()
    {
        _communicationPortsCombBox = new JComboBox<>();

        // Mise à jour de la taille de la combo box
        Dimension preferredSize = _communicationPortsCombBox.getPreferredSize();
        // Only the width is forced to 150 pixels; the height computed for the empty combo box is
        // kept.
        preferredSize.width = 150;
        _communicationPortsCombBox.setPreferredSize(preferredSize);

        return _communicationPortsCombBox;
    }

    /**
     * Construit le bouton d'activation du reader SportIdent
     * @return Le bouton du reader
     */
    private JButton _createSportIdentReaderButton()
    {
        _sportIdentReaderButton = new GIconButton("sportident-play-24.png");
        _sportIdentReaderButton.setToolTipText( L10n.getString("sportident_panel.reader_button.tooltip1"));

        _sportIdentReaderButton.addActionListener(event -> activateSportIdentReader());

        return _sportIdentReaderButton;
    }

    private ImageIcon _getIcon(String iconName)
    {
        // The icon file is looked up as a class path resource under fr/ixvetec/icon.
        return new ImageIcon(this.getClass().getClassLoader().getResource("fr/ixvetec/icon/" + iconName));
    }

    /**
     * Mise à jour la liste des ports disponibles pour la liaison sport-ident
     */
    private void _updateCommunicationPortList()
    {
        // A new model replaces the old one, so the previous selection is lost; with a non-empty
        // array the first port becomes selected, and with an empty one getSelectedPort returns
        // null.
        _communicationPortsCombBox.setModel(
                new DefaultComboBoxModel<>(
                        CommunicationRail.getAvailablePortsRail()));
    }
}
