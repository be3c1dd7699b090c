/*
 * Wraps an ordered Vector of balises and adds operations on its order and codes: insert, remove,
 * swap neighbours, total the bonus points, find the first, last and highest code, and renumber.
 * When the vector is empty, the code lookups return Balise.NO_BALISE. The copy constructor creates
 * new Balise objects, while getVector and the iterator expose the live list.
 */
package fr.ixvetec.domain.core.balise;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a Vector<Balise> to add specific members.
 */
public final class BaliseVector implements Iterable<Balise>
{
    private final Vector<Balise> _balises = new Vector<>();

    public BaliseVector()
    {
        super();
    }

    /**
     * Each element is copied with the Balise copy constructor, so editing a balise in the copy
     * leaves the source list unchanged.
     */
    public BaliseVector(BaliseVector baliseVector)
    {
        for (Balise balise : baliseVector)
        {
            _balises.add(new Balise(balise));
        }
    }

    public void add(Balise balise)
    {
        _balises.add(balise);
    }

    public void add(Balise balise, int position)
    {
        _balises.add(position, balise);
    }

    public void removeBalise(Balise balise)
    {
        // Balise does not override equals, so only the same instance is removed.
        _balises.remove(balise);
    }

    public void moveUpBalise(int index)
    {
        // Collections.swap throws IndexOutOfBoundsException for index 0, so callers must pass an
        // index of at least 1.
        Collections.swap(_balises, index, index - 1);
    }

    public void moveDownBalise(int index)
    {
        Collections.swap(_balises, index, index + 1);
    }

    public int getTotalPoints()
    {
        int total = 0;
        for (Balise balise : _balises)
        {
            // Zero and negative punching points are skipped, so points of 5, −2 and 3 total 8.
            if (balise.getPunchingPoints() > 0)
                total += balise.getPunchingPoints();
        }

        return total;
    }

    public int getFirstBaliseCode()
    {
        if (!_balises.isEmpty())
        {
            return _balises.get(0).getCode();
        }
        return Balise.NO_BALISE;
    }

    public int getLastBaliseCode()
    {
        if (!_balises.isEmpty())
        {
            return _balises.get(_balises.size() - 1).getCode();
        }
        return Balise.NO_BALISE;
    }

    public int getMaxBaliseCode()
    {
        // Starting at NO_BALISE means an empty list, or one whose codes are all 0 or below,
        // returns 0.
        int code = Balise.NO_BALISE;

        for (Balise balise : _balises)
        {
            if (balise.getCode() > code)
                code = balise.getCode();
        }

        return code;
    }

    public boolean replaceBalise(int code, int newCode)
    {
        boolean isReplaced = false;

        // Every balise with a matching code is renumbered, not only the first one.
        for (Balise balise : _balises)
        {
            if (balise.getCode() == code)
            {
                balise.setCode(newCode);
                isReplaced = true;
            }
        }

        return isReplaced;
    }

    @NotNull
    @Override
    public Iterator<Balise> iterator()
    {
        return _balises.iterator();
    }

    public int size()
    {
        return _balises.size();
    }

    public Balise get(int index)
    {
        return _balises.get(index);
    }

    /**
     * Returns the backing vector itself, so changes made through it alter this list.
     */
    public Vector<Balise> getVector()
    {
        return _balises;
    }

    public boolean isNotEmpty()
    {
        return !_balises.isEmpty();
    }

    public void removeIf(Predicate<Balise> filter)
    {
        _balises.removeIf(filter);
    }

    public int indexOf(Balise balise)
    {
        return _balises.indexOf(balise);
    }
}
