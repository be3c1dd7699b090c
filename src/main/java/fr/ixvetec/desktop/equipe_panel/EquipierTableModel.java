/*
 * Table model that shows an EquipierVector as an editable two-column table, with the last name
 * first and the first name second. Reads and writes go straight to the Equipier objects held in
 * the vector. Every edit also asks the owning EquipeEditor to refresh its buttons before the table
 * is told that the cell changed.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.equipe.EquipierVector;

import javax.swing.table.AbstractTableModel;

final class EquipierTableModel extends AbstractTableModel {
    private final EquipeEditor _equipeEditor;
    private final transient EquipierVector _equipiers;
    /**
     * The header order fixes what each column means: index 0 is the last name and any other index
     * is the first name.
     */
    private final String[] _headers = new String[2];


    EquipierTableModel(EquipierVector equipiers, EquipeEditor equipeEditor) {
        _equipiers = equipiers;
        _equipeEditor = equipeEditor;
        _headers[0] = L10n.getString("lastname");
        _headers[1] = L10n.getString("firstname");
    }

    @Override
    public int getColumnCount() {
        return (_headers.length);
    }

    @Override
    public int getRowCount() {
        return (_equipiers.size());
    }

    @Override
    public String getColumnName(int col) {
        return (_headers[col]);
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (col == 0)
            return (_equipiers.get(row).getLastname());
        else
            return (_equipiers.get(row).getFirstname());
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return (String.class);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Every cell in both columns can be edited.
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Any column other than 0 is treated as the first name, and the value is cast to String to
        // match getColumnClass.
        if (col == 0)
            _equipiers.get(row).setLastname((String) value);
        else
            _equipiers.get(row).setFirstname((String) value);
        _equipeEditor.updateButtonState();
        fireTableCellUpdated(row, col);
    }
}
