/*
 * The HTML rankings of every parcours saved into the backup folder and the chosen ones published
 * on a real SFTP server, by the button or at an interval, with the errors the export
 * reports: ERROR_138 when a file cannot be saved, ERROR_156 when it cannot be uploaded.
 */
package fr.ixvetec.desktop.result_panel;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopDriver.TestDesktop;
import fr.ixvetec.desktop.setting_menu.TestSftpServer;

import java.awt.Dialog;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets a fresh SFTP server serving _remote, where uploads land under site. The
 * publication settings are set before the desktop opens.
 */
class HtmlPublicationTest {

    /**
     * Folder in which the desktop opens the raid; its backup directory receives the saved HTML
     * files.
     */
    @TempDir
    Path _folder;

    /**
     * Root served by the SFTP server.
     */
    @TempDir
    Path _remote;

    private TestSftpServer _server;

    @BeforeAll
    static void setUpLocale() {
        IxveTec.setLocaleForTests();
    }

    @BeforeEach
    void startServer() throws Exception {
        // Created before the server starts so the remote target directory exists.
        Files.createDirectory(_remote.resolve("site"));
        _server = new TestSftpServer(_remote);
    }

    @AfterEach
    void stopServer() throws Exception {
        _server.close();
    }

    @Test
    void savesEveryParcoursAndPublishesTheChosenOne() throws Exception {
        TestDesktop.setPublicationSettings("127.0.0.1", _server.getPort(), "/site", TestSftpServer.USERNAME, TestSftpServer.PASSWORD);
        try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            // Only Grand is chosen, so Petit is saved locally but never uploaded.
            _publish(desktop, "Grand");
            later(desktop.button("result_view.detailed_result.export.tooltip1")::doClick);
            final Path grand = desktop.backupDirectory.resolve("Raid Test_Grand.html");
            final Path petit = desktop.backupDirectory.resolve("Raid Test_Petit.html");
            // The first part lists every saved path, each followed by a newline. The second lists
            // only the names of the uploaded files.
            assertEquals(L10n.getString("result_view.detailed_result.export.success1", grand + "\n" + petit + "\n") + "\n"
                         + L10n.getString("result_view.detailed_result.export.success2", "Raid Test_Grand.html\n"),
                         answerMessage(L10n.getString("information")));
            // The uploaded file has the same bytes as the saved one.
            assertArrayEquals(Files.readAllBytes(grand), Files.readAllBytes(_remote.resolve("site/Raid Test_Grand.html")));
            assertFalse(Files.exists(_remote.resolve("site/Raid Test_Petit.html")));
            // The template filled with the overall ranking and the étapes up to the first unfinished one.
            final String html = Files.readString(grand, StandardCharsets.UTF_8);
            assertTrue(html.contains("<title>Raid Test_Grand.html</title>"));
            assertTrue(html.contains("<h1>Raid Test</h1>") && html.contains("<h2>Grand</h2>"));
            assertTrue(html.contains(L10n.getString("overall_ranking")) && html.contains(L10n.getString("etape_ranking", 1)));
            assertFalse(html.contains(L10n.getString("etape_ranking", 2)));
            // Lynx is ranked above Loups in the overall ranking.
            assertTrue(html.indexOf("Lynx") < html.indexOf("Loups"));
        }
    }

    @Test
    void failedUploadShowsError156AndMissingBackupFolderError138() throws Exception {
        // A wrong password makes only the upload fail.
        TestDesktop.setPublicationSettings("127.0.0.1", _server.getPort(), "/site", TestSftpServer.USERNAME, "wrong");
        try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            _publish(desktop, "Grand");
            final AbstractButton export = desktop.button("result_view.detailed_result.export.tooltip1");
            final Path grand = desktop.backupDirectory.resolve("Raid Test_Grand.html");
            final Path petit = desktop.backupDirectory.resolve("Raid Test_Petit.html");
            later(export::doClick);
            // Saving succeeds, so the message names only the file that could not be uploaded,
            // under error 156.
            assertEquals(L10n.getString("result_view.detailed_result.export.failure2", grand + "\n"),
                         answerMessage(L10n.getString("error", 156)));
            assertTrue(Files.exists(grand));
            // Saving errors come first and nothing is published.
            Files.delete(grand);
            Files.delete(petit);
            // The files are deleted first because Files.delete fails on a non-empty directory.
            // Without the folder, both files fail to save.
            Files.delete(desktop.backupDirectory);
            later(export::doClick);
            // Both paths are listed under error 138, and no upload error follows.
            assertEquals(L10n.getString("result_view.detailed_result.export.failure1", grand + "\n" + petit + "\n"),
                         answerMessage(L10n.getString("error", 138)));
        }
    }

    @Test
    void automaticExportPublishesAtOnceAndShowsAMissingBackupFolder() throws Exception {
        // A relative remote directory; the uploads still land in _remote/site, as the wait below
        // shows.
        TestDesktop.setPublicationSettings("127.0.0.1", _server.getPort(), "site", TestSftpServer.USERNAME, TestSftpServer.PASSWORD);
        try (TestDesktop desktop = TestDesktop.open(TestDesktop.raid(), _folder)) {
            _publish(desktop, "Grand");
            final AbstractButton export = desktop.button("result_view.detailed_result.export.tooltip1");
            final AbstractButton automatic = desktop.button("result_view.detailed_result.export.tooltip2");
            // The button toggles automatic export, and its tooltip switches to tooltip5 while it
            // runs.
            click(automatic);
            assertEquals(L10n.getString("result_view.detailed_result.export.tooltip5"), automatic.getToolTipText());
            // The first upload comes without waiting for an interval.
            waitFor(() -> Files.exists(_remote.resolve("site/Raid Test_Grand.html")));
            // The export button shows the success icon, then goes back to its HTML icon.
            _waitForIcon(export, "success-24.png");
            _waitForIcon(export, "html-24.png");
            click(automatic);
            assertEquals(L10n.getString("result_view.detailed_result.export.tooltip2"), automatic.getToolTipText());
            // Started again without the backup folder.
            Files.walk(desktop.backupDirectory).sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
            click(automatic);
            // The missing folder shows as the error icon. The last click stops automatic export
            // before the desktop closes.
            _waitForIcon(export, "error-24.png");
            click(automatic);
        }
    }

    /**
     * Ticks "publish on the website" and chooses the parcours in the selector.
     */
    private static void _publish(TestDesktop desktop, String parcoursName) throws Exception {
        final AbstractButton publish = desktop.button("result_view.detailed_result.publish.checkbox");
        // Started without waiting because the click opens the parcours selector, which the test
        // then drives.
        later(publish::doClick);
        final Dialog selector = dialog(L10n.getString("result_view.detailed_result.parcours_selector.title"));
        onEdt(() -> {
            find(selector, JCheckBox.class, c -> parcoursName.equals(c.getText())).setSelected(true);
            button(selector, "validate").doClick();
        });
        // The checkbox stays ticked once a parcours has been chosen.
        assertTrue(onEdt(publish::isSelected));
    }

    private static void _waitForIcon(AbstractButton button, String name) throws Exception {
        // Compares the end of the icon's description with the file name; this assumes the button's
        // icon is an ImageIcon.
        waitFor(() -> ((ImageIcon) button.getIcon()).getDescription().endsWith(name));
    }
}
