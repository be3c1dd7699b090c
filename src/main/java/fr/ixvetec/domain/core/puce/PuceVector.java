/*
 * Keeps puces in insertion order and finds or removes them by id with a linear scan that stops at
 * the first match. The copy constructor builds a new Puce for each entry, so editing the copy's
 * puces leaves the source's puces unchanged.
 */
package fr.ixvetec.domain.core.puce;

import java.util.Iterator;
import java.util.Vector;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Paquet de puces utilisées pendant l'édition
 */
public final class PuceVector implements Iterable<Puce> {
    private final Vector<Puce> _items = new Vector<>();

    public PuceVector() {
    }

    public PuceVector(PuceVector puceVector) {
        for (Puce puce : puceVector) {
            _items.add(new Puce(puce));
        }
    }

    public void add(Puce puce) {
        _items.add(puce);
    }

    /**
     * Each stored puce needs a non-null id, or equals throws; returns null when no id matches.
     */
    public Puce getPuce(String puceId) {
        for (Puce puce : _items) {
            if (puce.getId().equals(puceId)) {
                return puce;
            }
        }
        return null;
    }

    public void remove(Puce puce) {
        _items.remove(puce);
    }

    /**
     * Stops after the first removal, so later puces with the same id stay in the list.
     */
    public void removePuce(String puceId) {
        for (int i = 0; i < _items.size(); i++) {
            Puce puce = _items.get(i);
            if (puce.getId().equals(puceId)) {
                _items.remove(i);
                break;
            }
        }
    }

    @Override
    public @NotNull Iterator<Puce> iterator() {
        return _items.iterator();
    }

    public int size() {
        return _items.size();
    }

    public void clear() {
        _items.clear();
    }

    public Puce get(int index) {
        return _items.get(index);
    }

    public Stream<Puce> stream() {
        return _items.stream();
    }
}
