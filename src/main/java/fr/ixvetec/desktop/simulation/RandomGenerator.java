/*
 * Source of the random values used by the simulator: bounded numbers and chip ids. The sequence
 * comes from a seed, given or drawn at construction, so a given seed gives the same values from
 * the start; reset does not rewind it. Chip ids are never handed out twice until the next reset.
 */
package fr.ixvetec.desktop.simulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

final class RandomGenerator
{
    /**
     * Les puces simulées sont prises dans la plage des SIAC (8000000 à 8999999), dont la mémoire
     * de 128 poinçons suffit à tout parcours simulé.
     */
    private static final int FIRST_PUCE_ID = 8_000_000;
    private static final int PUCE_ID_RANGE = 1_000_000;

    private final Set<Integer> _usedPuceIds = new HashSet<>();
    private final Random _random;

    RandomGenerator()
    {
        this(new Random().nextInt());
    }

    RandomGenerator(final int seed)
    {
        _random = new Random(seed);
    }

    /**
     * Oublie les puces déjà distribuées ; la suite continue là où elle en est, sans rejouer les
     * mêmes valeurs.
     */
    void reset()
    {
        _usedPuceIds.clear();
    }

    /**
     * @return un entier entre 0 inclus et bound exclu
     */
    int nextNumberLowerThan(final int bound)
    {
        return _random.nextInt(bound);
    }

    /**
     * Donne count numéros de puce jamais distribués depuis la création ou le dernier reset, au
     * format de Equipe.setPuceIds : "8123456" pour une puce, "8123456,8000321" pour deux.
     *
     * @param count  le nombre de puces
     * @param sorted true pour ranger les numéros par ordre croissant
     */
    String nextUniquePuce(final int count, final boolean sorted)
    {
        final List<Integer> puceIds = new ArrayList<>();
        while (puceIds.size() < count)
        {
            final int puceId = FIRST_PUCE_ID + _random.nextInt(PUCE_ID_RANGE);
            // add returns false for an id already handed out, which is then drawn again.
            if (_usedPuceIds.add(puceId))
            {
                puceIds.add(puceId);
            }
        }
        if (sorted)
        {
            Collections.sort(puceIds);
        }
        return puceIds.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
