/*
 * Holds everything known about one raid: parcours (which own the etapes, variantes and equipes),
 * puce results, penalties, categories and the settings kept in RaidSettings. Most methods hand the
 * call to one of these collections, so equipe lookups always go through the parcours vector and
 * never through a separate list. Removing a parcours also drops its puce results so the two
 * collections stay consistent. The penalty table relies on shared state in RaidSettings:
 * getResultColumnNameHeaders must be called for an etape before getPenalitesIndividuellesAsTable,
 * because the table width is read from the headers that call cached. deepCopyWithoutEquipes
 * produces a new raid that keeps the course layout but starts with no results or penalties.
 */
package fr.ixvetec.domain.core.raid;

import fr.ixvetec.domain.core.ZeroHour;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.EquipeVector;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.ParcoursVector;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.parcours.VarianteVector;
import fr.ixvetec.domain.core.puce.PuceVector;
import fr.ixvetec.domain.result.penalite.Penalite;
import fr.ixvetec.domain.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.domain.result.penalite.PenaliteVector;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.domain.result.puce.PuceResultVector;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

public final class Raid {

  // ----------------------------------------------------------------------------------------------
  // Data Members
  // ----------------------------------------------------------------------------------------------
  private final ParcoursVector _parcoursVector;
  /**
   * Puce results are stored apart from the parcours, which is why removeParcours has to clean this
   * vector as well.
   */
  private final PuceResultVector _puceResultVector;
  private final PenaliteVector _penaliteVector;
  private final CategorieVector _categorieVector;
  /**
   * Besides the printable settings, this object caches the last built result headers, whose count
   * sets the width of the penalty table.
   */
  private final RaidSettings _raidSettings;


  // ----------------------------------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------------------------------
  public Raid() {
    _parcoursVector = new ParcoursVector();
    _puceResultVector = new PuceResultVector();
    _penaliteVector = new PenaliteVector();
    _categorieVector = new CategorieVector();
    _raidSettings = new RaidSettings();
  }

  // ----------------------------------------------------------------------------------------------
  // Public interface
  // ----------------------------------------------------------------------------------------------
  public Raid deepCopyWithoutEquipes() {

    // Create a new raid
    Raid newRaid = new Raid();

    // Duplicate parcours and variantes (Without equipes)
    for (Parcours parcours : _parcoursVector) {

      // Create a new parcours with the same epreuve
      Parcours newParcours = new Parcours(parcours);
      newParcours.setName(parcours.getName());
      newRaid._parcoursVector.add(newParcours);

      // Assign the same names to the variantes
      VarianteVector varianteVector = newParcours.getVarianteVector();
      // Names are copied by index, so the copied parcours is expected to list its variantes in the
      // same order as the source and to have no more of them, otherwise get(i) on the source would
      // fail.
      for (int i = 0; i < varianteVector.size(); i++) {
        String name = parcours.getVarianteVector().get(i).getName();
        varianteVector.get(i).setName(name);
      }
    }

    // Copy categories
    newRaid._categorieVector.addAll(_categorieVector);

    // Copy other settings
    newRaid._raidSettings.setCurrentFilename(getCurrentFilePath());
    // The copy always starts with teammate display turned off, whatever this raid uses.
    newRaid._raidSettings.setIsDisplayedWithEquipiers(false);
    newRaid._raidSettings.setPrintFooter(getPrintFooter());
    newRaid._raidSettings.setPrintHeader(getPrintHeader());
    newRaid._raidSettings.setRaidName(getRaidName());

    return newRaid;

  }

  // *************************************
  // Raid settings management
  // *************************************
  public String getRaidName() {
    return _raidSettings.getRaidName();
  }

  public void setRaidName(final String nom) {
    _raidSettings.setRaidName(nom);
  }

  public String getFileNameFromRaidName() {
    return _raidSettings.getFileNameFromRaidName();
  }

  public String getCurrentFilePath() {
    return _raidSettings.getCurrentFilename();
  }

  public void setCurrentFilename(final String filename) {
    _raidSettings.setCurrentFilename(filename);
  }

  public String getPrintHeader() {
    return _raidSettings.getPrintHeader();
  }

  public void setPrintHeader(final String text) {
    _raidSettings.setPrintHeader(text);
  }

  public String getPrintFooter() {
    return _raidSettings.getPrintFooter();
  }

  public void setPrintFooter(final String text) {
    _raidSettings.setPrintFooter(text);
  }

  public boolean isDisplayedWithEquipiers() {
    return _raidSettings.isDisplayedWithEquipiers();
  }

  public void setIsDisplayedWithEquipiers(final boolean value) {
    _raidSettings.setIsDisplayedWithEquipiers(value);
  }

