package fr.ixvetec.core.epreuve;

import fr.ixvetec.core.LimitType;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.balise.BaliseVector;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Class for the special case of freezing epreuve : a freezing epreuve starts with the first balise
 * of the epreuve and stops at the end of the last balise of the epreuve.
 */
public final class GelEpreuve extends Epreuve {

    /**
     * A freezing section is bounded by exactly its first and last balise, so the vector never
     * grows beyond two entries through addBalise or addBalisesFromNumbers.
     */
    private static final int MAX_BALISE_NUMBER = 2;

    @VisibleForTesting
    public GelEpreuve() {
        super(null);
    }

    /**
     * Constructor with raid balise model
     * @param globalBaliseModel the raid balise model
     */
    public GelEpreuve(Balise globalBaliseModel) {
        super(globalBaliseModel);
    }

    /**
     * Constructor from another Epreuve
     * Only the name is transferred from epreuve, not the BaliseVector
     * @param epreuve The epreuve to transfer from
     */
    public GelEpreuve(Epreuve epreuve) {
        // Only the raid balise model and the name come from epreuve; every other field keeps the
        // default of a new GelEpreuve.
        super(epreuve.getGlobalBaliseModel());
        setName(epreuve.getName());
    }

    /**
     * Assign the contents of the epreuve BaliseVector only the first and the last balise
     * @param baliseVector the balise vector to set
     */
    @Override
    public void setBaliseVector(BaliseVector baliseVector) {
        // The given vector is trimmed in place, so the caller's vector also loses its middle
        // balises. For example, with 5 balises last is 4 and only the balises at positions 0 and 4
        // stay. With an empty vector last is -1 and nothing is removed, and a single balise is
        // kept.
        int last = baliseVector.size() - 1;
        baliseVector.removeIf((balise) -> baliseVector.indexOf(balise) != 0 && baliseVector.indexOf(balise) != last);
        super.setBaliseVector(baliseVector);
    }

    /**
     * Method to know if we elevator timing. Always true for freezing epreuve.
     * @return true
     */
    @Override
    public boolean isAscenseur() {
        // Forced to true; the setter below ignores its argument, so copying through the factory
        // cannot change it.
        return true;
    }

    /**
     * Freezing epreuve always uses elevator timing, so nothing happens
     * @param value the value to set
     */
    @Override
    public void setAscenseur(boolean value) {
    }

    /**
     * Returns the elevator timing attribute sorted "Yes".
     * @return "1"
     */
    @Override
    public String getIsAscenseurAsString() {
        return "1";
    }

    /**
     * void method to retain the validity of the abstract Epreuve class
     * @return 1
     */
    @Override
    public int getTimeMultiplier() {
        // A fixed multiplier of 1 leaves durations unchanged, whatever value is passed to the
        // setter.
        return 1;
    }

    /**
     * void method to retain the validity of the abstract Epreuve class
     * @param timeMultiplier the multiplier to set
     */
    @Override
    public void setTimeMultiplier(int timeMultiplier) {

    }

    /**
     * Returns the attribute chronometrable. Always true for freezing epreuve.
     * @return true
     */
    @Override
    public boolean isTimed() {
        return true;
    }

    /**
     * Nothing happens for freezing epreuve.
     * @param timed the timed condition to set
     */
    @Override
    public void setTimed(boolean timed) {

    }

    /**
     * Returns the attribute chronometrable sorted "Yes".
     * @return "1"
     */
    @Override
    public String getIsTimeAsString() {
        return "1";
    }

    /**
     * Sets the limitType only if different than AVECLIMITEHORAIRE.
     * @param limitType the type of the time limit
     */
    @Override
    public void setLimitType(LimitType limitType) {
        // A request for AVECLIMITEHORAIRE is dropped and the previous limit type stays, because
        // this epreuve has no time limit (getTimeLimit always returns NO_DATE).
        if (limitType != LimitType.AVECLIMITEHORAIRE) {
            super.setLimitType(limitType);
        }
    }

    /**
     * Returns NO_DATE : freezing epreuve doesn't use time limit.
     * @return DateTimeUtils.NO_DATE
     */
    @Override
    public Date getTimeLimit() {
        // The factory copy clones this value, so it must stay non-null.
        return DateTimeUtils.NO_DATE;
    }

    /**
     * Freezing epreuve doesn't use time limit, so nothing happens
     * @param time the time to set
     */
    @Override
    public void setTimeLimit(Date time) {
    }

    /**
     * Method to know if the freezing epreuve is online. Always false for this epreuve.
     * @return false
     */
    @Override
    public boolean isEnLigne() {
        return false;
    }

    /**
     * Freezing epreuve doesn't use this property, so nothing happens
     * @param enLigne the condition to set
     */
    @Override
    public void setEnLigne(boolean enLigne) {

    }

    /**
     * Method to know if the first balise of the epreuve is the last balise of the previous epreuve.
     * Always false for freezing epreuve.
     * @return false
     */
    @Override
    public boolean isStartTheLastBaliseOfPreviousEpreuve() {
        return false;
    }

