/*
 * Holds the ranking rows of one parcours in insertion order. It finds or creates a row per puce id
 * or per equipe dossard, so results of several etapes land in the same row. sort applies the rows'
 * natural ordering in place, and callers then read rows by position.
 */
package fr.ixvetec.domain.result.parcours;

import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ParcoursPuceResultVector implements Iterable<ParcoursPuceResult> {

    public ParcoursPuceResultVector() {}

    public ParcoursPuceResultVector(List<ParcoursPuceResult> vector) {
        _items.addAll(vector);
    }

    public int size() {
        return _items.size();
    }

    public ParcoursPuceResult get(int i) {
        return _items.get(i);
    }

    public void add(ParcoursPuceResult item) {
        _items.add(item);
    }

    public ParcoursPuceResult remove(int index) {
        return _items.remove(index);
    }

    @Override
    @NotNull
    public Iterator<ParcoursPuceResult> iterator() {
        return _items.iterator();
    }

    /**
     * Linear search by puce id; when nothing matches, a new row is appended, taking its parcours
     * and equipe from this first result.
     */
    ParcoursPuceResult getOrAddParcoursPuceResult(PuceResult puceResult) {
        for (ParcoursPuceResult parcoursPuceResult : _items) {
            if (parcoursPuceResult.getPuceId().equals(puceResult.getPuceElectronique().getId())) {
                return parcoursPuceResult;
            }
        }

        ParcoursPuceResult parcoursPuceResult = new ParcoursPuceResult(puceResult.getParcours(),
            puceResult.getEquipe(),
            puceResult.getPuceElectronique().getId());
        _items.add(parcoursPuceResult);

        return parcoursPuceResult;
    }


    /**
     * Same lookup but matched by dossard, so the puces of one equipe feed a single row; a new
     * row's puce cell shows all of the equipe's puce ids.
     */
    ParcoursPuceResult getOrAddParcoursPuceResultOfEquipe(PuceResult puceResult) {
        for (ParcoursPuceResult parcoursPuceResult : _items) {
            Equipe equipe = parcoursPuceResult.getEquipe();
            if (equipe.getDossard().equals(puceResult.getEquipe().getDossard())) {
                return parcoursPuceResult;
            }
        }

        ParcoursPuceResult parcoursPuceResult = new ParcoursPuceResult(puceResult.getParcours(),
            puceResult.getEquipe(),
            puceResult.getEquipe().getPuceIdsAsString());
        _items.add(parcoursPuceResult);

        return parcoursPuceResult;
    }

    void sort() {
        // A null comparator makes List.sort use compareTo; the sort is stable, so equal rows keep
        // their insertion order.
        _items.sort(null);
    }

    private final List<ParcoursPuceResult> _items = new ArrayList<>();
}
