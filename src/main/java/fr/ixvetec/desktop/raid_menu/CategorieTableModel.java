/*
 * Exposes a CategorieVector as a two-column editable Swing table, long name then short name,
 * reading and writing the shared vector directly without copying it. Each edit updates the
 * category in place, asks the owning dialog to refresh its buttons, and only then fires the
 * cell-update event so the table repaints.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.IButtonState;
import fr.ixvetec.domain.core.categorie.CategorieVector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model permettant d'afficher le tableau des catégories de l'onglet "Catégories" de la boîte de dialogue
 * des paramètres du raid.
 */
public final class CategorieTableModel extends AbstractTableModel {

    /**
     * Le vecteur de catégories associé au tableau.
     */
    private final transient CategorieVector _categories;

    /**
     * La boîte de dialogue contenant le tableau.
     */
    private final transient IButtonState _dialog;

    /** Titre des colonnes du tableau, traduits via L10n. */
    private final String[] _headers = new String[2];

    /**
     * Constructeur de TableModel.
     * @param categories Une référence au vecteur de catégories associé à ce tableau.
     * @param dialog     La boîte de dialogue contenant le tableau appelant (permet de déclencher une mise à jour des boutons).
     */
    public CategorieTableModel(final CategorieVector categories, final IButtonState dialog) {
        super();
        this._headers[0] = L10n.getString("settings.categorie.long_name");
        this._headers[1] = L10n.getString("settings.categorie.short_name");
        this._categories = categories;
        this._dialog = dialog;
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public int getColumnCount() {
        // Always 2, the size of the header array filled in the constructor.
        return this._headers.length;
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public int getRowCount() {
        // One row per category, read live from the shared vector, so changes made elsewhere appear
        // on the next repaint.
        return this._categories.size();
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public String getColumnName(final int col) {
        return this._headers[col];
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public Object getValueAt(final int row, final int col) {
        // Column 0 returns the long name; any other column index falls through to the short name.
        if (col == 0) {
            return this._categories.get(row).getLongName();
        } else {
            return this._categories.get(row).getShortName();
        }
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public boolean isCellEditable(final int row, final int col) {
        // Every cell is editable, so each edit is handled by setValueAt.
        return true;
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public Class<?> getColumnClass(final int c) {
        // Derives the column class from the value in row 0, so the renderer and editor follow that
        // value's runtime type.
        return this.getValueAt(0, c).getClass();
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    public void setValueAt(final Object value, final int row, final int col) {
        // The value is cast to String before being stored; column 0 sets the long name, any other
        // column the short name.
        if (col == 0) {
            this._categories.get(row).setLongName((String) value);
        } else {
            this._categories.get(row).setShortName((String) value);
        }
        // The dialog refresh runs after the vector already holds the new name, so its button state
        // reflects this edit.
        this._dialog.updateButtonsState();
        this.fireTableCellUpdated(row, col);
    }
}
