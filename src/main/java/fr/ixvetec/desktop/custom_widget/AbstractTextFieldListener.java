/*
 * Adapts DocumentListener so that a subclass supplies one perform() action, which runs on every
 * text insertion or removal. Attribute-only changes are ignored.
 */
package fr.ixvetec.desktop.custom_widget;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@ExcludeFromJacocoGeneratedReport
public abstract class AbstractTextFieldListener implements DocumentListener {

	public abstract void perform();

	@Override
	public void changedUpdate(DocumentEvent event) {
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		perform();
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		perform();
	}
}
