/*
 * Enum of two display levels for an epreuve result, each showing its label through L10n using its
 * resource key.
 */
package fr.ixvetec.domain.result;

import fr.ixvetec.L10n;

public enum EpreuveVisualizationLevel implements IVisualization {
    SIMPLE("epreuve_visualization_type_simple"),
    AVEC_BALISES("epreuve_visualization_type_with_balises");

    private final String _resourceKey;

    EpreuveVisualizationLevel(String value) {
        _resourceKey = value;
    }

    @Override
    public String toString() {
        // The label is looked up on each call, not stored at construction.
        return L10n.getString(_resourceKey);
    }
}
