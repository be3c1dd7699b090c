/*
 * Holds the variantes reached through Parcours.getVarianteVector in a Vector and passes each etape
 * or epreuve change on to all of them. Lookups scan the variantes in insertion order and return
 * the first one matching by exact name, diacritic-stripped name, equipe, puce id or epreuve, or
 * null when none does. Etape and epreuve edits, cloning and balise replacement are applied to
 * every variante in turn. toHtml renders only the variantes that contain the given etape, and adds
 * their names when there are several.
 */
package fr.ixvetec.model.parcours;

import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DiacriticUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

public final class ParcoursVarianteVector {
    /**
     * Insertion order is the search order, so when two variantes match a lookup, the earlier one
     * is returned.
     */
    private final Vector<ParcoursVariante> _parcoursVarianteVector = new Vector<>();

    public ParcoursVarianteVector() {}

    /**
     * Builds a new ParcoursVariante from each source variante through its copy constructor, so
     * both vectors hold different variante objects in the same order; the duplicate-name check is
     * not run here.
     */
    public ParcoursVarianteVector(final ParcoursVarianteVector varianteVector) {
        for (final ParcoursVariante variante : varianteVector.getVarianteParcoursVector()) {
            _parcoursVarianteVector.add(new ParcoursVariante(variante));
        }
    }

    /**
     * Returns the live internal vector, not a copy, so variantes added through it skip the
     * duplicate-name check of addVarianteParcours.
     */
    public Vector<ParcoursVariante> getVarianteParcoursVector() {
        return _parcoursVarianteVector;
    }

    /**
     * Exact, case-sensitive match with no trimming; null when no variante carries that name.
     */
    public ParcoursVariante getVarianteParcoursFromName(final String name) {
        for (final ParcoursVariante variante : _parcoursVarianteVector) {
            if (variante.getName().equals(name)) {
                return variante;
            }
        }
        return null;
    }

    /**
     * Strips diacritics from both the query and each stored name before comparing, so accents are
     * ignored but case still counts; first match or null.
     */
    public ParcoursVariante getVarianteParcoursFromNameWithoutDiacritic(final String name) {
        final String nameWithoutDiacritic = DiacriticUtils.removeDiacritic(name);
        for (final ParcoursVariante variante : _parcoursVarianteVector) {
            final String parcoursNameWithoutDiacritic = DiacriticUtils.removeDiacritic(variante.getName());
            if (parcoursNameWithoutDiacritic.equals(nameWithoutDiacritic)) {
                return variante;
            }
        }
        return null;
    }

    public int getSize() {
        return _parcoursVarianteVector.size();
    }

    /**
     * First variante whose containsEquipe accepts the equipe, or null.
     */
    public ParcoursVariante getVarianteParcoursOfEquipe(final Equipe equipe) {
        for (final ParcoursVariante variante : _parcoursVarianteVector) {
            if (variante.containsEquipe(equipe)) {
                return variante;
            }
        }
        return null;
    }

    /**
     * Asks each variante in order and returns the first non-null equipe; null when no variante
     * knows the puce id.
     */
    public Equipe getEquipeFromPuceId(final String puceId) {
        for (final ParcoursVariante parcours : _parcoursVarianteVector) {
            final Equipe equipe = parcours.getEquipeFromPuceId(puceId);
            if (equipe != null) {
                return equipe;
            }
        }
        return null;
    }

    /**
     * With no variantes the etape is recorded nowhere.
     */
    public void addEtape(final Etape etape) {
        for (final ParcoursVariante variante : _parcoursVarianteVector) {
            variante.addEtape(etape);
        }
    }

    public void removeEtape(final Etape etape) {
        for (final ParcoursVariante variante : _parcoursVarianteVector) {
            variante.removeEtape(etape);
        }
    }

    public void addEpreuveToEtape(final Etape etape, final Epreuve epreuve) {
        for (final ParcoursVariante variante : _parcoursVarianteVector) {
            // A variante epreuve is re-created through its factory for each variante, so every
            // variante receives a separate instance; any other epreuve is added as the same
            // instance to all of them.
            if (epreuve.isVariante()) {
                variante.addEpreuveToEtape(etape, epreuve.getFactory().createEpreuve(epreuve));
            } else {
                variante.addEpreuveToEtape(etape, epreuve);
            }
        }
    }

    public void removeEpreuveOfEtapeGlobally(final Etape etape, final Epreuve epreuve) {
        for (final ParcoursVariante variante : _parcoursVarianteVector) {
            variante.removeEpreuveToEtape(etape, epreuve);
        }
    }

