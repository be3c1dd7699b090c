/*
 * Keeps the ordered list of all parcours and answers lookups that run across parcours, their
 * variantes and those variantes' equipes. Every search is a linear nested scan that returns the
 * first match, or null when nothing matches. add silently ignores a parcours whose name already
 * exists, compared case-insensitively. createPuceResultForCurrentEtape turns a puce id into the
 * parcours, current etape and equipe it belongs to.
 */
package fr.ixvetec.domain.core.parcours;

import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.EquipeVector;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.puce.PuceVector;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DiacriticUtils;

import java.util.Iterator;
import java.util.Vector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

public final class ParcoursVector implements Iterable<Parcours> {
  /**
   * getVector and iterator expose this live list, so changes made through them bypass the
   * duplicate-name check in add.
   */
  private final Vector<Parcours> _items = new Vector<>();

  public Stream<Parcours> stream() {
    return StreamSupport.stream(this.spliterator(), false);
  }

  /**
   * Nothing tells the caller when the parcours is rejected as a duplicate; check size or
   * getParcoursFromName afterwards if that matters.
   */
  public void add(Parcours parcours) {
    if (_notExistsWithSameName(parcours.getName())) {
      _items.add(parcours);
    }
  }

  @VisibleForTesting
  boolean _notExistsWithSameName(String name) {
    // Only the argument is trimmed; stored names are just lowercased. Diacritics still count here,
    // unlike in existsAnotherParcoursWithSameName.
    name = name.trim().toLowerCase();
    for (Parcours parcours : _items) {
      if (parcours.getName().toLowerCase().equals(name)) return false;
    }
    return true;
  }

  /**
   * Exact, case-sensitive match; use getParcoursFromNameWithoutDiacritic for lenient lookup.
   */
  public Parcours getParcoursFromName(String name) {
    for (Parcours parcours : _items) {
      if (parcours.getName().equals(name)) return parcours;
    }
    return null;
  }

  /**
   * Both sides are lowercased and passed through DiacriticUtils.removeDiacritic before the
   * comparison.
   */
  public Parcours getParcoursFromNameWithoutDiacritic(String name) {
    name = DiacriticUtils.removeDiacritic(name.toLowerCase());
    for (var parcours : _items) {
      var parcoursName = DiacriticUtils.removeDiacritic(parcours.getName().toLowerCase());
      if (parcoursName.equals(name)) return parcours;
    }
    return null;
  }

  public Parcours getParcoursOfEquipe(Equipe equipe) {
    for (var parcours : _items) {
      for (var variante : parcours.getVarianteVector()) {
        if (variante.containsEquipe(equipe)) {
          return parcours;
        }
      }
    }
    return null;
  }

  /**
   * currentParcours is excluded by identity, so keeping a parcours' own name when renaming it is
   * not reported as a conflict.
   */
  public boolean existsAnotherParcoursWithSameName(Parcours currentParcours, String name) {
    name = DiacriticUtils.removeDiacritic(name.toLowerCase());
    for (var parcours : _items) {
      var parcoursName = DiacriticUtils.removeDiacritic(parcours.getName().toLowerCase());
      if (parcoursName.equals(name) && parcours != currentParcours) {
        return true;
      }
    }
    return false;
  }

  /**
   * Does not consult the parcours list; the variante's equipe vector alone decides whether the
   * equipe is added.
   */
  public boolean addEquipeInParcours(Variante variante, Equipe equipe) {
    return variante.getEquipeVector().addEquipeIfNotExistWithSamePuceAndDossard(equipe);
  }

  /**
   * The outer loop runs over the puces, so the id returned is the first puce, in puceVector order,
   * found on an equipe other than the given one in any variante; null means no conflict.
   */
  public String existPucesOtherThanForEquipe(PuceVector puceVector, Equipe equipe) {
    for (var puce : puceVector) {
      for (var parcours : _items) {
        for (var variante : parcours.getVarianteVector()) {
          if (variante.existPucesOtherThanForEquipe(puce.getId(), equipe)) {
            return puce.getId();
          }
        }
      }
    }
    return null;
  }

  public Parcours getParcoursFromPuceId(String puceId) {
    for (var parcours : _items) {
      for (var variante : parcours.getVarianteVector()) {
        if (variante.existsPuceId(puceId)) {
          return parcours;
        }
      }
    }
    return null;
  }