    /**
     * Nothing happens for this kind of epreuve.
     * @param firstBaliseStartOfEpreuve <code>true</code> if the first balise of the epreuve starts the epreuve
     */
    @Override
    public void setStartTheLastBaliseOfPreviousEpreuve(boolean firstBaliseStartOfEpreuve) {

    }

    /**
     * Method to know if the last balise of the epreuve is the first balise of the next epreuve.
     * Always false for freezing epreuve.
     * @return false
     */
    @Override
    public boolean isFinishTheFirstBaliseOfNextEpreuve() {
        return false;
    }

    /**
     * Nothing happens for this kind of epreuve.
     * @param finishOfEpreuve <code>true</code> if the last balise of the epreuve stops the epreuve
     */
    @Override
    public void setFinishTheFirstBaliseOfNextEpreuve(boolean finishOfEpreuve) {

    }

    /**
     * Method to know if the epreuve starts when the etape starts.
     * Always false for freezing epreuve.
     * @return <code>false</code>
     */
    @Override
    public boolean isStartTimeEtapeStartTime() {
        return false;
    }

    /**
     * Nothing happens for this kind of epreuve.
     * @param ignored will not be used
     */
    @Override
    public void setStartTimeEtapeStartTime(boolean ignored) {

    }

    /**
     * Method to know if the epreuve finishes when the etape finishes.
     * Always false for freezing epreuve.
     * @return <code>false</code>
     */
    @Override
    public boolean isFinishTimeEtapeFinishTime() {
        return false;
    }

    /**
     * Nothing happens for this kind of epreuve.
     * @param ignored will not be used
     */
    @Override
    public void setFinishTimeEtapeFinishTime(boolean ignored) {

    }

    /**
     * Returns "0" for the start of a freezing epreuve.
     * @return "0"
     */
    @Override
    public String getDebutEpreuve() {
        // The start and finish are exported as the string "0" for a freezing epreuve.
        return "0";
    }

    /**
     * Returns "0" for the finish of a freezing epreuve.
     * @return "0"
     */
    @Override
    public String getFinEpreuve() {
        return "0";
    }

    /**
     * Returns the balises are not on a string.
     * @return "0"
     */
    @Override
    public String getIsCourseInRowAsString() {
        return "0";
    }

    /**
     * Returns false because you cannot run an epreuve after finish.
     * @return false
     */
    @Override
    public boolean isToBeDoneAfterFinish() {
        return false;
    }

    /**
     * Freezing epreuve doesn't use this property, so nothing happens
     * @param value the condition to set
     */
    @Override
    public void setToBeDoneAfterFinish(boolean value) {

    }

    /**
     * Returns the data is sorted "No" because you cannot run an epreuve after finish.
     * @return "0"
     */
    @Override
    public String getDoneAfterFinishAsString() {
        return "0";
    }

    @Override
    public boolean isExclusiveWithNextEpreuve() {
        return false;
    }

    @Override
    public void setExclusiveWithNextEpreuve(boolean exclusiveWithNextEpreuve) {

    }

    @Override
    public String getExclusiveWithNextEpreuveAsString() {
        return "0";
    }

    /**
     * Freezing epreuve cannot be done before the next epreuve, so it always return false
     * @return false
     */
    @Override
    public boolean isToBeDoneBeforeNextEpreuve() {
        return false;
    }

    /**
     * Freezing epreuve doesn't use this properties, so nothing happens
     * @param toBeDoneBeforeNextEpreuve the condition to set
     */
    @Override
    public void setToBeDoneBeforeNextEpreuve(boolean toBeDoneBeforeNextEpreuve) {

    }

    /**
     * Returns the data saved on a String, informing the fact that the epreuve cannot be finished
     * before the next epreuve is started.
     * @return "0"
     */
    @Override
    public String getIsBeforeNextEpreuveAsString() {
        return "0";
    }

    /**
     * Freezing epreuve cannot be done after the previous epreuve.
     * @return false
     */
    @Override
    public boolean isToBeDoneAfterPreviousEpreuve() {
        return false;
    }

    /**
     * Freezing epreuve do not use this property, so nothing happens
     * @param toBeDoneAfterPreviousEpreuve the condition to true
     */
    @Override
    public void setToBeDoneAfterPreviousEpreuve(boolean toBeDoneAfterPreviousEpreuve) {

    }

    /**
     * Returns the data subtracted and sorted "No" because the previous epreuve cannot be finished to run
     * the freezing epreuve.
     * @return "0"
     */
    @Override
    public String getIsAfterPreviousEpreuveAsString() {
        return "0";
    }

    /**
     * Returns the associated factory.
     * @return the factory
     */
    @Override
    public EpreuveFactory getFactory() {
        // A new factory is returned on each call; it holds no state.
        return new GelEpreuveFactory();
    }

