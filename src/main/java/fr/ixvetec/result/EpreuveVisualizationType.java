/*
 * Enum of the visualization choices for an epreuve; toString looks up each constant's resource key
 * through L10n on every call.
 */
package fr.ixvetec.result;

import fr.ixvetec.L10n;

public enum EpreuveVisualizationType implements IVisualization {
  SIMPLE("epreuve_visualization_type_simple"),
  AVEC_BALISES("epreuve_visualization_type_with_balises");

  private final String _resourceKey;

  EpreuveVisualizationType(String key) {
    _resourceKey = key;
  }

  @Override
  public String toString() {
    return L10n.getString(_resourceKey);
  }
}
