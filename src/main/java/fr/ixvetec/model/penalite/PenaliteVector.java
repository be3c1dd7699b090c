package fr.ixvetec.model.penalite;

import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;

import java.util.ArrayList;
import java.util.List;

/**
 * Insertion order is kept, and getPenaliteAt indexes into it.
 */
public final class PenaliteVector {

    private final List<Penalite> _penaliteVector = new ArrayList<>();

    public void add(final Penalite penalite) {
        _penaliteVector.add(penalite);
    }

    public void remove(final Penalite penalite) {
        _penaliteVector.remove(penalite);
    }

    public void clear() {
        _penaliteVector.clear();

    }

    public List<Penalite> getPenaliteVector() {
        return _penaliteVector;
    }

    /**
     * Remove all penalty of the selected stage
     */
    public void removeEtape(final Etape etape) {
        // i only advances when nothing was removed, because a removal shifts the next penalty into
        // slot i.
        int i = 0;
        while (i < _penaliteVector.size()) {
            // The etape is matched by identity, so a distinct but equal Etape instance does not
            // match.
            if (_penaliteVector.get(i).getEtape() == etape) {
                _penaliteVector.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Get the penalty at the selected index of the selected stage
     */
    public Penalite getPenaliteAt(final Etape etape, final int index) {
        // Counts only the penalties of the given etape. For [A1, B1, A2] with etape A and index 1,
        // the result is A2. An index out of range gives null.
        int tmp = 0;

        for (Penalite penalite : _penaliteVector) {
            if (penalite.getEtape() == etape) {
                if (tmp == index) {
                    return penalite;
                }
                tmp++;
            }
        }

        return null;
    }

    /**
     * Returns a list with all penalty name for a given stage. Multiple penalty
     * of the same name may appears
     */
    public List<String> getPenaltyCountForEtape(final Etape etape) {
        List<String> result = new ArrayList<>();

        for (Penalite penalite : _penaliteVector) {
            if (penalite.getEtape() == etape) {
                result.add(penalite.getName());
            }
        }

        return result;
    }

    /**
     * Get total individual penalty points for a raider at a given stage of a
     * given course
     */
    public int getExtraPointPenalty(final Parcours parcours, final Etape etape, final String puce) {
        int count = 0;
        for (Penalite penalite : _penaliteVector) {
            // The parcours is matched by name, the etape by identity.
            if (penalite.getParcours().hasSameNameAs(parcours) && penalite.getEtape() == etape) {
                List<PenaliteIndividuelle> penaliteIndividuelleVector
                        = penalite.getPenaliteIndividuelleVector();
                for (PenaliteIndividuelle penaliteIndividuelle : penaliteIndividuelleVector) {
                    if (penaliteIndividuelle.getPuce().equals(puce)) {
                        // Signs are set by PenaliteIndividuelle, so totals can mix values: 5 +
                        // (-3) gives 2.
                        count += penaliteIndividuelle.getPoints();
                    }
                }
            }
        }

        return count;
    }

    /**
     * Get total individual penalty time for a raider at a given stage of a
     * given course
     */
    public int getExtraTimePenalty(final Parcours parcours, final Etape etape, final String puce) {
        int count = 0;
        for (Penalite penalite : _penaliteVector) {
            // Same matching as getExtraPointPenalty. The result is summed in seconds, and opposite
            // signs offset each other.
            if (penalite.getParcours().hasSameNameAs(parcours) && penalite.getEtape() == etape) {
                List<PenaliteIndividuelle> penaliteIndividuelleVector
                        = penalite.getPenaliteIndividuelleVector();
                for (PenaliteIndividuelle penaliteIndividuelle : penaliteIndividuelleVector) {
                    if (penaliteIndividuelle.getPuce().equals(puce)) {
                        count += penaliteIndividuelle.getTimeInS();
                    }
                }
            }
        }

        return count;
    }
}
