/*
 * Stores the results read from cards for each stage, team and group, and answers lookups,
 * duplicate-free listings and bulk removals over them. Stage, team and group are mostly matched by
 * reference and the card id by equals, so two results count as the same only when they share the
 * same stage and team objects and an equal id. Results enter through addPuceResult or
 * addOrReplacePuceResult. cleanPuceResultForEquipe checks the team's card list when a team changes
 * cards. The backing java.util.Vector synchronizes single calls, and isArrived also locks it for
 * its whole scan.
 */
package fr.ixvetec.domain.result.puce;

import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.puce.PuceVector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Collection of {@link PuceResult} (results of an SI for a stage) with query methods.
 *
 */
public final class PuceResultVector implements Iterable<PuceResult>{
    /**
     * Vector's per-call locking covers one add, remove or get; a multi-step scan stays consistent
     * only while its caller holds the lock on this object, as isArrived does.
     */
    private final Vector<PuceResult> _items = new Vector<>();

    /**
     * Adds a PuceResult to the collection.
     */
    public void addPuceResult(PuceResult puceResult) {
        _items.add(puceResult);
    }

    /**
     * Adds or replaces a PuceResult.
     *
     * <p>If a result already exists with the same stage, team, and card identifier,
     * the old result is removed before adding the new one.
     *
     */
    public void addOrReplacePuceResult(PuceResult puceResult) {
        // findPuceResult returns the first match only, so at most one old result is removed; if
        // every insertion goes through this method, the collection keeps one result per stage,
        // team and card id.
        PuceResult oldPuceResult = findPuceResult(puceResult);
        if (oldPuceResult != null) {
            _items.remove(oldPuceResult);
        }
        _items.add(puceResult);
    }

    /**
     * Gets the list of all groups that have results.
     *
     * @return Vector of groups without duplicates
     */
    public Vector<Parcours> getAllParcours() {
        var result = new Vector<Parcours>();
        for (var puceResult : _items) {
            // Duplicates are checked with contains, which uses equals, whereas the next two
            // methods compare groups and stages with ==.
            if (!result.contains(puceResult.getParcours())) {
                result.add(puceResult.getParcours());
            }
        }
        return result;
    }

    /**
     * Gets the list of all stages that have results for a given group.
     *
     * @param parcours The concerned group
     * @return Vector of stages without duplicates
     */
    public Vector<Etape> getEtapesForParcours(Parcours parcours) {
        var result = new Vector<Etape>();
        for (var puceResult : _items) {
            // This is a reference comparison, so a different Parcours object with the same name
            // does not match here, unlike in PenaliteVector.
            if (puceResult.getParcours() == parcours) {
                if (!result.contains(puceResult.getEtape())) {
                    result.add(puceResult.getEtape());
                }
            }
        }
        return result;
    }

    /**
     * Gets the list of all teams that have results for a given stage.
     *
     * @param etape The concerned stage
     * @return Vector of teams without duplicates
     */
    public Vector<Equipe> getEquipesForEtape(Etape etape) {
        var result = new Vector<Equipe>();
        for (var puceResult : _items) {
            if (puceResult.getEtape() == etape) {
                if (!result.contains(puceResult.getEquipe())) {
                    result.add(puceResult.getEquipe());
                }
            }
        }
        return result;
    }

    /**
     * Gets the first PuceResult found for a given stage and team.
     *
     * @param etape The concerned stage
     * @param equipe The concerned team
     * @return The first PuceResult found, or {@code null} if not found
     */
    public PuceResult getFirstPuceResult(Etape etape, Equipe equipe) {
        // The first match in insertion order wins, so when a team has several card results for the
        // stage, the earliest added is returned.
        for (var puceResult : _items) {
            if (puceResult.getEtape() == etape && puceResult.getEquipe() == equipe) {
                return puceResult;
            }
        }
        return null;
    }

