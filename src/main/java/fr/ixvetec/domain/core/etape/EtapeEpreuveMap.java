package fr.ixvetec.domain.core.etape;

import fr.ixvetec.domain.core.balise.BaliseVector;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.utils.DiacriticUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Maps each step to its epreuves. The LinkedHashMap keeps insertion order, which drives
 * getEtapeVector, getEtapeFromName and getCurrentEtape.
 */
public final class EtapeEpreuveMap {

  /* default */ final Map<Etape, EpreuveVector> _etapeEpreuveMap = new LinkedHashMap<>();


  /**
   * Reuses the same step instances but gives each one a copied epreuve vector.
   */
  public EtapeEpreuveMap createVariante() {
    EtapeEpreuveMap varianteMap = new EtapeEpreuveMap();

    for (Map.Entry<Etape, EpreuveVector> entry : _etapeEpreuveMap.entrySet()) {
      varianteMap.addEtape(entry.getKey());
      varianteMap.setEpreuvesOfEtape(entry.getKey(), entry.getValue().copy());
    }
    return varianteMap;
  }

  /**
   * Returns a snapshot, so the map can be changed while this vector is iterated.
   */
  public Vector<Etape> getEtapeVector() {
    return new Vector<>(_etapeEpreuveMap.keySet());
  }

  /**
   * Returns null for a step that is not in the map. Methods below that use the result throw in
   * that case.
   */
  public EpreuveVector getEpreuvesOfEtape(Etape etape) {
    return _etapeEpreuveMap.get(etape);
  }

  public void setEpreuvesOfEtape(Etape etape, EpreuveVector epreuveVector) {
    // Does nothing for a step not yet added, so addEtape must come first.
    _etapeEpreuveMap.replace(etape, epreuveVector);
  }

  public void addEtape(Etape etape) {
    // The step is ignored when another step has the same name, ignoring case and accents.
    // Re-adding the same instance keeps its existing vector.
    if (!existsAnotherEtapeWithSameName(etape.getName(), etape))
      _etapeEpreuveMap.putIfAbsent(etape, new EpreuveVector());
  }

  public void removeEtape(Etape etape) {
    _etapeEpreuveMap.remove(etape);
  }

  public int getSize() {
    return _etapeEpreuveMap.size();
  }

  public boolean existsAnotherEtapeWithSameName(String name, Etape etape) {

    //Supprimer les accents et mettre le nom en minuscule pour la comparaison
    String strippedName = DiacriticUtils.removeDiacritic(name.toLowerCase());
    for (Etape etape1 : _etapeEpreuveMap.keySet()) {

      //Supprimer les accents et mettre le nom en minuscule pour la comparaison
      String otherName = DiacriticUtils.removeDiacritic(etape1.getName().toLowerCase());

      // The identity check excludes the step itself, so a step can keep its own name when renamed.
      if (etape1 != etape && otherName.equals(strippedName))
        return true;
    }
    return false;
  }

  public int getTotalPoints(Etape etape) {
    EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
    return epreuveVector.getTotalPoints();
  }

  public int getFirstCodeOfNextEpreuve(Etape etape, Epreuve epreuve) {
    EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
    // Stops one before the end so that i + 1 is valid. Returns 0 when the epreuve is last or
    // absent.
    for (int i = 0; i < epreuveVector.size() -1; i++) {
      if (epreuveVector.get(i) == epreuve)
        return epreuveVector.get(i+1).getBaliseVector().getFirstBaliseCode();
    }
    return 0;
  }

  public BaliseVector getBalisesOfNextEpreuve(Etape etape, Epreuve epreuve) {
    EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
    for (int i = 0; i < epreuveVector.size() -1; i++) {
      if (epreuveVector.get(i) == epreuve)
        return epreuveVector.get(i+1).getBaliseVector();
    }
    return null;
  }

  public BaliseVector getBalisesOfPreviousEpreuve(Etape etape, Epreuve epreuve) {
    EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);

