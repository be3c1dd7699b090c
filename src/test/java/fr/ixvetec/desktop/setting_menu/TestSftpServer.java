/*
 * A real SFTP server for the publication tests (Apache MINA SSHD, in process): it listens on a
 * free loopback port, accepts one user name and password, and serves a virtual file system
 * rooted in the given folder.
 */
package fr.ixvetec.desktop.setting_menu;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public final class TestSftpServer implements AutoCloseable {
    public static final String USERNAME = "raid";
    public static final String PASSWORD = "secret";

    private final SshServer _server = SshServer.setUpDefaultServer();

    public TestSftpServer(Path root) throws IOException {
        _server.setHost("127.0.0.1");
        _server.setPort(0);
        _server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        _server.setPasswordAuthenticator((username, password, session) ->
                USERNAME.equals(username) && PASSWORD.equals(password));
        _server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        _server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        _server.start();
    }

    public String getPort() {
        return String.valueOf(_server.getPort());
    }

    @Override
    public void close() throws IOException {
        _server.stop(true);
    }
}
