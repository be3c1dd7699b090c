/*
 * Checked throwable, extending Throwable directly, that carries only an error message.
 */
package fr.ixvetec.domain.core.equipe;

public final class BadFileContent extends Throwable {

    public BadFileContent(String message)
    {
        super(message);
    }
}
