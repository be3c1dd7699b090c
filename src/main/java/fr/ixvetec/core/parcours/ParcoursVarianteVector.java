/*
 * Holds the variants of one parcours in order and offers lookups and operations over all of them.
 * Lookups by name, team, puce id or epreuve walk the variants in order and return the first match
 * or null. Change methods such as addEtape and removeEtape repeat the same call on every variant.
 * Epreuves marked as variante get a factory-built instance for each variant, while other epreuves
 * share one object across all variants. Two name checks are offered: a case-insensitive one used
 * before adding and an exact one that ignores a given variant.
 */
package fr.ixvetec.core.parcours;

import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DiacriticUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

public final class ParcoursVarianteVector extends Vector<ParcoursVariante> {

    public ParcoursVarianteVector() {
        super();
    }

    /**
     * Constructor to use when cloning parcours variantes (copy constructor)
     *
     * Returned parcours variantes have a new timestamped name and an empty _equipeVector
     *
     * @param varianteVector the parcours variantes to clone
     */
    public ParcoursVarianteVector(final ParcoursVarianteVector varianteVector) {
        super();
        // Copies keep the source order, and each goes through the ParcoursVariante copy
        // constructor.
        for (ParcoursVariante variante : varianteVector) {
            add(new ParcoursVariante(variante));
        }
    }

    public ParcoursVariante getVarianteParcoursFromName(final String name) {
        for (ParcoursVariante variante : this) {
            // Exact, case-sensitive match; the first variant with that name wins.
            if (variante.getName().equals(name)) return variante;
        }
        return null;
    }

    public ParcoursVariante getVarianteParcoursFromNameWithoutDiacritic(final String name) {
        String nameWithoutDiacritic = DiacriticUtils.removeDiacritic(name);
        for (ParcoursVariante variante : this) {
            // Both the stored name and the requested name go through removeDiacritic before the
            // exact comparison.
            String parcoursNameWithoutDiacritic =  DiacriticUtils.removeDiacritic(variante.getName());
            if (parcoursNameWithoutDiacritic.equals(nameWithoutDiacritic)) return variante;
        }
        return null;
    }

    public ParcoursVariante getVarianteParcoursOfEquipe(final Equipe equipe) {
        for (ParcoursVariante variante : this) {
            if (variante.containsEquipe(equipe)) return variante;
        }
        return null;
    }

    public Equipe getEquipeFromPuceId(final String puceId) {
        for (ParcoursVariante parcours : this) {
            // Stops at the first variant whose team list knows the puce id.
            Equipe equipe = parcours.getEquipeFromPuceId(puceId);
            if (equipe != null) return equipe;
        }
        return null;
    }

    public void addEtape(final Etape etape) {
        for (ParcoursVariante variante : this) {
            variante.addEtape(etape);
        }
    }

    public void removeEtape(final Etape etape) {
        for (ParcoursVariante variante : this) {
            variante.removeEtape(etape);
        }
    }

    public void addEpreuveToEtape(final Etape etape, final Epreuve epreuve) {
        for (ParcoursVariante variante : this) {
            // A variante epreuve is rebuilt by its factory for each variant, so no two variants
            // hold the same instance; any other epreuve is added as the one shared object.
            if (epreuve.isVariante()) variante.addEpreuveToEtape(etape, epreuve.getFactory().createEpreuve(epreuve));
            else                      variante.addEpreuveToEtape(etape, epreuve);
        }
    }

    public void setEpreuveToEtape(final Etape etape, final Epreuve epreuve, final int index) {
        for (ParcoursVariante variante : this) {
            if (epreuve.isVariante()) variante.setEpreuveToEtape(etape, epreuve.getFactory().createEpreuve(epreuve), index);
            else                      variante.setEpreuveToEtape(etape, epreuve, index);
        }
    }