  /**
   * The cached result headers are not cleared here; they are rebuilt the next time
   * getResultColumnNameHeaders is called.
   */
  public void resetData() {
    _parcoursVector.clear();
    _puceResultVector.clear();
    _penaliteVector.clear();
    _categorieVector.clear();
    _raidSettings.reset();
  }

  // *************************************
  // Parcours management
  // *************************************
  public ParcoursVector getParcoursVector() {
    return _parcoursVector;
  }

  public Parcours getParcoursOfEquipe(final Equipe equipe) {
    return _parcoursVector.getParcoursOfEquipe(equipe);
  }

  public void addParcours(final Parcours parcours) {
    _parcoursVector.add(parcours);
  }

  public boolean existsAnotherParcoursWithSameName(final Parcours parcours, final String name) {
    return _parcoursVector.existsAnotherParcoursWithSameName(parcours, name);
  }

  /**
   * Puce results linked to the parcours are removed along with it so none are left pointing at a
   * parcours that no longer exists.
   */
  public void removeParcours(final Parcours parcours) {
    _parcoursVector.remove(parcours);
    _puceResultVector.removePuceResultForParcours(parcours);
  }

  public boolean existsAnotherVarianteWithSameName(final Variante variante,
                                                   final String varianteName) {
    return _parcoursVector.existsAnotherVarianteWithSameName(variante, varianteName);
  }

  public Parcours getParcoursFromEpreuve(final Epreuve epreuve) {
    return _parcoursVector.getParcoursFromEpreuve(epreuve);
  }

  public Parcours getParcoursFromEtape(final Etape etape) {
    return _parcoursVector.getParcoursFromEtape(etape);
  }

  public Parcours getParcoursFromName(final String name) {
    return _parcoursVector.getParcoursFromName(name);
  }

  /**
   * Builds a three-level JTree model under a root with no user object: parcours names, then etape
   * names, then epreuves. Epreuve nodes hold the Epreuve object itself rather than a name, so a
   * selection handler can get the object back from the node.
   */
  public DefaultMutableTreeNode buildRaidHierarchicalTree() {

    // Create root node for JTree
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();

    // Add each parcours as children
    for (Parcours parcours : _parcoursVector) {
      DefaultMutableTreeNode parcoursNode = new DefaultMutableTreeNode(parcours.getName());
      root.add(parcoursNode);

      // Add each etapes as children of the parcours node
      for (Etape etape : parcours.getEtapeVector()) {
        DefaultMutableTreeNode etapeNode = new DefaultMutableTreeNode(etape.getName());
        parcoursNode.add(etapeNode);

        // Add the non variante epreuves
        for (Epreuve epreuve : parcours.getEpreuvesOfEtape(etape)) {
          // Ordinary epreuves hang directly under the etape; epreuves flagged as variante are
          // shown only under their variante node below.
          if (!epreuve.isVariante()) {
            etapeNode.add(new DefaultMutableTreeNode(epreuve));
          }
        }

        // Add the variantes
        for (Variante variante : parcours.getVarianteVector()) {
          // Get the epreuve of the variante
          EpreuveVector epreuveVector = variante.getEpreuvesOfEtape(etape);

          // If there is at least one epreuve for the etape, add the variante
          if (!epreuveVector.isEmpty()) {
            DefaultMutableTreeNode varianteNode = new DefaultMutableTreeNode(variante.getName());
            for (Epreuve epreuve : epreuveVector) {
              if (epreuve.isVariante()) {
                varianteNode.add(new DefaultMutableTreeNode(epreuve));
              }
            }
            // Attach only if the variante node has children
            if (varianteNode.getChildCount() > 0) {
              etapeNode.add(varianteNode);
            }
          }
        }
      }
    }

    return root;
  }

  // *************************************
  // Equipe management
  // *************************************
  public boolean addEquipe(final Variante variante, final Equipe equipe) {
    return _parcoursVector.addEquipeInParcours(variante, equipe);
  }

  /**
   * Both removeEquipe overloads act only on the container the caller passes in and touch no other
   * state of this raid, such as puce results.
   */
  public void removeEquipe(final Parcours parcours, final Equipe equipe) {
    parcours.removeEquipe(equipe);
  }

  public void removeEquipe(final EquipeVector equipeVector, final Equipe equipe) {
    equipeVector.removeEquipe(equipe);
  }

  public Equipe getEquipeFromDossard(final String dossard) {
    return _parcoursVector.getEquipeFromDossard(dossard);
  }

  public Equipe getEquipeFromPuceId(final String puceId) {
    return _parcoursVector.getEquipeFromPuceId(puceId);
  }

