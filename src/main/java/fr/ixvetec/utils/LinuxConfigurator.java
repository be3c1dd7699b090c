/*
 * Registers the application with a freedesktop desktop environment for the current user. It writes
 * a shared-mime-info package declaring application/x-grd for *.grd files and a .desktop launcher
 * under ~/.local/share/applications. It then runs the update and xdg-mime tools so the launcher
 * becomes the default handler for that type. Work is skipped when the existing launcher already
 * carries a version at least equal to CURRENT_DESKTOP_ENTRY_VERSION, read back from its
 * X-AppVersion line. The MIME package is registered before the launcher is written, and any
 * failure is swallowed so startup continues.
 */
package fr.ixvetec.utils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Cette classe crée, dans le répertoire de l'utilisateur, l'entrée .desktop et le type MIME
 * des fichiers de IxveTec
 */

@ExcludeFromJacocoGeneratedReport
public final class LinuxConfigurator {

    /**
     * Raising this value makes the next run rewrite both files, since it is compared with the
     * X-AppVersion stored in the launcher.
     */
    private static final String CURRENT_DESKTOP_ENTRY_VERSION = "1.0.0";
    private static final String DESKTOP_FILENAME = "ixvetec.desktop";
    private static final String MIME_TYPE = "application/x-grd";

    public static void createDesktopEntryAndMimeType() {
        final Path desktopEntryFilename = getEntryFilename();
        if (_isUpdateNecessary(desktopEntryFilename)) {
            try {
                _createDesktopEntry(CURRENT_DESKTOP_ENTRY_VERSION);
            } catch (IOException | URISyntaxException ignored) {
                // Erreur ignorée
            } catch (InterruptedException e) {
                // Restores the interrupt flag cleared by waitFor so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    public static Path getEntryFilename() {
        String userHome = System.getProperty("user.home");
        // Per-user location of desktop entries; no system-wide directory is touched.
        return Paths.get(userHome, ".local", "share", "applications", DESKTOP_FILENAME);
    }

    private static boolean _isUpdateNecessary(final Path desktopEntryFilename) {
        if (Files.exists(desktopEntryFilename)) {
            try {
                List<String> lines = Files.readAllLines(desktopEntryFilename);
                String installedVersion = null;
                for (String line : lines) {
                    // Only the first X-AppVersion line counts.
                    if (line.startsWith("X-AppVersion=")) {
                        installedVersion = line.substring("X-AppVersion=".length());
                        break;
                    }
                }
                // A rewrite happens when no version is found or when VersionComparator.compare
                // returns a positive value for the current version against the installed one;
                // equal versions skip it.
                return (installedVersion == null || VersionComparator.compare(CURRENT_DESKTOP_ENTRY_VERSION, installedVersion) > 0);
            } catch (IOException ignored) {
            }
        }
        // Reached for a missing file and after a read error, so both lead to a rewrite.
        return true;
    }

    private static void _createDesktopEntry(String version) throws IOException, URISyntaxException, InterruptedException {
        String home = System.getProperty("user.home");

        // Localiser le jar courant pour déterminer le chemin
        File currentJar = new File(LinuxConfigurator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The code source location is where this class was loaded from, and the executable and
        // icon paths are built in its parent directory.
        File appDir = currentJar.getParentFile();  // Récupérer le dossier qui contient le jar

        String appPath = appDir.getAbsolutePath();
        String execPath = appPath + File.separator + "ixvetec";
        String iconPath = appPath + File.separator + "ixvetec.png";  // Assurez-vous que l'icône est dans le même dossier que le jar

        Path desktopEntryPath = getEntryFilename();

        // Créer le type MIME personnalisé
        _createCustomMimeType(home);

        // Créer le fichier .desktop
        _createDesktopFile(execPath, desktopEntryPath, iconPath, version);
    }

    private static void _createDesktopFile(String execPath, Path desktopEntryPath, String iconPath, String version) throws IOException, InterruptedException {
        List<String> lines = new ArrayList<>();
        lines.add("[Desktop Entry]");
        lines.add("Name=GeRaidV3");
        lines.add("Comment=IxveTec Application");
        lines.add("Type=Application");
        lines.add("Categories=Utility;");
        // The path is quoted so spaces in the installation directory survive, and %f lets the
        // desktop pass one opened file as the argument.
        lines.add("Exec=\"" + execPath + "\" %f");
        lines.add("Icon=" + iconPath);
        lines.add("Terminal=false");
        lines.add("MimeType=" + MIME_TYPE + ";");
        lines.add("StartupWMClass=fr-ixvetec-IxveTec");
        lines.add("StartupNotify=true");
        // Créer le répertoire applications si nécessaire
        Files.createDirectories(desktopEntryPath.getParent());

        // Écrire le fichier en UTF-8
        Files.write(desktopEntryPath, lines, StandardCharsets.UTF_8);

        // Forcer la mise à jour de la base des applications ; absent ou en échec, l'association
        // ci-dessous est tout de même tentée.
        try {
            runCommand("update-desktop-database", desktopEntryPath.getParent().toString());
        } catch (IOException ignored) {
        }

        // Forcer la mise à jour de l'association de l'application pour le type MIME personnalisé
        runCommand("xdg-mime", "default", "ixvetec.desktop", MIME_TYPE);

        // Read back by _isUpdateNecessary to decide whether the entry must be rewritten; added
        // only once the commands above have succeeded.
        lines.add("X-AppVersion=" + version);  // Version de l'application
        Files.write(desktopEntryPath, lines, StandardCharsets.UTF_8);
    }

    private static void _createCustomMimeType(String home) throws IOException, InterruptedException {
        Path mimePackages = Path.of(home, ".local", "share", "mime", "packages");
        Files.createDirectories(mimePackages);

        Path mimeXml = mimePackages.resolve("ixvetec.xml");

        // The glob maps the .grd extension to the type declared here, whose type attribute must
        // stay equal to MIME_TYPE for the launcher's MimeType line and the xdg-mime association to
        // match.
        String xml = """
                <?xml version="1.0" encoding="UTF-8"?>
                <mime-info xmlns="http://www.freedesktop.org/standards/shared-mime-info">
                    <mime-type type="application/x-grd">
                        <comment>IxveTec document</comment>
                        <glob pattern="*.grd"/>
                    </mime-type>
                </mime-info>""";

        // Overwrites any earlier package file, so repeated runs leave a single definition.
        Files.writeString(mimeXml, xml, StandardCharsets.UTF_8);

        // Rebuilds the user MIME cache so the new type is recognised.
        runCommand("update-mime-database", Path.of(home, ".local", "share", "mime").toString());
    }

    private static void runCommand(String... command) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(command);
        // Output is discarded so the child never blocks on a full pipe while waitFor waits.
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process p = pb.start();
        int exit = p.waitFor();
        // A non-zero exit, like a command that cannot be started, surfaces as an IOException that
        // createDesktopEntryAndMimeType ignores.
        if (exit != 0)
            throw new IOException("Command failed with exit code " + exit + ": " + String.join(" ", command));
    }
}
