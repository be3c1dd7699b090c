/*
 * Downloads, checks, unpacks and installs a new application version, then ends the current process
 * so a detached shell command can copy the files over the installation and relaunch. update runs a
 * fixed sequence: fetch the expected SHA-256 for the platform archive, stream the archive to a
 * temp file, compare hashes, extract into a fresh temp directory, then start the platform command
 * and exit. Progress goes to an optional listener, with -1 passed where no percentage is known.
 * Any failure before the command starts propagates as an exception and leaves the installed files
 * untouched.
 */
package fr.ixvetec.desktop.release;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@ExcludeFromJacocoGeneratedReport
final class SoftwareUpdaterService {
    private static final String UPDATE_SERVER = "https://updates.example/wp-content/geraid/tarballs/";
    private static final String TEMP_DIR_PREFIX = "geraid_update_";
    /**
     * The version fills the %s placeholder, so version X gives ixvetec-X-linux.zip.
     */
    private static final String LINUX_ZIP_FILENAME = "ixvetec-%s-linux.zip";
    private static final String MACOS_ZIP_FILENAME = "ixvetec-%s-mac.zip";
    private static final String WINDOWS_ZIP_FILENAME = "ixvetec-%s-windows.zip";

    static void update(String version, UpdateProgressListener listener)
        throws IOException, NoSuchAlgorithmException, URISyntaxException, InterruptedException {

        if (listener != null)
            listener.onProgress(L10n.getString("new_version.progress.download_checksum"), -1);

        String updateUrl = _getUpdateUrl(version);
        // The checksum file sits next to the archive, with ".sha256" appended to its name.
        String checkSumUrl = updateUrl + ".sha256";

        // The checksum is fetched before the large download, so a missing checksum stops the
        // update early.
        String expectedChecksum = _downloadChecksum(checkSumUrl);

        if (listener != null)
            listener.onProgress(L10n.getString("new_version.progress.downloading"), 0);

        Path zipPath = Files.createTempFile("update", ".zip");

        try {
            _downloadFile(updateUrl, zipPath, listener);

            if (listener != null)
                listener.onProgress(L10n.getString("new_version.progress.verifying"), -1);

            // On a mismatch an IOException with a localized message is thrown, nothing is
            // extracted, and finally removes the temp archive.
            if (!_verifyChecksum(zipPath, expectedChecksum)) {
                throw new IOException(
                    L10n.getString("new_version.corrupted_file")
                );
            }

            if (listener != null)
                listener.onProgress(L10n.getString("new_version.progress.unzipping"), -1);

            // A fresh directory is used on each run; it is not deleted here because the spawned
            // command copies from it after this process has exited.
            Path tempDir = Files.createTempDirectory(TEMP_DIR_PREFIX);

            _unzip(zipPath, tempDir);

            if (listener != null)
                listener.onProgress(L10n.getString("new_version.progress.restarting"), 100);

            // Pauses 1.5 seconds after the 100 percent report before launching the command.
            Thread.sleep(1500);

            _runUpdateCommand(tempDir);
            zipPath.toFile().deleteOnExit();
            // The command's initial two-second sleep gives this JVM time to exit before its files
            // are replaced.
            System.exit(0);
        } finally {
            try {
                Files.deleteIfExists(zipPath);
            } catch (IOException ignored) {
            }
        }
    }

    private static String _getUpdateUrl(String version) {
        // Only Windows and Linux are checked explicitly, so any other platform gets the macOS
        // archive, although _runUpdateCommand later rejects platforms other than these three.
        String updateServer = ReleaseFetchService.getServerUrl(UPDATE_SERVER);
        if (PlatformSettingsHandler.isWindowsPlatform())
            return updateServer + String.format(WINDOWS_ZIP_FILENAME, version);
        else if (PlatformSettingsHandler.isLinuxPlatform())
            return updateServer + String.format(LINUX_ZIP_FILENAME, version);
        else
            return updateServer + String.format(MACOS_ZIP_FILENAME, version);
    }

    private static String _downloadChecksum(String urlStr) throws IOException {
        URL url = URI.create(urlStr).toURL();
        try (InputStream in = url.openStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            // Only the first line is used, trimmed of surrounding whitespace.
            return reader.readLine().trim();
        }
    }

