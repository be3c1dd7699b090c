/*
 * Enum of the overall visualization levels; toString looks up each constant's resource key through
 * L10n on every call.
 */
package fr.ixvetec.result;

import fr.ixvetec.L10n;

public enum VisualizationLevel implements IVisualization {
  SIMPLE("visualization_type_simple"),
  AVEC_EPREUVE("visualization_type_with_epreuve"),
  COMPLET("visualization_type_complete");

  private final String _resourceKey;

  VisualizationLevel(String key) {
    _resourceKey = key;
  }

  @Override
  public String toString() {
    return L10n.getString(_resourceKey);
  }
}
