/*
 * Ordered list of raiders with lookup and removal by name. Matching trims both the stored names
 * and the arguments before comparing, so surrounding spaces never affect a match.
 */
package fr.ixvetec.model.equipe;

import java.util.ArrayList;
import java.util.List;

public final class RaideurVector {

    private final List<Raideur> _raideurVector = new ArrayList<>();

    public void addRaideur(final Raideur raideur) {
        _raideurVector.add(raideur);
    }

    /**
     * Returns the internal list itself, so changes made through it change this vector.
     */
    public List<Raideur> getRaideurVector() {
        return _raideurVector;
    }

    public int getSize() {
        return _raideurVector.size();
    }

    /**
     * One row per raider, with column 0 the last name and column 1 the first name.
     */
    public Object[][] getData() {
        Object[][] data = new Object[_raideurVector.size()][2];
        for (int i = 0; i < _raideurVector.size(); i++) {
            data[i][0] = _raideurVector.get(i).getLastname();
            data[i][1] = _raideurVector.get(i).getFirstname();
        }
        return data;
    }

    /**
     * Get a raider based on their lastname and firstname. The surrounding
     * spaces of both entries are removed
     *
     * @param lastname The lastname of the wanted raider
     * @param firstname The firstname of the wanted raider
     */
    public Raideur getRaideur(final String lastname, final String firstname) {
        String trimmedLastname = lastname.trim();
        String trimmedFirstname = firstname.trim();

        // Returns the first raider matching both names, or null when none matches.
        for (Raideur raideur : _raideurVector) {
            if (raideur.getLastname().trim().equals(trimmedLastname)) {
                if (raideur.getFirstname().trim().equals(trimmedFirstname)) {
                    return raideur;
                }
            }
        }

        return null;
    }

    public void removeRaideur(final String lastname, final String firstname) {
        String trimmedLastname = lastname.trim();
        String trimmedFirstname = firstname.trim();

        for (int i = 0; i < _raideurVector.size(); i++) {
            if (_raideurVector.get(i).getLastname().trim().equals(trimmedLastname)) {
                if (_raideurVector.get(i).getFirstname().trim().equals(trimmedFirstname)) {
                    _raideurVector.remove(i);
                    // Only the first match is removed, and stopping here also avoids skipping the
                    // element shifted into index i.
                    break;
                }
            }
        }
    }
}
