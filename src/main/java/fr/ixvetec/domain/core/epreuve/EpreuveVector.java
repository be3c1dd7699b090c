/*
 * Keeps the ordered list of Epreuve objects for a course and provides the operations the rest of
 * the domain performs on it. It builds copies, matches epreuves by name, reorders and replaces
 * them, aggregates points and balise codes, and locates an epreuve by one of its balise codes.
 * Name matching is not uniform across methods: some compare diacritic-stripped lowercase, some
 * trimmed lowercase, some trimmed uppercase. Position queries such as isFirstEpreuve,
 * getLastCodeOfPreviousEpreuve and _getEpreuveIndex compare by identity. Copies either rebuild an
 * epreuve through its own getFactory() or share the same instance, depending on the method.
 */
package fr.ixvetec.domain.core.epreuve;

import fr.ixvetec.domain.core.balise.BaliseVector;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DiacriticUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

/*
 * EpreuveVector est une classe de méthode qui permet de composer une classe vecteur d'Epreuve (un Vector<Epreuve>)
 */
public final class EpreuveVector implements Iterable<Epreuve> {

    /**
     * Backing store, exposed as-is by getVector(), so outside callers can add items without any
     * name check.
     */
    private final Vector<Epreuve> _items;

    public EpreuveVector() {
        _items = new Vector<>();
    }

    /**
     * Deep-ish copy: each epreuve is rebuilt by its own factory, so the copy keeps the concrete
     * subtype but holds separate instances.
     */
    public EpreuveVector(final EpreuveVector epreuveVector) {
        _items = new Vector<>();
        for (final var e : epreuveVector) {
            _items.add(e.getFactory().createEpreuve(e));
        }
    }

    /**
     * Iterates a snapshot because the loop edits _items. A match is found by trimmed,
     * case-insensitive name, and a variant on either side is skipped. The instance from
     * otherEpreuves itself is put at the same index, so both vectors then share it.
     */
    public void copyEpreuvesFrom(final EpreuveVector otherEpreuves) {
        final var epreuves = new ArrayList<>(_items);
        for (final var epreuve : epreuves) {
            final var otherEpreuve = otherEpreuves._getEpreuveWithSameName(epreuve.getName());
            if (otherEpreuve == null || epreuve.isVariante() || otherEpreuve.isVariante())
                continue;
            final var index = _items.indexOf(epreuve);
            _items.remove(epreuve);
            _items.add(index, otherEpreuve);
        }
    }

    /**
     * When the name check fails, the epreuve is dropped silently and no error is raised.
     */
    public void addEpreuve(final Epreuve epreuve) {
        if (_notExistsAnotherEpreuveWithSameName(epreuve))
            _items.add(epreuve);
    }

    /**
     * Only a positive index inserts; 0 or a negative value appends. For example, index 0 on [A,B]
     * gives [A,B,C]. An index above size() makes Vector.add throw.
     */
    public void addEpreuve(final Epreuve epreuve, final int index) {
        if (_notExistsAnotherEpreuveWithSameName(epreuve)) {
            if (index > 0)
                _items.add(index, epreuve);
            else
                _items.add(epreuve);
        }
    }

    public void setEpreuveAt(final Epreuve epreuve, final int index) {
        _items.set(index, epreuve);
    }

    public void removeEpreuve(final Epreuve epreuve) {
        _items.remove(epreuve);
    }

    /**
     * The epreuve must be present and not first. Otherwise the swap reaches index -1 and throws
     * IndexOutOfBoundsException.
     */
    public void moveUpEpreuve(final Epreuve epreuve) {
        final var index = _items.indexOf(epreuve);
        Collections.swap(_items, index, index - 1);
    }

    /**
     * The epreuve must be present and not last. Otherwise the swap reaches size() and throws.
     */
    public void moveDownEpreuve(final Epreuve epreuve) {
        final var index = _items.indexOf(epreuve);
        Collections.swap(_items, index, index + 1);
    }

    /**
     * Returns 0 for an empty vector, or when no epreuve reports a code above 0.
     */
    public int getMaxBaliseCode() {
        var max = 0;
        for (final var epreuve : _items) {
            final var maxBaliseCode = epreuve.getMaxBaliseCode();
            if (maxBaliseCode > max) {
                max = maxBaliseCode;
            }
        }
        return max;
    }

    /**
     * Keeps the puce's partiel order and any duplicates, listing each code that appears in no
     * epreuve's balises.
     */
    public List<Integer> getAdditionalBaliseCodes(final PuceResult puceResult) {
        final var partiels = puceResult.getPuceElectronique().getPartiels();
        return partiels.stream().map(Partiel::getCode).filter(this::_isCodeMissing).collect(Collectors.toList());
    }

    public int getTotalPoints() {
        var count = 0;
        for (final var epreuve : _items) {
            count += epreuve.getTotalPoints();
        }
        return count;
    }