    // Starts at 1, so the first or an absent epreuve yields null.
    for (int i = 1; i < epreuveVector.size(); i++) {
      if (epreuveVector.get(i) == epreuve)
        return epreuveVector.get(i - 1).getBaliseVector();
    }
    return null;
  }

  public boolean existsEpreuveName(Etape etape, String epreuveName) {
    EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
    return epreuveVector.existsEpreuveWithSameName(epreuveName);
  }

  public boolean existsAnotherEpreuveWithSameName(Etape etape, String name, Epreuve epreuve) {
    EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
    return epreuveVector.existsAnotherEpreuveWithSameName(name, epreuve);
  }

  public boolean existsEtape(Etape etape) {
    return _etapeEpreuveMap.containsKey(etape);
  }

  public Etape getEtapeFromName(String name) {
    // Exact, case-sensitive match, unlike the duplicate check. The first match in insertion order
    // wins.
    for (Etape etape : getEtapeVector())
      if (etape.getName().equals(name))
        return etape;
    return null;
  }

  public Etape getCurrentEtape() {
    // The current step is the first unfinished one in insertion order. Returns null when all steps
    // are finished or the map is empty.
    for (Etape etape : getEtapeVector())
      if (!etape.isFinished())
        return etape;
    return null;
  }

  public boolean existsEpreuve(Epreuve epreuve) {
    for (EpreuveVector epreuveVector : _etapeEpreuveMap.values()
      ) {
      if (epreuveVector.contains(epreuve))
        return true;
    }
    return false;
  }

  public boolean isFirstEpreuveOfEtape(Etape etape, Epreuve epreuve) {

    EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
    if (epreuveVector.isEmpty())
      return false;
    return epreuveVector.get(0) == epreuve;
  }

  public boolean isLastEpreuveOfEtape(Etape etape, Epreuve epreuve) {
    EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);

    // An epreuve counts as last when it ends the vector, or when the epreuve right after it is to
    // be done after the finish.
    for (int i = 0; i < epreuveVector.size(); i++) {
      if (epreuveVector.get(i) == epreuve) {
        if (i + 1 < epreuveVector.size()) {
          if (epreuveVector.get(i + 1).isToBeDoneAfterFinish())
            return true;
       } else if (i + 1 == epreuveVector.size())
          return true;
      }
    }
    return false;
  }

  /**
   * Clone les épreuves avec le parcours.
   * Fonction utilisée pour synchroniser les étapes entre le parcours et la variante
   *
   * @param otherMap : Map des étapes vers leurs épreuves du parcours
   */
   public void cloneEpreuves(EtapeEpreuveMap otherMap) {
    // Entries are copied into a list first because the loop puts new keys into the map.
    ArrayList<Map.Entry<Etape, EpreuveVector>> list = new ArrayList<>(this._etapeEpreuveMap.entrySet());
    for (Map.Entry<Etape, EpreuveVector> entry : list) {
      Etape etape = entry.getKey();      // Récupération des étapes des épreuves de la variante
      EpreuveVector epreuves = entry.getValue();  // Récupération de ses épreuves

      // On récupère la bonne étape correspondante de l'autre map
      Etape etapeParcours = otherMap.getEtapeFromName(etape.getName());
      if (etapeParcours == null)
        continue;

      // On récupère les épreuves de cette étape depuis le parcours
      EpreuveVector epreuvesParcours = otherMap.getEpreuvesOfEtape(etapeParcours);
      // Fills the existing vector in place, so that vector object is kept.
      epreuves.copyEpreuvesFrom(epreuvesParcours); // Clonage des épreuves du parcours

      // If the parcours step is a different instance, this adds a new entry at the end. The old
      // key is then removed below because the other map does not contain it.
      this._etapeEpreuveMap.put(etapeParcours, epreuves); // Clonage des épreuves du parcours dans leur étape
    }

    // On supprime de la variante les étapes qui n'existent pas dans le parcours
    for (Etape etape : getEtapeVector()) {
      if (!otherMap.existsEtape(etape)) {
        this._etapeEpreuveMap.remove(etape);
      }
    }
  }

  /**
   * Fonction qui va remplacer toutes les occurrences de l'ancien code par le nouveau.
   * @param oldCode Ancien code de la balise
   * @param newCode Nouveau code de la balise
   * @param parents Préfixe ajouté devant chaque message
   * @return Une liste, qui s'occupe de savoir quelles ont été les balises remplacées.
   */
  public List<String> replaceBalise(int oldCode, int newCode, String parents) {
    List<String> messages = new ArrayList<>();

    // Each message gets the prefix: parents "P" and message "X" give "P/X".
    for (EpreuveVector epreuves : _etapeEpreuveMap.values()) {
     List<String> c = epreuves.replaceBalise(oldCode, newCode);
     for (int i = 0; i < c.size(); i++)
      messages.add(parents + "/" + c.get(i));
    }
    return messages;
  }

  /**
   * Copie les étapes dans de nouvelles instances, chacune avec une copie de son vecteur d'épreuves.
   *
   * @return une copie indépendante des étapes.
   */
  public EtapeEpreuveMap deepCopy()
  {
    final EtapeEpreuveMap etapeEpreuveMap = new EtapeEpreuveMap();
    for (Map.Entry<Etape, EpreuveVector> entry : _etapeEpreuveMap.entrySet())
    {
      final Etape etape = entry.getKey();
      // The keys are new Etape instances, so looking up with an original step returns null in the
      // copy. This bypasses the name check in addEtape.
      etapeEpreuveMap._etapeEpreuveMap.put(new Etape(etape), new EpreuveVector(entry.getValue()));
    }
    return etapeEpreuveMap;
  }

  /**
   * Crée une copie qui garde les mêmes instances d'étapes, chacune avec une copie de son vecteur d'épreuves.
   *
   * @return une copie référençant les mêmes étapes.
   */
  public EtapeEpreuveMap shallowCopy()
  {
    final EtapeEpreuveMap etapeEpreuveMap = new EtapeEpreuveMap();
    for (Map.Entry<Etape, EpreuveVector> entry : _etapeEpreuveMap.entrySet())
    {
      final Etape etape = entry.getKey();
      // The same step instances are kept, so lookups with the original steps still work.
      etapeEpreuveMap._etapeEpreuveMap.put(etape, new EpreuveVector(entry.getValue()));
    }
    return etapeEpreuveMap;
  }

  /**
   * Retourne le dernier code de balise de l'épreuve précédant celle passée en paramètre,
   * ou son premier code si c'est une épreuve aller/retour ; 0 si aucune épreuve ne précède.
   */
  @VisibleForTesting
  int getLastCodeOfPreviousEpreuve(Etape etape, Epreuve epreuve)
  {
    final EpreuveVector epreuveVector = _etapeEpreuveMap.get(etape);
    for (int i = 1; i < epreuveVector.size(); i++)
    {
      if (epreuveVector.get(i) == epreuve)
      {

        Epreuve previousEpreuve = epreuveVector.get(i - 1);

        if (previousEpreuve.isBackAndForth())
          return previousEpreuve.getBaliseVector().getFirstBaliseCode();

        return previousEpreuve.getBaliseVector().getLastBaliseCode();
      }
    }
    return 0;
  }
}
