/*
 * Keeps an ordered list of Equipier entries in a Vector, found and removed by exact lastname and
 * firstname match. The copy constructor fills the new list with new Equipier objects, so changing
 * the list itself leaves the source list unchanged.
 */
package fr.ixvetec.domain.core.equipe;

import java.util.Iterator;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

public final class EquipierVector implements Iterable<Equipier> {
    private final @NotNull Vector<Equipier> _items = new Vector<>();

    //--------------------------------------------------------------------- PUBLIC METHODS
    public EquipierVector(EquipierVector equipierVector) {
        for (Equipier equipier : equipierVector) {
            this._items.add(new Equipier(equipier));
        }
    }

    public EquipierVector() {

    }

    /**
     * No duplicate check, so the same name can be added twice.
     */
    public void addEquipier(Equipier equipier) {
        _items.add(equipier);
    }

    public Equipier getEquipier(@NotNull String lastname, @NotNull String firstname) {
        for (Equipier equipier : _items) {
            // Case-sensitive equals, so the first entry in insertion order wins and null means no
            // match.
            if (equipier.getLastname().equals(lastname) && equipier.getFirstname().equals(firstname)) {
                return equipier;
            }
        }
        return null;
    }

    public void removeEquipier(@NotNull String lastname, @NotNull String firstname) {
        for (int i = 0; i < _items.size(); i++) {
            Equipier equipier = _items.get(i);
            if (equipier.getLastname().equals(lastname) && equipier.getFirstname().equals(firstname)) {
                _items.remove(i);
                // Stopping after the first removal deletes one duplicate only.
                break;
            }
        }
    }

    @Override
    public @NotNull Iterator<Equipier> iterator() {
        return _items.iterator();
    }

    public int size() {
        return _items.size();
    }

    /**
     * Out-of-range indexes throw ArrayIndexOutOfBoundsException from Vector.
     */
    public Equipier get(int index) {
        return _items.get(index);
    }
}
