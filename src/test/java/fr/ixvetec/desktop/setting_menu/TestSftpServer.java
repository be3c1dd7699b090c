/*
 * A real SFTP server for the publication tests (Apache MINA SSHD, in process): it listens on a
 * free loopback port, accepts one user name and password, and serves a virtual file system
 * rooted in the given folder. Its host key is added to ~/.ssh/known_hosts (the build points user.home
 * into target/), where the client looks it up.
 */
package fr.ixvetec.desktop.setting_menu;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.util.List;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public final class TestSftpServer implements AutoCloseable {
    public static final String USERNAME = "raid";
    public static final String PASSWORD = "secret";

    private final SshServer _server = SshServer.setUpDefaultServer();

    public TestSftpServer(Path root) throws IOException, GeneralSecurityException {
        _server.setHost("127.0.0.1");
        _server.setPort(0);
        _server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        _server.setPasswordAuthenticator((username, password, session) ->
                USERNAME.equals(username) && PASSWORD.equals(password));
        _server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        _server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        _server.start();
        final Path knownHosts = Path.of(System.getProperty("user.home"), ".ssh", "known_hosts");
        Files.createDirectories(knownHosts.getParent());
        Files.writeString(knownHosts, "[127.0.0.1]:" + getPort() + " "
                + PublicKeyEntry.toString(_server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    public String getPort() {
        return String.valueOf(_server.getPort());
    }

    @Override
    public void close() throws IOException {
        _server.stop(true);
    }
}
