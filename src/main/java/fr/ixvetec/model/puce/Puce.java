package fr.ixvetec.model.puce;

import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Punch data read from one puce: the ordered punches plus station times. Fields start as an empty
 * array and NO_TIME, so getters return non-null values until a setter stores null.
 */
public final class Puce {
    private Partiel[] _punches = new Partiel[0];
    private String _id = "";
    private Date _startTime = DateTimeUtils.NO_TIME;
    private Date _finishTime = DateTimeUtils.NO_TIME;
    private Date _clearTime = DateTimeUtils.NO_TIME;
    private Date _checkTime = DateTimeUtils.NO_TIME;
    private Date _readTime = DateTimeUtils.NO_TIME;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public Date getStartTime() {
        return _startTime;
    }

    public void setStartTime(Date startTime) {
        _startTime = startTime;
    }

    public Date getFinishTime() {
        return _finishTime;
    }

    public void setFinishTime(Date finishTime) {
        _finishTime = finishTime;
    }

    public Date getClearTime() {
        return _clearTime;
    }

    public void setClearTime(Date clearTime) {
        _clearTime = clearTime;
    }

    public Date getCheckTime() {
        return _checkTime;
    }

    public void setCheckTime(Date checkTime) {
        _checkTime = checkTime;
    }

    public Date getReadTime() {
        return _readTime;
    }

    public void setReadTime(Date readTime) {
        _readTime = readTime;
    }

    public Partiel[] getPunches() {
        return _punches;
    }

    public void setPunches(Partiel[] punches) {
        _punches = punches;
    }

    public void removePartiel(Partiel pPartiel, boolean pCanBeFirst) {
        List<Partiel> list = new ArrayList<>(Arrays.asList(_punches));
        // indexOf matches with equals and finds the first occurrence, or -1 when absent.
        int index = list.indexOf(pPartiel);
        int indexToCompareTo = 0;
        // With pCanBeFirst false the punch at index 0 is kept; with true any found punch is
        // removed. An absent punch (-1) passes neither bound.
        if (pCanBeFirst) {
            indexToCompareTo = -1;
        }
        if (index > indexToCompareTo) {
            // Copies the punches before and after index into an array one shorter. For length 5
            // and index 2, slots 0-1 are copied as they are and slots 3-4 go to 2-3.
            Partiel[] resArray = new Partiel[_punches.length - 1];
            System.arraycopy(_punches, 0, resArray, 0, index);
            if (_punches.length != index) {
                System.arraycopy(_punches, index + 1, resArray, index, _punches.length - index - 1);
            }
            setPunches(resArray);
        }
    }

    public void moveUpBalise(Partiel pPartiel) {
        List<Partiel> list = new ArrayList<>(Arrays.asList(_punches));
        int index = list.indexOf(pPartiel);
        // Inserting at index-1 shifts the original to index+1, which is then removed. The size
        // stays the same, so toArray writes back into _punches itself. For [A,B,C] moving C:
        // [A,C,B,C], then removing slot 3 gives [A,C,B].
        if (index > 0) {
            list.add(index - 1, pPartiel);
            list.remove(index + 1);
            list.toArray(_punches);
        }
    }

    public void moveDownBalise(Partiel pPartiel) {
        List<Partiel> list = new ArrayList<>(Arrays.asList(_punches));
        int index = list.indexOf(pPartiel);
        // The last punch cannot move down. Inserting at index+2 and then removing index leaves it
        // one place later. For [A,B,C] moving B: [A,B,C,B], then removing slot 1 gives [A,C,B].
        if (index >= 0 && index < _punches.length - 1) {
            list.add(index + 2, pPartiel);
            list.remove(index);
        }
        // The list keeps the array's size, so toArray fills _punches in place and no new array is
        // set.
        list.toArray(_punches);
    }

    /**
     * Returns the first punch with the code, or -1.
     */
    public int getPuceIndex(int pBaliseCode) {
        for (int i = 0; i < _punches.length; i++) {
            if (_punches[i].getCode() == pBaliseCode) {
                return i;
            }
        }
        return -1;
    }

