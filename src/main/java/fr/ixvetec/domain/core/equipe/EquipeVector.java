/*
 * Keeps the list of teams together with the rules for adding to it. A team is refused when one of
 * its puce ids belongs to another team, or when another team has the same non-empty dossard under
 * a different name. Each accepted team triggers a re-sort by dossard. The class also finds teams
 * by puce id, counts teams still expected at an etape, and renumbers dossards in the current
 * order. Its name, equipier and puce filters return new vectors that share the same team objects;
 * an empty pattern returns this vector itself.
 */
package fr.ixvetec.domain.core.equipe;

import fr.ixvetec.domain.core.SortType;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

public final class EquipeVector implements Iterable<Equipe> {

    /**
     * getVector hands out this same Vector, not a copy.
     */
    private final Vector<Equipe> _items;

    public EquipeVector() {
        this._items = new Vector<>();
    }

    /**
     * On success the whole list is sorted again by dossard, which discards any order set earlier
     * by sortEquipes. On refusal the method returns false and the list is left unchanged.
     */
    public boolean addEquipeIfNotExistWithSamePuceAndDossard(Equipe equipe) {
        if (!_existsEquipePuceForAnotherEquipe(equipe) && !existsAnotherEquipeWithSameDossard(equipe.getDossard(), equipe)) {
            _items.add(equipe);
            _items.sort(new EquipeComparator(SortType.DOSSARD));
            return true;
        }
        return false;
    }

    public void removeEquipe(Equipe equipe) {
        // The results must go before the team leaves the list;
        // removeEquipeButWithoutRemovingResults keeps them in the store.
        equipe.removePuceResults();
        _items.remove(equipe);
    }

    public void removeEquipeButWithoutRemovingResults(Equipe equipe) {
        _items.remove(equipe);
    }

    public boolean existsAnotherEquipeWithSameDossard(String dossard, Equipe equipe) {
        if (dossard.isEmpty()) return false; // Always allow empty dossard

        for (Equipe equipe1 : _items) {
            // The team itself, compared by reference, and teams with the same name do not count as
            // clashes. Example: if "Lynx" holds "12", another team named "Lynx" with "12" passes,
            // but "Ours" with "12" is a clash.
            if (equipe1.getDossard().equals(dossard) && equipe1 != equipe && !equipe1.getName().equals(equipe.getName())) {
                return true;
            }
        }
        return false;
    }

    public Equipe getEquipeFromPuceId(String puceId) {
        for (Equipe equipe : _items) {
            // The id is trimmed, the first matching team in the current order is returned, and
            // null is returned when no team holds the id.
            if (equipe.containsPuceId(puceId.trim())) {
                return equipe;
            }
        }
        return null;
    }

    public void sortEquipes(SortType sortType) {
        _items.sort(new EquipeComparator(sortType));
    }

    /**
     * Renumbers the dossards in the current order: prefix, then the number padded with zeros, then suffix.
     */
    public void renumberEquipeDossards(String prefix, int firstNumber, String suffix, int numberOfEquipes) {

        // The digit width comes from firstNumber + numberOfEquipes. Example: first 1 and 99 teams
        // give log10(100) = 2, so the width is 3 and the dossards run "001", "002" and so on,
        // between the prefix and the suffix. numberOfEquipes sets only the width; every team in
        // the list is renumbered.
        int x = (int) Math.floor(Math.log10(numberOfEquipes + firstNumber)) + 1;

        for (int i = 0; i < size(); i++) {

            String format = "%0" + x + "d";

            String number = String.format(format, firstNumber + i);
            get(i).setDossard(prefix + number + suffix);
        }
    }

    public int getNotArrivedEquipesCount(Parcours parcours, Etape etape) { 
        // Absent and not-classified teams are never counted as still expected.
        return (int) _items.stream().filter(e -> !e.isAbsent() && !e.isNotClassified() && !e.isArrived(parcours, etape)).count();
    }