  public boolean isCategoryUsedByEquipe(final Categorie categorie) {
    return _parcoursVector.isCategoryUsedByEquipe(categorie);
  }

  public EquipeVector getEquipeVector() {
    return _parcoursVector.getEquipeVector();
  }

  // *************************************
  // PuceResult management
  // *************************************
  public void addPuceResult(final PuceResult puceResult) {
    _puceResultVector.addPuceResult(puceResult);
  }

  public void addOrReplacePuceResult(final PuceResult puceResult) {
    _puceResultVector.addOrReplacePuceResult(puceResult);
  }

  public void removePuceResult(final PuceResult puceResult) {
    _puceResultVector.remove(puceResult);
  }

  public PuceResult createPuceResultForCurrentEtape(final String puceId) throws ParcoursVector.NoActiveEtapeException {
    return _parcoursVector.createPuceResultForCurrentEtape(puceId);
  }

  public PuceResultVector getPuceResultVector() {
    return _puceResultVector;
  }

  /**
   * Returns the matching entry found by findPuceResult, not a boolean, so the caller can use the
   * stored result.
   */
  public PuceResult existsPuceResult(final PuceResult puceResult) {
    return _puceResultVector.findPuceResult(puceResult);
  }

  public boolean existsPuceResult(final Equipe equipe) {
    return _puceResultVector.findPuceResult(equipe);
  }

  /**
   * True when the id lookup returns any entry.
   */
  public boolean existsPuceResultForId(final String puceId) {
    return _puceResultVector.existsPuceResultForId(puceId) != null;
  }

  public void cleanPuceResultForEquipe(final Equipe equipe, final List<String> oldPuceIds) {
    _puceResultVector.cleanPuceResultForEquipe(equipe, oldPuceIds);
  }

  public String existsPuceOtherThanForEquipe(final PuceVector puces, final Equipe equipe) {
    return _parcoursVector.existPucesOtherThanForEquipe(puces, equipe);
  }

  // *************************************
  // Categorie management
  // *************************************
  public void addCategorie(final Categorie categorie) {
    _categorieVector.add(categorie);
  }

  public CategorieVector getCategorieVector() {
    return _categorieVector;
  }

  /**
   * Replaces the contents in place, so a reference obtained earlier from getCategorieVector sees
   * the new categories.
   */
  public void setCategorieVector(final CategorieVector categorie) {
    _categorieVector.clear();
    _categorieVector.addAll(categorie);
  }

  /**
   * True only when no categorie has this short name, which is what a caller needs before creating
   * one.
   */
  public boolean notExistsCategorieWithShortName(final String shortName) {
    return _categorieVector.getCategorieFromShortName(shortName) == null;
  }

  // *************************************
  // Penalite management
  // *************************************
  public PenaliteVector getPenaliteVector() {
    return _penaliteVector;
  }

  // *************************************
  // Result management
  // *************************************
  public String[] getResultColumnNameHeaders(final Etape etape) {
    return _raidSettings.getResultColumnNameHeaders(etape, _penaliteVector);
  }

  /**
   * The index counts only the penalties of the given etape, in the order used for the table
   * columns.
   */
  public Penalite getPenalite(final Etape etape,
                              final int penaliteIndex) {
    return _penaliteVector.getPenaliteAt(etape, penaliteIndex);
  }

  public PenaliteIndividuelle getPenaliteIndividuelle(final Etape etape,
                                                      final int penaliteIndex,
                                                      final String puce) {
    Penalite penalite = getPenalite(etape, penaliteIndex);
    // An index with no penalty behind it gives null instead of an error.
    if (penalite == null) {
      return null;
    }
    return penalite.getPenaliteIndividuelle(puce);
  }

  public void deletePenaliteIndividuelle(final Etape etape,
                                         final int penaliteIndex,
                                         final String puce) {
    Penalite penalite = getPenalite(etape, penaliteIndex);
    // Nothing to delete when no penalty exists at this index for the etape.
    if (penalite == null) {
      return;
    }

    penalite.deletePenalitePuce(puce);
  }

  public Object[][] getPenalitesIndividuellesAsTable(final Parcours parcours,
                                                     final Etape etape) {
    // Taken from the headers cached by the last getResultColumnNameHeaders call, so that call must
    // have been made for the same etape; the count is then 3 plus 2 per penalty.
    int numberOfColumns = _raidSettings.getResultNumberOfColumns();

    // Prepare the data in the structure used for internal processing
    List<InternalPenalitesIndividuelles> penalites =
        _getPenalitesIndividuelles(_penaliteVector, parcours, etape);

    // Build the array that can be used in the JTable to display the result
    return _buildTableFromPenalites(penalites, numberOfColumns);
  }

