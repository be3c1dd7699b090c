/*
 * Holds what every kind of epreuve shares: an ordered BaliseVector, a name, limit and penalty
 * settings, the variante and team-penalty options, and a two-level balise model. The global model
 * is fixed at construction; an optional local copy overrides it, and getBaliseModel decides which
 * one applies. Timing and ordering flags, balise adding and duration calculation are abstract, so
 * each EpreuveType supplies them along with its factory and HTML symbol. Balise queries delegate
 * to the BaliseVector, and toCSV produces the row that CsvEpreuveHelper writes and later reads
 * back.
 */
package fr.ixvetec.domain.core.epreuve;

import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.balise.BaliseVector;

import java.util.List;

//------------------------------------------------------------------------------
public abstract class Epreuve {
	//------------------------------------------------------------------------------
	private final Balise _globalBaliseModel;  // global baliseModel for a specific competition.

	/**
	 * setBaliseVector replaces this field wholesale, storing the caller's object itself rather
	 * than a copy.
	 */
	private BaliseVector _baliseVector = new BaliseVector();
	private Balise _baliseModel; //used only if a special model exists for this epreuve.
	private String _name = "";
	/**
	 * New epreuves start with no limit, and the duration limit below starts at 0 ms.
	 */
	private LimitType _limitType = LimitType.SANSLIMITE;
	private long _durationLimitInMs = 0L;
	/**
	 * Defaults to 5 minutes, while penalty points and penalty minutes start at 0.
	 */
	private int _penaltyIntervalInMn = 5;
	private int _penaltyPoints = 0;
	private int _penaltyTimeInMn = 0;
	private boolean _variante = false;
	private boolean _backAndForth = false; //back et aller-retour
	private TeamPenaltyCumulationType _teamPenaltyCumulation = TeamPenaltyCumulationType.NONE;

	protected Epreuve(Balise baliseModel) {
		// The global model is final and may be null, as the test constructor of ActivityEpreuve
		// passes null.
		_globalBaliseModel = baliseModel;
	}

	//------------------------------------------------------------------------------
	public BaliseVector getBaliseVector() {
		return _baliseVector;
	}

	//------------------------------------------------------------------------------
	public void setBaliseVector(BaliseVector baliseVector) {
		_baliseVector = baliseVector;
	}

	//------------------------------------------------------------------------------
	public abstract boolean isAscenseur();

	//------------------------------------------------------------------------------
	public abstract void setAscenseur(boolean value);

	//------------------------------------------------------------------------------
	public abstract String getIsAscenseurAsString();

	//------------------------------------------------------------------------------
	// This value is only present for differencing back/forward races
	public boolean isBackAndForth() {
		return _backAndForth;
	}

	//------------------------------------------------------------------------------
	public void setBackAndForth(boolean backAndForth) {
		this._backAndForth = backAndForth;
	}

	//------------------------------------------------------------------------------
	public String getIsBackAndForthAsString() {
		return (_backAndForth ? "1" : "0");
	}

	//------------------------------------------------------------------------------
	public Balise getBaliseModel() {
		// The local model wins when set: with a global model G and no local one this returns G,
		// and after setLocalBaliseModel(L) it returns the stored copy. When both are null, the
		// result is null too.
		if (_baliseModel == null) {
			return _globalBaliseModel;
		}
		return _baliseModel;
	}

	//------------------------------------------------------------------------------
	public Balise getLocalBaliseModel() {
		// Unlike getBaliseModel, returns null when no local model is set, so callers can tell an
		// override from the fallback.
		return _baliseModel;
	}

	//------------------------------------------------------------------------------
	/**
	 * @param baliseModel The balise model used as reference for the balises of this epreuve;
	 * a copy is stored, or the local model is cleared when null.
	 */
	public void setLocalBaliseModel(Balise baliseModel) {
		if (baliseModel == null) {
			_baliseModel = null;
		} else {
			_baliseModel = new Balise(baliseModel);
		}
	}

	//------------------------------------------------------------------------------
	public TeamPenaltyCumulationType getTeamPenaltyCumulationType() {
		return _teamPenaltyCumulation;
	}

	//------------------------------------------------------------------------------
	public void setTeamPenaltyCumulationType(TeamPenaltyCumulationType value) {
		_teamPenaltyCumulation = value;
	}

	public void removeLocalBaliseModel() {
		// Same effect as setLocalBaliseModel(null): getBaliseModel falls back to the global model
		// again.
		_baliseModel = null;
	}

	//------------------------------------------------------------------------------
	public Balise getGlobalBaliseModel() {
		return _globalBaliseModel;
	}

