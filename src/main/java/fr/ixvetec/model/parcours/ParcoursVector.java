/*
 * Keeps the parcours in insertion order and answers searches across them, most of which go down
 * into each parcours's variante vector. addParcours rejects a name that already exists once
 * trimmed and lower-cased, while getParcoursVector hands out the live Vector. Lookups return the
 * first match in parcours order and then variante order, or null, and the boolean checks stop at
 * the first hit. toHtml joins each parcours's own HTML in the same order.
 */
package fr.ixvetec.model.parcours;

import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.utils.DiacriticUtils;

import java.util.Vector;

import org.jetbrains.annotations.VisibleForTesting;

public final class ParcoursVector {
    /**
     * Parcours order sets both the search order and the toHtml output order.
     */
    private final Vector<Parcours> _parcoursVector = new Vector<>();

    public Vector<Parcours> getParcoursVector() {
        return _parcoursVector;
    }

    public void addParcours(final Parcours parcours) {
        // Duplicate names are dropped silently; _notExistsWithSameName defines the comparison.
        if (_notExistsWithSameName(parcours.getName())) {
            _parcoursVector.add(parcours);
        }
    }

    /**
     * Exact, case-sensitive, untrimmed match; null if absent.
     */
    public Parcours getParcoursFromName(final String name) {
        for (final Parcours parcours : _parcoursVector) {
            if (parcours.getName().equals(name)) {
                return parcours;
            }
        }
        return null;
    }

    /**
     * Compares diacritic-stripped forms of both names; case still matters.
     */
    public Parcours getParcoursFromNameWithoutDiacritic(final String name) {
        final String nameWithoutDiacritic = DiacriticUtils.removeDiacritic(name);
        for (final Parcours parcours : _parcoursVector) {
            final String parcoursNameWithoutDiacritic = DiacriticUtils.removeDiacritic(parcours.getName());
            if (parcoursNameWithoutDiacritic.equals(nameWithoutDiacritic)) {
                return parcours;
            }
        }
        return null;
    }

    public int getSize() {
        return _parcoursVector.size();
    }

    public String getNameAtIndex(final int index) {
        // Vector.get throws ArrayIndexOutOfBoundsException when index is negative or not below
        // getSize().
        return _parcoursVector.get(index).getName();
    }

    /**
     * Scans every variante of every parcours and returns the owning parcours, not the variante;
     * null when no variante contains the equipe.
     */
    public Parcours getParcoursOfEquipe(final Equipe equipe) {
        for (final Parcours parcours : _parcoursVector) {
            for (final ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector()) {
                if (variante.containsEquipe(equipe)) {
                    return parcours;
                }
            }
        }

        return null;
    }

    public String toHtml() {
        final StringBuilder string = new StringBuilder();
        for (final Parcours parcours : _parcoursVector) {
            string.append(parcours.toHtml());
        }
        return string.toString();
    }

    /**
     * The identity test lets a parcours keep its own name when renamed; stored names are compared
     * untrimmed and case-sensitively, so "Rando" does not match a stored "rando" here, while
     * _notExistsWithSameName treats them as equal.
     */
    public boolean existsAnotherParcoursWithSameName(final String name, final Parcours parcours) {
        final String trimmedName = name.trim();
        for (final Parcours parcours1 : _parcoursVector) {
            if (parcours1.getName().equals(trimmedName) && parcours1 != parcours) {
                return true;
            }
        }
        return false;
    }

    public void removeParcours(final Parcours parcours) {
        // Removal matches by equals; an absent parcours leaves the vector unchanged.
        _parcoursVector.remove(parcours);
    }

    public void clear() {
        _parcoursVector.clear();
    }

    public boolean addEquipeInParcours(final ParcoursVariante variante, final Equipe equipe) {
        // Does not consult this vector's parcours: it delegates to the variante's own equipe
        // vector and returns its boolean.
        return variante.getEquipeVector().addEquipeIfNotExistWithSamePuceAndBib(equipe);
    }

    /**
     * Passes the equipe on to each variante's existsPuceId and returns true at the first variante
     * that reports the puce id; false only after every variante of every parcours has been asked.
     */
    public boolean existsPuceId(final String puceId, final Equipe equipe) {
        for (final Parcours parcours : _parcoursVector) {
            for (final ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector()) {
                if (variante.existsPuceId(puceId, equipe)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the parcours owning the first variante that has the puce id.
     */
    public Parcours getParcoursFromPuceId(final String puceId) {
        for (final Parcours parcours : _parcoursVector) {
            for (final ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector()) {
                if (variante.existsPuceId(puceId)) return parcours;
            }
        }
        return null;
    }

    /**
     * First non-null equipe across all variantes of all parcours, or null.
     */
    public Equipe getEquipeFromPuceId(final String puceId) {
        for (final Parcours parcours : _parcoursVector) {
            for (final ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector()) {
                final Equipe equipe = variante.getEquipeFromPuceId(puceId);
                if (equipe != null) return equipe;
            }
        }
        return null;
    }

    /**
     * Relies on Parcours.existsEpreuve; first parcours in order, or null.
     */
    public Parcours getParcoursFromEpreuve(final Epreuve epreuve) {
        for (final Parcours parcours : _parcoursVector) {
            if (parcours.existsEpreuve(epreuve)) return parcours;
        }
        return null;
    }

    public Parcours getParcoursFromEtape(final Etape etape) {
        for (final Parcours parcours : _parcoursVector) {
            if (parcours.existsEtape(etape)) return parcours;
        }
        return null;
    }

    /**
     * Equal stripped names in two parcours resolve to the variante of the earlier parcours.
     */
    public ParcoursVariante getVarianteParcoursFromNameWithoutDiacritic(final String name) {
        for (final Parcours parcours : _parcoursVector) {
            final ParcoursVariante variante
                    = parcours.getVarianteVector().getVarianteParcoursFromNameWithoutDiacritic(name);
            if (variante != null) {
                return variante;
            }
        }
        return null;
    }

    @VisibleForTesting
    public ParcoursVariante getVarianteParcoursFromName(final String name) {
        for (final Parcours parcours : _parcoursVector) {
            final ParcoursVariante variante = parcours.getVarianteVector().getVarianteParcoursFromName(name);
            if (variante != null) {
                return variante;
            }
        }
        return null;
    }

    /**
     * Each parcours checks the name against its own variantes, so a clash in any parcours counts,
     * not only in the one owning the variante.
     */
    public boolean existsAnotherVarianteWithSameName(final String varianteName, final ParcoursVariante variante) {
        for (final Parcours parcours : _parcoursVector) {
            final boolean isVarianteWithSameName = parcours.existsAnotherVarianteWithSameName(varianteName, variante);
            if (isVarianteWithSameName) {
                return true;
            }
        }
        return false;
    }


    @VisibleForTesting
    boolean _notExistsWithSameName(final String name) {
        // Example: candidate "  Trail " becomes "trail" and matches a stored "TRAIL", so the
        // method returns false.
        final String trimmedName = name.trim().toLowerCase();
        for (final Parcours parcours : _parcoursVector) {
            if (parcours.getName().toLowerCase().equals(trimmedName)) {
                return false;
            }
        }
        return true;
    }

}
