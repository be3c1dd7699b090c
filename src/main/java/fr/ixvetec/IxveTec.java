/*
 * Starts the desktop application and holds process-wide settings. On Linux, main first registers
 * the desktop entry; it then sets the French locale and a UTC default time zone, and finally opens
 * the Swing window. The JVM's original time zone is saved in a static field before UTC replaces
 * it, so later code can still reach the machine's local zone through getLocaleTimeZone. getVersion
 * reads a bundled resource and falls back to a fixed string when the resource cannot be read.
 */
package fr.ixvetec;

import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;
import fr.ixvetec.utils.LinuxConfigurator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.VisibleForTesting;

@ExcludeFromJacocoGeneratedReport
public final class IxveTec {
    /**
     * Null until setLocale or setLocaleForTests runs; on a normal start it holds the zone the JVM
     * had before UTC was forced.
     */
    private static TimeZone _localTimeZone;

    /**
     * La méthode main() de la classe IxveTec.
     * <br>
     * Cette méthode est la première invoquée et donc le point d'entrée de l'application.
     * <br>
     * Sous Linux, elle crée l'entrée de bureau et le type MIME, puis elle appelle les méthodes responsables de la
     * configuration de la locale (L10n) et du lancement de la fenêtre élémentaire (SwingGui).
     */
    public static void main(String[] args) {
        if (PlatformSettingsHandler.isLinuxPlatform()) LinuxConfigurator.createDesktopEntryAndMimeType();
        // Runs before SwingGui.start, so the window is built only after the locale and the UTC
        // default are in place.
        setLocale();
        SwingGui.start(args);
    }

    /**
     * Récupère le fuseau horaire de la locale actuelle.
     * <br>
     * Cette méthode retourne l'instance du `TimeZone` qui a été définie lors de l'appel à `setLocale()`.
     * Il faut appeler cette méthode après avoir appelé `setLocale()` pour s'assurer que `_localTimeZone`
     * a bien été initialisée.
     *
     * @return l'instance de `TimeZone` représentant le fuseau horaire par défaut de la JVM.
     */
    public static TimeZone getLocaleTimeZone()
    {
        return _localTimeZone;
    }

    /**
     * Configure la locale pour les tests unitaires.
     */
    @VisibleForTesting
    public static void setLocaleForTests() {
        Locale locale = new Locale.Builder().setLanguage("fr").setRegion("FR").build();
        L10n.setLocale(locale);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Stored after UTC is forced, so under tests getLocaleTimeZone returns UTC rather than the
        // machine zone, unlike the normal start.
        _localTimeZone = TimeZone.getDefault();
    }

    /**
     * Méthode qui renvoie le numéro de version.
     *
     * @return le numéro de version, ou "0.0.0" s'il ne peut pas être lu
     */
    public static String getVersion()
    {
        try {

            InputStream inputStream = SwingGui.class.getResourceAsStream("/fr/ixvetec/version.txt");
            if (inputStream == null) {
                // Si le fichier n'est pas trouvé, renvoie une valeur par défaut
                return "0.0.0";
            }
            // Lire le contenu du fichier
            try (var reader = new BufferedReader(new InputStreamReader(inputStream))) {
                // readLine returns null when the resource is empty, so a caller can receive null
                // instead of the fallback; the reader decodes with the platform default charset.
                return reader.readLine(); // Lire la première ligne, qui devrait contenir la version
            }
        } catch (IOException e) {
            return "0.0.0";
        }
    }

    /**
     * Initialise la locale.
     *
     */
    private static void setLocale() {
        // Captured first, because the next lines replace the JVM default with UTC and the original
        // zone would otherwise be lost.
        _localTimeZone = TimeZone.getDefault();
        Locale locale = new Locale.Builder().setLanguage("fr").setRegion("FR").build();
        L10n.setLocale(locale);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

}
