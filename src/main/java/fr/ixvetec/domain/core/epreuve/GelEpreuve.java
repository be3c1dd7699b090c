/*
 * Models a GEL epreuve, whose behaviour is mostly fixed: many flags and settings are overridden to
 * constant values and their setters do nothing. Because of this, copying through
 * EpreuveFactory.createEpreuve(Epreuve) cannot change them. The balise list is capped at two, the
 * first and the last, both when a whole vector is set and when balises are added one at a time.
 * Its computed duration is always 0, and its factory is GelEpreuveFactory, so copies made by
 * EpreuveVector stay GelEpreuve.
 */
package fr.ixvetec.domain.core.epreuve;

import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.balise.BaliseVector;

import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

public final class GelEpreuve extends Epreuve {

    /**
     * Upper bound used by every addBalise variant; extra balises are dropped without error.
     */
    private static final int MAX_BALISE_NUMBER = 2;

    @VisibleForTesting
    public GelEpreuve() {
        super(null);
    }

    public GelEpreuve(final Balise globalBaliseModel) {
        super(globalBaliseModel);
    }

    /**
     * Only the global balise model and the name are taken over; all other settings keep their
     * defaults.
     */
    public GelEpreuve(final Epreuve epreuve) {
        super(epreuve.getGlobalBaliseModel());
        setName(epreuve.getName());
    }

    @Override
    public void setBaliseVector(final BaliseVector baliseVector) {
        // Only the first and the last balises are kept
        // The passed vector is edited in place, so the caller's BaliseVector loses its middle
        // balises too. For example, with 5 balises last = 4 and only indices 0 and 4 survive. An
        // empty vector gives last = -1 and nothing is removed.
        var last = baliseVector.size() - 1;
        baliseVector.removeIf(balise -> {
            var indexOf = baliseVector.indexOf(balise);
            return indexOf != 0 && indexOf != last;
        });
        super.setBaliseVector(baliseVector);
    }

    /**
     * Forced to true; setAscenseur below ignores its argument, and the string form is fixed to "1"
     * to match.
     */
    @Override
    public boolean isAscenseur() {
        return true;
    }

    @Override
    public void setAscenseur(final boolean value) {
        // Nothing
    }

    @Override
    public String getIsAscenseurAsString() {
        return "1";
    }

    /**
     * Always 1; the setter is a no-op, so imported or copied multipliers are discarded.
     */
    @Override
    public int getTimeMultiplier() {
        return 1;
    }

    @Override
    public void setTimeMultiplier(final int timeMultiplier) {
        // Nothing
    }

    @Override
    public boolean isTimed() {
        return true;
    }

    @Override
    public void setTimed(final boolean timed) {
        // Nothing
    }

    @Override
    public String getIsTimeAsString() {
        return "1";
    }

    /**
     * AVECLIMITEHORAIRE is ignored and the previous limit type stays. Any other value is stored
     * normally.
     */
    @Override
    public void setLimitType(final LimitType limitType) {
        if (limitType != LimitType.AVECLIMITEHORAIRE) {
            super.setLimitType(limitType);
        }
    }

    /**
     * Returned whatever was set; setTimeLimitInMs below discards its input.
     */
    @Override
    public long getTimeLimitInMs() {
        return 90_000_000_000L;
    }

    @Override
    public void setTimeLimitInMs(final long timeLimitInMs) {
        // Nothing
    }

    /**
     * The sequencing flags from here on are all fixed false or "0" with no-op setters. A
     * GelEpreuve is therefore never linked to neighbouring epreuves or placed after finish.
     */
    @Override
    public boolean isEnLigne() {
        return false;
    }

    @Override
    public void setEnLigne(final boolean enLigne) {
        // Nothing
    }

    @Override
    public boolean isStartTheLastBaliseOfPreviousEpreuve() {
        return false;
    }

    @Override
    public void setStartTheLastBaliseOfPreviousEpreuve(final boolean firstBaliseStartOfEpreuve) {
        // Nothing
    }

    @Override
    public boolean isFinishTheFirstBaliseOfNextEpreuve() {
        return false;
    }

    @Override
    public void setFinishTheFirstBaliseOfNextEpreuve(final boolean finishOfEpreuve) {
        // Nothing
    }

    @Override
    public boolean isStartTimeEtapeStartTime() {
        return false;
    }

    @Override
    public void setStartTimeEtapeStartTime(final boolean ignored) {
        // Nothing
    }

    @Override
    public boolean isFinishTimeEtapeFinishTime() {
        return false;
    }

    @Override
    public void setFinishTimeEtapeFinishTime(final boolean ignored) {
        // Nothing
    }

    @Override
    public String getDebutEpreuve() {
        return "0";
    }

    @Override
    public String getFinEpreuve() {
        return "0";
    }

    @Override
    public String getIsCourseInRowAsString() {
        return "0";
    }

    @Override
    public boolean isToBeDoneAfterFinish() {
        return false;
    }

    @Override
    public void setToBeDoneAfterFinish(final boolean value) {
        // Nothing
    }

    @Override
    public String getDoneAfterFinishAsString() {
        return "0";
    }

    @Override
    public boolean isToBeDoneBeforeNextEpreuve() {
        return false;
    }

    @Override
    public void setToBeDoneBeforeNextEpreuve(final boolean toBeDoneBeforeNextEpreuve) {
        // Nothing
    }

    @Override
    public String getIsBeforeNextEpreuveAsString() {
        return "0";
    }

    @Override
    public boolean isToBeDoneAfterPreviousEpreuve() {
        return false;
    }

    @Override
    public void setToBeDoneAfterPreviousEpreuve(final boolean toBeDoneAfterPreviousEpreuve) {
        // Nothing
    }

    @Override
    public String getIsAfterPreviousEpreuveAsString() {
        return "0";
    }

    /**
     * Returns a new factory on every call. EpreuveVector uses it to rebuild copies of this
     * subtype.
     */
    @Override
    public EpreuveFactory getFactory() {
        return new GelEpreuveFactory();
    }

    /**
     * Builds an HTML span whose colour depends on selection, for rendering in an HTML-capable
     * label.
     */
    @Override
    public String getSymbol(final boolean isSelected) {
        final var color = isSelected ? "#00dddd" : "#00aaaa";
        return "<span style='color:" + color + ";font-weight:bold;font-size:large'>&#10052; </span>";
    }

    @Override
    public void addBalise(final Balise balise) {
        if (getBaliseVector().size() < MAX_BALISE_NUMBER) {
            getBaliseVector().add(balise);
        }
    }

    @Override
    public void addBalise(final Balise balise, final int index) {
        if (getBaliseVector().size() < MAX_BALISE_NUMBER) {
            getBaliseVector().add(balise, index);
        }
    }

    /**
     * A Balise is built and given the model for every number, even those dropped once two balises
     * are held. Only enough numbers to reach two are kept.
     */
    @Override
    public void addBalisesFromNumbers(final List<Integer> list) {
        for (final int number : list) {
            final Balise balise = new Balise(number);
            balise.setFromBaliseModel(getBaliseModel());
            if (getBaliseVector().size() < MAX_BALISE_NUMBER) {
                getBaliseVector().add(balise);
            }
        }
    }

    /**
     * Ignores both times and always reports zero duration.
     */
    @Override
    public long computeDurationInMs(final long startTimeInMs, final long finishTimeInMs) {
        return 0;
    }

    @Override
    public EpreuveType getType() {
        return EpreuveType.GEL;
    }

}