	//------------------------------------------------------------------------------
	public int getTotalPoints() {
		// The total is computed by BaliseVector over its balises.
		return _baliseVector.getTotalPoints();
	}

	//------------------------------------------------------------------------------
	abstract public int getTimeMultiplier();

	//------------------------------------------------------------------------------
	abstract public void setTimeMultiplier(int timeMultiplier);

	//------------------------------------------------------------------------------
	public int[] getCodes() {
		// Sized from the balise count, then filled in vector order; e.g. balises 31, 45, 32 give
		// [31, 45, 32], and an empty vector gives an empty array.
		int[] codes = new int[getBalisesCount()];
		BaliseVector baliseVector = _baliseVector;
		for (int i = 0; i < baliseVector.size(); i++) {
			codes[i] = baliseVector.get(i).getCode();
		}
		return codes;
	}

	//------------------------------------------------------------------------------
	abstract public boolean isTimed();

	//------------------------------------------------------------------------------
	abstract public void setTimed(boolean timed);

	//------------------------------------------------------------------------------
	abstract public String getIsTimeAsString();

	//------------------------------------------------------------------------------
	public int getPenaltyTimeInMn() {
		return _penaltyTimeInMn;
	}

	//------------------------------------------------------------------------------
	public void setPenaltyTimeInMn(int mn) {
		_penaltyTimeInMn = mn;
	}

	//------------------------------------------------------------------------------
	public String getName() {
		return _name;
	}

	//------------------------------------------------------------------------------
	public void setName(String name) {
		_name = name;
	}

	//------------------------------------------------------------------------------
	@Override
	public String toString() {
		// Text form is the name alone, which is empty by default.
		return _name;
	}

	//------------------------------------------------------------------------------
	public LimitType getLimitType() {
		return _limitType;
	}

	//------------------------------------------------------------------------------
	public void setLimitType(LimitType limitType) {
		_limitType = limitType;
	}

	//------------------------------------------------------------------------------
	abstract public long getTimeLimitInMs();

	//------------------------------------------------------------------------------
	abstract public void setTimeLimitInMs(long timeLimitInMs);

	//------------------------------------------------------------------------------
	public long getDurationLimitInMs() {
		return this._durationLimitInMs;
	}

	//------------------------------------------------------------------------------
	public void setDurationLimitInMs(long duration) {
		this._durationLimitInMs = duration;
	}

	//------------------------------------------------------------------------------
	public int getPenaltyIntervalInMn() {
		return _penaltyIntervalInMn;
	}

	//------------------------------------------------------------------------------
	public void setPenaltyIntervalInMn(int nb_minutes) {
		_penaltyIntervalInMn = nb_minutes;
	}

	//------------------------------------------------------------------------------
	public int getPenaltyPoints() {
		return _penaltyPoints;
	}

	//------------------------------------------------------------------------------
	public void setPenaltyPoints(int points) {
		_penaltyPoints = points;
	}

	//------------------------------------------------------------------------------
	public int getBalisesCount() {
		// getCodes relies on this count to size its array.
		return _baliseVector.size();
	}

	//------------------------------------------------------------------------------
	abstract public boolean isEnLigne();

	//------------------------------------------------------------------------------
	abstract public void setEnLigne(boolean enLigne);

	//------------------------------------------------------------------------------
	abstract public boolean isStartTheLastBaliseOfPreviousEpreuve();

	//------------------------------------------------------------------------------
	/**
	 * @param value TRUE if left balise must be the last balise of the previous epreuve
	 */
	abstract public void setStartTheLastBaliseOfPreviousEpreuve(boolean value);

	//------------------------------------------------------------------------------
	abstract public boolean isFinishTheFirstBaliseOfNextEpreuve();

	//------------------------------------------------------------------------------
	/**
	 * For global finish time, which is the last race, takes the first balise finish time of next race.
	 */
	abstract public void setFinishTheFirstBaliseOfNextEpreuve(boolean finishOfEpreuve);

	//------------------------------------------------------------------------------
	abstract public boolean isStartTimeEtapeStartTime();

	//------------------------------------------------------------------------------
	abstract public void setStartTimeEtapeStartTime(boolean value);

	//------------------------------------------------------------------------------
	abstract public boolean isFinishTimeEtapeFinishTime();

	//------------------------------------------------------------------------------
	abstract public void setFinishTimeEtapeFinishTime(boolean value);

	//------------------------------------------------------------------------------
	abstract public String getDebutEpreuve();

