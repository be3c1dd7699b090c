/*
 * Enum of two display levels for a parcours result, each showing its label through L10n using its
 * resource key.
 */
package fr.ixvetec.domain.result;

import fr.ixvetec.L10n;

public enum ParcoursVisualizationLevel implements IVisualization {
    SIMPLE("parcours_visualization_type_simple"),
    AVEC_ETAPE("parcours_visualization_type_with_etapes");

    private final String _resourceKey;

    ParcoursVisualizationLevel(String value) {
        _resourceKey = value;
    }

    @Override
    public String toString() {
        // The label is looked up on each call, not stored at construction.
        return L10n.getString(_resourceKey);
    }
}