    /**
     * The given instance is excluded by identity, so an epreuve never collides with its own name
     * while being renamed. Unlike existsEpreuveWithSameName, the name is not trimmed here.
     */
    public boolean existsAnotherEpreuveWithSameName(final String name, final Epreuve epreuve) {
        final var strippedName = DiacriticUtils.removeDiacritic(name.toLowerCase());
        for (final var epreuve1 : _items) {
            final var epreuveName = DiacriticUtils.removeDiacritic(epreuve1.getName().toLowerCase());
            if (epreuve1 != epreuve && epreuveName.equals(strippedName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first match, with case and diacritics ignored, or null if none matches.
     */
    public Epreuve getEpreuveFromName(final String name) {
        final var strippedName = DiacriticUtils.removeDiacritic(name.toLowerCase());
        for (final var epreuve : _items) {
            final var epreuveName = DiacriticUtils.removeDiacritic(epreuve.getName().toLowerCase());
            if (epreuveName.equals(strippedName)) {
                return epreuve;
            }
        }
        return null;
    }

    /**
     * Only the argument is trimmed. Diacritics still count, so "Épreuve" does not match "epreuve"
     * here.
     */
    public boolean existsEpreuveWithSameName(final String epreuveName) {
        final var trimmedLowerCase = epreuveName.trim().toLowerCase();
        for (final var epreuve : _items) {
            if (epreuve.getName().toLowerCase().equals(trimmedLowerCase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variants are rebuilt. Every other epreuve is the same instance in both vectors, so
     * editing it affects both.
     */
    public EpreuveVector copy() {
        final var epreuveVector = new EpreuveVector();
        for (final var epreuve : _items) {
            if (epreuve.isVariante()){
                epreuveVector.add(epreuve.getFactory().createEpreuve(epreuve));
            } else {
                epreuveVector.add(epreuve);
            }
        }
        return epreuveVector;
    }

    /**
     * Compares by identity and replaces every occurrence of oldEpreuve.
     */
    public void replaceEpreuve(final Epreuve oldEpreuve, final Epreuve newEpreuve) {
        _items.replaceAll(element -> element == oldEpreuve ? newEpreuve : element);
    }

    /**
     * The filter has a side effect: replaceBalise runs on every epreuve. The result is only the
     * names of those where it reported a change.
     */
    public List<String> replaceBalise(final int oldCode, final int newCode) {
        return _items.stream().filter(epreuve -> epreuve.replaceBalise(oldCode, newCode)).map(Epreuve::getName).collect(Collectors.toList());
    }

    /**
     * Scans epreuves and balises from the end, so when a code appears in several epreuves the
     * latest one is returned.
     */
    public Epreuve getEpreuveFromBalise(final int code) {
        for (var i = _items.size() - 1; i >= 0; i--) {
            final var epreuve = _items.get(i);
            final BaliseVector baliseVector = epreuve.getBaliseVector();
            for (var j = baliseVector.size() - 1; j >= 0; j--) {
                if (baliseVector.get(j).getCode() == code) {
                    return epreuve;
                }
            }
        }
        return null;
    }

    @Override
    @NotNull
    public Iterator<Epreuve> iterator() {
        return _items.iterator();
    }

    public int size() {
        return _items.size();
    }

    public Epreuve get(final int index) {
        return _items.get(index);
    }

    public void add(final Epreuve epreuve) {
        _items.add(epreuve);
    }

    public boolean contains(final Epreuve epreuve) {
        return _items.contains(epreuve);
    }

    public Vector<Epreuve> getVector() {
        return _items;
    }

    public boolean isEmpty() {
        return _items.isEmpty();
    }

    boolean isFirstEpreuve(final Epreuve epreuve) {
        if (!_items.isEmpty())
            return epreuve == _items.firstElement();
        return false;
    }

    /**
     * lastElement() throws NoSuchElementException on an empty vector. For example, in [A,
     * B(afterFinish)] A is true, because the next epreuve is done after finish and A is not.
     */
    boolean isLastEpreuveBeforeFinish(final Epreuve epreuve) {
        if (epreuve == _items.lastElement() && !epreuve.isToBeDoneAfterFinish())
            return true;
        if (_getEpreuveIndex(epreuve) < _items.size() - 1) {
            return !epreuve.isToBeDoneAfterFinish() && _items.get(_getEpreuveIndex(epreuve) + 1).isToBeDoneAfterFinish();
        }
        return false;
    }

    /**
     * The epreuve must not be first, since get(i - 1) at i = 0 throws. Returns 0 when the epreuve
     * is absent.
     */
    int getLastCodeOfPreviousEpreuve(final Epreuve epreuve) {
        for (var i = 0; i < _items.size(); i++) {
            if (epreuve == _items.get(i)) {
                return (_items.get(i - 1).getLastBaliseNumber());
            }
        }
        return 0;
    }

    /**
     * The epreuve must not be last, since get(i + 1) past the end throws. Returns 0 when the
     * epreuve is absent.
     */
    int getFirstCodeOfNextEpreuve(final Epreuve epreuve) {
        for (var i = 0; i < _items.size(); i++) {
            if (epreuve == _items.get(i)) {
                return (_items.get(i + 1).getFirstBaliseNumber());
            }
        }
        return 0;
    }

    @VisibleForTesting
    int _getEpreuveIndex(final Epreuve epreuve) {
        for (var i = 0; i < _items.size(); i++) {
            if (epreuve == _items.get(i)) {
                return i;
            }
        }
        return -1;
    }

    @VisibleForTesting
    Epreuve _getEpreuveWithSameName(final String name) {
        final var trimmedUpperCase = name.trim().toUpperCase();
        for (final var epreuve : _items) {
            if (epreuve.getName().toUpperCase().equals(trimmedUpperCase)) {
                return epreuve;
            }
        }
        return null;
    }

    @VisibleForTesting
    boolean _notExistsAnotherEpreuveWithSameName(final Epreuve epreuve) {
        final var trimmedUpperCase = epreuve.getName().trim().toUpperCase();
        for (final Epreuve epreuve1 : _items) {
            if (epreuve1 == epreuve && epreuve1.getName().toUpperCase().equals(trimmedUpperCase)) {
                return false;
            }
        }
        return true;
    }

    @VisibleForTesting
    boolean _isCodeMissing(final int code) {
        for (final var epreuve : _items) {
            final var baliseVector = epreuve.getBaliseVector();
            for (final var balise : baliseVector) {
                if (balise.getCode() == code) {
                    return false;
                }
            }
        }
        return true;
    }

}