    public void removeEpreuveOfEtapeGlobally(final Etape etape, final Epreuve epreuve) {
        for (ParcoursVariante variante : this) {
            // Applies the removal to every variant, including those whose etape has no such
            // epreuve.
            variante.removeEpreuveToEtape(etape, epreuve);
        }
    }

    public void dissociateEpreuveOfEtape(final Etape etape, final Epreuve epreuve) {
        for (ParcoursVariante variante : this) {
            variante.dissociateEpreuve(etape, epreuve);
        }
    }

    public void cloneEtapesToVariantes(final EtapeEpreuveMap etapeEpreuveMapParcours) {
        for (ParcoursVariante variante : this) {
            variante.cloneEpreuves(etapeEpreuveMapParcours);
        }
    }

    public List<String> replaceBalise(final int oldCode, final int newCode, final String parents) {
        List<String> messages = new ArrayList<>();
        for (ParcoursVariante variante : this) {
            // Messages are collected in variant order; each variant prefixes its own name to the
            // path.
            messages.addAll(variante.replaceBalise(oldCode, newCode, parents));
        }
        return messages;
    }

    public String toHtml(final Etape etape) {
        var html = new StringBuilder();
        var varianteParcoursFromEtape = getVarianteParcoursFromEtape(etape);
        // The list markup is added only when more than one variant holds the etape. One variant
        // gives just its own HTML, none gives an empty string, and two variants A and B give
        // "<ul><li><b>Variante : A</b>…</li><li><b>Variante : B</b>…</li></ul>".
        boolean hasVariantes = varianteParcoursFromEtape.size() > 1;
        if (hasVariantes) html.append("<ul>");
        for (ParcoursVariante variante : varianteParcoursFromEtape) {
            if (hasVariantes) html.append("<li><b>Variante : ").append(variante.getName()).append("</b>");
            html.append(variante.toHtml(etape));
            if (hasVariantes) html.append("</li>");
        }
        if (hasVariantes) html.append("</ul>");
        return html.toString();
    }

    @VisibleForTesting
    void addVarianteParcours(final ParcoursVariante parcours) {
        // Silently skips a variant whose name matches an existing one ignoring case, so "Rouge" is
        // not added next to "rouge".
        if (_notExistsWithSameName(parcours.getName())) {
            add(parcours);
        }
    }

    boolean existsAnotherVarianteParcoursWithSameName(final String name, final ParcoursVariante variante) {
        // Only the candidate is trimmed, and the comparison is case-sensitive. The given variant
        // is skipped by identity, so renaming a variant to its own name is not reported as a
        // clash.
        final String trimmedName = name.trim();
        for (ParcoursVariante parcours1 : this) {
            if (parcours1.getName().equals(trimmedName) && parcours1 != variante) {
                return true;
            }
        }
        return false;
    }

    void removeVarianteParcours(final ParcoursVariante parcours) {
        // ParcoursVariante does not override equals, so this removes the first element that is
        // this exact object.
        remove(parcours);
    }

    @VisibleForTesting
    ParcoursVariante getVarianteParcoursFromEpreuve(final Epreuve epreuve) {
        for (ParcoursVariante parcours : this) {
            if (parcours.existsEpreuve(epreuve)) return parcours;
        }
        return null;
    }

    @VisibleForTesting
    List<ParcoursVariante> getVarianteParcoursFromEtape(final Etape etape) {
        var result = new ArrayList<ParcoursVariante>();
        for (ParcoursVariante parcours : this) {
            if (parcours.existsEtape(etape)) result.add(parcours);
        }
        return result;
    }

    @VisibleForTesting
    boolean _notExistsWithSameName(final String name) {
        // The candidate is trimmed and lower-cased, while stored names are only lower-cased before
        // comparing.
        final String trimmedName = name.trim().toLowerCase();
        for (ParcoursVariante parcours : this) {
            if (parcours.getName().toLowerCase().equals(trimmedName)) return false;
        }
        return true;
    }

}
