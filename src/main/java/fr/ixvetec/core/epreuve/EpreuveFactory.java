/*
 * Builds Epreuve objects. Each subclass supplies the constructor through createEpreuve(Balise),
 * and every other creation path here ends in that call: one passes a null model, one passes the
 * model from GlobalSettings, and one passes the old epreuve's global model and then copies its
 * settings through setters. getFactoryFromType chooses the subclass from an EpreuveType, and each
 * subclass defines createBackEpreuve.
 */
package fr.ixvetec.core.epreuve;

import fr.ixvetec.core.GlobalSettings;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.balise.BaliseVector;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Abstract class for creating Epreuve
 */
abstract public class EpreuveFactory {

    @VisibleForTesting
    public Epreuve createEpreuve() {
        // The cast selects the Balise overload, because a bare null would be ambiguous among the
        // three single-argument createEpreuve overloads.
        return createEpreuve((Balise) null);
    }

    public abstract Epreuve createEpreuve(Balise raidBaliseModel);

    public Epreuve createEpreuve(GlobalSettings globalSettings) {
        return createEpreuve(globalSettings.getBaliseModel());
    }

    public abstract Epreuve createBackEpreuve(Epreuve epreuve);

    public Epreuve createEpreuve(Epreuve oldEpreuve) {
        // The global model goes to the constructor first. Each later setter runs on the new
        // object's own class, so an override that ignores its value, as GelEpreuve's setters do,
        // drops that setting.
        Epreuve newEpreuve = createEpreuve(oldEpreuve.getGlobalBaliseModel());

        newEpreuve.setLocalBaliseModel(oldEpreuve.getLocalBaliseModel());
        newEpreuve.setBaliseVector(new BaliseVector(oldEpreuve.getBaliseVector()));
        newEpreuve.setName(oldEpreuve.getName());
        newEpreuve.setLimitType(oldEpreuve.getLimitType());
        // clone gives the copy its own Date objects. The old epreuve's time and duration limits
        // must both be non-null here, or this line throws.
        newEpreuve.setTimeLimit((Date) oldEpreuve.getTimeLimit().clone());
        newEpreuve.setDurationLimit((Date) oldEpreuve.getDurationLimit().clone());
        newEpreuve.setTimeMultiplier(oldEpreuve.getTimeMultiplier());
        newEpreuve.setPenaltyIntervalInMn(oldEpreuve.getPenaltyIntervalInMn());
        newEpreuve.setPenaltyPoints(oldEpreuve.getPenaltyPoints());
        newEpreuve.setPenaltyTimeInMn(oldEpreuve.getPenaltyTimeInMn());
        newEpreuve.setTimed(oldEpreuve.isTimed());
        newEpreuve.setEnLigne(oldEpreuve.isEnLigne());
        newEpreuve.setStartTheLastBaliseOfPreviousEpreuve(oldEpreuve.isStartTheLastBaliseOfPreviousEpreuve());
        newEpreuve.setFinishTheFirstBaliseOfNextEpreuve(oldEpreuve.isFinishTheFirstBaliseOfNextEpreuve());
        newEpreuve.setToBeDoneAfterFinish(oldEpreuve.isToBeDoneAfterFinish());
        newEpreuve.setToBeDoneBeforeNextEpreuve(oldEpreuve.isToBeDoneBeforeNextEpreuve());
        newEpreuve.setToBeDoneAfterPreviousEpreuve(oldEpreuve.isToBeDoneAfterPreviousEpreuve());
        newEpreuve.setExclusiveWithNextEpreuve(oldEpreuve.isExclusiveWithNextEpreuve());
        newEpreuve.setVariante(oldEpreuve.isVariante());
        newEpreuve.setBackAndForth(oldEpreuve.isBackAndForth());
        newEpreuve.setAscenseur(oldEpreuve.isAscenseur());
        newEpreuve.setStartTimeEtapeStartTime(oldEpreuve.isStartTimeEtapeStartTime());
        newEpreuve.setFinishTimeEtapeFinishTime(oldEpreuve.isFinishTimeEtapeFinishTime());

        return newEpreuve;
    }

    /**
     * Returns the factory corresponding to an Epreuve type
     * @param type the type of the Epreuve
     * @return the factory
     */
    public static EpreuveFactory getFactoryFromType(EpreuveType type) {
        // A null type throws NullPointerException, and any type other than GEL falls through to
        // the standard factory.
        switch (Objects.requireNonNull(type)) {
            case GEL -> {
                return new GelEpreuveFactory();
            }
        }
        return new StandardEpreuveFactory();
    }

}
