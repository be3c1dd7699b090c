/*
 * Combo box whose first entry is a ParcoursVariante placeholder named by the label passed to
 * build. setModel copies the caller's model into a fresh default model and prepends the
 * placeholder. getModel returns the caller's model, which does not contain the placeholder. The
 * selected-index accessors shift by one so that real items count from zero.
 */
package fr.ixvetec.desktop.custom_widget;

import fr.ixvetec.model.parcours.ParcoursVariante;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class MyComboBox<E> extends JComboBox<E> {

	private final transient E _unselectableItem;
	private transient ComboBoxModel<E> _model;

	private MyComboBox(E unselectableItem) {
		_unselectableItem = unselectableItem;
	}

	public static MyComboBox<ParcoursVariante> build(String label) {
		return new MyComboBox<>(new ParcoursVariante(label));
	}

	// Shifted by one because the first entry is the unselectable placeholder.
	public int getSelectedItemIndex() {
		return super.getSelectedIndex() - 1;
	}

	/**
	 * A negative index clears the selection. Any other index is applied only when the caller's
	 * model has items, and it is passed on unshifted, so it counts the placeholder.
	 */
	public void setSelectedItemIndex(int index) {
		if (index < 0 || this.getModel().getSize() > 0) {
			super.setSelectedIndex(index);
		}
	}

	public Object getSelectedItemValue() {
		// Index 0 is the placeholder, so selecting it reads as no value.
		if (super.getSelectedIndex() == 0) {
			return null;
		}
		return super.getSelectedItem();
	}

	@Override
	public ComboBoxModel<E> getModel() {
		return _model;
	}

	@Override
	public void setModel(ComboBoxModel<E> aModel) {
		_model = aModel;
		_setModelCopy(aModel);
		_addUnselectableItemAsFirstItem();
	}

	public void setSelectedValue(E value) {
		super.setSelectedItem(value);
	}

	private void _addUnselectableItemAsFirstItem() {
		ParcoursVariante firstItem = (ParcoursVariante) super.getItemAt(0);
		ParcoursVariante unselectableItem = (ParcoursVariante) _unselectableItem;
		// The placeholder is inserted only when the copied list is non-empty and does not already
		// begin with an entry of the same name, so an empty model gets no placeholder and the same
		// name is not added twice.
		if (firstItem != null && !unselectableItem.getName().equals(firstItem.getName())) {
			super.insertItemAt(_unselectableItem, 0);
		}
	}

	private void _setModelCopy(ComboBoxModel<E> aModel) {
		// Items are copied into a new mutable model, so addItem works and the caller's model is
		// never altered.
		super.setModel(new DefaultComboBoxModel<>());
		for (int i = 0; i < aModel.getSize(); i++) {
			super.addItem(aModel.getElementAt(i));
		}
	}
}
