/*
 * Presents the puces of a PuceVector as an editable three-column Swing table showing the id, the
 * abandoned flag and the 1-based abandonment etape. Edits are written straight into the Puce
 * objects, then the EquipeEditor is told to refresh its buttons and the changed cells are
 * repainted. Both abandonment columns are set through setAbandonmentEtape, where -1 means none.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.puce.Puce;
import fr.ixvetec.domain.core.puce.PuceVector;

import javax.swing.table.AbstractTableModel;

final class PuceTableModel extends AbstractTableModel
{
    /**
     * Column titles are localized once, at construction, and their count sets the column count.
     */
    private final String[] _headers = new String[3];
    
    private final EquipeEditor _equipeEditor;
    
    private transient final PuceVector _puceVector;
    
    /**
     * Index of the current etape.
     */
    private final int _currentEtapeIndex;
    
    PuceTableModel(final PuceVector puceVector, final int currentEtapeIndex, final EquipeEditor equipeEditor)
    {
        _headers[0] = L10n.getString("puce_table_model.header.puce_id");
        _headers[1] = L10n.getString("puce_table_model.header.abandonment");
        _headers[2] = L10n.getString("puce_table_model.header.etape");
        
        _puceVector = puceVector;
        _currentEtapeIndex = currentEtapeIndex;
        _equipeEditor = equipeEditor;
    }

    @Override
    public int getColumnCount()
    {
        return _headers.length;
    }

    @Override
    public int getRowCount()
    {
        return _puceVector.size();
    }

    @Override
    public String getColumnName(final int col)
    {
        return _headers[col];
    }

    @Override
    public Object getValueAt(final int row, final int col)
    {
        final Puce puce = _puceVector.get(row);
        // Column 2 shows the stored 0-based etape as 1-based, so a stored 0 shows 1. A negative
        // index means no abandonment and gives an empty cell.
        if(col == 2) 
        {
            final int etapeIndex = puce.getAbandonmentEtape();
            if (etapeIndex < 0)
            {
                return "";
            }
            return etapeIndex + 1;
        }
        else if(col == 0)
        {
            return puce.getId();
        }

        // Column 1, and any other column index not handled above, returns the abandoned flag.
        return puce.isAbandoned();
    }

    @Override
    public Class<?> getColumnClass(final int col)
    {
        if(col == 1)
        {
            return Boolean.class;
        }
        else if(col == 2)
        {
            return Integer.class;
        }

        // Column 0, the puce id, is text.
        return String.class;
    }

    @Override
    public boolean isCellEditable(final int row, final int col)
    {
        // Every cell can be edited, including the id.
        return true;
    }

    @Override
    public void setValueAt(final Object value, final int row, final int col)
    {
        final Puce puce = _puceVector.get(row);
        
        if(col == 0)
        {
            puce.setId((String) value);
        }
        else if(col == 2)
        {
            // if value type is Integer
            if (value instanceof Integer)
            {
                final int intValue = (int) value;

                // if field is positive
                if (intValue > 0)
                {
                    // set new value
                    puce.setAbandonmentEtape(((int) value) - 1);
                }
            }
            // else value is not an Integer
            else
            {
                // so, abandonment flag to nothing
                puce.setAbandonmentEtape(-1);
            }
        }
        else if(col == 1)
        {
            // Abandonment flag was selected
            if ((boolean) value)
            {
                // Ticking the box records abandonment at the etape this model was built for.
                puce.setAbandonmentEtape(_currentEtapeIndex);
            }
            else
            {
                puce.setAbandonmentEtape(-1);
            }
        }

        // Toggling the flag also changes what the etape column shows, so that neighbouring cell is
        // repainted too.
        if (col == 1)
        {
            fireTableCellUpdated(row, col + 1);
        }
        // The editor re-evaluates its buttons after every edit, before the edited cell is
        // repainted.
        _equipeEditor.updateButtonState();
        fireTableCellUpdated(row, col);
    }
}
