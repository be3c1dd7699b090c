/*
 * Release check and update against an HTTP server on a free loopback port, named to the
 * program through the ixvetec.update.url property: the release menu of the main window shows only
 * for a newer version, and an archive whose checksum does not match ends in ERROR_150 before the
 * archive is unpacked and the restart command runs.
 */
package fr.ixvetec.desktop.release;

import static fr.ixvetec.desktop.DesktopDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopViewImpl;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.desktop.swing_ext.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every test talks to one loopback HTTP server started once for the class. The tests steer its
 * answers through the static fields below, which the handler reads on the server's own thread.
 */
class ReleaseUpdateTest {

    /**
     * Bound to the loopback address on port 0, so the system picks a free port; setUp reads that
     * port back to build the update URL.
     */
    private static HttpServer _server;
    /** The address the other tests use (set by the pom), put back after these tests. */
    private static String _otherServerUrl;
    /** Answer of version.php. */
    private static volatile String _tarballName;
    /** Counted down on each version.php request. */
    private static volatile CountDownLatch _versionAsked;
    /**
     * Written by the handler for each request that is neither version.php nor a checksum. It is
     * true only if that path was a 9.0.0 archive under /tarballs/. It is volatile because the
     * server thread writes it and the test thread reads it.
     */
    private static volatile boolean _zipAsked;

    @BeforeAll
    static void setUp() throws IOException {
        IxveTec.setLocaleForTests();
        LookAndFeelTheme.setup();
        // A backlog of 0 lets HttpServer use the system default.
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            final String body;
            if (path.equals("/version.php")) {
                // Wakes the test thread that waits in _releaseMenuVisibleAfterCheck. The latch is
                // the one that check created just before building the window.
                _versionAsked.countDown();
                body = _tarballName;
            } else if (path.endsWith(".zip.sha256")) {
                // A fixed line shaped like a hex SHA-256 digest. The update test expects it not to
                // match the archive it downloads, and asserts ERROR_150.
                body = "0".repeat(64) + "\n";
            } else {
                // Any other path is treated as the archive download and gets a short text body
                // that is not a zip.
                _zipAsked = path.startsWith("/tarballs/ixvetec-9.0.0-") && path.endsWith(".zip");
                body = "pas une archive";
            }
            final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, so the client
            // reads exactly the body written below.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        _server.start();
        // Saved before it is overwritten so tearDown can put it back; it is null when the property
        // was not set.
        _otherServerUrl = System.getProperty(ReleaseFetchService.UPDATE_URL_PROPERTY);
        System.setProperty(ReleaseFetchService.UPDATE_URL_PROPERTY,
                "http://127.0.0.1:" + _server.getAddress().getPort() + "/");
    }

    @AfterAll
    static void tearDown() {
        // Cleared rather than set when there was no earlier value, because System.setProperty
        // rejects a null value.
        if (_otherServerUrl == null) {
            System.clearProperty(ReleaseFetchService.UPDATE_URL_PROPERTY);
        } else {
            System.setProperty(ReleaseFetchService.UPDATE_URL_PROPERTY, _otherServerUrl);
        }
        // A delay of 0 stops the server without waiting for open exchanges.
        _server.stop(0);
    }

    @Test
    void releaseMenuShowsWhenTheServerNamesANewerVersion() throws Exception {
        // Takes the text before the first dot as the major, so for "3.2.1" the name becomes
        // "ixvetec-4.0.0-linux". That is newer whatever the current version is.
        final int major = Integer.parseInt(IxveTec.getVersion().split("\\.")[0]);
        assertTrue(_releaseMenuVisibleAfterCheck("ixvetec-" + (major + 1) + ".0.0-linux"));
    }

    @Test
    void releaseMenuStaysHiddenWhenTheServerNamesTheSameVersion() throws Exception {
        assertFalse(_releaseMenuVisibleAfterCheck("ixvetec-" + IxveTec.getVersion() + "-linux"));
    }

    @Test
    void updateWithAWrongChecksumShowsError150WithoutUnpackingOrRestarting() throws Exception {
        final File tempDir = new File(System.getProperty("java.io.tmpdir"));
        // Snapshot of the update directories already in the temp folder. The last assertion then
        // shows that the failed update leaves none behind.
        final Set<String> updateDirsBefore = Set.of(tempDir.list((dir, name) -> name.startsWith("geraid_update_")));
        _zipAsked = false;

        // Started without waiting, so this thread stays free to find and answer the error dialog
        // that the update opens.
        later(() -> new UpdateProgressDialog(null, "9.0.0").startUpdate());

        // Waits for the dialog titled with error 150, answers OK, and returns the message it
        // showed.
        final Object message = answer(dialog(L10n.getString("error", ErrorCode.ERROR_150.getCode())), JOptionPane.OK_OPTION);

        assertEquals(L10n.getString("new_version.update.error", L10n.getString("new_version.corrupted_file")), message);
        // Proves that the archive was really downloaded, so the error comes from the checksum
        // comparison.
        assertTrue(_zipAsked);
        assertEquals(updateDirsBefore, Set.of(tempDir.list((dir, name) -> name.startsWith("geraid_update_"))));
    }

    /**
     * Builds the main window, whose menu bar starts the release check, and returns the release
     * menu's visibility once the check thread has handled the server's answer.
     */
    private static boolean _releaseMenuVisibleAfterCheck(String tarballName) throws Exception {
        _tarballName = tarballName;
        // A fresh latch for each check, set before the window exists because building the window
        // starts the check.
        _versionAsked = new CountDownLatch(1);
        final DesktopViewImpl desktop = onEdt(() -> new DesktopViewImpl());
        try {
            // The latch only proves that the request arrived. The answer is handled on the check
            // thread, so that thread is joined below before the menu is read.
            assertTrue(_versionAsked.await(10, TimeUnit.SECONDS));
            // Any thread still inside _displayNotificationIfNewReleaseAvailable is waited for, up
            // to 10 s. If the thread has already ended, nothing matches and no wait happens.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement element : thread.getStackTrace()) {
                    if (element.getMethodName().equals("_displayNotificationIfNewReleaseAvailable")) {
                        thread.join(10_000);
                    }
                }
            }
            final JMenuBar menuBar = desktop.getJMenuBar();
            for (int i = 0; i < menuBar.getMenuCount(); i++) {
                final JMenu menu = menuBar.getMenu(i);
                // The release menu is found by its localized title rather than by its position in
                // the bar.
                if (L10n.getString("new_version.title").equals(menu.getText())) {
                    return menu.isVisible();
                }
            }
            throw new AssertionError("no release menu");
        } finally {
            // Disposed on the event thread even when an assertion above fails.
            onEdt(desktop::dispose);
        }
    }
}
