/*
 * Base table model for result tables that can also render itself as semicolon-separated CSV text.
 * Subclasses supply rows through getRowCount and getValueAt, while the column names are fixed at
 * construction. generateHeaderAsCsv and generateDataAsCsv must agree on the layout: both treat
 * column index 3 as the team column and, when teammates are requested, add one extra field right
 * after it.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.domain.result.StringArrayTableCell;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class DataTableModel extends AbstractTableModel {
    //an array of column names
    private final String[] _columnNames;

    /**
     * @param columnNames : the table column headers
     */
    protected DataTableModel(String[] columnNames) {
        this._columnNames = columnNames;
    }

    @Override
    public final int getColumnCount() {
        return _columnNames.length;
    }

    //override the getColumnName method to return the desired column string given the column index
    @Override
    public String getColumnName(int col) {
        return _columnNames[col];
    }

    public String[] generateDataAsCsv(boolean withTeammates) {
        List<String> csvText = new ArrayList<>();
        // For each row the first field is written bare and every later field is prefixed by ';'
        // and wrapped in double quotes; an empty table gives an empty array.
        for (int i = 0; i < getRowCount(); i++) {
            // Column 3 must hold a StringArrayTableCell, or the cast below fails; this index must
            // stay equal to the one in generateHeaderAsCsv so that header and data line up.
            final int EQUIPE_COLUMN = 3;
            StringBuilder csvRow = new StringBuilder(getValueAt(i, 0).toString());
            // boucle de la deuxième colonne jusqu'à la fin
            for (int c = 1; c < getColumnCount(); c++) {
                // pour la colonne "Equipe" il faut tout refaire...
                if (c == EQUIPE_COLUMN) {
                    StringArrayTableCell columnEquipe = (StringArrayTableCell) getValueAt(i, EQUIPE_COLUMN);
                    String cleanEquipeName = CsvWriter.replaceQuotationMarks(columnEquipe.getEquipeName());
                    // Example with teammates: a row of 1, 12, A, a team named Les "Rapides" with
                    // teammates Ann, Bob, and 1:02:03 gives 1;"12";"A";"Les 'Rapides'";"Ann,
                    // Bob";"1:02:03". The team name and the teammate names have their quotes replaced.
                    if (withTeammates) {
                        // ajout des équipiers
                        String teammateNames = CsvWriter.replaceQuotationMarks(columnEquipe.getEquipierNames());
                        // en CSV 2 colonnes différentes, il faut donc 2 fois le ';'
                        csvRow.append(";\"").append(cleanEquipeName).append("\"");
                        csvRow.append(";\"").append(teammateNames).append("\"");
                    } else {
                        // Without teammates the team cell yields just its name, so the row has
                        // exactly one field per column.
                        csvRow.append(";\"").append(cleanEquipeName).append("\"");
                    }
                } else {
                    csvRow.append(";\"").append(getValueAt(i, c)).append("\"");
                }
            }
            csvText.add(csvRow.toString());
        }
        return csvText.toArray(new String[0]);
    }

    final String generateHeaderAsCsv(boolean withTeammates) {
        final int EQUIPE_COLUMN = 3;
        StringBuilder header = new StringBuilder();
        // Header names are written unquoted. Example: columns Rang, Dossard, X, Equipe, Temps with
        // teammates give Rang;Dossard;X;Equipe;EQUIPIERS;Temps, the extra name being added just
        // before index 4, right after the team column.
        header.append(_columnNames[0]);
        // boucle de la deuxième colonne jusqu'à la fin
        for (int i = 1; i < _columnNames.length; i++) {
            // pour la colonne "Equipe" il faut tout refaire...
            if (withTeammates && (i == (EQUIPE_COLUMN + 1))) {
                // ajout préalable de la colonne "EQUIPIERS"
                header.append(";").append("EQUIPIERS");
            }
            header.append(";").append(_columnNames[i]);
        }
        return header.toString();
    }
}
