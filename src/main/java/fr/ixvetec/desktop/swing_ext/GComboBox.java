/*
 * Combo box that keeps the caller's model for getModel but displays a copy of it with a
 * placeholder item inserted at the top, so the index and value accessors shift or filter out that
 * first position. The placeholder and the first item are both treated as Variante and compared by
 * name to decide whether the placeholder is added.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.domain.core.parcours.Variante;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A simple customized Combo Box. <br>
 * Maybe we could build a GComboBox from scratch, based on a JList, using star algorithm to select items. Encapsulating a
 * JList into a JPopup would be the main idea.
 * @param <E> the inner object type
 */
public final class GComboBox<E> extends JComboBox<E>
{
    private final transient E _unselectableItem;
    /**
     * The caller's model, separate from the displayed copy held by the superclass. getModel
     * returns this one, so its size excludes the placeholder.
     */
    private transient ComboBoxModel<E> _model;


    /**
     * Default constructor
     * @param unselectableItem - the unselectable item accessor
     */
    public GComboBox(final E unselectableItem)
    {
        _unselectableItem = unselectableItem;
    }

    /**
     * Be careful about this hack, the first element of the combo box is at index -1!
     * @return the index of the selected element and not the displayed element
     */
    public int getSelectedItemIndex()
    {
        // Displayed index minus one: the placeholder at 0 gives -1, the displayed item at 3 gives
        // 2, and no selection gives -2.
        return super.getSelectedIndex() - 1;
    }

    /**
     * Be careful about this hack, if the index is equals to -1 and the model does not contains the unselectable item, then
     * no element is selected
     * @param index - the displayed index, the placeholder being at 0
     */
    public void setSelectedItemIndex(int index)
    {
        // Negative indices always pass through, while non-negative ones need a non-empty caller
        // model. The index reaches the displayed list unchanged.
        if ((index < 0) || (getModel().getSize() > 0))
        {
            super.setSelectedIndex(index);
        }
    }

    /**
     * May return null value
     * @return selected item value. May return <code>null</code> value
     */
    @SuppressWarnings("unchecked")
    public E getSelectedItemValue()
    {
        // Displayed position 0 holds the placeholder when it was inserted, so it reads as no
        // value.
        if (super.getSelectedIndex() == 0)
        {
            return null;
        }
        // Only items of the caller's model, all of type E, are ever added to the displayed copy.
        return (E) super.getSelectedItem();
    }

    /**
     * @see javax.swing.JComboBox#getModel()
     * @return the {@link ComboBoxModel}
     */
    @Override
    public ComboBoxModel<E> getModel()
    {
        return _model;
    }

    /**
     * Keep the given model, display a copy of it and insert the unselectable item as first displayed item.
     * @see javax.swing.JComboBox#setModel(javax.swing.ComboBoxModel)
     * @param aModel the {@link ComboBoxModel}
     */
    @Override
    public void setModel(final ComboBoxModel<E> aModel)
    {
        _model = aModel;
        _setModelCopy(aModel);
        _addUnselectableItemAsFirstItem();
    }

    private void _addUnselectableItemAsFirstItem()
    {
        final Variante firstItem = (Variante) super.getItemAt(0);
        final Variante unselectableItem = (Variante) _unselectableItem;

        // An empty list gets no placeholder, and neither does a list whose first item already has
        // the placeholder's name.
        if ((firstItem != null) && (!unselectableItem.getName().equals(firstItem.getName())))
        {
            super.insertItemAt(_unselectableItem, 0);
        }
    }

    private void _setModelCopy(ComboBoxModel<E> aModel)
    {
        // Calls the superclass methods so the overridden setModel is not re-entered. The caller's
        // model is only read, never changed.
        super.setModel(new DefaultComboBoxModel<E>());
        for (int i = 0; i < aModel.getSize(); i++)
        {
            super.addItem(aModel.getElementAt(i));
        }
    }
}
