/*
 * Enum of three display levels for an etape result, each showing its label through L10n using its
 * resource key.
 */
package fr.ixvetec.domain.result;

import fr.ixvetec.L10n;

public enum EtapeVisualizationLevel implements IVisualization {
    SIMPLE("visualization_type_simple"),
    AVEC_EPREUVE("visualization_type_with_epreuve"),
    COMPLET("visualization_type_complete");

    private final String _resourceKey;

    EtapeVisualizationLevel(String value) {
        _resourceKey = value;
    }

    @Override
    public String toString() {
        // The label is looked up on each call, not stored at construction.
        return L10n.getString(_resourceKey);
    }
}