    /**
     * Gets the first PuceResult found for a list of SI identifiers.
     *
     * @param parcours The group
     * @param etape The stage
     * @param puceIds List of possible identifiers concerned
     * @return The first PuceResult found, or {@code null} if not found
     */
    public PuceResult getFirstPuceResult(Parcours parcours, Etape etape, List<String> puceIds) {
        // Ids are tried in list order, so an earlier id has priority: for ids [A, B] with results
        // for both, A's result is returned; an empty list gives null.
        for (var puceId : puceIds) {
            var puceResult = getPuceResult(parcours, etape, puceId);
            if (puceResult != null) {
                return puceResult;
            }
        }
        return null;
    }

    /**
     * Gets a PuceResult by specifying group, stage, and SI identifier.
     *
     * @param parcours Group to which the result must belong
     * @param etape Stage to which the result must belong
     * @param puceId SI identifier
     * @return The found PuceResult, or {@code null} if not found
     */
    public PuceResult getPuceResult(Parcours parcours, Etape etape, String puceId) {
        for(var puceResult : _items) {
            if ((parcours == puceResult.getParcours()) && (etape == puceResult.getEtape())) {
                // The card id must be exactly equal here, unlike the substring test used for
                // penalties.
                if (puceResult.getPuceElectronique().getId().equals(puceId)) {
                    return puceResult;
                }
            }
        }
        return null;
    }

