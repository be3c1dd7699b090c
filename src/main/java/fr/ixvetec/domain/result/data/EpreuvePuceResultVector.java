/*
 * Holds EpreuvePuceResult items in insertion order, each built by add from an epreuve, its puce
 * result, and the neighbouring epreuves, and serves them by iteration, by index, or as the whole
 * list.
 */
package fr.ixvetec.domain.result.data;

import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.result.epreuve.EpreuvePuceResult;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class EpreuvePuceResultVector implements Iterable<EpreuvePuceResult>
{
  private final List<EpreuvePuceResult> _items = new ArrayList<>();

  public void add(final Epreuve epreuve, final PuceResult puceResult,
                  final Epreuve previousEpreuve, final Epreuve nextEpreuve)
  {
    _items.add(new EpreuvePuceResult(epreuve, puceResult, previousEpreuve, nextEpreuve));
  }

	@Override
	@NotNull
	public Iterator<EpreuvePuceResult> iterator()
  {
    return _items.iterator();
	}

  public EpreuvePuceResult get(int i) { return _items.get(i); }

  /**
   * Returns the backing list itself, so changes made through it show up in get and in iteration.
   */
  public List<EpreuvePuceResult> getVector() { return _items; }

}
