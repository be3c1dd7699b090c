/*
 * Connects a SportIdent station, driven through the WelbeMex SportIdentHandler, to the desktop GUI.
 * Each card read is handled on the Swing event thread: a puce id the raid knows opens an
 * EquipeEditor on its Equipe, and an unknown one goes to PuceRegistrationDialog. Connection status
 * callbacks update the station indicator through the presenter. The port name is empty until
 * setPortName is called, so it should be set before start.
 */
package fr.ixvetec.desktop.equipe_panel;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.registration.PuceRegistrationDialog;
import fr.ixvetec.desktop.sportident_panel.SportIdentStationState;
import fr.ixvetec.domain.core.equipe.Equipe;

import javax.swing.SwingUtilities;

import net.welbemex.CommStatus;
import net.welbemex.SportIdentHandler;
import net.welbemex.SportIdentListener;
import net.welbemex.dataframe.SportIdentDataFrame;

/**
 * A class to use WelbeMex library and listen to any new Puce to look up its equipe in the raid and show it in an
 * equipe editor, or ask what to do with an unknown puce.
 */
public final class SportIdentPuceReaderInEquipePanel implements SportIdentListener {
    private final DesktopPresenter _desktopPresenter;
    private String _portName;
    private SportIdentHandler _portHandler;

    public SportIdentPuceReaderInEquipePanel(DesktopPresenter desktopPresenter) {
        _portName = "";
        _desktopPresenter = desktopPresenter;
    }

    @Override
    public void handleEcard(SportIdentDataFrame puce) {
        // The library callback is moved onto the Swing event thread before it touches the raid or
        // opens windows.
        SwingUtilities.invokeLater(() -> {
            final String puceId = puce.getSiNumber();
            final Equipe equipe = _desktopPresenter.getRaid().getEquipeFromPuceId(puceId);
            if (equipe != null)
                _displayEquipeContent(equipe);
            else
                PuceRegistrationDialog.askWhatToDoWithNewPuce(_desktopPresenter.getFrame(), _desktopPresenter, puceId);
        });
    }

    @Override
    public void notify(CommStatus status) {
        // Only the ON status is shown; any other status arriving here is ignored.
        if (status == CommStatus.ON)
            SwingUtilities.invokeLater(() -> _desktopPresenter.displayStationStatus(SportIdentStationState.READY));
    }

    @Override
    public void notify(CommStatus errorStatus, String errorMessage) {
        // Every error report, whatever its status or message, shows the station as failed.
        SwingUtilities.invokeLater(() -> _desktopPresenter.displayStationStatus(SportIdentStationState.FAILED));
    }

    public boolean start() {
        // The handler is created once and reused across later start and stop calls.
        if (_portHandler == null) {
            _portHandler = new SportIdentHandler(this);
        }
        _portHandler.setZeroHourInMilliseconds(0L);
        try {
            _portHandler.connect(_portName);
            return true;
        } catch (SerialPortInvalidPortException fail) {
            return false;
        }
    }

    public void stop() {
        if (_portHandler != null)
            _portHandler.stop();
    }

    public void setPortName(String portName) {
        _portName = portName;
    }

    private void _displayEquipeContent(Equipe equipe) {
        // The editor is opened over the application's root frame, and confirming a change marks
        // the presenter as modified.
        EquipeEditor editor = new EquipeEditor(SwingGui.getRootFrame(), _desktopPresenter, equipe, _desktopPresenter.getRaid().getParcoursOfEquipe(equipe), _desktopPresenter.getVariante(equipe), (e) -> _desktopPresenter.setModified(true), false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

}
