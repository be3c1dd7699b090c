/*
 * Gives the program's texts from the French resource bundle fr/ixvetec/messages. A text with
 * arguments goes through MessageFormat, so its apostrophes are written twice in the bundle.
 */
package fr.ixvetec;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class L10n {
    private static final String BUNDLE_NAME = "fr.ixvetec.messages";

    private static Locale _locale = Locale.FRANCE;
    private static ResourceBundle _bundle = ResourceBundle.getBundle(BUNDLE_NAME, _locale);

    private L10n() {
    }

    /**
     * Change la locale des textes, et celle par défaut de la JVM (boutons et sélecteurs de Swing, dates).
     *
     * @param locale la nouvelle locale
     */
    public static void setLocale(Locale locale) {
        _locale = locale;
        Locale.setDefault(locale);
        _bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }

    /**
     * Renvoie le texte d'une clé, les arguments éventuels insérés par MessageFormat.
     *
     * @param key  la clé du texte
     * @param args les arguments du texte
     * @return le texte
     */
    public static String getString(String key, Object... args) {
        String text = _bundle.getString(key);
        return args.length == 0 ? text : new MessageFormat(text, _locale).format(args);
    }
}
