/*
 * Swing panel that sets a zero time, picks a serial port and starts or stops a SportIdent reader,
 * showing the id of the last chip read. Hour and minute spinners push each change to the presenter
 * at once, and the same values are handed to the reader when it starts. The reader button runs
 * activateSportIdentReader, which toggles on _sportIdentReaderRunning: the wait state sets it true
 * and the start state sets it false. The reader object is given this view and the presenter, and
 * setLastPuceRead stores the result that the last-read button later opens.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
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

@SuppressWarnings("serial") @ExcludeFromJacocoGeneratedReport
public final class SportIdentPanelView extends JPanel implements StatefulComponent {
	/**
	 * Marked transient because JPanel is Serializable and these collaborators are not meant to be
	 * serialized with it.
	 */
	private final transient DesktopPresenter _presenter;
	private final transient SportIdentPuceReaderInSportIndentPanel _sportIdentPuceReaderInSportIndentPanel;
	private JButton _sportIdentReaderButton;
	private JComboBox<String> _communicationPortsCombBox;
	private JSpinner _zeroHourSpinner;
	private JSpinner _zeroMinuteSpinner;
	/**
	 * Turns true on entering the wait state, before the reader reports anything, so a second click
	 * stops it even during initialization.
	 */
	private boolean _sportIdentReaderRunning = false;
	private transient PuceResult _lastPuceRead;
	private JButton _lastPuceReadButton;
	
	/**
	 * Content must be built before the port list is loaded, because _updateCommunicationPortList
	 * needs the combo box.
	 */
	public SportIdentPanelView(final DesktopPresenter presenter) {
		_presenter = presenter;
		_createContent();
		_updateCommunicationPortList();
		_sportIdentPuceReaderInSportIndentPanel = new SportIdentPuceReaderInSportIndentPanel(presenter, this);
	}
	
	/**
	 * Changes only icon and tooltip; the running flag and disabled spinners stay as the wait state
	 * left them.
	 */
	public void changeStateToStop() {
		_sportIdentReaderButton.setIcon(_getIcon("sportident-stop-24.png"));
		_sportIdentReaderButton.setToolTipText(L10n.getString("sportident_panel.reader_button.tooltip2"));
	}
	
	public String getSelectedPort() {
		return (String)_communicationPortsCombBox.getSelectedItem();
	}

	/**
	 * Spinner values and port are read up front even when stopping. Three cases: running means
	 * stop and restore; idle with a port means configure and start; no selection (for example an
	 * empty port list) shows the no-port error.
	 */
	public void activateSportIdentReader() {
		final int hours = (int)_zeroHourSpinner.getValue();
		final int minutes = (int)_zeroMinuteSpinner.getValue();
		final String portCom = getSelectedPort();
		if (_sportIdentReaderRunning) {
			_presenter.setEnabledEquipePuceReaderButton(true);
			_sportIdentPuceReaderInSportIndentPanel.stop();
			changeStateToStart();
		} else if (portCom != null) {
			_sportIdentPuceReaderInSportIndentPanel.setZeroTimeInMilliseconds(hours, minutes);
			_sportIdentPuceReaderInSportIndentPanel.setPortName(portCom);
			// A false return leaves the view in its idle state, with the flag still false, and
			// only shows the bad-port error.
			if (_sportIdentPuceReaderInSportIndentPanel.start()) {
				_presenter.setEnabledEquipePuceReaderButton(false);
				_changeStateToWaitForInitialization();
			} else  
				_displayBadPortErrorMessage();
		} else 
			_displayNoPortErrorMessage();
	}
	
	public void setTime(final ZeroHour timeZero) {
		_zeroHourSpinner.setValue(timeZero.getHours());
		_zeroMinuteSpinner.setValue(timeZero.getMinutes());
	}
	
	public boolean isSportIdentReaderRunning() {
		return _sportIdentReaderRunning;
	}
	
	public void setSportIdentReaderButtonEnabled(final boolean b) {
		_sportIdentReaderButton.setEnabled(b);
	}
	
	@Override 
	public void update(DesktopPresenter presenter) {
	}
	
	/**
	 * Showing the chip id and enabling the button lets a click open the result dialog for this
	 * stored result.
	 */
	public void setLastPuceRead(final PuceResult puceResult) {
		_lastPuceRead = puceResult;
		_lastPuceReadButton.setText(_lastPuceRead.getPuceElectronique().getId());
		_lastPuceReadButton.setEnabled(true);
	}
	
	/**
	 * Undoes the wait state: play icon, flag false, and zero-time spinners editable again.
	 */
	private void changeStateToStart() {
		_sportIdentReaderButton.setIcon(_getIcon("sportident-play-24.png"));
		_sportIdentReaderButton.setToolTipText(L10n.getString("sportident_panel.reader_button.tooltip1"));
		_sportIdentReaderRunning = false;
		_zeroHourSpinner.setEnabled(true);
		_zeroMinuteSpinner.setEnabled(true);
	}
	
	private void _changeStateToWaitForInitialization() {
		_sportIdentReaderButton.setIcon(_getIcon("wait-24.png"));
		_sportIdentReaderButton.setToolTipText(L10n.getString("sportident_panel.reader_button.tooltip2"));
		_sportIdentReaderRunning = true;
		_zeroHourSpinner.setEnabled(false);
		_zeroMinuteSpinner.setEnabled(false);
	}	
	
	private void _displayNoPortErrorMessage() {
		MessagePane.showErrorMessageDialog(getRootPane(), L10n.getString("sportident_panel.error1"));		
	}
	
	private void _displayBadPortErrorMessage() {
		MessagePane.showErrorMessageDialog(getRootPane(), L10n.getString("sportident_panel.error2"));
	}
	
	private void _createContent() {	   
        setLayout(new GridBagLayout()); 
        // Columns 0 to 2 hold the three subpanels with no extra width; the glue in column 3 takes
        // weightx 1.0, so spare width goes there and the subpanels stay packed at the left.
        setBorder(new TitledBorder(null, L10n.getString("sportident_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));
	    final GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.anchor = GridBagConstraints.WEST;
	    c.fill = GridBagConstraints.VERTICAL;
	    c.weightx = 0.0;
	    add(_createHourZeroPanel(), c);
	    c.gridx = 1;
	    add(_createSportIdentReaderPanel(), c);
	    c.gridx = 2;
	    add(_createLastReadPucePanel(), c);
	    c.gridx = 3;
	    c.weightx = 1.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    add(Box.createHorizontalGlue(), c);   
	}

	private JPanel _createHourZeroPanel() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("sportident_panel.subtitle1"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(_createZeroHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(_createZeroMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        return panel;
	}
	
	private JPanel _createSportIdentReaderPanel() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("sportident_panel.subtitle2"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(_createCommunicationPortsComboBox());
        panel.add(_createReloadCommunicationPortsButton());
        return panel;
	}
	
	private JPanel _createLastReadPucePanel() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("sportident_panel.subtitle3"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(_createSportIdentReaderButton());
        _lastPuceReadButton = new JButton();
        panel.add(_lastPuceReadButton);
        _lastPuceReadButton.setText("0000000"); // just for getting a preferred Size ...
        // Pinning the size measured for seven characters keeps the button from resizing the layout
        // when ids are shown; the text is then blanked.
        _lastPuceReadButton.setPreferredSize(_lastPuceReadButton.getPreferredSize());
        _lastPuceReadButton.setText(null);
        _lastPuceReadButton.setEnabled(false);
        // The null check covers clicks before any chip has been read.
        _lastPuceReadButton.addActionListener(event -> { if (_lastPuceRead != null) _presenter.showSportIdentResulDialog(_lastPuceRead, true); });
        return panel;
	}
	
	private JButton _createReloadCommunicationPortsButton() {
		final JButton button = new GIconButton("reload-24.png");
	    button.setToolTipText(L10n.getString("sportident_panel.reset"));
	    button.addActionListener(event -> _updateCommunicationPortList());
		return button;
	}
	
	private JSpinner _createZeroHourSpinner() {
		_zeroHourSpinner = new JSpinner();
		// Hours run 0 to 23 and the "00" pattern pads them, e.g. 7 shows as "07". The editor is set
		// after the model, so its formatter takes the model's bounds.
		_zeroHourSpinner.setModel(new SpinnerNumberModel(0, 0, 23, 1));
		_zeroHourSpinner.setEditor(new JSpinner.NumberEditor(_zeroHourSpinner, "00"));
		// The cast works because SpinnerNumberModel built from int values holds Integer values.
		_zeroHourSpinner.addChangeListener(event -> _presenter.setZeroHour((int)_zeroHourSpinner.getValue()));
		_zeroHourSpinner.setToolTipText(L10n.getString("sportident_panel.tooltip2"));
		return _zeroHourSpinner;
	}
	
	private JSpinner _createZeroMinuteSpinner() {
		_zeroMinuteSpinner = new JSpinner();
		// Minutes run 0 to 59 and use the same "00" padding as the hour spinner.
		_zeroMinuteSpinner.setModel(new SpinnerNumberModel(0, 0, 59, 1));
		_zeroMinuteSpinner.setEditor(new JSpinner.NumberEditor(_zeroMinuteSpinner, "00"));
		_zeroMinuteSpinner.addChangeListener(event -> _presenter.setZeroMinute((int)_zeroMinuteSpinner.getValue()));
		_zeroMinuteSpinner.setToolTipText(L10n.getString("sportident_panel.tooltip2"));
		return _zeroMinuteSpinner;
	}
	
	private JComboBox<String> _createCommunicationPortsComboBox() {
		_communicationPortsCombBox = new JComboBox<String>();
        final Dimension preferredSize = _communicationPortsCombBox.getPreferredSize();
        // Only the width is fixed at 150; the height stays as the combo box computed it.
        preferredSize.width = 150;
        _communicationPortsCombBox.setPreferredSize(preferredSize);
        return _communicationPortsCombBox;
	}
	
	private JButton _createSportIdentReaderButton() {
		_sportIdentReaderButton = new GIconButton("sportident-play-24.png");
		_sportIdentReaderButton.setToolTipText(L10n.getString("sportident_panel.reader_button.tooltip1"));
		_sportIdentReaderButton.addActionListener(ev -> activateSportIdentReader());
		return _sportIdentReaderButton;
	}
	
	private ImageIcon _getIcon(String iconName) {
		// Icons are loaded as class-path resources under fr/ixvetec/icon/.
		return new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/" + iconName));
	}
	
	private void _updateCommunicationPortList() {
        // Replacing the whole model resets the selection to the first port of the new list, or to
        // none when the list is empty, which then triggers the no-port error on start.
        _communicationPortsCombBox.setModel(new DefaultComboBoxModel<String>(CommunicationRail.getAvailablePortsRail())); 			
	}
}
