/*
 * Ordered collection of BalisePunchState items, plus a separate list of extra codes. Items are
 * only appended, read by index or iterated in insertion order.
 */
package fr.ixvetec.domain.result.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BalisePunchStateVector implements Iterable<BalisePunchState>
{
    private final List<BalisePunchState> _items;
    /**
     * Not final: the setter replaces the list, and the getter returns the stored list itself
     * rather than a copy.
     */
    private List<Integer> _additionalCodes;

    public BalisePunchStateVector()
    {
        _items = new ArrayList<BalisePunchState>();
        _additionalCodes = new ArrayList<Integer>();
    }

    public List<Integer> getAdditionalCodes()
    {
        return _additionalCodes;
    }

    public void setAdditionalCodes(List<Integer> additionalCodes)
    {
        _additionalCodes = additionalCodes;
    }

    /**
     * The four arrays are parallel: entry i of each describes the same balise. The loop runs over
     * codes.length, so each other array must be at least that long or an index exception is
     * thrown.
     */
    public void add(int[] codes, boolean[] punchStates, long[] punchTimesInMs, boolean[] balisesToPunch)
    {
        for (int i = 0; i < codes.length; i++)
        {
            _items.add(new BalisePunchState(codes[i], punchStates[i], punchTimesInMs[i], balisesToPunch[i]));
        }
    }

    public void add(BalisePunchState balisePunchState)
    {
        _items.add(balisePunchState);
    }

    public int size()
    {
        return _items.size();
    }

    public BalisePunchState get(int i)
    {
        return _items.get(i);
    }

    @Override
    @NotNull
    public Iterator<BalisePunchState> iterator()
    {
        return _items.iterator();
    }
}