	//------------------------------------------------------------------------------
	abstract public String getFinEpreuve();

	//------------------------------------------------------------------------------
	abstract public String getIsCourseInRowAsString();

	//------------------------------------------------------------------------------
	abstract public boolean isToBeDoneAfterFinish();

	//------------------------------------------------------------------------------
	abstract public void setToBeDoneAfterFinish(boolean value);

	//------------------------------------------------------------------------------
	abstract public String getDoneAfterFinishAsString();

	//------------------------------------------------------------------------------
	abstract public boolean isToBeDoneBeforeNextEpreuve();

	//------------------------------------------------------------------------------
	abstract public void setToBeDoneBeforeNextEpreuve(boolean toBeDoneBeforeNextEpreuve);

	//------------------------------------------------------------------------------
	abstract public String getIsBeforeNextEpreuveAsString();

	//------------------------------------------------------------------------------
	abstract public boolean isToBeDoneAfterPreviousEpreuve();

	//------------------------------------------------------------------------------
	abstract public void setToBeDoneAfterPreviousEpreuve(boolean toBeDoneAfterPreviousEpreuve);

	//------------------------------------------------------------------------------
	abstract public String getIsAfterPreviousEpreuveAsString();

	//------------------------------------------------------------------------------
	public boolean isVariante() {
		return _variante;
	}

	//------------------------------------------------------------------------------
	public void setVariante(boolean variante) {
		_variante = variante;
	}

	//------------------------------------------------------------------------------
	public String getVariantAsString() {
		return (isVariante() ? "1" : "0");
	}

	//------------------------------------------------------------------------------
	public boolean replaceBalise(int oldCode, int newCode) {
		// Returns whatever BaliseVector reports for swapping oldCode to newCode; the handling of
		// missing or repeated codes is decided there.
		return _baliseVector.replaceBalise(oldCode, newCode);
	}

	/**
	 * ABSTRACT METHODS
	 */
	//------------------------------------------------------------------------------
	abstract public EpreuveFactory getFactory();

	//------------------------------------------------------------------------------
	abstract public String getSymbol(boolean isSelected);

	//------------------------------------------------------------------------------
	abstract public void addBalise(Balise balise);

	//------------------------------------------------------------------------------
	abstract public void addBalise(Balise balise, int index);

	//------------------------------------------------------------------------------
	abstract public void addBalisesFromNumbers(List<Integer> list);

	//------------------------------------------------------------------------------
	abstract public long computeDurationInMs(long startTimeInMs, long finishTimeInMs);

	//------------------------------------------------------------------------------
	abstract public EpreuveType getType();

	//------------------------------------------------------------------------------
	public void setBaliseModelToAllBalises() {
		// Applies the stored local model field, not the fallback from getBaliseModel, to each
		// existing balise in place.
		for (Balise balise : _baliseVector) {
			balise.setFromBaliseModel(_baliseModel);
		}
	}

	//------------------------------------------------------------------------------
	/**
	 * Makes the epreuve untimed and clears the points and times of all its balises.
	 */
	public void neutralize() {
		// setTimed runs the subclass implementation. Balises are changed in place, so any epreuve
		// sharing this vector also sees the zeroed values.
		setTimed(false);
		for (Balise balise : _baliseVector) {
			balise.setMispunchingPoints(0);
			balise.setMispunchingTimeInS(0);
			balise.setPunchingPoints(0);
			balise.setPunchingTimeInS(0);
		}
	}

	//------------------------------------------------------------------------------
	/**
	 * Returns the max balise code of the epreuve.
	 * @return The max balise code of the epreuve. **/
	int getMaxBaliseCode() {
		// This helper and the two below delegate straight to the vector, so empty-vector behaviour
		// is whatever BaliseVector does.
		return _baliseVector.getMaxBaliseCode();
	}

	//------------------------------------------------------------------------------
	int getLastBaliseNumber() {
		return _baliseVector.getLastBaliseCode();
	}

	//------------------------------------------------------------------------------
	int getFirstBaliseNumber() {
		return _baliseVector.getFirstBaliseCode();
	}

	//------------------------------------------------------------------------------
	String toCSV() {
		StringBuilder csv = new StringBuilder();
		// The separator is always ';' and the type is lowercased, with the name written as is;
		// e.g. name Kayak with balises 31 and 32 gives Kayak;activite;31;32.
		csv.append(_name).append(";").append(getType().name().toLowerCase());
		for(Balise balise : _baliseVector) {
			csv.append(";").append(balise.getCode());
		}
		return csv.toString();
	}
}
//------------------------------------------------------------------------------
