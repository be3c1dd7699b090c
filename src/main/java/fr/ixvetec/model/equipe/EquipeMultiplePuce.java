/*
 * Team holding a list of puce ids, each paired by position with a raider. setPuceId parses a
 * comma-separated string into the list and getPuceId joins it back. getPuceCount, toCSV,
 * getPuceIdAsArray and getRaideurFromPuce all read that same list.
 */
package fr.ixvetec.model.equipe;

import fr.ixvetec.model.puce.PuceResultVector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EquipeMultiplePuce extends Equipe {

    private final ArrayList<String> _puceIdList = new ArrayList<>();

    public EquipeMultiplePuce(final PuceResultVector puceResultVector) {
        super(puceResultVector);
    }

    @Override
    public String getPuceId() {
        StringBuilder result = new StringBuilder();

        for (String bib : _puceIdList) {
            result.append(bib).append(",");
        }

        // Drops the trailing comma, so ["a","b"] gives "a,b"; an empty list gives an empty string.
        int index = result.lastIndexOf(",");
        if (index != -1) {
            result.delete(index, index + 1);
        }

        return result.toString();
    }

    @Override
    public void setPuceId(final String puceId) {
        // Splitting an empty or blank string gives one empty element, so the list then holds [""],
        // which getPuceCount treats as zero ids.
        String[] puceIds = puceId.trim().split(",");
        _puceIdList.clear();
        List<String> array = Arrays.asList(puceIds);
        // The list from Arrays.asList writes through to puceIds, so the trimmed values are what
        // the addAll below stores.
        array.replaceAll(String::trim);
        _puceIdList.addAll(Arrays.asList(puceIds));
    }

    @Override
    public void addPuceId(final String puceId) {
        // Replacing rather than appending when the count is zero clears a leftover empty entry.
        // Later ids are appended as given, without trimming or splitting.
        if (getPuceCount() == 0) {
            setPuceId(puceId);
        } else {
            _puceIdList.add(puceId);
        }
    }

    @Override
    public int getPuceCount() {
        if (_puceIdList.isEmpty()) {
            return 0;
        }
        // An empty first entry is not counted: ",a" parses to ["", "a"] and counts 1.
        if (_puceIdList.get(0).isEmpty()) {
            return _puceIdList.size() - 1;
        }
        return _puceIdList.size();
    }

    @Override
    public String toCSV(final String parcoursName) {
        StringBuilder csv = new StringBuilder();

        List<Raideur> raideurVector = getRaideurVector().getRaideurVector();
        String[] pucesId = getPuceIdAsArray();
        int selectedPuce = 0;
        for (Raideur raideur : raideurVector) {
            csv.append(getBib());
            csv.append(";");
            csv.append(getName());
            csv.append(";");
            // Ids are paired with raideurs by position. Once the ids run out, the puce field of
            // that row is left empty, so the later fields keep their place.
            if (selectedPuce < pucesId.length) {
                csv.append(pucesId[selectedPuce++]);
            }
            csv.append(";");
            csv.append(getCategorie().getShortName());
            csv.append(";");
            csv.append(parcoursName);
            csv.append(";");
            csv.append(raideur.getLastname());
            csv.append(";");
            csv.append(raideur.getFirstname());
            csv.append(System.lineSeparator());
        }

        // Removes the separator after the last row; with no raiders the result is an empty string.
        int index = csv.lastIndexOf(System.lineSeparator());
        if (index != -1) {
            csv.delete(index, index + System.lineSeparator().length());
        }
        return csv.toString();
    }

    @Override
    public boolean isMultiplePuceAllowed() {
        return true;
    }

    @Override
    public String[] getPuceIdAsArray() {
        if (_puceIdList.isEmpty()) {
            return new String[]{""};
        }
        return _puceIdList.toArray(new String[0]);
    }

    @Override
    public Raideur getRaideurFromPuce(final String puce) {
        // The id's position in the list is the raider's index, and an id past the last raider
        // gives null.
        int index = _puceIdList.indexOf(puce);
        if (index != -1) {
            if (index >= getRaideurVector().getSize()) {
                return null;
            }
            return getRaideurVector().getRaideurVector().get(index);
        }
        return null;
    }

}
