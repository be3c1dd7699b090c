/*
 * Variante is a named variant of a parcours. It holds two collections: an EtapeEpreuveMap of
 * etapes and their epreuves, and an EquipeVector of teams. Almost every method forwards to one of
 * the two. The epreuve edits first look up the EpreuveVector of the given etape, then change it in
 * place. The copy constructor reuses the source's map through shallowCopy but starts with no
 * teams.
 */
package fr.ixvetec.domain.core.parcours;

import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.EquipeVector;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * parcours --<-- {variante} --<-- equipe --<-- puce
 */
public final class Variante {

    private EtapeEpreuveMap _etapeEpreuveMap;
    /**
     * Starts empty so a new variante counts zero equipes; setEquipeVector can replace it whole.
     */
    private EquipeVector _equipeVector = new EquipeVector();
    private String _name;

    public Variante(String name) {
        this._name = name;
        this._etapeEpreuveMap = new EtapeEpreuveMap();
    }

    /**
     * Copies only the etape/epreuve structure; teams are not carried over.
     */
    public Variante(Variante variante) {
        long timeInMilliseconds = DateTimeUtils.getCurrentLocaleDateInMs();
        // The name gets a suffix of the current time in milliseconds, so a copy of "A" is named
        // like "A-" followed by that number.
        this._name = variante._name + "-" + timeInMilliseconds;// not the same name
        this._equipeVector = new EquipeVector();
        // Epreuves may stay shared with the source variante; dissociateEpreuve or cloneEpreuves
        // gives this variante its own instances.
        this._etapeEpreuveMap = variante._etapeEpreuveMap.shallowCopy();
    }

    public String getName() {
        return this._name;
    }

    public void setName(String name) {this._name = name;}

    public EquipeVector getEquipeVector() {
        return _equipeVector;
    }

    public void setEquipeVector(EquipeVector equipeVector) {
        _equipeVector = equipeVector;
    }

    public List<Etape> getEtapeVector() {
        return _etapeEpreuveMap.getEtapeVector();
    }

    public EtapeEpreuveMap getEtapeEpreuveMap() {return _etapeEpreuveMap;}

    public void setEtapeEpreuveMap(EtapeEpreuveMap etapeEpreuveMap) {_etapeEpreuveMap = etapeEpreuveMap;}

    @Override
    public String toString() {
        return this._name;
    }

    public void addEtape(Etape etape) {
        _etapeEpreuveMap.addEtape(etape);
    }

    public void removeEtape(Etape etape) {
        _etapeEpreuveMap.removeEtape(etape);
    }

    @VisibleForTesting
    public Etape getEtape(String name) {
        return _etapeEpreuveMap.getEtapeFromName(name);
    }

    public Etape getCurrentEtape() {
        return _etapeEpreuveMap.getCurrentEtape();
    }

    public int getNumberOfEquipes() {
        return _equipeVector.size();
    }

    public Equipe getEquipeFromPuceId(String puceId) {
        return _equipeVector.getEquipeFromPuceId(puceId);
    }

    /**
     * Goes through addEquipeIfNotExistWithSamePuceAndDossard rather than a plain add, so the
     * vector decides whether the equipe is already there.
     */
    public void transferEquipe(Equipe equipe) {
        _equipeVector.addEquipeIfNotExistWithSamePuceAndDossard(equipe);
    }

    public EpreuveVector getEpreuvesOfEtape(Etape etape){
        return _etapeEpreuveMap.getEpreuvesOfEtape(etape);
    }

    public boolean existsEpreuveName(Etape etape, String epreuveName){
        return _etapeEpreuveMap.existsEpreuveName(etape, epreuveName);
    }

    /**
     * This method and the next three edit the vector returned by getEpreuvesOfEtape and never
     * store it back. They take effect only because that vector belongs to the map.
     */
    public void addEpreuveToEtape(Etape etape, Epreuve epreuve) {
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).addEpreuve(epreuve);
    }

    public void addEpreuveToEtape(Etape etape, Epreuve epreuve, int index) {
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).addEpreuve(epreuve, index);
    }

    public void setEpreuveToEtape(Etape etape, Epreuve epreuve, int index) {
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).setEpreuveAt(epreuve, index);
    }

    public void removeEpreuveToEtape(Etape etape, Epreuve epreuve) {
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).removeEpreuve(epreuve);
    }

    // replaces the shared epreuve with a copy made by its factory
    public void dissociateEpreuve(Etape etape, Epreuve epreuve) {
        // The factory of the epreuve builds the copy, and replaceEpreuve puts it in the original's
        // slot of this etape.
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).replaceEpreuve(epreuve, epreuve.getFactory().createEpreuve(epreuve));
    }

    public void cloneEpreuves(EtapeEpreuveMap etapeEpreuveMapParcours) {
        _etapeEpreuveMap.cloneEpreuves(etapeEpreuveMapParcours);
    }

    public List<String> replaceBalise(int oldCode, int newCode, String parents) {
        // The variante name is put in front of the parents path, so name "V1" and parents "P" give
        // "V1/P" to the map.
        return _etapeEpreuveMap.replaceBalise(oldCode, newCode, getName() + "/" + parents);
    }

    public boolean containsEquipe(Equipe equipe) {
        return _equipeVector.contains(equipe);
    }

    @VisibleForTesting
    int getNumberOfEquipesPresent() {
        // Equipes whose isAbsent is true are skipped; an empty vector gives 0.
        int count = 0;
        for (Equipe equipe : _equipeVector) {
            if (!equipe.isAbsent()) {
                count++;
            }
        }
        return count;
    }

    /**
     * These package-private checks forward to the equipe vector or the etape map for callers in
     * this package.
     */
    boolean existPucesOtherThanForEquipe(String puceId, Equipe equipe) {
        return _equipeVector.existPucesOtherThanForEquipe(puceId, equipe);
    }

    boolean existsPuceId(String puceId) {
        return _equipeVector.existsPuceFor(puceId);
    }

    boolean existsEpreuve(Epreuve epreuve) {
        return _etapeEpreuveMap.existsEpreuve(epreuve);
    }

    boolean existsEtape(Etape etape) {
        return _etapeEpreuveMap.existsEtape(etape);
    }
}
