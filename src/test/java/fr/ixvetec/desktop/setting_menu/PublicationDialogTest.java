/*
 * The publication settings as the result panel opens them when "publish on the website" is
 * ticked with an empty host, user or password: saved into the preferences, and the connection
 * tested against a real SFTP server.
 */
package fr.ixvetec.desktop.setting_menu;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopDriver.TestDesktop;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.PublicationSettings;

import java.awt.Dialog;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test opens a TestDesktop on a raid in the temporary folder and closes it through
 * try-with-resources, together with the SFTP server where one is used.
 */
class PublicationDialogTest {

    @TempDir
    Path _folder;

    @BeforeAll
    static void setUpLocale() {
        IxveTec.setLocaleForTests();
    }

    @BeforeEach
    void clearSettings() {
        // Blank settings before each test, so ticking publish always opens the connection dialog
        // first.
        TestDesktop.setPublicationSettings("", "", "", "", "");
    }

    @Test
    void emptySettingsOpenTheDialogWhichSavesThem() throws Exception {
        try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            final AbstractButton publish = desktop.button("result_view.detailed_result.publish.checkbox");
            // Cancelled: still no settings, so publishing is not ticked.
            later(publish::doClick);
            // later queues the click so the modal dialog can open while this thread waits for it
            // by title.
            _click(dialog(L10n.getString("connection_view.title")), "cancel");
            // The checkbox state is read on the event thread.
            assertFalse(onEdt(publish::isSelected));

            later(publish::doClick);
            final Dialog dialog = dialog(L10n.getString("connection_view.title"));
            // Save and test stay disabled while the fields are empty.
            assertFalse(button(dialog, "connection_view.save_button").isEnabled());
            assertFalse(button(dialog, "connection_view.test_button").isEnabled());
            // Values in dialog order: host, port, destination folder, user name and password.
            _fill(dialog, "sftp.example.org", "2222", "/www/resultats", "raid", "secret");
            assertTrue(button(dialog, "connection_view.test_button").isEnabled());
            _click(dialog, "connection_view.save_button");
            // Complete settings lead on to the choice of the parcours; cancelled, nothing is ticked.
            _click(dialog(L10n.getString("result_view.detailed_result.parcours_selector.title")), "cancel");
            assertFalse(onEdt(publish::isSelected));

            // A new PublicationSettings reads back what the save button persisted.
            final PublicationSettings saved = new PublicationSettings();
            assertEquals("sftp.example.org", saved.getHost());
            assertEquals("2222", saved.getPort());
            assertEquals("/www/resultats", saved.getDestinationFolder());
            assertEquals("raid", saved.getUsername());
            assertEquals("secret", saved.getPassword());
            // The password is persisted under db_password as the Base64 of its UTF-8 bytes.
            assertEquals(Base64.getEncoder().encodeToString("secret".getBytes(StandardCharsets.UTF_8)),
                         GlobalSettings.getPreferences().get("db_password", ""));
        }
    }

    @Test
    void connectionTestReportsSuccessUnknownHostUnknownHostKeyAndWrongPassword(@TempDir Path remote) throws Exception {
        // The server starts before the desktop opens, and both are closed when the try block ends.
        try (TestSftpServer server = new TestSftpServer(remote);
             TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            // Blank settings make the checkbox open the connection dialog.
            later(desktop.button("result_view.detailed_result.publish.checkbox")::doClick);
            final Dialog dialog = dialog(L10n.getString("connection_view.title"));
            _fill(dialog, "127.0.0.1", server.getPort(), "", TestSftpServer.USERNAME, TestSftpServer.PASSWORD);
            assertEquals(L10n.getString("connection_view.test_success"), _test(dialog, L10n.getString("connection_view.test_title")));

            // A name under .invalid never resolves, so the failure reports error_connect for that
            // host under the title of error 141.
            _fill(dialog, "nosuchhost.invalid", server.getPort(), "", TestSftpServer.USERNAME, TestSftpServer.PASSWORD);
            assertEquals(L10n.getString("connection_view.test_failure", L10n.getString("connection_view.info.error_connect", "nosuchhost.invalid")),
                         _test(dialog, L10n.getString("error", 141)));

            // The same server under a name that known_hosts does not list: its key is not trusted.
            _fill(dialog, "localhost", server.getPort(), "", TestSftpServer.USERNAME, TestSftpServer.PASSWORD);
            // This failure text comes from the SSH client as it stands and is not localized,
            // unlike the other two failures.
            assertEquals(L10n.getString("connection_view.test_failure", "reject HostKey: [localhost]:" + server.getPort()),
                         _test(dialog, L10n.getString("error", 141)));

            // Right host and user with a wrong password gives the authorization error.
            _fill(dialog, "127.0.0.1", server.getPort(), "", TestSftpServer.USERNAME, "wrong");
            assertEquals(L10n.getString("connection_view.test_failure", L10n.getString("connection_view.info.error_authorization")),
                         _test(dialog, L10n.getString("error", 141)));
            // The dialog is cancelled before the server and desktop are closed.
            _click(dialog, "cancel");
        }
    }

    @Test
    void savedSettingsReopenFromTheFileMenuAndAreCorrected(@TempDir Path remote) throws Exception {
        try (TestSftpServer server = new TestSftpServer(remote)) {
            // Stored before the desktop opens, so the menu dialog shows these values, including
            // the wrong password that is corrected below.
            TestDesktop.setPublicationSettings("127.0.0.1", server.getPort(), "", TestSftpServer.USERNAME, "wrong");
            try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
                // The second item of the first menu opens the publication settings.
                final JMenuItem item = desktop.frame.getJMenuBar().getMenu(0).getItem(1);
                later(item::doClick);
                final Dialog dialog = dialog(L10n.getString("connection_view.title"));
                // The fields are looked up on the event thread.
                final List<JTextField> fields = onEdt(() -> find(dialog, JTextField.class));
                // The dialog shows the stored values in field order, with the empty destination
                // folder kept.
                assertEquals(List.of("127.0.0.1", server.getPort(), "", TestSftpServer.USERNAME, "wrong"),
                             onEdt(() -> fields.stream().map(JTextField::getText).toList()));
                // The fifth field holds the password.
                onEdt(() -> fields.get(4).setText(TestSftpServer.PASSWORD));
                assertEquals(L10n.getString("connection_view.test_success"), _test(dialog, L10n.getString("connection_view.test_title")));
                _click(dialog, "connection_view.save_button");
                // The corrected password is persisted in the preferences.
                assertEquals(TestSftpServer.PASSWORD, new PublicationSettings().getPassword());
                // The settings the next publication reads.
                assertEquals(TestSftpServer.PASSWORD, presenter(desktop.frame).getGlobalSettings().getPublicationSettings().getPassword());
            }
        }
    }

    /**
     * Host, port, destination folder, user name and password, in the order of the dialog.
     */
    private static void _fill(Dialog dialog, String... values) throws Exception {
        // Only the first values.length fields are set, so a shorter list leaves the rest as they
        // are.
        onEdt(() -> {
            final List<JTextField> fields = find(dialog, JTextField.class);
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
    }

    private static void _click(Dialog dialog, String key) throws Exception {
        click(button(dialog, key));
    }

    /**
     * Clicks "test the connection" and returns the message of the answer of that title.
     */
    private static String _test(Dialog dialog, String title) throws Exception {
        // later queues the click so this thread can wait for the answer dialog of that title and
        // read its message.
        later(button(dialog, "connection_view.test_button")::doClick);
        return answerMessage(title);
    }
}
