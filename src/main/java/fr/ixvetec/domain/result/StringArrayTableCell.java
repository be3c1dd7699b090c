/*
 * Holds a team name and a string of member names for one table cell, and orders cells by team name
 * alone.
 */
package fr.ixvetec.domain.result;

import org.jetbrains.annotations.NotNull;

public class StringArrayTableCell implements Comparable<StringArrayTableCell> {

    private final String _equipeName;
    private final String _equipierNames;

    public StringArrayTableCell(String equipeName, String equipierNames) {
        _equipeName = equipeName;
        _equipierNames = equipierNames;
    }

    public StringArrayTableCell(String equipeName) {
        this(equipeName, "");
    }

    /**
     * One line for the team name plus one more when member names are non-empty, so the
     * one-argument constructor always yields 1.
     */
    public int size() {
        if (_equipierNames.isEmpty()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int compareTo(@NotNull StringArrayTableCell other) {
        return _equipeName.compareTo(other._equipeName);
    }


    public String getEquipeName() {
        return _equipeName;
    }

    public String getEquipierNames() {
        return _equipierNames;
    }
}
