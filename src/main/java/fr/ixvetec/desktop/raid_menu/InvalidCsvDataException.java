/*
 * Checked import error whose message is the localized line-number text, a space, then the given
 * message.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;

public final class InvalidCsvDataException extends Exception {

    public InvalidCsvDataException(String message, int lineNumber) {
        super(L10n.getString("error_line", lineNumber) + " " + message);
    }

}
