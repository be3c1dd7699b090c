/*
 * Read-only table of the penalties of one parcours and étape: one row per équipe of the parcours,
 * with dossard, name and puce ids in columns 0 to 2, then a points column and a time column for
 * each penalty category of the étape. Headers and rows are taken once, at construction, from
 * Raid.getResultColumnNameHeaders and Raid.getPenalitesIndividuellesAsTable, in that order since
 * the second reads the column count cached by the first. The same content is written as CSV with
 * ';' and no quotes, the layout CsvPenaltyService.importFromCsv reads back.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.raid.Raid;

import javax.swing.table.AbstractTableModel;

/**
 * Table model du tableau des pénalités d'une étape d'un parcours.
 */
final class PenaliteTableModel extends AbstractTableModel {
    private static final String CSV_DELIMITER = ";";

    private final String[] _headers;
    private final Object[][] _data;

    /**
     * @param raid     Le raid contenant les pénalités
     * @param parcours Le parcours dont les équipes forment les lignes, ou null (tableau vide)
     * @param etape    L'étape dont les catégories de pénalités forment les colonnes
     */
    PenaliteTableModel(final Raid raid, final Parcours parcours, final Etape etape) {
        _headers = raid.getResultColumnNameHeaders(etape);
        // The dialog rebuilds the table with no parcours when its parcours combo is emptied.
        _data = parcours == null ? new Object[0][] : raid.getPenalitesIndividuellesAsTable(parcours, etape);
    }

    @Override
    public int getRowCount() {
        return _data.length;
    }

    @Override
    public int getColumnCount() {
        return _headers.length;
    }

    @Override
    public String getColumnName(final int column) {
        return _headers[column];
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        return _data[row][column];
    }

    /**
     * @return L'en-tête du tableau au format CSV.
     */
    String getHeaderAsCsv() {
        return String.join(CSV_DELIMITER, _headers);
    }

    /**
     * @return Une ligne CSV par ligne du tableau : dossard;nom;puces;points;temps...
     */
    String[] getDataCSV() {
        final String[] lines = new String[_data.length];
        for (int row = 0; row < _data.length; row++) {
            final StringBuilder line = new StringBuilder();
            for (int column = 0; column < _data[row].length; column++) {
                if (column > 0) {
                    line.append(CSV_DELIMITER);
                }
                line.append(_data[row][column]);
            }
            lines[row] = line.toString();
        }
        return lines;
    }
}
