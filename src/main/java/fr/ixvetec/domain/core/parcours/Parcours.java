/*
 * Models a course (parcours): its own map of etapes to epreuves, plus a vector of variantes that
 * each carry their own map and their own equipes. Every etape or epreuve change is applied first
 * to the parcours map and then forwarded to all variantes through VarianteVector. Queries about
 * equipes and puces are answered by aggregating or delegating across the variantes. The copy
 * constructor deep-copies the map, copies the variante vector and finally calls cloneEpreuves so
 * the copied variantes stop sharing epreuve vectors with the parcours.
 */
package fr.ixvetec.domain.core.parcours;

import fr.ixvetec.domain.core.SortType;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.EquipeVector;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class Parcours {
  /**
   * Variantes of this parcours; each one holds the equipes assigned to it.
   */
  private VarianteVector _varianteVector = new VarianteVector();
  /**
   * Reference map of etapes and their epreuves; variantes with an empty map are given one built
   * from it.
   */
  private EtapeEpreuveMap _etapeEpreuveMap = new EtapeEpreuveMap();
  private boolean _hasVariantes = false;
  private String _name;
  /**
   * Defaults to one puce per equipe.
   */
  private int _numberOfPucesPerEquipe = 1;

  public Parcours(String name) {
    _name = name;
  }

  /**
   * The copy's name gets "-" and the current time in ms appended, e.g. "Rouge" becomes "Rouge-"
   * followed by that number, so it does not clash with the original when added to a
   * ParcoursVector. cloneEpreuves must stay last: it works on the map and variante vector already
   * assigned to the copy.
   */
  public Parcours(Parcours parcours) {
    var timeInMilliseconds = DateTimeUtils.getCurrentLocaleDateInMs();
    _name = parcours._name + "-" + timeInMilliseconds;
    _hasVariantes = parcours._hasVariantes;
    _etapeEpreuveMap = parcours._etapeEpreuveMap.deepCopy();
    _varianteVector = new VarianteVector(parcours._varianteVector);
    _numberOfPucesPerEquipe = parcours._numberOfPucesPerEquipe;
    cloneEpreuves();
  }

  public int getNumberOfPucesPerEquipe() {
    return _numberOfPucesPerEquipe;
  }

  public void setNumberOfPucesPerEquipe(int numberOfPucesPerEquipe) {
    _numberOfPucesPerEquipe = numberOfPucesPerEquipe;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public boolean hasVariantes() {
    return _hasVariantes;
  }

  /**
   * Can only set the flag to true; addVariante later recomputes it from the variante count and may
   * set it back.
   */
  public void setHasVariantes() {
    _hasVariantes = true;
  }

  public VarianteVector getVarianteVector() {
    return _varianteVector;
  }

  public EtapeEpreuveMap getEtapeEpreuveMap() {
    return _etapeEpreuveMap;
  }

  public void setEtapeEpreuveMap(EtapeEpreuveMap etapeEpreuveMap) {
    _etapeEpreuveMap = etapeEpreuveMap;
  }

  /**
   * A variante with an empty map receives a map made by createVariante from the parcours map. The
   * flag is then recomputed, so after the first variante it is false and after the second it is
   * true.
   */
  public void addVariante(Variante variante) {
    // If the variante has no etapes or epreuves, it inherits the parcours ones.
    if (variante.getEtapeEpreuveMap().getSize() == 0) {
      variante.setEtapeEpreuveMap(_etapeEpreuveMap.createVariante());
    }
    _varianteVector.add(variante);
    // If there is more than one variante, we have variante
    _hasVariantes = _varianteVector.size() > 1;
  }

  /**
   * Exact, case-sensitive comparison, unlike the case-insensitive checks in ParcoursVector.
   */
  public boolean hasSameNameAs(Parcours parcours) {
    return _name.equals(parcours.getName());
  }

  public Variante getVarianteFromEquipe(Equipe equipe) {
    return _varianteVector.getVarianteFromEquipe(equipe);
  }

  /**
   * Position in the parcours' etape order, or -1 when the etape is not in it.
   */
  public int getIndexOfEtape(Etape etape) {
    return _etapeEpreuveMap.getEtapeVector().indexOf(etape);
  }

  public Vector<Etape> getEtapeVector() {
    return _etapeEpreuveMap.getEtapeVector();
  }

  /**
   * The etape goes into the parcours map first and then into every variante map, keeping them in
   * step.
   */
  public void addEtape(Etape etape) {
    // Add the etape to the parcours map
    _etapeEpreuveMap.addEtape(etape);
    // Add the etape to the variante map too
    _varianteVector.addEtape(etape);
  }

  public void removeEtape(Etape etape) {
    _etapeEpreuveMap.removeEtape(etape);
    _varianteVector.removeEtape(etape);
  }

  /**
   * Returns a new vector gathering every variante's equipes in variante order; the Equipe objects
   * themselves are the same ones held by the variantes.
   */
  public EquipeVector getEquipeVector() {
    var totalEquipeVector = new EquipeVector();

    for (Variante variante : _varianteVector) {
      EquipeVector equipeVector = variante.getEquipeVector();
      totalEquipeVector.addAll(equipeVector);
    }
    return totalEquipeVector;
  }

  public int getTotalNumberOfEquipes() {
    var totalNumberOfEquipes = 0;

    for (Variante variante : _varianteVector) {
      totalNumberOfEquipes += variante.getNumberOfEquipes();
    }
    return totalNumberOfEquipes;
  }

  public Etape getEtape(String name) {
    return _etapeEpreuveMap.getEtapeFromName(name);
  }

  public Equipe getEquipeFromPuceId(String puceId) {
    return _varianteVector.getEquipeFromPuceId(puceId);
  }

  public String toString() {
    return _name;
  }

  public boolean existsAnotherVarianteWithSameName(String varianteName, Variante variante) {
    return _varianteVector.existsAnotherVarianteParcoursWithSameName(varianteName, variante);
  }

  public void removeVariante(Variante variante) {
    _varianteVector.removeVarianteParcours(variante);
  }

  public boolean existsAnotherEtapeWithSameName(String etapeName, Etape etape) {
    return _etapeEpreuveMap.existsAnotherEtapeWithSameName(etapeName, etape);
  }

  /**
   * The assert only runs when assertions are enabled. The equipe is expected to belong to one of
   * this parcours' variantes, since the removal goes through that variante's equipe vector.
   */
  public void removeEquipe(Equipe currentEquipe) {
    var variante = _varianteVector.getVarianteFromEquipe(currentEquipe);
    assert variante != null;
    variante.getEquipeVector().removeEquipe(currentEquipe);
  }

  public void sortEquipes(SortType sortType) {
    for (Variante variante : _varianteVector) {
      variante.getEquipeVector().sortEquipes(sortType);
    }
  }

  ///
  ///  Etape and Epreuve
  /// /////////////////////////////

  public EpreuveVector getEpreuvesOfEtape(Etape etape) {
    return _etapeEpreuveMap.getEpreuvesOfEtape(etape);
  }

  public boolean existsEpreuve(Epreuve epreuve) {
    return _etapeEpreuveMap.existsEpreuve(epreuve);
  }

  boolean existsEtape(Etape etape) {
    return _etapeEpreuveMap.existsEtape(etape);
  }

  public boolean existsEpreuveName(Etape etape, String epreuveName) {
    return _etapeEpreuveMap.existsEpreuveName(etape, epreuveName);
  }

  /**
   * A variante epreuve skips the parcours list and is handed only to the variante vector.
   */
  public void addEpreuveToEtape(Etape etape, Epreuve epreuve) {
    if (!epreuve.isVariante()) {
      // Not variante, add the epreuve into the parcours because the parcours
      // variante use the epreuve of the parcours.
      getEpreuvesOfEtape(etape).addEpreuve(epreuve);
    }
    // Add epreuve to every variante etape
    _varianteVector.addEpreuveToEtape(etape, epreuve);
  }

  /**
   * Same split as the two-argument form, with the epreuve inserted at index in each list it
   * reaches.
   */
  public void addEpreuveToEtape(Etape etape, Epreuve epreuve, int index) {
    if (!epreuve.isVariante()) {
      // Not variante, add the epreuve into the parcours because the parcours
      // variante use the epreuve of the parcours.
      getEpreuvesOfEtape(etape).addEpreuve(epreuve, index);
    }
    // Add epreuve to every variante etape
    _varianteVector.addEpreuveToEtape(etape, epreuve, index);
  }

  public void setEpreuveToEtape(Etape etape, Epreuve epreuve, int index) {
    if (!epreuve.isVariante()) {
      // Not variante, set the epreuve of the parcours because the parcours
      // variante use the epreuve of the parcours.
      getEpreuvesOfEtape(etape).setEpreuveAt(epreuve, index);
    }
    // Set epreuve for every variante etape
    _varianteVector.setEpreuveToEtape(etape, epreuve, index);
  }

  /**
   * Unlike dissociateEpreuveOfEtape, the variantes are told to drop the epreuve globally, not only
   * where they share the parcours list.
   */
  public void removeEpreuveOfEtapeGlobally(Etape etape, Epreuve epreuve) {
    getEpreuvesOfEtape(etape).removeEpreuve(epreuve);
    // Remove epreuve from every variante etape
    _varianteVector.removeEpreuveOfEtapeGlobally(etape, epreuve);
  }

  public void dissociateEpreuveOfEtape(Etape etape, Epreuve epreuve) {
    getEpreuvesOfEtape(etape).removeEpreuve(epreuve);
    // Remove epreuve from every variante etape if they use the one of the parcours
    _varianteVector.dissociateEpreuveOfEtape(etape, epreuve);
  }

  public void cloneEpreuves() {
    // Clone le vecteur pour que les variantes deviennent indépendantes si elles
    // utilisent le même vecteur d'épreuves que celui du parcours.
    _varianteVector.cloneEtapesToVariantes(_etapeEpreuveMap);
  }

  /**
   * Messages from the parcours map come first, then those from the variantes, each tagged with
   * this parcours' name.
   */
  public List<String> replaceBalise(int oldCode, int newCode) {
    List<String> messages = new ArrayList<>();
    messages.addAll(_etapeEpreuveMap.replaceBalise(oldCode, newCode, getName()));
    messages.addAll(_varianteVector.replaceBalise(oldCode, newCode, getName()));
    return messages;
  }

  /**
   * Swaps two balise codes in three passes using -1 as a free placeholder. For example, with
   * code1=31 and code2=45, 31 becomes -1, 45 becomes 31, then -1 becomes 45. Only the messages
   * from the first pass are returned. Any balise already coded -1 would also end up as code2.
   */
  public List<String> swapBalises(int code1, int code2) {
    List<String> messages = new ArrayList<>();

    messages.addAll(_etapeEpreuveMap.replaceBalise(code1, -1, getName()));
    messages.addAll(_varianteVector.replaceBalise(code1, -1, getName()));

    _etapeEpreuveMap.replaceBalise(code2, code1, getName());
    _varianteVector.replaceBalise(code2, code1, getName());

    _etapeEpreuveMap.replaceBalise(-1, code2, getName());
    _varianteVector.replaceBalise(-1, code2, getName());

    return messages;
  }
}