  public Equipe getEquipeFromPuceId(String puceId) {
    for (var parcours : _items) {
      for (var variante : parcours.getVarianteVector()) {
        var equipe = variante.getEquipeFromPuceId(puceId);
        if (equipe != null) {
          return equipe;
        }
      }
    }
    return null;
  }

  public Parcours getParcoursFromEpreuve(Epreuve epreuve) {
    for (var parcours : _items) {
      if (parcours.existsEpreuve(epreuve)) {
        return parcours;
      }
    }
    return null;
  }

  public Parcours getParcoursFromEtape(Etape etape) {
    for (var parcours : _items) {
      if (parcours.existsEtape(etape)) {
        return parcours;
      }
    }
    return null;
  }

  public Variante getVarianteFromNameWithoutDiacritic(String name) {
    for (var parcours : _items) {
      var variante = parcours.getVarianteVector().getVarianteFromNameWithoutDiacritic(name);
      if (variante != null) {
        return variante;
      }
    }
    return null;
  }

  public Variante getVarianteFromName(String name) {
    for (var parcours : _items) {
      var variante = parcours.getVarianteVector().getVarianteFromName(name);
      if (variante != null) {
        return variante;
      }
    }
    return null;
  }

  public boolean existsAnotherVarianteWithSameName(Variante currentVariante, String name) {
    for (var parcours : _items) {
      var isVarianteWithSameName = parcours.existsAnotherVarianteWithSameName(name, currentVariante);
      if (isVarianteWithSameName) {
        return true;
      }
    }
    return false;
  }

  /**
   * Categories are matched by short name, not by object identity.
   */
  public boolean isCategoryUsedByEquipe(Categorie categorie) {
    for (var parcours : _items) {
      for (var variante : parcours.getVarianteVector()) {
        var equipes = variante.getEquipeVector();
        for (var equipe : equipes) {
          if (equipe.getCategorie().getShortName().equals(categorie.getShortName())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Exact string match on the dossard; the first equipe found in parcours, then variante order,
   * wins.
   */
  public Equipe getEquipeFromDossard(String dossard) {
    for (var parcours : _items) {
      for (var variante : parcours.getVarianteVector()) {
        var equipes = variante.getEquipeVector();
        for (var equipe : equipes) {
          if (equipe.getDossard().equals(dossard)) {
            return equipe;
          }
        }
      }
    }
    return null;
  }

  public EquipeVector getEquipeVector() {
    EquipeVector equipeVector = new EquipeVector();
    for (var parcours : _items) {
      var varianteVector = parcours.getVarianteVector();
      for (var variante : varianteVector) {
        equipeVector.addAll(variante.getEquipeVector());
      }
    }
    return equipeVector;
  }

  static public class NoActiveEtapeException extends Exception {

  }

  /**
   * The first variante holding an equipe with this puce decides the outcome. If that variante has
   * no current etape, the exception is thrown without searching further. When no equipe matches,
   * the PuceResult is returned without any of the setters having been called on it.
   */
  public PuceResult createPuceResultForCurrentEtape(String puceId) throws NoActiveEtapeException {
    var puceResult = new PuceResult();
    for (var parcours : _items) {
      var variantes = parcours.getVarianteVector();
      for (var variante : variantes) {
        var equipe = variante.getEquipeFromPuceId(puceId);
        if (equipe != null) {
          var etape = variante.getCurrentEtape();
          if (etape != null) {
            puceResult.setParcours(parcours);
            puceResult.setEtape(etape);
            puceResult.setEquipe(equipe);
            return puceResult;
          } else {
            throw new NoActiveEtapeException();
          }
        }
      }
    }
    return puceResult;
  }

  public void clear() {
    _items.clear();
  }

  @Override
  public @NotNull Iterator<Parcours> iterator() {
    return _items.iterator();
  }

  public int size() {
    return _items.size();
  }

  public void remove(Parcours parcours) {
    _items.remove(parcours);
  }

  public Parcours get(int idx) {
    return _items.get(idx);
  }

  /**
   * Returns the internal vector itself, not a copy.
   */
  public Vector<Parcours> getVector() {
    return _items;
  }

  public boolean isNotEmpty() {
    return !_items.isEmpty();
  }

}
