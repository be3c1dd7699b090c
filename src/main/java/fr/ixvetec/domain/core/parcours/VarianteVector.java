/*
 * Holds an ordered list of variantes and applies each étape or épreuve edit to every variante in
 * turn, so that all variantes change together. Lookups scan the list in order and return the first
 * match or null: by exact name, by name ignoring case and diacritics, by team, by puce id or by
 * épreuve. When an épreuve reports isVariante, each variante gets its own épreuve built by that
 * épreuve's factory; otherwise the same object is passed to all of them. iterator and getVector
 * expose the live list, so changes made through them alter this collection.
 */
package fr.ixvetec.domain.core.parcours;

import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DiacriticUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

public final class VarianteVector implements Iterable<Variante> {
    /**
     * Insertion order decides which variante a first-match lookup returns.
     */
    private final Vector<Variante> _items = new Vector<>();

    public VarianteVector() {
    }

    /**
     * Builds a new Variante from each source entry, so both collections keep the same order but
     * hold distinct Variante objects.
     */
    public VarianteVector(VarianteVector varianteVector) {
        for (Variante variante : varianteVector) {
            _items.add(new Variante(variante));
        }
    }

    public Variante getVarianteFromName(String name) {
        for (Variante variante : _items) {
            if (variante.getName().equals(name)) {
                return variante;
            }
        }
        return null;
    }

    /**
     * Both the argument and each stored name are lowercased and then stripped of diacritics, so
     * "Été" and "ete" match; a null argument throws from toLowerCase.
     */
    public Variante getVarianteFromNameWithoutDiacritic(String name) {
        // On supprime les diacritiques
        name = DiacriticUtils.removeDiacritic(name.toLowerCase());

        for (Variante variante : _items) {
            String parcoursNameWithoutDiacritic = variante.getName()
                    .toLowerCase();
            parcoursNameWithoutDiacritic = DiacriticUtils
                    .removeDiacritic(parcoursNameWithoutDiacritic);
            if (parcoursNameWithoutDiacritic.equals(name)) {
                return variante;
            }
        }

        return null;
    }

    /**
     * A team found in several variantes resolves to the earliest one in the list.
     */
    public Variante getVarianteFromEquipe(Equipe equipe) {
        for (Variante variante : _items) {
            if (variante.containsEquipe(equipe)) {
                return variante;
            }
        }
        return null;
    }

    /**
     * Asks each variante in turn and stops at the first non-null team, so an earlier variante wins
     * if two of them know the same puce id.
     */
    public Equipe getEquipeFromPuceId(String puceId) {
        for (Variante parcours : _items) {
            Equipe equipe = parcours.getEquipeFromPuceId(puceId);
            if (equipe != null) {
                return equipe;
            }
        }
        return null;
    }

    public void addEtape(Etape etape) {
        // On ajoute l'étape dans toutes les variantes
        for (Variante variante : _items) {
            variante.addEtape(etape);
        }
    }

    public void removeEtape(Etape etape) {
        // On supprime l'étape dans toutes les variantes
        for (Variante variante : _items) {
            variante.removeEtape(etape);
        }
    }

    /**
     * For an épreuve marked isVariante, the factory creates a separate épreuve for each variante,
     * so later edits to one variante's épreuve do not reach the others.
     */
    public void addEpreuveToEtape(Etape etape, Epreuve epreuve) {
        for (Variante variante : _items) {
            // On ajoute l'épreuve à l'étape de la variante
            if (epreuve.isVariante()) {
                variante.addEpreuveToEtape(etape, epreuve
                        .getFactory()
                        .createEpreuve(epreuve));
            } else {
                variante.addEpreuveToEtape(etape, epreuve);
            }
        }
    }

    /**
     * Same copy-or-share rule as the two-argument form; index is passed unchanged to each
     * variante, and Variante decides how a bad index is handled.
     */
    public void addEpreuveToEtape(Etape etape, Epreuve epreuve, int index) {
        for (Variante variante : _items) {
            // On ajoute l'épreuve à l'étape de la variante
            if (epreuve.isVariante()) {
                variante.addEpreuveToEtape(etape, epreuve
                        .getFactory()
                        .createEpreuve(epreuve), index);
            } else {
                variante.addEpreuveToEtape(etape, epreuve, index);
            }
        }
    }


    /**
     * Replaces the épreuve at index in each variante's étape, with the same copy-or-share rule as
     * addEpreuveToEtape.
     */
    public void setEpreuveToEtape(Etape etape, Epreuve epreuve, int index) {
        // On modifie l'épreuve dans l'étape
        for (Variante variante : _items) {
            // On place l'épreuve dans l'étape de la variante
            if (epreuve.isVariante()) {
                variante.setEpreuveToEtape(etape, epreuve
                        .getFactory()
                        .createEpreuve(epreuve), index);
            } else {
                variante.setEpreuveToEtape(etape, epreuve, index);
            }
        }
    }