    public boolean existPucesOtherThanForEquipe(String puceId, Equipe equipe) {
        for (Equipe equipe1 : _items) {
            // Other teams are skipped by reference, not by equality.
            if (equipe1 != equipe) {
                if (_existsPuceForEquipe(puceId, equipe1)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean existsPuceFor(String puceId) {
        for (Equipe equipe : _items) {
            if (_existsPuceForEquipe(puceId, equipe)) {
                return true;
            }
        }
        return false;
    }

    /**
     * if pattern.isEmpty() then return this equipeVector.
     */
    public EquipeVector getAllEquipesWhoseNameContains(String pattern) {
        // The pattern is lowercased here because _getAllEquipesWhoseNameContains compares it
        // against lowercased names.
        String lowercasePattern = pattern.trim().toLowerCase();

        if (lowercasePattern.isEmpty()) {
            return this;
        } else {
            EquipeVector selectedEquipeVector = new EquipeVector();
            List<Equipe> equipes = _getAllEquipesWhoseNameContains(lowercasePattern);
            selectedEquipeVector._items.addAll(equipes);
            return selectedEquipeVector;
        }
    }

    public EquipeVector getAllEquipesWhoseEquipiersNameContains(String pattern) {
        // The pattern is lowercased here because Equipe.containsEquipier compares it against
        // lowercased names.
        String trimmedPattern = pattern.trim().toLowerCase();

        if (trimmedPattern.isEmpty()) {
            return this;
        } else {
            EquipeVector selectedEquipeVector = new EquipeVector();
            List<Equipe> equipes = _getAllEquipesWhoseEquipierNameContains(trimmedPattern);
            selectedEquipeVector._items.addAll(equipes);
            return selectedEquipeVector;
        }
    }

    /**
     * if pattern.isEmpty() then return this equipeVector.
     */
    public EquipeVector getAllEquipesWhosePuceIdsContains(String pattern) {
        // The pattern is matched as a substring of the comma-joined ids, so it can span two ids.
        // Example: ids "11" and "23" give "11,23", which contains "1,2".
        if (pattern.isEmpty()) {
            return this;
        } else {
            EquipeVector selectedEquipeVector = new EquipeVector();
            List<Equipe> equipes = _getAllEquipeWhosePuceIdContains(pattern);
            selectedEquipeVector._items.addAll(equipes);
            return selectedEquipeVector;
        }
    }

    @VisibleForTesting
    public List<Equipe> _getAllEquipesWhoseEquipierNameContains(String partOfEquipierName) {
        return _items.stream().filter(equipe -> equipe.containsEquipier(partOfEquipierName)).collect(Collectors.toList());
    }

    @Override
    @NotNull
    public Iterator<Equipe> iterator() {
        return _items.iterator();
    }

    public int size() {
        return _items.size();
    }

    public Equipe get(int index) {
        return _items.get(index);
    }

    public boolean isEmpty() {
        return _items.isEmpty();
    }

    public boolean contains(Equipe equipe) {
        return _items.contains(equipe);
    }

    public void addAll(EquipeVector equipeVector) {
        _items.addAll(equipeVector._items);
    }

    public Vector<Equipe> getVector() {
        return _items;
    }

    public Object[] toArray() {
        return _items.toArray();
    }

    /*package*/
    boolean addEquipeIfNotExistSameDossardAndName(Equipe equipe) {
        // Refuses a team only when another team has the same non-empty dossard and the same name;
        // puce ids are not checked. Accepted teams are re-sorted by dossard.
        if (!_existsAnotherEquipeWithSameDossardAndName(equipe)) {
            _items.add(equipe);
            _items.sort(new EquipeComparator(SortType.DOSSARD));
            return true;
        }
        return false;
    }

    @VisibleForTesting
    List<Equipe> _getAllEquipesWhoseNameContains(String partOfLowercaseName) {
        return _items.stream().filter(equipe -> equipe.getName().toLowerCase().contains(partOfLowercaseName)).collect(Collectors.toList());
    }

    @VisibleForTesting
    List<Equipe> _getAllEquipeWhosePuceIdContains(String pattern) {
        return _items.stream().filter(equipe -> equipe.getPuceIdsAsString().contains(pattern)).collect(Collectors.toList());
    }

    private boolean _existsAnotherEquipeWithSameDossardAndName(Equipe equipe) {
        if (equipe.getDossard().isEmpty()) {
            return false; // Always allow empty dossard
        }

        for (Equipe equipe1 : _items) {
            if (equipe1.getDossard().equals(equipe.getDossard())
                    && equipe1 != equipe
                    && equipe.getName().equals(equipe1.getName())) {
                return true;
            }
        }
        return false;
    }

    private boolean _existsPuceForEquipe(String puceId, Equipe equipe) {
        for (final String puceId1 : equipe.getPuceIds()) {
            // The searched id is trimmed but the stored ids are compared as they are. An empty
            // stored id never matches, so puces left empty by setPuceIds never clash.
            if (!puceId1.isEmpty() && puceId1.equals(puceId.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each puce of every other team, this checks whether the new team holds the same id; one
     * shared id is enough to refuse the team.
     */
    private boolean _existsEquipePuceForAnotherEquipe(Equipe equipe) {
        for (Equipe equipe1 : _items) {
            if (equipe1 != equipe) {
                for (final String puceId : equipe1.getPuceIds()) {
                    if (_existsPuceForEquipe(puceId, equipe)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
