/*
 * Shows modal error dialogs that have a localized "error" title and no parent component. One form
 * takes any message object; the other suits long text.
 */
package fr.ixvetec.desktop.custom_widget;

import fr.ixvetec.L10n;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@ExcludeFromJacocoGeneratedReport
public final class ErrorPane {

	private ErrorPane() {
	}

	public static void showMessageDialog(Object message) {
		JOptionPane.showMessageDialog(
			null,
			message,
			L10n.getString("error"),
			JOptionPane.ERROR_MESSAGE
		);
	}

	/**
	 * The text goes in a read-only, non-focusable, word-wrapping area of 6 rows by 50 columns
	 * inside a scroll pane, so long text keeps the dialog at a bounded size.
	 */
	public static void showLargeMessageDialog(String message) {
		JTextArea textArea = new JTextArea(message, 6, 50);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setOpaque(false);
		textArea.setBorder(null);
		textArea.setEditable(false);
		textArea.setFocusable(false);
		JOptionPane.showMessageDialog(
			null,
			new JScrollPane(textArea),
			L10n.getString("error"),
			JOptionPane.ERROR_MESSAGE
		);
	}
}