    /**
     * Passes the given épreuve to every variante as is; no copy is made here.
     */
    public void removeEpreuveOfEtapeGlobally(Etape etape, Epreuve epreuve) {
        // On supprime l'épreuve dans l'étape
        for (Variante variante : _items) {
            // On la supprime de l'étape de la variante
            variante.removeEpreuveToEtape(etape, epreuve);
        }
    }

    public void dissociateEpreuveOfEtape(Etape etape, Epreuve epreuve) {
        // On dissocie l'épreuve de l'étape
        for (Variante variante : _items) {
            // On la dissocie de l'étape de la variante
            variante.dissociateEpreuve(etape, epreuve);
        }
    }

    /**
     * Each variante receives the same parcours map and builds its own épreuves from it.
     */
    public void cloneEtapesToVariantes(
            EtapeEpreuveMap etapeEpreuveMapParcours) {
        // On duplique les étapes dans les variantes
        for (Variante variante : _items) {
            variante.cloneEpreuves(etapeEpreuveMapParcours);
        }
    }

    /**
     * Messages are gathered in variante order; the result is an empty list when there are no
     * variantes.
     */
    public List<String> replaceBalise(int oldCode, int newCode, String parents) {
        List<String> messages = new ArrayList<>();
        // On remplace la balise dans toutes les variantes
        for (Variante variante : _items) {
            messages.addAll(variante.replaceBalise(oldCode, newCode, parents));
        }
        return messages;
    }

    @Override
    public @NotNull Iterator<Variante> iterator() {
        return _items.iterator();
    }

    /**
     * Returns the internal Vector itself, so additions through it skip the name check done by
     * addVarianteParcours.
     */
    public Vector<Variante> getVector() {
        return _items;
    }

    /**
     * Throws NoSuchElementException when the collection is empty.
     */
    public Variante firstElement() {
        return _items.firstElement();
    }

    public int size() {
        return _items.size();
    }

    public Variante get(int index) {
        return _items.get(index);
    }

    /**
     * Performs no name check, unlike addVarianteParcours, so two variantes with the same name can
     * be added this way.
     */
    public void add(Variante variante) {
        _items.add(variante);
    }

    public boolean isEmpty() {
        return _items.isEmpty();
    }

    /**
     * Ajoute une variante
     *
     * @param parcours variante à ajouter
     */
    @VisibleForTesting
    void addVarianteParcours(Variante parcours) {
        // A variante whose name is already taken is ignored without any error or return value.
        if (_notExistsWithSameName(parcours.getName())) {
            _items.add(parcours);
        }
    }

    /**
     * Compares names after lowercasing and removing diacritics, and skips currentVariante by
     * identity (!=), so a variante being renamed never conflicts with itself.
     */
    boolean existsAnotherVarianteParcoursWithSameName(String name,
                                                      Variante currentVariante) {
        // On supprime les accents et on met en minuscule
        name = DiacriticUtils.removeDiacritic(name.toLowerCase());

        for (Variante variante : _items) {
            String varianteName = variante.getName().toLowerCase();
            varianteName = DiacriticUtils.removeDiacritic(varianteName);
            if (varianteName.equals(name) && variante != currentVariante) {
                return true;
            }
        }
        return false;
    }

    /**
     * Vector.remove(Object) matches with equals and removes only the first match.
     */
    void removeVarianteParcours(Variante parcours) {
        _items.remove(parcours);
    }

    /**
     * Récupère une variante en fonction d'une épreuve
     *
     * @param epreuve épreuve à tester
     * @return variante correspondante ou null
     */
    @VisibleForTesting
    Variante getVarianteParcoursFromEpreuve(Epreuve epreuve) {
        for (Variante parcours : _items) {
            if (parcours.existsEpreuve(epreuve)) {
                return parcours;
            }
        }
        return null;
    }

    /**
     * Unlike the other lookups, collects every variante that contains the étape; the list is empty
     * when none does.
     */
    public List<Variante> getVarianteFromEtape(Etape etape) {
        List<Variante> result = new ArrayList<>();
        for (Variante parcours : _items) {
            if (parcours.existsEtape(etape)) {
                result.add(parcours);
            }
        }
        return result;
    }

    @VisibleForTesting
    boolean _notExistsWithSameName(String name) {
        // Only the argument is trimmed; stored names are just lowercased, so " Nord " matches
        // "nord", while "ete" does not match "Été" because diacritics are kept here.
        name = name.trim().toLowerCase();

        for (Variante parcours : _items) {
            // On doit empêcher d'ajouter une variante qui existe déjà
            if (parcours.getName().toLowerCase().equals(name)) {
                return false;
            }
        }
        return true;
    }

}
