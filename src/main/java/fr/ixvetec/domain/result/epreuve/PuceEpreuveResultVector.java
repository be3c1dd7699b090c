/*
 * Keeps an ordered list of PuceEpreuveResult, each built from an epreuve, a puce result and the
 * epreuves before and after it. Items are read by index, by iteration, or through getVector, which
 * hands out the live backing list.
 */
package fr.ixvetec.domain.result.epreuve;

import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Vecteur contenant les PuceEpreuveResult.
 */
public final class PuceEpreuveResultVector implements Iterable<PuceEpreuveResult>
{
    //<editor-fold defaultstate="collapsed" desc="Données membres.">
    private final List<PuceEpreuveResult> _items = new ArrayList<>();
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Traitement.">
    public void add(Epreuve epreuve, PuceResult puceResult, Epreuve previousEpreuve, Epreuve nextEpreuve)
    {
        _items.add(new PuceEpreuveResult(epreuve, puceResult, previousEpreuve, nextEpreuve));
    }

    @Override
    @NotNull
    public Iterator<PuceEpreuveResult> iterator()
    {
        return _items.iterator();
    }

    public PuceEpreuveResult get(int i)
    {
        return _items.get(i);
    }

    /**
     * No copy is made, so EpreuveResult reads this list and updates penalties in place.
     */
    public List<PuceEpreuveResult> getVector()
    {
        return _items;
    }
    //</editor-fold>
}
