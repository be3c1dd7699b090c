/*
 * Builds teams of either puce kind and converts a team to the other kind. createTransformedEquipe
 * makes an empty team of the opposite kind through createEmptyEquipe, copies the shared fields
 * onto it, then carries the puce ids over.
 */
package fr.ixvetec.model.equipe;

import fr.ixvetec.model.puce.PuceResultVector;

public final class EquipeFactory {

    private EquipeFactory() {
        // Do nothing here
    }

    public static Equipe createEmptyEquipe(PuceResultVector puceResultVector,
            boolean isMultiplePuce) {
        return isMultiplePuce ? new EquipeMultiplePuce(puceResultVector)
                : new EquipeOnePuce(puceResultVector);
    }

    /**
     * Transform an equipe to another type (only_one_puce from multiple puce and
     * vice versa)
     */
    public static Equipe createTransformedEquipe(Equipe oldEquipe) {
        // This is the flag of the new team, the inverse of the old team's flag.
        final boolean isMultiplePuceAllowed = !oldEquipe.isMultiplePuceAllowed();
        final Equipe newEquipe = EquipeFactory.createEmptyEquipe(oldEquipe.getPuceResultVector(),
                isMultiplePuceAllowed);

        newEquipe.setAbsent(oldEquipe.isAbsent());
        newEquipe.setBib(oldEquipe.getBib());
        newEquipe.setCategorie(oldEquipe.getCategorie());
        newEquipe.setName(oldEquipe.getName());
        newEquipe.setNotClassified(oldEquipe.isNotClassified());
        newEquipe.setRaideurVector(oldEquipe.getRaideurVector());

        if (isMultiplePuceAllowed) {
            newEquipe.setPuceId(oldEquipe.getPuceId());
        } else {
            // Only the first id is kept. A multiple-puce team's getPuceIdAsArray returns at least
            // one element, and that element is an empty string when the team has no ids.
            newEquipe.setPuceId(oldEquipe.getPuceIdAsArray()[0]);
        }

        return newEquipe;
    }
}