    public void dissociateEpreuveOfEtape(final Etape etapeParcours, final Epreuve epreuve) {
        for (final ParcoursVariante variante : _parcoursVarianteVector) {
            variante.dissociateEpreuve(etapeParcours, epreuve);
        }
    }

    /**
     * Every variante receives the same parcours-level map through cloneEpreuves.
     */
    public void cloneEtapesToVariantes(final EtapeEpreuveMap etapeEpreuveMapParcours) {
        for (final ParcoursVariante variante : _parcoursVarianteVector) {
            variante.cloneEpreuves(etapeEpreuveMapParcours);
        }
    }

    /**
     * Gathers each variante's messages in vector order into one list, which is empty when there
     * are no variantes or none report anything.
     */
    public List<String> replaceBalise(final int oldCode, final int newCode, final String parents) {
        final List<String> messages = new ArrayList<>();
        for (final ParcoursVariante variante : _parcoursVarianteVector) {
            messages.addAll(variante.replaceBalise(oldCode, newCode, parents));
        }
        return messages;
    }

    public String toHtml(final Etape etape) {
        final StringBuilder html = new StringBuilder();
        final List<ParcoursVariante> varianteParcoursFromEtape = getVarianteParcoursFromEtape(etape);
        // Names are shown only when more than one variante holds the etape; with exactly one, its
        // HTML is emitted bare, and with none the result is an empty string.
        final boolean hasVariantes = varianteParcoursFromEtape.size() > 1;
        if (hasVariantes) {
            html.append("<ul>");
            for (final ParcoursVariante variante : varianteParcoursFromEtape) {
                html.append("<li><b>Variante:").append(variante.getName()).append("</b>");
                html.append(variante.toHtml(etape));
                html.append("</li>");
            }
            html.append("</ul>");
        } else {
            for (final ParcoursVariante variante : varianteParcoursFromEtape) {
                html.append(variante.toHtml(etape));
            }
        }
        return html.toString();
    }

    @VisibleForTesting
    void addVarianteParcours(final ParcoursVariante parcours) {
        // A name that already exists, compared trimmed and case-insensitively, is dropped without
        // notice, and the void return gives callers no sign of it.
        if (_notExistsWithSameName(parcours.getName())) {
            _parcoursVarianteVector.add(parcours);
        }
    }

    /**
     * True only when a different object (identity, not equals) has exactly the trimmed name,
     * case-sensitively against untrimmed stored names; a variante keeping its own name therefore
     * gets false.
     */
    boolean existsAnotherVarianteParcoursWithSameName(final String name, final ParcoursVariante variante) {
        final String trimmedName = name.trim();
        for (final ParcoursVariante parcours : _parcoursVarianteVector) {
            if (parcours.getName().equals(trimmedName) && parcours != variante) {
                return true;
            }
        }
        return false;
    }

    void removeVarianteParcours(final ParcoursVariante parcours) {
        // Vector.remove matches by equals; a variante not present leaves the vector unchanged.
        _parcoursVarianteVector.remove(parcours);
    }

    ParcoursVariante getVarianteParcoursFromPuceId(final String puceId) {
        for (final ParcoursVariante parcours : _parcoursVarianteVector) {
            if (parcours.existsPuceId(puceId)) return parcours;
        }
        return null;
    }

    @VisibleForTesting
    ParcoursVariante getVarianteParcoursFromEpreuve(final Epreuve epreuve) {
        for (final ParcoursVariante parcours : _parcoursVarianteVector) {
            if (parcours.existsEpreuve(epreuve)) return parcours;
        }
        return null;
    }

    @VisibleForTesting
    List<ParcoursVariante> getVarianteParcoursFromEtape(final Etape etape) {
        // Unlike the other lookups, collects every variante holding the etape, in vector order,
        // and gives an empty list rather than null when none does.
        final List<ParcoursVariante> result = new ArrayList<>();
        for (final ParcoursVariante parcours : _parcoursVarianteVector) {
            if (parcours.existsEtape(etape)) {
                result.add(parcours);
            }
        }
        return result;
    }

    @VisibleForTesting
    boolean _notExistsWithSameName(final String name) {
        // Only the candidate is trimmed; stored names are lower-cased but not trimmed. Example: "
        // Rando " becomes "rando", matches a stored "RANDO" and returns false.
        final String trimmedName = name.trim().toLowerCase();
        for (final ParcoursVariante parcours : _parcoursVarianteVector) {
            if (parcours.getName().toLowerCase().equals(trimmedName)) {
                return false;
            }
        }
        return true;
    }

}