    /**
     * gets the time of code when succession of punch is in normal order
     */
    public Date getTimeOfCodeNaturalOrder(int pCode) {
        // The first match wins, so a repeated code gives its earliest punch in array order.
        for (Partiel pvTPartiel : _punches) {
            if (pCode == pvTPartiel.getCode()) {
                return pvTPartiel.getTime();
            }
        }
        return DateTimeUtils.NO_TIME;
    }

    /**
     * gets the time of code when succession of punch is in reverse order
     */
    public Date getTimeOfCodeReverseOrder(int pCode) {
        // Scanning from the end returns the last punch with the code.
        for (int i = _punches.length - 1; i > -1; i--) {
            if (pCode == _punches[i].getCode()) {
                return _punches[i].getTime();
            }
        }
        return DateTimeUtils.NO_TIME;
    }

    /**
     * Retourne le plus petit temps de passage parmi un ensemble de balises
     *
     * @return DateTimeUtils.NO_TIME Si aucune des balises pBaliseCodes n'est présente dans la puce
     * Sinon le temps trouvé
     */
    public Date getTimeFirstValidatedBalise(int[] pBaliseCodes) {
        // Only times strictly below this starting value are taken. If none is taken, NO_TIME is
        // returned.
        long min = 2147483647;

        for (Partiel partiel : _punches) {
            if (_contains(pBaliseCodes, partiel.getCode())
                    && min > partiel.getTime().getTime()) {
                min = partiel.getTime().getTime();
            }
        }

        if (min == 2147483647) {
            return DateTimeUtils.NO_TIME;
        }

        return new Date(min);
    }

    /**
     * Retourne le plus grand temps de passage parmi un ensemble de balises
     *
     * @return DateTimeUtils.NO_TIME Si aucune des balises pBaliseCodes n'est présente dans la puce
     * Sinon le temps trouvé
     */
    public Date getTimeLastValidatedBalise(int[] pBaliseCodes) {
        // Any match with a non-negative time replaces -1. With no match, NO_TIME is returned.
        long max = -1;

        for (Partiel partiel : _punches) {
            if (_contains(pBaliseCodes, partiel.getCode())
                    && max < partiel.getTime().getTime()) {
                max = partiel.getTime().getTime();
            }
        }

        if (max < 0) {
            return DateTimeUtils.NO_TIME;
        }

        return new Date(max);
    }

    private boolean _contains(int[] pAreas, int pToFound) {
        for (int Area : pAreas) {
            if (Area == pToFound) {
                return true;
            }
        }
        return false;
    }

    /**
     * One formatted time per punch, in the same order as _punches.
     */
    List<String> getTimesAsVector() {
        List<String> list = new ArrayList<>();
        for (Partiel _punch : _punches) {
            String codeAsString = DateTimeUtils.timeToString(_punch.getTime());
            list.add(codeAsString);
        }
        return list;
    }

    List<Integer> getCodes() {
        List<Integer> list = new ArrayList<>();
        for (Partiel _punch : _punches) {
            int codeAsString = _punch.getCode();
            list.add(codeAsString);
        }
        return list;
    }

    /**
     * Retourne le temps de passage de la dernière balise d'une étape,
     * poinçonnée après la première balise de l'étape
     *
     * @param pFirstBalise premiere balise de l'étape
     * @param pLastBalise  derniere balise de l'étape
     * @return DateTimeUtils.NO_TIME Si l'étape n'est pas valide
     * Sinon le temps de passage de la dernière balise
     */
    public Date getPartielTimeOfLastCodeAfterFirstCode(int pFirstBalise, int pLastBalise) {
        boolean isFirstCodePassed = false;
        for (Partiel partiel : _punches) {
            // The last-code test runs before the first code is marked, so a punch matching both
            // only counts at a later punch. With first=last=31 and punches 31,40,31, the second
            // 31's time is returned.
            if (isFirstCodePassed && pLastBalise == partiel.getCode()) {
                return partiel.getTime();
            }
            if (pFirstBalise == partiel.getCode()) {
                isFirstCodePassed = true;
            }
        }
        return DateTimeUtils.NO_TIME;
    }
}