    /**
     * Finds a PuceResult similar to the given one (same stage, team, and identifier).
     *
     * @param puceResult Result to search for
     * @return The found result, or {@code null} if not found
     */
    public PuceResult findPuceResult(PuceResult puceResult) {
        for (var item : _items) {
            if (_isSame(item, puceResult)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes all results concerning a given stage.
     */
    public void removePuceResultForEtape(Etape etape){
        // ii only advances when the element was kept, because remove(ii) shifts the following item
        // into slot ii.
        for(int ii = 0; ii < _items.size();){
            if(_items.get(ii).getEtape() == etape){
                _items.remove(ii);
            }
            else{
                ++ii;
            }
        }
    }

    /**
     * Removes all results concerning a given group.
     */
    public void removePuceResultForParcours(Parcours parcours){
        // The removal pattern is the same as for stages, with the group matched by reference.
        for(int ii = 0; ii < _items.size();){
            if(_items.get(ii).getParcours() == parcours){
                _items.remove(ii);
            }
            else{
                ++ii;
            }
        }
    }

    /**
     * Gets all results for a given team.
     *
     * @param equipe The concerned team
     * @return List of all results of this team
     */
    public List<PuceResult> getAllPuceResults(Equipe equipe){
        List<PuceResult> puceResults = new ArrayList<>();
        for (var puceResult : _items) {
            if (puceResult.getEquipe() == equipe) {
                puceResults.add(puceResult);
            }
        }

        return puceResults;
    }

    /**
     * Removes all results of a given team.
     *
     * @param equipe The team whose results should be removed
     */
    public void removePuceResultsForEquipe(Equipe equipe){
        for(int ii = 0; ii < _items.size();){
            if(_items.get(ii).getEquipe() == equipe){
                _items.remove(ii);
            }
            else{
                ++ii;
            }
        }
    }

    /**
     * Checks if a team has arrived for a given stage and group.
     *
     * @param equipe The concerned team
     * @param parcours The concerned group
     * @param etape The concerned stage
     * @return {@code true} if the team has arrived, {@code false} otherwise
     */
    public boolean isArrived(Equipe equipe, Parcours parcours, Etape etape){

        // Holding the Vector's own monitor keeps other Vector calls from changing the list during
        // the loop; otherwise a for-each over a Vector may throw ConcurrentModificationException.
        synchronized (_items) {
            for (var puceResult : _items) {
                if (puceResult.getEtape() == etape) {
                    if (puceResult.getEquipe() == equipe) {
                        if (puceResult.getParcours() == parcours) {
                            // Any stored result for this exact stage, team and group counts as
                            // arrived; its times are not examined.
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks if a PuceResult exists for a given team.
     *
     * @param equipe The concerned team
     * @return {@code true} if at least one PuceResult for the team exists, {@code false} otherwise
     */
    public boolean findPuceResult(Equipe equipe) {
        // This overload only tests whether any result exists, while the PuceResult overload
        // returns the matching item.
        for (var puceResult : _items) {
            if (puceResult.getEquipe() == equipe) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a PuceResult exists for a given SI identifier.
     *
     * @param puceId SI identifier to search for
     * @return The found PuceResult, or {@code null} if not found
     */
    public PuceResult existsPuceResultForId(String puceId) {
        // Searches across every stage, team and group and returns the first result whose card id
        // equals puceId; null means no result uses that id anywhere.
        for (var puceResult : _items) {
            if (puceResult.getPuceElectronique().getId().equals(puceId)) {
                return puceResult;
            }

        }
        return null;
    }

    /**
     * Cleans previous results after SI change for a team.
     *
     * @param equipe The team concerned
     * @param oldPuceIds SI identifiers previously used by this team
     */
    public void cleanPuceResultForEquipe(Equipe equipe, List<String> oldPuceIds) {
        // The team's current cards must already be updated before this call, since an old id is
        // dropped only when getPuce no longer finds it on the team.
        PuceVector puceVector = equipe.getPuceVector();

        // Loop through all the Puce ids previously used by the team
        for (String puceId : oldPuceIds) {
            // If an old card is no longer used by the team, delete it
            if (puceVector.getPuce(puceId) == null) {
                // Each old id removes every result of this team stored with that id, in any
                // stage. An id the team still holds is left alone.
                for (int ii = 0; ii < _items.size();) {
                    PuceResult puceResult = _items.get(ii);
                    if (puceResult.getEquipe() == equipe
                            && puceResult.getPuceElectronique().getId().equals(puceId)) {
                        _items.remove(ii);
                    } else {
                        ++ii;
                    }
                }
            }
        }
    }

    /** Removes a PuceResult from the collection. */
    public void remove(PuceResult puceResult) {
        _items.remove(puceResult);
    }

    /** Removes all results from the collection. */
    public void clear() {
        _items.clear();
    }

    /** @return {@code true} if the collection contains at least one element */
    public boolean isNotEmpty() {
        return !_items.isEmpty();
    }

    /** @return Number of elements in the collection */
    @VisibleForTesting
    public int size() {
        return _items.size();
    }

    /** @return The PuceResult at position {@code ii} */
    @VisibleForTesting
    public PuceResult get(int ii) {
        return _items.get(ii);
    }

    /** Adds a PuceResult (for tests). */
    @VisibleForTesting
    public void add(PuceResult puceResult) {
        // Same as addPuceResult, without replacing duplicates.
        _items.add(puceResult);
    }

    @Override
    public @NotNull Iterator<PuceResult> iterator() {
        return _items.iterator();
    }

    /**
     * Checks if two PuceResults represent the same result.
     *
     * <p>Two results are the same if they concern:
     * <ul>
     *   <li>The same stage</li>
     *   <li>The same team</li>
     *   <li>The same SI identifier</li>
     * </ul>
     *
     * @param r1 First result
     * @param r2 Second result
     * @return {@code true} if both results are identical, {@code false} otherwise
     */
    @VisibleForTesting
    boolean _isSame(PuceResult r1, PuceResult r2) {
        // Stage and team are compared by reference and the card id by equals. The group is not
        // part of the test, so results of the same card in two groups count as the same.
        if(r1.getEtape() == r2.getEtape()) {
            if(r1.getEquipe() == r2.getEquipe()) {
                if (r1.getPuceElectronique().getId().equals(r2.getPuceElectronique().getId())) {
                    return  true;
                }
            }
        }
        return false;
    }
}
