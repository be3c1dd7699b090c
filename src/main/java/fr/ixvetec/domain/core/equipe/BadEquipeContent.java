/*
 * Checked throwable, extending Throwable directly, that carries only an error message.
 */
package fr.ixvetec.domain.core.equipe;

public final class BadEquipeContent extends Throwable {

    public BadEquipeContent(String message)
    {
        super(message);
    }
}
