/*
 * Enum of the visualization choices for a parcours; toString looks up each constant's resource key
 * through L10n on every call.
 */
package fr.ixvetec.result;

import fr.ixvetec.L10n;

public enum ParcoursVisualizationType implements IVisualization {
  SIMPLE("parcours_visualization_type_simple"),
  AVEC_ETAPE("parcours_visualization_type_with_etapes");

  private final String _resourceKey;

  ParcoursVisualizationType(String key) {
    _resourceKey = key;
  }

  @Override
  public String toString() {
    return L10n.getString(_resourceKey);
  }
}