    private static void _downloadFile(String urlString, Path destination, UpdateProgressListener listener) throws IOException {
        URL url = URI.create(urlString).toURL();
        URLConnection connection = url.openConnection();
        // This is -1 when the server sends no length, and progress then reports megabytes without
        // a percentage.
        long contentLength = connection.getContentLengthLong();

        try (InputStream in = connection.getInputStream();
            OutputStream out = new BufferedOutputStream(Files.newOutputStream(destination))) {

            byte[] buffer = new byte[8192];
            int bytesRead;
            long totalRead = 0;
            // Starting at 0 makes the first chunk always trigger a report.
            long lastUpdateMs = 0;

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
                totalRead += bytesRead;

                if (listener != null) {
                    // Limit progress notifications to one every 50 ms, except for the final chunk
                    long now = System.currentTimeMillis();
                    // A report is skipped when less than 50 ms have passed, unless this chunk
                    // completes a known length; with an unknown length every report is subject to
                    // the limit.
                    if (now - lastUpdateMs < 50 && (contentLength <= 0 || totalRead != contentLength)) {
                        continue;
                    }
                    lastUpdateMs = now;

                    if (contentLength > 0) {
                        // Example: 5,242,880 of 10,485,760 bytes gives 50 percent and "5.0" of
                        // "10.0" MB; Math.min caps the value at 100 if more bytes arrive than
                        // announced.
                        int percent = (int) Math.min(100, (totalRead * 100) / contentLength);
                        double mbRead = totalRead / (1024.0 * 1024.0);
                        double mbTotal = contentLength / (1024.0 * 1024.0);
                        // The default locale decides the decimal separator in the megabyte
                        // figures.
                        String msg = L10n.getString("new_version.progress.downloading_details",
                            String.format(Locale.getDefault(), "%.1f", mbRead),
                            String.format(Locale.getDefault(), "%.1f", mbTotal),
                            percent);
                        listener.onProgress(msg, percent);
                    } else {
                        double mbRead = totalRead / (1024.0 * 1024.0);
                        String msg = L10n.getString("new_version.progress.downloading_bytes",
                            String.format(Locale.getDefault(), "%.1f", mbRead));
                        listener.onProgress(msg, -1);
                    }
                }
            }
        }
    }

    private static boolean _verifyChecksum(Path file, String expectedChecksum) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream fis = Files.newInputStream(file)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, bytesRead);
            }
        }
        byte[] hashBytes = digest.digest();

        StringBuilder sb = new StringBuilder();
        for (byte b : hashBytes) {
            // Each byte becomes two lowercase hex digits, 64 characters for the 32-byte digest; a
            // negative byte prints as its unsigned form, so -1 gives ff.
            sb.append(String.format("%02x", b));
        }

        // The comparison ignores case, so an upper-case checksum file also matches.
        return sb.toString().equalsIgnoreCase(expectedChecksum);
    }

    private static void _unzip(Path zipFilePath, Path destinationDirectory) throws IOException {
        Path normalizedDestinationDir = destinationDirectory.normalize();

        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath.toFile()))) {
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                // Each entry is resolved against the destination and normalized; a name such as
                // ../x ends up outside, the check throws, and extraction stops with the files
                // written so far left in place.
                Path filePath = destinationDirectory.resolve(entry.getName()).normalize();

                if (!filePath.startsWith(normalizedDestinationDir)) {
                    throw new IOException("Tentative d'extraction en dehors du r\u00e9pertoire de destination : "
                        + entry.getName());
                }

                if (!entry.isDirectory()) {
                    // Parent directories are created here because a file entry can come before, or
                    // without, its directory entry.
                    Files.createDirectories(filePath.getParent());
                    try (BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(filePath.toFile()))) {
                        byte[] bytesIn = new byte[4096];
                        int read;
                        // read returns -1 at the end of the current entry rather than the whole
                        // archive, so this loop copies exactly one entry.
                        while ((read = zipIn.read(bytesIn)) != -1) {
                            bos.write(bytesIn, 0, read);
                        }
                    }
                } else {
                    Files.createDirectories(filePath);
                }
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        }
    }

    private static void _runUpdateCommand(Path newFilesDir) throws IOException, URISyntaxException {
        // Detect jar location
        File currentJar = new File(SoftwareUpdaterService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File appDir = currentJar.getParentFile();

        // The relaunch uses the same Java runtime as the current process.
        String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

        String source = newFilesDir.toAbsolutePath().toString();
        String destination = appDir.getAbsolutePath();
        String jarPath = currentJar.getAbsolutePath();

        if (PlatformSettingsHandler.isWindowsPlatform()) {
            // Windows: a minimized cmd waits two seconds, recursively copies the extracted
            // ixvetec folder over the install directory, overwriting existing files, then starts
            // the jar again.
            String[] command = {
                "cmd", "/c",
                String.format("start \"\" /min cmd /c \"timeout /t 2 > NUL & xcopy /E /Y \"%s\\geraidv3\" \"%s\" & " +
                    "start /min \"\" \"%s\" -jar \"%s\"\"",
                    source, destination, javaBin, jarPath)
            };
            new ProcessBuilder(command).start();
        } else if (PlatformSettingsHandler.isLinuxPlatform()) {
            // Linux: after two seconds it removes the install's libs folder, copies the contents
            // of the extracted ixvetec folder in with their attributes, sets mode 755 on the
            // ixvetec file, and relaunches the jar in the background.
            String[] command = {
                "/bin/sh", "-c",
                String.format("sleep 2; rm -rf \"%s/libs/\"; cp -rp \"%s/ixvetec/\"* \"%s\"/; " +
                        "chmod 755 \"%s/ixvetec\"; \"%s\" -jar \"%s\" &",
                    destination, source, destination, destination, javaBin, jarPath)
            };
            new ProcessBuilder(command).start();
        } else if (PlatformSettingsHandler.isMacOsPlatform()) {
            Path path = Paths.get(destination);
            // Goes three directories up from the jar's folder; for a folder a/b/c/d this gives a,
            // whose Contents folder is replaced by the extracted ixvetec.app content and then
            // reopened.
            String macDestination = path.getParent().getParent().getParent().toString();

            String[] command = {
                "/bin/sh", "-c",
                String.format("sleep 2; setopt rmstarsilent; rm -rf \"%s/Contents\"; " +
                        "cp -rp \"%s/ixvetec.app/\"* \"%s\"; " +
                        "chmod 755 \"%s/Contents/MacOS/universalJavaApplicationStub\"; open \"%s\" &",
                    macDestination, source, macDestination, macDestination, macDestination)
            };
            new ProcessBuilder(command).start();
        } else {
            // Other platforms fail here, after the download and extraction have already happened.
            throw new IOException("Pas encore d'impl\u00e9mentation pour cette plateforme");
        }
    }
}