    /**
     * Returns the symbol corresponding to a freezing epreuve (snowflake).
     * @param isSelected whether the epreuve is selected or not
     * @return the string corresponding to the symbol
     */
    @Override
    public String getSymbol(boolean isSelected) {
        // A brighter cyan marks the selected epreuve.
        String color = isSelected ? "#00dddd" : "#00aaaa";
        return "<span style='color:" + color + ";font-weight:bold;font-size:large'>&#10052; </span>";
    }

    /**
     * Add the balise to the epreuve balise vector. Add only if it holds fewer than two balises.
     * @param balise the balise to insert
     */
    @Override
    public void addBalise(Balise balise) {
        // A balise offered when two are already held is dropped silently.
        if (this.getBaliseVector().size() < MAX_BALISE_NUMBER) {
            this.getBaliseVector().add(balise);
        }
    }

    /**
     * Add a series of balises to the epreuve balise vector.
     * Balises are only inserted while the vector holds fewer than two balises.
     * @param list the list of code to transform into balise and insert them into the epreuve
     */
    @Override
    public void addBalisesFromNumbers(List<Integer> list) {
        for (var number : list) {
            // Each number becomes a balise with the epreuve's balise model even when it is not
            // added. For example, 3 numbers on an empty vector add only the first two.
            Balise balise = new Balise(number);
            balise.setFromBaliseModel(this.getBaliseModel());
            if (this.getBaliseVector().size() < MAX_BALISE_NUMBER) {
                this.getBaliseVector().add(balise);
            }
        }
    }

    /**
     * Returns zero because whatever the two dates entered, the result will always be zero.
     * @param departTime the epreuve start time
     * @param arriveeTime the epreuve finish time
     * @return 0
     */
    @Override
    public long computeDurationInMs(Date departTime, Date arriveeTime) {
        // Always 0, whatever the two dates are, null included.
        return 0;
    }

    /**
     * Returns the proper type for freezing epreuve.
     * @return GEL
     */
    @Override
    public EpreuveType getType() {
        return EpreuveType.GEL;
    }

    /**
     * Converts the epreuve parameters into a valid HTML string.
     * @param epreuves the epreuve vector (not used)
     * @return the HTML formated epreuve parameters
     */
    @Override
    String toHtml(EpreuveVector epreuves) {
        StringBuilder html = new StringBuilder();
        html.append("<li><b>Section de gel : ").append(getName()).append("</b><br>");
        // There is no default branch, so any other limit type adds no text; a null limit type
        // throws.
        switch (getLimitType()) {
            case SANSLIMITE:
                html.append("Sans limite de temps.");
                break;
            case AVECLIMITETEMPS:
                html.append("Avec limite de durée fixée à ").append(DateTimeUtils.dateToString(getDurationLimit()));
                html.append(_timeLimitPenaltyToHtml());
                break;
            case AVECLIMITEHORAIRE:
                html.append("Avec limite horaire fixée à ").append(DateTimeUtils.dateToString(getTimeLimit()));
                html.append(_timeLimitPenaltyToHtml());
                break;
        }
        html.append("<br>");
        html.append("Gel du chronomètre entre ");
        // The two bounding balises are the first and last codes of the vector.
        html.append("la balise ").append(getBaliseVector().getFirstBaliseCode()).append(" et ");
        html.append("la balise ").append(getBaliseVector().getLastBaliseCode()).append(".");
        html.append("<br>");
        html.append(getBaliseVector().toHtml());

        return html.toString();
    }

    /**
     * Builds one of four penalty phrases: points and time, time only, points only, or no penalty
     * when neither value is positive.
     */
    private String _timeLimitPenaltyToHtml() {
        var penaltyPoints = getPenaltyPoints();
        var penaltyTimeInMn = getPenaltyTimeInMn();
        StringBuilder html = new StringBuilder();
        if (penaltyTimeInMn > 0 && penaltyPoints > 0) {
            // The minutes are widened to long before multiplying so the millisecond value cannot
            // overflow an int; for example, 5 mn gives 300000 ms.
            html.append(" et pénalité de ") .append(penaltyPoints).append(" points et ")
                    .append(DateTimeUtils.millisecondsToTimeAsString(penaltyTimeInMn * ((long) 60000)))
                    .append(" par ").append(getPenaltyIntervalInMn()).append(" mn de dépassement.");
        } else if (penaltyTimeInMn > 0) {
            html.append(" et pénalité de ").append(DateTimeUtils.millisecondsToTimeAsString(penaltyTimeInMn * ((long) 60000)))
                    .append(" par ").append(getPenaltyIntervalInMn()).append(" mn de dépassement.");
        } else if (penaltyPoints > 0) {
            html.append(" et pénalité de ").append(penaltyPoints)
                    .append(" points par ").append(getPenaltyIntervalInMn()).append(" mn de dépassement.");
        } else {
            html.append(", mais sans pénalité de dépassement de temps.");
        }
        return html.toString();
    }
}
