/*
 * Produces Epreuve objects without callers knowing the concrete subtype: getFactoryFromType picks
 * a subclass factory from an EpreuveType, and each subclass implements the Balise-based creation
 * and the back-copy hook. The other creation methods all funnel into createEpreuve(Balise), so the
 * subtype decides construction and then receives any further settings through its own setters. A
 * copy goes through the setters one by one, so a subtype that overrides a setter as a no-op keeps
 * its forced value rather than the source's.
 */
package fr.ixvetec.domain.core.epreuve;

import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.balise.BaliseVector;

import java.util.Objects;

import org.jetbrains.annotations.VisibleForTesting;

public abstract class EpreuveFactory {

    /**
     * The cast to Balise is required because a bare null would match the Balise, GlobalSettings
     * and Epreuve overloads equally and fail to compile.
     */
    @VisibleForTesting
    public Epreuve createEpreuve() {
        return createEpreuve((Balise) null);
    }

    public abstract Epreuve createEpreuve(final Balise globalBaliseModel);
    public abstract Epreuve createBackEpreuve(Epreuve epreuve);

    /**
     * globalSettings is dereferenced directly, so null throws NullPointerException.
     */
    public Epreuve createEpreuve(final GlobalSettings globalSettings) {
        return createEpreuve(globalSettings.getBaliseModel());
    }

    /**
     * The copy is created by this factory with the old global model, then every setting is copied
     * across. The local balise model is passed by reference. The balise list is rebuilt into a new
     * BaliseVector, so adding or removing balises on the copy leaves the old epreuve's list
     * unchanged.
     */
    public Epreuve createEpreuve(final Epreuve oldEpreuve) {
        final Epreuve newEpreuve = createEpreuve(oldEpreuve.getGlobalBaliseModel());
        newEpreuve.setLocalBaliseModel(oldEpreuve.getLocalBaliseModel());
        newEpreuve.setBaliseVector(new BaliseVector(oldEpreuve.getBaliseVector()));
        newEpreuve.setName(oldEpreuve.getName());
        newEpreuve.setTeamPenaltyCumulationType(oldEpreuve.getTeamPenaltyCumulationType());
        newEpreuve.setLimitType(oldEpreuve.getLimitType());
        newEpreuve.setTimeLimitInMs(oldEpreuve.getTimeLimitInMs());
        newEpreuve.setDurationLimitInMs(oldEpreuve.getDurationLimitInMs());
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
        newEpreuve.setVariante(oldEpreuve.isVariante());
        newEpreuve.setBackAndForth(oldEpreuve.isBackAndForth());
        newEpreuve.setAscenseur(oldEpreuve.isAscenseur());
        newEpreuve.setStartTimeEtapeStartTime(oldEpreuve.isStartTimeEtapeStartTime());
        newEpreuve.setFinishTimeEtapeFinishTime(oldEpreuve.isFinishTimeEtapeFinishTime());
        return newEpreuve;
    }

    /**
     * Null throws NullPointerException through requireNonNull. GEL maps to GelEpreuveFactory and
     * every other type falls back to ActivityEpreuveFactory; a new factory is returned on each
     * call.
     */
    public static EpreuveFactory getFactoryFromType(final EpreuveType type) {
        if (Objects.requireNonNull(type) == EpreuveType.GEL) {
            return new GelEpreuveFactory();
        }
        return new ActivityEpreuveFactory();
    }

}
