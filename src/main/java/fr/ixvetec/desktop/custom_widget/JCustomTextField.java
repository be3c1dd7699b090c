/*
 * Text field whose edits pass through a TextFilter built from the given validation function.
 */
package fr.ixvetec.desktop.custom_widget;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

@ExcludeFromJacocoGeneratedReport
public final class JCustomTextField extends JTextField {

	public JCustomTextField(TextFieldValidationFunction validationFunction) {
		PlainDocument doc = (PlainDocument) this.getDocument();
		var integerFilter = new TextFilter(validationFunction);
		doc.setDocumentFilter(integerFilter);
	}
}
