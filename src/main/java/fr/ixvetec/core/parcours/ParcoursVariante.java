/*
 * Represents one variant of a parcours: a name, a team list and an etape-to-epreuve map that holds
 * the variant's etapes and the epreuves of each. Most methods only forward to one of those two
 * collections, so the variant's behaviour lives mostly in EtapeEpreuveMap and EquipeVector. The
 * epreuve methods fetch the etape's EpreuveVector from the map and change it in place. The copy
 * constructor takes the etape/epreuve layout from the source but gives the copy a fresh name and
 * no teams.
 */
package fr.ixvetec.core.parcours;

import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.epreuve.EpreuveVector;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.EquipeVector;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * The ParcoursVariante class
 *
 * It provides a variant of a parcours (course)
 *
 * It contains a _name, the _equipeVector of the parcours and _etapeEpreuveMap that
 * provides the etapes and epreuves of the parcours
 */
public final class ParcoursVariante {
    /**
     * Replaced as a whole by setEtapeEpreuveMap, so callers holding the old map no longer see this
     * variant's later changes.
     */
    private EtapeEpreuveMap _etapeEpreuveMap;
    /**
     * Starts empty in both constructors; transferEquipe is the method that adds to it while
     * skipping duplicates.
     */
    private EquipeVector _equipeVector = new EquipeVector();
    private String _name;

    /**
     * @param name: the name of the parcours variante
     */
    public ParcoursVariante(final String name) {
        _name = name;
        _etapeEpreuveMap = new EtapeEpreuveMap();
    }

    /**
     * Constructor to use when cloning parcours (copy constructor)
     *
     * Returned parcours have a new timestamped name and an empty _equipeVector
     *
     * @param variante the parcours variante to clone
     */
    public ParcoursVariante(final ParcoursVariante variante) {
        // The copy's name is the source name, a dash and this millisecond count, so "Rouge"
        // becomes "Rouge-" followed by the count. Two copies made within the same millisecond get
        // the same name.
        long timeInMilliseconds = DateTimeUtils.getCurrentLocaleDateInMs();
        _name = variante._name + "-" + timeInMilliseconds;
        _equipeVector = new EquipeVector();
        // The map comes from the source's shallowCopy, while the team list above is always new and
        // empty.
        _etapeEpreuveMap = variante._etapeEpreuveMap.shallowCopy();
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public EquipeVector getEquipeVector() {
        return _equipeVector;
    }

    public void setEquipeVector(final EquipeVector equipeVector) {
        _equipeVector = equipeVector;
    }

    public List<Etape> getEtapeVector() {
        return _etapeEpreuveMap.getEtapeVector();
    }

    public EtapeEpreuveMap getEtapeEpreuveMap() {
        return _etapeEpreuveMap;
    }

    public void setEtapeEpreuveMap(final EtapeEpreuveMap etapeEpreuveMap) {
        _etapeEpreuveMap = etapeEpreuveMap;
    }

    @Override
    public String toString() {
        return _name;
    }

    public void addEtape(final Etape etape) {
        _etapeEpreuveMap.addEtape(etape);
    }

    public void removeEtape(final Etape etape) {
        _etapeEpreuveMap.removeEtape(etape);
    }

    @VisibleForTesting
    public Etape getEtape(final String name) {
        return _etapeEpreuveMap.getEtapeFromName(name);
    }

    public Etape getCurrentEtape() {
        return _etapeEpreuveMap.getCurrentEtape();
    }
    public int getNumberOfEquipes() {
        return _equipeVector.size();
    }

    public Equipe getEquipeFromPuceId(final String puceId) {
        return _equipeVector.getEquipeWithPuceId(puceId);
    }

    /**
     * adds a team to this variant unless a team with the same puce and bib already exists
     *
     * @param equipe the team to add
     */
    public void transferEquipe(final Equipe equipe) {
        _equipeVector.addEquipeIfNotExistWithSamePuceAndBib(equipe);
    }

    public EpreuveVector getEpreuvesOfEtape(final Etape etape) {
        return _etapeEpreuveMap.getEpreuvesOfEtape(etape);
    }

    public boolean existsEpreuveName(final Etape etape, final String epreuveName) {
        return _etapeEpreuveMap.existsEpreuveName(etape, epreuveName);
    }

    public void addEpreuveToEtape(final Etape etape, final Epreuve epreuve) {
        // Adds to the EpreuveVector returned for the etape in place; nothing is stored back into
        // the map.
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).addEpreuve(epreuve);
    }

    public void setEpreuveToEtape(final Etape etape, final Epreuve epreuve, final int index) {
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).setEpreuveAt(epreuve, index);
    }

    public boolean existsEquipe(final Equipe equipe) {
        return _equipeVector.existsEquipe(equipe);
    }

    public void removeEpreuveToEtape(final Etape etape, final Epreuve epreuve) {
        _etapeEpreuveMap.getEpreuvesOfEtape(etape).removeEpreuve(epreuve);
    }

    public void dissociateEpreuve(final Etape etape, final Epreuve epreuve) {
        // Puts a new epreuve, built by the epreuve's own factory from it, where the old one was in
        // this etape's list.
        _etapeEpreuveMap.getEpreuvesOfEtape(etape)
                        .replaceEpreuve(epreuve, epreuve.getFactory().createEpreuve(epreuve));
    }

    public void cloneEpreuves(final EtapeEpreuveMap etapeEpreuveMapParcours) {
        _etapeEpreuveMap.cloneEpreuves(etapeEpreuveMapParcours);
    }

    public List<String> replaceBalise(final int oldCode, final int newCode, final String parents) {
        // Prefixes the given path with this variant's name and a slash, so variant "A" with
        // parents "P1" passes "A/P1" down as the path.
        return _etapeEpreuveMap.replaceBalise(oldCode, newCode, getName() + "/" + parents);
    }

    public String toHtml(final Etape etape) {
        return _etapeEpreuveMap.getEpreuvesOfEtape(etape).toHtml();
    }

    /**
     * Counts teams whose isAbsent() is false; an empty team list gives 0.
     */
    @VisibleForTesting
    int getNumberOfEquipesPresent() {
        int count = 0;
        for (Equipe equipe: _equipeVector) {
            if (!equipe.isAbsent()) count += 1;
        }
        return count;
    }

    /**
     * Passes the team along with the puce id, unlike the one-argument overload below.
     */
    boolean existsPuceId(final String puceId, final Equipe equipe) {
        return _equipeVector.existsPuceFor(puceId, equipe);
    }

    boolean existsPuceId(final String puceId) {
        return _equipeVector.existsPuceFor(puceId);
    }

    boolean existsEpreuve(final Epreuve epreuve) {
        return _etapeEpreuveMap.existsEpreuve(epreuve);
    }

    boolean existsEtape(final Etape etape) {
        return _etapeEpreuveMap.existsEtape(etape);
    }

    boolean containsEquipe(final Equipe equipe) {
        return _equipeVector.contains(equipe);
    }

}