  // *************************************
  // Timer management
  // *************************************
  public ZeroHour getHourZero() {
    return _raidSettings.getZeroTime();
  }

  /**
   * Each parcours does its own replacement, and their messages are joined in parcours order.
   */
  public List<String> replaceBalise(int oldCode, int newCode) {
    List<String> messages = new ArrayList<>();

    for (Parcours parcours : _parcoursVector) {
      messages.addAll(parcours.replaceBalise(oldCode, newCode));
    }

    return messages;
  }

  /**
   * Same as replaceBalise, but each parcours exchanges the two codes and reports what it changed.
   */
  public List<String> swapBalises(int code1, int code2) {
    List<String> messages = new ArrayList<>();

    for (Parcours parcours : _parcoursVector) {
      messages.addAll(parcours.swapBalises(code1, code2));
    }

    return messages;
  }

  // ----------------------------------------------------------------------------------------------
  // Private interface
  // ----------------------------------------------------------------------------------------------
  @VisibleForTesting
  static Object @NotNull [][] _buildTableFromPenalites(final List<InternalPenalitesIndividuelles> penalites,
                                                       final int numberOfColumns) {
    // Initialise result array
    Object[][] table = new Object[penalites.size()][numberOfColumns];

    // Fill the array
    for (int i = 0; i < penalites.size(); i++) {
      // Each row is dossard, name and puce, followed by points and time pairs. The column count
      // must be 3 plus an even number no larger than twice the entries in each row, or the writes
      // below go out of bounds. An empty list gives an array with no rows.
      InternalPenalitesIndividuelles penalitesIndividuelles = penalites.get(i);

      // Equipe information
      table[i][0] = penalitesIndividuelles.dossard;
      table[i][1] = penalitesIndividuelles.name;
      table[i][2] = penalitesIndividuelles.puce;

      // Penalty information
      for (int j = 3; j < numberOfColumns; j += 2) {
        // Maps each pair of columns to a penalty index: with 7 columns, j = 3 gives penalty 0 in
        // columns 3 and 4, and j = 5 gives penalty 1 in columns 5 and 6.
        int column = (j - 3) / 2;
        table[i][j] = penalitesIndividuelles.points.get(column);
        table[i][j + 1] = penalitesIndividuelles.time.get(column);
      }
    }

    return table;
  }

  /**
   * Makes one row per equipe of the parcours, in the order of its equipe vector. Then, for each
   * penalty of the etape, it adds one points entry and one time entry to every row, blank when the
   * penalty does not cover that puce. All rows therefore have the same length and line up with the
   * header columns in penalty order.
   */
  @VisibleForTesting
  static List<InternalPenalitesIndividuelles> _getPenalitesIndividuelles(final PenaliteVector penaliteVector,
                                                                         final Parcours parcours,
                                                                         final Etape etape) {
    // Initialise an array with Dossard and Puce Id information for each equipe
    List<InternalPenalitesIndividuelles> individualPenalties = new ArrayList<>();
    EquipeVector equipeVector = parcours.getEquipeVector();
    for (Equipe equipe : equipeVector) {
      InternalPenalitesIndividuelles penalite = new InternalPenalitesIndividuelles();
      penalite.dossard = equipe.getDossard();
      // Matching below uses this joined puce string as the key, so an equipe's row is filled only
      // when the penalty knows that exact string.
      penalite.puce = equipe.getPuceIdsAsString();
      penalite.name = equipe.getName();
      individualPenalties.add(penalite);
    }

    // Look for the penalty information for each penalty of the current etape
    for (Penalite penalite : penaliteVector) {
      // Compares references, so only the very same Etape instance counts, not an equal copy.
      if (penalite.getEtape() != etape) {
        continue;
      }

      //noinspection UseBulkOperation
      for (InternalPenalitesIndividuelles penaliteIndividuelle : individualPenalties) {
        String puce = penaliteIndividuelle.puce;
        if (penalite.hasPuce(puce)) {
          // Points are turned into text so they share the column with the empty string used for
          // missing entries.
          penaliteIndividuelle.points.add("" + penalite.getPoints(puce));
          // Seconds are scaled to milliseconds with a long factor so large values do not overflow
          // int, so 90 s gives 90000 ms before formatting.
          penaliteIndividuelle.time.add(
              DateTimeUtils.millisecondsToTimeAsString(penalite.getTempsInS(puce) * 1000L));
        } else {
          penaliteIndividuelle.points.add("");
          penaliteIndividuelle.time.add("");
        }
      }
    }

    return individualPenalties;
  }
}
