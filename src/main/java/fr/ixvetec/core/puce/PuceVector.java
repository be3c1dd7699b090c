package fr.ixvetec.core.puce;

import java.util.Iterator;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Un vecteur de puces
 */
public final class PuceVector implements Iterable<Puce> {
    /**
     * Les puces
     */
    private final Vector<Puce> _items = new Vector<>();

    /* ============ */
    /* Constructors */
    /* ============ */

    /**
     * Contructeur par défaut (vecteur vide)
     */
    public PuceVector() {
    }

    /**
     * Constructeur de recopie
     */
    public PuceVector(PuceVector puceVector) {
        // Each puce is copied, so the new vector shares no Puce objects with the source.
        for (Puce puce : puceVector) {
            _items.add(new Puce(puce));
        }
    }


    /* ======= */
    /* Actions */
    /* ======= */

    /**
     * Ajoute une puce
     */
    public void add(Puce puce) {
        _items.add(puce);
    }

    /* ==================== */
    /* Interrogation Status */
    /* ==================== */

    /**
     * Retourne pour chaque puce : id, abandon, étape d'abandon
     */
    public Object[][] getData() {
        // One row per puce, with the columns id, abandoned flag and abandonment étape (-1 when not
        // abandoned). An empty vector gives a zero-row array.
        Object[][] data = new Object[_items.size()][3];
        for (int i = 0; i < _items.size(); i++) {
            Puce puce = _items.get(i);
            data[i][0] = puce.getId();
            data[i][1] = puce.isAbandoned();
            data[i][2] = puce.getAbandonmentEtape();
        }
        return data;
    }


    /**
     * Retourne la puce possédant l'id donnée
     */
    public Puce getPuce(String puceId) {
        // Every stored puce must have a non-null id, since getId().equals is called on each one.
        // Returns the first match or null.
        for (Puce puce : _items) {
            if (puce.getId().equals(puceId)) {
                return puce;
            }
        }
        return null;
    }

    /**
     * Supprime une puce
     */
    public void remove(Puce puce) {
        // Removal uses equals, and a puce not present leaves the vector unchanged.
        _items.remove(puce);
    }

    /**
     * Retire une puce
     */
    public void removePuce(String puceId) {
        for (int i = 0; i < _items.size(); i++) {
            Puce puce = _items.get(i);
            if (puce.getId().equals(puceId)) {
                // Only the first puce with that id is removed. The break also stops the index loop
                // right after the removal.
                _items.remove(i);
                break;
            }
        }
    }

    /**
     * Retourne un iterateur sur les puces
     */
    @NotNull
    @Override
    public Iterator<Puce> iterator() {
        return _items.iterator();
    }

    public int size() {
        return _items.size();
    }

    public void clear() {
        _items.clear();
    }

    @VisibleForTesting
    Puce get(int index) {
        return _items.get(index);
    }
}
