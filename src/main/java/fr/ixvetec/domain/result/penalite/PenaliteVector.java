/*
 * Keeps the race's penalties in one insertion-ordered list and answers queries by stage, group and
 * card id. Stages are matched by reference, while groups are matched with hasSameNameAs, so two
 * distinct group objects with the same name count as one. Each Penalite carries a list of
 * PenaliteIndividuelle entries, and getIndividualPenaltyPointsAndTimeInS walks into them to sum
 * the points and seconds that apply to one card.
 */
package fr.ixvetec.domain.result.penalite;

import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Collection of {@link Penalite} (penalty) objects.
 *
 * <p>This vector centralizes all penalties of the race and provides
 * methods to query them according to different criteria.
 */
public final class PenaliteVector implements Iterable<Penalite> {

    private final List<Penalite> _items = new ArrayList<>();

    /**
     * Removes all penalties associated with a specific stage.
     *
     * @param etape The etape whose penalties should be removed
     */
    public void removeEtape(Etape etape) {
        // The index only advances when nothing was removed, because remove(i) shifts the next
        // element into slot i; advancing anyway would skip it.
        for (int i = 0; i < _items.size(); ) {
            if (_items.get(i).getEtape() == etape) {
                _items.remove(i);
            } else {
                ++i;
            }
        }
    }

    /**
     * Retrieves the penalty at position {@code index} within a specific stage.
     *
     * <p>The index corresponds to the order of penalties that apply
     * to the stage (regardless of their position in the collection).
     *
     * @param etape The concerned stage
     * @param index The position of the searched penalty (0-based)
     * @return The penalty at this position, or {@code null} if not found
     */
    public Penalite getPenaliteAt(Etape etape, int index) {
        // etapePenaliteIndex counts only penalties of the given stage, so index 1 returns the
        // second penalty of that stage even if penalties of other stages lie between; a negative
        // or too large index gives null.
        int etapePenaliteIndex = 0;
        for (var item : _items) {
            if (item.getEtape() == etape) {
                if (etapePenaliteIndex == index) {
                    return item;
                }
                ++etapePenaliteIndex;
            }
        }
        return null;
    }

    /**
     * Returns the names of all penalties associated with a stage.
     *
     * @param etape The concerned stage
     * @return List of penalty names
     */
    public List<String> getPenaltyCountForEtape(Etape etape) {
        // The returned list holds one name per matching penalty in list order, with duplicates
        // kept; its size is the number of penalties for the stage.
        return _items.stream()
                .filter(item -> item.getEtape() == etape)
                .map(Penalite::getName)
                .collect(Collectors.toList());
    }

    /**
     * Calculates total individual penalties for a sports card (SI) at a stage.
     *
     * <p>Sums penalties in points (OCAD) and seconds (IOF XML)
     * for all penalties of the group and stage applying to this SI.
     *
     * @param parcours The group to which the searched card belongs
     * @param etape The concerned stage
     * @param puceIds The SI identifier concerned
     * @return Array {@code [totalPoints, totalTimeInS]}
     */
    public int[] getIndividualPenaltyPointsAndTimeInS(Parcours parcours, Etape etape, String puceIds) {
        int countPoints = 0;
        int countTimeInS = 0;
        for (var item : _items) {
            if (item.getParcours() != null && item.getParcours().hasSameNameAs(parcours)) {
                if (item.getEtape() == etape) {
                    List<PenaliteIndividuelle> penaliteIndividuelles = item.getPenaliteIndividuelleVector();
                    for (var penalty : penaliteIndividuelles) {
                        // The match compares each id of the comma-separated string exactly: with
                        // puceIds "123", an entry whose ids are "45,123" matches, and both its
                        // points and its seconds are added; a card found in several entries gets
                        // all of them summed.
                        if (Arrays.asList(penalty.getPuceIds().split(",")).contains(puceIds)) {
                            countPoints += penalty.getPoints();
                            countTimeInS += penalty.getTimeInS();
                        }
                    }
                }
            }
        }
        // Index 0 holds the point total and index 1 the seconds total; both stay 0 when nothing
        // matches, giving [0, 0] for a card with no penalty.
        return new int[] {countPoints, countTimeInS};
    }

    /** Iterates over all penalties. */
    @Override
    public @NotNull Iterator<Penalite> iterator() {
        return _items.iterator();
    }

    /** Removes all penalties from the vector. */
    public void clear() {
        _items.clear();
    }

    /** Adds a penalty to the vector. */
    public void add(Penalite penalite) {
        _items.add(penalite);
    }

    /**
     * Replaces or adds a penalty.
     *
     * <p>If a penalty with the same name, stage, and group already exists,
     * it is removed before adding the new one.
     *
     * @param penalite The penalty to replace or add
     */
    public void replace(Penalite penalite)
    {
        // Walking from the end lets remove(ii) run without shifting the indexes still to visit, so
        // every matching older penalty is removed, not just the first.
        for (int ii = _items.size() - 1; ii >= 0; --ii) {
            var item = _items.get(ii);
            if (item.getName().equals(penalite.getName())) {
                if (item.getEtape() == penalite.getEtape()) {
                    // An old or new penalty without a group is never removed, so in that case the
                    // new one is appended beside the old one.
                    if (item.getParcours() != null) {
                        if (penalite.getParcours() != null) {
                            if (item.getParcours().hasSameNameAs(penalite.getParcours())) {
                                _items.remove(ii);
                            }
                        }
                    }
                }
            }
        }
        // The new penalty is always appended at the end, so a replaced penalty moves to the last
        // position and the indexes seen by getPenaliteAt shift.
        _items.add(penalite);
    }

    /** Removes a specific penalty from the vector. */
    public void remove(Penalite penalite) {
        _items.remove(penalite);
    }

    /** Returns the number of penalties. */
    @VisibleForTesting
    public int size() {
        return _items.size();
    }
}
