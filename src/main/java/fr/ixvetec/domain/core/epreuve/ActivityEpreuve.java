/*
 * Models an activity epreuve: a concrete Epreuve that keeps its own timing and ordering flags,
 * time limit and multiplier in plain fields, and exposes each flag both as a boolean and as a
 * "1"/"0" string. Balise storage, naming, the balise model lookup and penalties stay in the
 * Epreuve base class. This class only adds balises to the inherited BaliseVector and builds new
 * ones from the model that getBaliseModel resolves. Back-and-forth is fixed off, and getFactory
 * hands out an ActivityEpreuveFactory so generic code can create more epreuves of the same kind.
 * Durations are computed from start and finish times, and the ascenseur flag chooses the method.
 */
package fr.ixvetec.domain.core.epreuve;

import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

//------------------------------------------------------------------------------
public final class ActivityEpreuve extends Epreuve {
	//------------------------------------------------------------------------------
	private long _timeLimitInMs = 0L;
	/**
	 * Scale factor returned as is by getTimeMultiplier; it starts at 1, and no check stops zero or
	 * negative values.
	 */
	private int _timeMultiplier = 1;
	/**
	 * Starts true, so a new activity epreuve is timed until setTimed(false) or Epreuve.neutralize
	 * switches it off; it also chooses the glyph in getSymbol.
	 */
	private boolean _isTimed = true;
	private boolean _enLigne = false;
	/**
	 * Reported as a string by getDebutEpreuve, just as the next flag is reported by getFinEpreuve
	 * and _enLigne by getIsCourseInRowAsString.
	 */
	private boolean _isStartTheLastBaliseOfPreviousEpreuve = false;
	private boolean _isFinishTheFirstBaliseOfNextEpreuve = false;
	private boolean _isStartTimeEtapeStartTime = false;
	private boolean _isFinishTimeEtapeFinishTime = false;
	private boolean _toBeDoneAfterFinish = false;
	private boolean _toBeDoneBeforeNextEpreuve = false;
	private boolean _toBeDoneAfterPreviousEpreuve = false;
	/**
	 * Chooses how computeDurationInMs measures the interval between start and finish.
	 */
	private boolean _ascenseur = false;

	//------------------------------------------------------------------------------
	@VisibleForTesting
	public ActivityEpreuve() {
		// No global balise model is given here, so getBaliseModel yields null until a local model
		// is set.
		super(null);
	}

	/**
	 * CONSTRUCTEURS
	 */
	//------------------------------------------------------------------------------
	public ActivityEpreuve(Balise globalBaliseModel) {
		super(globalBaliseModel);
	}

