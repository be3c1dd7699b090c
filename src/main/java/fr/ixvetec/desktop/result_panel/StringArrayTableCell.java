/*
 * Immutable pair of a team name and a string of team-member names, used as a sortable table cell
 * value whose line count depends on whether member names are present.
 */
package fr.ixvetec.desktop.result_panel;

import org.jetbrains.annotations.NotNull;

/**
 * Object for rendering a table: name and optional subfields.
 */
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
   * Returns 1 when the member string is empty, as the single-argument constructor makes it, and 2
   * otherwise.
   */
  public int size() {
    return _equipierNames.isEmpty() ? 1 : 2;
  }


  /**
   * Orders by team name alone, so two cells with the same team name but different member names
   * compare as equal.
   */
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
