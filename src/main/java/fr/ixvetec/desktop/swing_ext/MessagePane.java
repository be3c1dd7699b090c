package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Utilitaire pour afficher des messages.
 * <br>Permet l'affichage de messages d'erreur d'envergure variable plus
 * lisible qu'avec la méthode statique {@code JOptionPane.showMessageDialog(...)}.
 */
@ExcludeFromJacocoGeneratedReport
public final class MessagePane
{
    /** Ce constructeur ne sera jamais appelé (classe utilitaire). */
    private MessagePane()
    { /* Do nothing */ }

    /**
     * Le même comportement que la méthode de {@link JOptionPane} du même nom,
     * mais le titre de la fenêtre affiche le numéro d'erreur.
     * @param errorNumber the error number to show in the error title (its
     * language-dependent meaning/description is the message).
     * @param message the {@link String} or {@link Component} displayed in the
     * dialog.
     * @see JOptionPane#showMessageDialog(Object) showMessageDialog
     */
    public static void showErrorMessageDialog(int errorNumber, Object message)
    {
        // Parented to the application's root frame; the title is the localized "error" text filled
        // with errorNumber.
        JOptionPane.showMessageDialog(SwingGui.getRootFrame(),
                message,
                L10n.getString("error", errorNumber),
                JOptionPane.ERROR_MESSAGE);
    } //showErrorMessageDialog(int, Object)

    /**
     * Le même comportement que la méthode de {@link JOptionPane} du même nom,
     * mais le titre de la fenêtre affiche le numéro d'erreur.
     * @param parentComponent determines the {@code Frame} in
     * which the dialog is displayed; if {@code null},
     * or if the {@code parentComponent} has no
     * {@code Frame}, a default {@code Frame} is used
     * @param errorNumber the error number to show in the error title (its
     * language-dependent meaning/description is the message).
     * @param message the {@link String} or {@link Component} displayed in the
     * dialog.
     * @see JOptionPane#showMessageDialog(Object) showMessageDialog
     */
    public static void showErrorMessageDialog(Component parentComponent, int errorNumber, Object message)
    {
        // A null parentComponent falls back to JOptionPane's default frame.
        JOptionPane.showMessageDialog(parentComponent,
                message,
                L10n.getString("error", errorNumber),
                JOptionPane.ERROR_MESSAGE);
    } //showErrorMessageDialog(Component, int, Object)

    /**
     * Montre un message d'erreur.
     * Si la longueur du message est grande, la montre d'une manière plus
     * lisible qu'avec la méthode statique
     * {@code JOptionPane.showMessageDialog(...)}.
     * @param errorNumber the error number to show in the error title (its
     * language-dependent meaning/description is the message).
     * @param message le message d'erreur.
     */
    public static void showLargeErrorMessageDialog(int errorNumber, String message)
    {
        // The message always goes through the scrolling text area, whatever its length.
        showLargeMessageDialog(SwingGui.getRootFrame(),
            L10n.getString("error", errorNumber), message, JOptionPane.ERROR_MESSAGE);
    } //showLargeErrorMessageDialog(int, String)

    /**
     * Montre un message.
     * La chaîne de caractères est placée dans une zone de texte défilante,
     * non éditable.
     * @param parent the frame in which the dialog is displayed. It is also used
     * for the dialog's position, which is at the center of it.
     * @param title the dialog title.
     * @param message le message à montrer, en grande chaîne de caractères.
     * @param messageType the type of message to be displayed:
     * {@code ERROR_MESSAGE}, {@code INFORMATION_MESSAGE}, {@code WARNING_MESSAGE},
     * {@code QUESTION_MESSAGE}, or {@code PLAIN_MESSAGE}.
     */
    public static
    void showLargeMessageDialog(Component parent, String title, String message, int messageType)
    {
        // 6 rows by 50 columns fixes the visible size of the dialog; longer text scrolls instead
        // of enlarging it.
        var textArea = new JTextArea(message, 6, 50);
        // Only has an effect because line wrapping is enabled on the next line.
        textArea.setWrapStyleWord(true); // Couper les mots avec des espaces.
        textArea.setLineWrap(true);      // Créer un retour à la ligne si texte trop grand.
        textArea.setOpaque(false);       // Rendre le fond transparent.
        textArea.setBorder(null);        // Retirer le bord.
        textArea.setEditable(false);     // L'utilisateur ne peut pas écrire dans la zone de texte.
        textArea.setFocusable(false);    // L'utilisateur ne peut rien sélectionner.

        // Wrapping in a JScrollPane keeps long messages inside the 6x50 area.
        JOptionPane.showMessageDialog(parent, new JScrollPane(textArea), title, messageType);
    }
} //class MessagePane
