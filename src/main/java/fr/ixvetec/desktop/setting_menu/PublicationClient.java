/*
 * Tests and uses an SFTP server described by PublicationSettings, through the JSch library.
 * checkConnection opens a temporary session only to confirm that the host is reachable and the
 * login works, then turns JSch failures into localized messages. publish creates an instance, and
 * _connect stores a session and an SFTP channel in its fields. _uploadFile then sends the file
 * over that channel, and _disconnect closes both in a finally block, so the calls must run in that
 * order. Both paths read the known hosts file with strict host key checking, so a server whose key
 * is not listed there is refused.
 */
package fr.ixvetec.desktop.setting_menu;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.PublicationSettings;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

public class PublicationClient {
    /** The server's host key must be listed here (OpenSSH format), else the connection is refused. */
    private static final String KNOWN_HOSTS = "~/.ssh/known_hosts";

    private Session session;
    private ChannelSftp sftp;

    /**
     * Check SFTP server provided in publication settings
     * @param settings publication settings to check
     * @return null if no error occurs, else return the error as string
     */
    public static String checkConnection(PublicationSettings settings) {
        // Only used in the timeout message: 10000 / 1000 shows "10" seconds to the user.
        int timeoutInMs = 10000;

        // get parameters
        String host = settings.getHost();
        String port = settings.getPort();
        String errorMessage = null;

        Session session = null;
        try {
            JSch jsch = new JSch();
            jsch.setKnownHosts(KNOWN_HOSTS);
            // An empty port falls back to 22; non-numeric text throws NumberFormatException, which
            // the generic catch returns as the message.
            int portNumber = port.isEmpty() ? 22 : Integer.parseInt(port);
            session = jsch.getSession(settings.getUsername(), host, portNumber);
            String password = settings.getPassword();
            if (password != null) {
                session.setPassword(password.getBytes(StandardCharsets.UTF_8));
            }
            session.setConfig("StrictHostKeyChecking", "yes");
            session.connect(10000); // 10 s connection timeout
        } catch (JSchException e) {
            String msg = e.getMessage();
            // JSch reports causes only in message text, so the branches match substrings; the
            // first match wins and anything unrecognised is returned unchanged.
            if (msg.contains("UnknownHostException")) {
                errorMessage = L10n.getString("connection_view.info.error_connect", host);
            } else if (msg.contains("timeout")) {
                errorMessage = L10n.getString("connection_view.info.error_timeout", timeoutInMs / 1000);
            } else if (msg.contains("Auth fail")) {
                errorMessage = L10n.getString("connection_view.info.error_authorization");
            } else {
                errorMessage = msg;
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
        } finally {
            // session is still null if the failure happened before getSession, and connect may
            // have failed, hence both checks.
            if (session != null && session.isConnected()) {
                session.disconnect();
            }
        }
        // Null means the connection and authentication succeeded.
        return errorMessage;
    }

    /**
     * Returns null on success or a localized upload error; connection failures and a bad port are
     * not caught and propagate to the caller after the finally block disconnects.
     */
    public static String publish(PublicationSettings settings, String filename, String sourceAbsoluteFilename) throws JSchException {
        PublicationClient client = new PublicationClient();
        String errorMessage;
        try {
            String destinationFolder = settings.getDestinationFolder();
            // Normalizes the folder so the remote path is relative to the channel's current
            // directory: "/www/results" becomes "www/results/", giving "www/results/race.html"; an
            // empty folder becomes "/" and then "", leaving just the filename.
            if (!destinationFolder.endsWith("/")) {
                destinationFolder = destinationFolder + "/";
            }
            if (destinationFolder.startsWith("/")) {
                destinationFolder = destinationFolder.substring(1);
            }

            String destinationFilename = destinationFolder + filename;
            String port = settings.getPort();
            int portNumber = port.isEmpty() ? 22 : Integer.parseInt(port);
            client._connect(settings.getHost(), portNumber, settings.getUsername(), settings.getPassword());
            errorMessage = client._uploadFile(sourceAbsoluteFilename, destinationFilename);
        } finally {
            client._disconnect();
        }
        return errorMessage;
    }


    /**
     * Must succeed before _uploadFile, which needs the session and sftp fields set here.
     */
    private void _connect(String host, int port, String username, String password) throws JSchException {
        JSch jsch = new JSch();
        jsch.setKnownHosts(KNOWN_HOSTS);
        session = jsch.getSession(username, host, port);
        if (password != null) {
            session.setPassword(password.getBytes(StandardCharsets.UTF_8));
        }
        session.setConfig("StrictHostKeyChecking", "yes");
        session.connect(10000); // 10 s connection timeout

        // The file transfer uses a separate SFTP channel opened on top of the authenticated
        // session.
        sftp = (ChannelSftp) session.openChannel("sftp");
        sftp.connect();
    }

    /**
     * Closes the channel before its session and checks each one separately, so it also works after
     * _connect stopped partway.
     */
    private void _disconnect() {
        if (sftp != null && sftp.isConnected()) {
            sftp.disconnect();
        }
        if (session != null && session.isConnected()) {
            session.disconnect();
        }
    }

    /**
     * Returns null when the upload succeeds; OVERWRITE replaces an existing remote file, and a
     * missing local file falls into the generic catch as an unexpected error.
     */
    private String _uploadFile(String localFile, String remoteFile) {
        File file = new File(localFile);
        if (sftp != null && sftp.isConnected()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                sftp.put(fis, remoteFile, ChannelSftp.OVERWRITE);
            } catch (SftpException e) {
                return L10n.getString("connection_view.info.error_transport", e.getMessage());
            } catch (Exception e) {
                return L10n.getString("connection_view.info.error_unexpected", e.getMessage());
            }
        } else {
            return L10n.getString("connection_view.info.error_connect_ftp");
        }
        return null;
    }

}
