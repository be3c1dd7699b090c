/*
 * Holds the per-raid settings (name, print header and footer, file name, teammate display, zero
 * hour) and builds the localized column headers for the result and penalty table.
 * getResultColumnNameHeaders rebuilds the header list on each call, and getResultNumberOfColumns
 * reports the size of the list built last, which is zero before the first build.
 */
package fr.ixvetec.domain.core.raid;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.ZeroHour;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.result.penalite.PenaliteVector;
import fr.ixvetec.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

final class RaidSettings {

  // ----------------------------------------------------------------------------------------------
  // Data members
  // ----------------------------------------------------------------------------------------------
  private final ZeroHour _zeroHour;
  private final List<String> _resultColumnNameHeaders;
  private String _raidName;
  private String _printHeader;
  private String _printFooter;
  private String _currentFilename;
  private boolean _withTeammateNames;

  // ----------------------------------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------------------------------
  RaidSettings() {
    // Created once and changed in place by reset, so a ZeroHour obtained from getZeroTime stays
    // valid across resets.
    _zeroHour = new ZeroHour(0, 0);
    _resultColumnNameHeaders = new ArrayList<>();

    _raidName = "";
    _printHeader = "";
    // The footer starts from a localized template, and reset restores it rather than leaving it
    // empty.
    _printFooter = L10n.getString("settings.page_footer.template");
    _currentFilename = "";
    _withTeammateNames = false;
  }

  // ----------------------------------------------------------------------------------------------
  // Public interface
  // ----------------------------------------------------------------------------------------------
  String getRaidName() {
    return _raidName;
  }

  void setRaidName(final String nom) {
    _raidName = nom;
  }

  String getFileNameFromRaidName() {
    // Characters that are not allowed in a file name are replaced with an underscore.
    return FileUtils.sanitizeFilename(_raidName, "_");
  }

  String getCurrentFilename() {
    return _currentFilename;
  }

  void setCurrentFilename(final String filename) {
    _currentFilename = filename;
  }

  String getPrintHeader() {
    return _printHeader;
  }

  void setPrintHeader(final String text) {
    _printHeader = text;
  }

  String getPrintFooter() {
    return _printFooter;
  }

  void setPrintFooter(final String text) {
    _printFooter = text;
  }

  int getResultNumberOfColumns() {
    // Counts the headers built by the last getResultColumnNameHeaders call, not those for any
    // particular etape.
    return _resultColumnNameHeaders.size();
  }

  void reset() {
    // Header cache is kept here; it is replaced when the headers are next requested.
    _zeroHour.setHours(0);
    _zeroHour.setMinutes(0);
    _currentFilename = "";
    _printHeader = "";
    _printFooter = L10n.getString("settings.page_footer.template");
    _raidName = "";
    _withTeammateNames = false;
  }

  boolean isDisplayedWithEquipiers() {
    return _withTeammateNames;
  }

  void setIsDisplayedWithEquipiers(final boolean value) {
    _withTeammateNames = value;
  }

  ZeroHour getZeroTime() {
    return _zeroHour;
  }

  String[] getResultColumnNameHeaders(final Etape etape,
                                      final PenaliteVector penaliteVector) {
    _createResultHeaders(etape, penaliteVector);
    // Rebuilds first so the result always matches the etape passed in, then returns a new array so
    // callers cannot change the cached list.
    return _resultColumnNameHeaders.toArray(new String[0]);
  }

  // ----------------------------------------------------------------------------------------------
  // Private interface
  // ----------------------------------------------------------------------------------------------
  private void _createResultHeaders(final Etape etape,
                                    final PenaliteVector penaliteVector) {
    // Clear the previous result
    _resultColumnNameHeaders.clear();

    // Build the new results headers
    _resultColumnNameHeaders.add(L10n.getString("settings.categorie.dossard").toUpperCase());
    _resultColumnNameHeaders.add(L10n.getString("settings.categorie.team_name").toUpperCase());
    _resultColumnNameHeaders.add(L10n.getString("settings.categorie.puce").toUpperCase());

    // Append penalty information headers
    List<String> penaltyCount = penaliteVector.getPenaltyCountForEtape(etape);
    // Adds a points header and a time header for each entry, with the entry in brackets; two
    // entries give 3 + 4 = 7 columns, the layout the penalty table fills.
    for (String nbPenalite : penaltyCount) {
      _resultColumnNameHeaders.add(L10n.getString("settings.categorie.penalty_points").toUpperCase() + " (" + nbPenalite + ")");
      _resultColumnNameHeaders.add(L10n.getString("settings.categorie.penalty_time").toUpperCase() + " (" + nbPenalite + ")");
    }
  }
}
