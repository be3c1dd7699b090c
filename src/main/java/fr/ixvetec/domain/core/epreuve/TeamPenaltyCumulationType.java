/*
 * Lists how team penalties are combined. toString shows localized text from each constant's
 * resource key, not the constant name.
 */
package fr.ixvetec.domain.core.epreuve;

import fr.ixvetec.L10n;

public enum TeamPenaltyCumulationType {

    NONE("team_penalite_none"),
    SUM("team_penalite_sum"),
    MERGE("team_penalite_merge");

    private final String _resourceKey;

    TeamPenaltyCumulationType(final String value) {
        _resourceKey = value;
    }

    @Override
    public String toString() {
        return L10n.getString(_resourceKey);
    }

}