	//------------------------------------------------------------------------------
	public ActivityEpreuve(Epreuve epreuve) {
		// Converts any Epreuve into an activity one, carrying over only its global model, variante
		// flag, name and balises; limits, penalties, timing flags and any local balise model keep
		// their defaults.
		super(epreuve.getGlobalBaliseModel());
		setVariante(epreuve.isVariante());
		setName(epreuve.getName());
		// setBaliseVector keeps the object it receives, and Epreuve.getBaliseVector returns its
		// own field, so unless a subclass overrides that getter both epreuves then share one
		// vector and balise changes show in both.
		setBaliseVector(epreuve.getBaliseVector());
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean isAscenseur() {
		return _ascenseur;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setAscenseur(boolean value) {
		_ascenseur = value;
	}

	//------------------------------------------------------------------------------
	@Override
	public String getIsAscenseurAsString() {
		// Like every *AsString getter here, encodes the flag as "1" for true and "0" for false.
		return _ascenseur ? "1" : "0";
	}

	//------------------------------------------------------------------------------
	@Override
	public int getTimeMultiplier() {
		return _timeMultiplier;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setTimeMultiplier(int timeMultiplier) {
		_timeMultiplier = timeMultiplier;
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean isTimed() {
		return _isTimed;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setTimed(boolean timed) {
		_isTimed = timed;
	}

	//------------------------------------------------------------------------------
	@Override
	public String getIsTimeAsString() {
		return (isTimed() ? "1" : "0");
	}

	//------------------------------------------------------------------------------
	@Override
	public long getTimeLimitInMs() {
		return _timeLimitInMs;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setTimeLimitInMs(long timeLimitInMs) {
		_timeLimitInMs = timeLimitInMs;
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean isEnLigne() {
		return _enLigne;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setEnLigne(boolean enLigne) {
		_enLigne = enLigne;
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean isStartTheLastBaliseOfPreviousEpreuve() {
		return _isStartTheLastBaliseOfPreviousEpreuve;
	}

	/**
	 * @param value TRUE if left balise must be the last balise of the previous epreuve
	 */
	//------------------------------------------------------------------------------
	@Override
	public void setStartTheLastBaliseOfPreviousEpreuve(boolean value) {
		_isStartTheLastBaliseOfPreviousEpreuve = value;
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean isFinishTheFirstBaliseOfNextEpreuve() {
		return _isFinishTheFirstBaliseOfNextEpreuve;
	}

	/**
	 * For global finish time, which is the last race, takes the first balise finish time of next race.
	 */
	//------------------------------------------------------------------------------
	@Override
	public void setFinishTheFirstBaliseOfNextEpreuve(boolean finishOfEpreuve) {
		_isFinishTheFirstBaliseOfNextEpreuve = finishOfEpreuve;
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean isStartTimeEtapeStartTime() {
		return _isStartTimeEtapeStartTime;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setStartTimeEtapeStartTime(boolean value) {
		this._isStartTimeEtapeStartTime = value;
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean isFinishTimeEtapeFinishTime() {
		return _isFinishTimeEtapeFinishTime;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setFinishTimeEtapeFinishTime(boolean value) {
		this._isFinishTimeEtapeFinishTime = value;
	}

	//------------------------------------------------------------------------------
	@Override
	public String getDebutEpreuve() {
		// Mirrors the start-on-previous-epreuve flag, e.g. "1" after
		// setStartTheLastBaliseOfPreviousEpreuve(true).
		return (isStartTheLastBaliseOfPreviousEpreuve() ? "1" : "0");
	}

	//------------------------------------------------------------------------------
	@Override
	public String getFinEpreuve() {
		return (isFinishTheFirstBaliseOfNextEpreuve() ? "1" : "0");
	}

	//------------------------------------------------------------------------------
	@Override
	public String getIsCourseInRowAsString() {
		return (isEnLigne() ? "1" : "0");
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean isToBeDoneAfterFinish() {
		return _toBeDoneAfterFinish;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setToBeDoneAfterFinish(boolean value) {
		this._toBeDoneAfterFinish = value;
	}

	//------------------------------------------------------------------------------
	@Override
	public String getDoneAfterFinishAsString() {
		return isToBeDoneAfterFinish() ? "1" : "0";
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean isToBeDoneBeforeNextEpreuve() {
		return _toBeDoneBeforeNextEpreuve;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setToBeDoneBeforeNextEpreuve(boolean toBeDoneBeforeNextEpreuve) {
		this._toBeDoneBeforeNextEpreuve = toBeDoneBeforeNextEpreuve;
	}

	//------------------------------------------------------------------------------
	@Override
	public String getIsBeforeNextEpreuveAsString() {
		return isToBeDoneBeforeNextEpreuve() ? "1" : "0";
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean isToBeDoneAfterPreviousEpreuve() {
		return _toBeDoneAfterPreviousEpreuve;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setToBeDoneAfterPreviousEpreuve(boolean toBeDoneAfterPreviousEpreuve) {
		this._toBeDoneAfterPreviousEpreuve = toBeDoneAfterPreviousEpreuve;
	}

	//------------------------------------------------------------------------------
	@Override
	public String getIsAfterPreviousEpreuveAsString() {
		return isToBeDoneAfterPreviousEpreuve() ? "1" : "0";
	}

	//------------------------------------------------------------------------------
	@Override
	public EpreuveFactory getFactory() {
		// A fresh factory on each call; it creates ActivityEpreuve instances, so callers holding
		// only an Epreuve can make another of the same type.
		return new ActivityEpreuveFactory();
	}

	//------------------------------------------------------------------------------
	@Override
	public String getSymbol(boolean isSelected) {
		// Selection only changes the colour; the glyph depends on isTimed, giving four possible
		// HTML spans.
		String color = isSelected ? "#fea347" : "#ff7f00";
		if (isTimed()) {
			return "<span style='color:" + color + ";font-weight:bold;font-size:large'>&#9201; </span>";
		}
		return "<span style='color:" + color + ";font-weight:bold;font-size:large'>&#9706; </span>";
	}

	//------------------------------------------------------------------------------
	@Override
	public void addBalise(Balise balise) {
		// Appends at the end of the inherited vector with no duplicate or model check; the CSV
		// import and addBalisesFromNumbers set the balise model before adding.
		getBaliseVector().add(balise);
	}

	//------------------------------------------------------------------------------
	@Override
	public void addBalise(Balise balise, int index) {
		// Passes the balise and position straight to the vector's positional add; any range check
		// is left to BaliseVector.
		getBaliseVector().add(balise, index);
	}

	//------------------------------------------------------------------------------
	@Override
	public boolean isBackAndForth() {
		// Always false for this type: the base-class field is bypassed and setBackAndForth
		// discards its argument, so getIsBackAndForthAsString is likewise fixed at "0".
		return false;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setBackAndForth(boolean backAndForth) {
	}

	//------------------------------------------------------------------------------
	@Override
	public String getIsBackAndForthAsString() {
		return "0";
	}

	//------------------------------------------------------------------------------
	@Override
	public void addBalisesFromNumbers(List<Integer> list) {
		// Each number becomes a new Balise, in list order, whose settings come from the model
		// getBaliseModel resolves (local if set, else global); e.g. [31, 32] appends balises coded
		// 31 and 32. An empty list adds nothing, while a null list or null element throws on
		// unboxing.
		for (int number : list) {
			Balise newBalise = new Balise(number);
			newBalise.setFromBaliseModel(getBaliseModel());
			getBaliseVector().add(newBalise);
		}
	}

	//------------------------------------------------------------------------------
	@Override
	public long computeDurationInMs(long startTimeInMs, long finishTimeInMs) {
		// With ascenseur set, the interval is delegated to
		// DateTimeUtils.getAbsoluteElapsedTimeInMillis; otherwise it is a plain difference, e.g.
		// start 1000 and finish 4000 give 3000, and a finish before the start gives a negative
		// result.
		if (this.isAscenseur()) {
			return DateTimeUtils.getAbsoluteElapsedTimeInMillis(startTimeInMs, finishTimeInMs);
		} else {
			return finishTimeInMs - startTimeInMs;
		}
	}

	//------------------------------------------------------------------------------
	@Override
	public EpreuveType getType() {
		// This constant's name, lowercased, is what Epreuve.toCSV writes as the type column, and
		// the CSV import maps it back after uppercasing.
		return EpreuveType.ACTIVITE;
	}
}
//------------------------------------------------------------------------------
