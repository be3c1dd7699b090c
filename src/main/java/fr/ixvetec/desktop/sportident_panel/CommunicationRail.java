/*
 * Lists the serial ports the system offers, by the names that SportIdentHandler.connect accepts,
 * for the port combo box of the SportIdent panel.
 */
package fr.ixvetec.desktop.sportident_panel;

import com.fazecast.jSerialComm.SerialPort;

import java.util.Arrays;

/**
 * Accès aux ports série de la machine
 */
final class CommunicationRail
{
    private CommunicationRail()
    {
    }

    /**
     * @return Les noms système des ports série disponibles (ex. « ttyUSB0 », « COM3 »), dans l'ordre de jSerialComm
     */
    static String[] getAvailablePortsRail()
    {
        return Arrays.stream(SerialPort.getCommPorts())
                .map(SerialPort::getSystemPortName)
                .toArray(String[]::new);
    }
}
