package fr.ixvetec.core.parcours;

import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.etape.EtapeEpreuveMap;
import fr.ixvetec.utils.DiacriticUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Un vecteur de variante.
 */
public final class VarianteVector implements Iterable<Variante> {
    /**
     * Les variantes
     */
    private final Vector<Variante> _items = new Vector<>();

    /* ============ */
    /* Constructors */
    /* ============ */

    /**
     * Constructeur
     */
    public VarianteVector() {
    }


    /**
     * Constructeur de copie.
     * <p>
     * Permet de cloner un vecteur de variantes
     */
    public VarianteVector(VarianteVector varianteVector) {
        // Each variante is copied through its own copy constructor, so changes made to the copy do
        // not reach the source vector's variantes.
        for (Variante variante : varianteVector) {
            _items.add(new Variante(variante));
        }
    }

    /* ==================== */
    /* Interrogation Status */
    /* ==================== */


    public Variante getVarianteParcoursFromName(String name) {
        // The match is exact and case-sensitive. The first variante with that name wins, and null
        // is returned when none matches.
        for (Variante variante : _items) {
            if (variante.getName().equals(name)) {
                return variante;
            }
        }
        return null;
    }

    /**
     * Both names are stripped of diacritics before comparing, so a name typed with or without
     * accents finds the same variante. Case still counts. Returns null when nothing matches.
     */
    public Variante getVarianteParcoursFromNameWithoutDiacritic(String name) {
        String nameWithoutDiacritic = DiacriticUtils.removeDiacritic(name);
        for (Variante variante : _items) {
            String parcoursNameWithoutDiacritic = DiacriticUtils.removeDiacritic(variante.getName());
            if (parcoursNameWithoutDiacritic.equals(nameWithoutDiacritic)) {
                return variante;
            }
        }
        return null;
    }

    /**
     * Retourne la vairante du parcours de l'équipe donnée
     */
    public Variante getVarianteParcoursOfEquipe(Equipe equipe) {
        // Returns the first variante that holds the équipe, or null if no variante holds it.
        for (Variante variante : _items) {
            if (variante.containsEquipe(equipe)) {
                return variante;
            }
        }
        return null;
    }

    /**
     * Retourne l'équipe possédant la puce
     */
    public Equipe getEquipeFromPuceId(String puceId) {
        // Searches the variantes in order and returns the first équipe owning the puce, or null.
        for (Variante parcours : _items) {
            Equipe equipe = parcours.getEquipeFromPuceId(puceId);
            if (equipe != null) {
                return equipe;
            }
        }
        return null;
    }


    /* ======= */
    /* Actions */
    /* ======= */

    /**
     * Ajoute une étape à toutes les variantes
     */
    public void addEtape(Etape etape) {
        for (Variante variante : _items) {
            variante.addEtape(etape);
        }
    }

    /**
     * Détruit une étape de toutes les variantes
     */
    public void removeEtape(Etape etape) {
        for (Variante variante : _items) {
            variante.removeEtape(etape);
        }
    }

    /**
     * Ajoute une épreuve à l'étape de tous les parcours
     */
    public void addEpreuveToEtape(Etape etape, Epreuve epreuve) {
        for (Variante variante : _items) {
            // A variante épreuve is recreated through its factory for every variante, so each
            // variante owns a distinct instance. Any other épreuve is shared as the same object by
            // all variantes.
            if (epreuve.isVariante()) {
                variante.addEpreuveToEtape(etape, epreuve.getFactory().createEpreuve(epreuve));
            } else {
                variante.addEpreuveToEtape(etape, epreuve);
            }
        }
    }

    /**
     * Remplace une épreuve à l'étape de tous les parcours
     */
    public void setEpreuveToEtape(Etape etape, Epreuve epreuve, int index) {
        for (Variante variante : _items) {
            // Same rule as addEpreuveToEtape: variante épreuves are copied for each variante, and
            // others are shared.
            if (epreuve.isVariante()) {
                variante.setEpreuveToEtape(etape, epreuve.getFactory().createEpreuve(epreuve), index);
            } else {
                variante.setEpreuveToEtape(etape, epreuve, index);
            }
        }
    }

    /**
     * Détruit une épreuve de toutes les étapes de tous les parcours
     */
    public void removeEpreuveOfEtapeGlobally(Etape etape, Epreuve epreuve) {
        for (Variante variante : _items) {
            variante.removeEpreuveToEtape(etape, epreuve);
        }
    }

    /**
     * Dissocie une épreuve d'une étape dans toutes les variantes
     */
    public void dissociateEpreuveOfEtape(Etape etape, Epreuve epreuve) {
        for (Variante variante : _items) {
            variante.dissociateEpreuve(etape, epreuve);
        }
    }

    /**
     * Clone les étapes vers les épreuves de chaque parcours
     */
    public void cloneEtapesToVariantes(EtapeEpreuveMap etapeEpreuveMapParcours) {
        for (Variante variante : _items) {
            variante.cloneEpreuves(etapeEpreuveMapParcours);
        }
    }


    /**
     * Remplace les balises pour chaque variante parcours
     */
    public List<String> replaceBalise(int oldCode, int newCode, String parents) {
        // Messages from all variantes are concatenated in the vector's order.
        List<String> messages = new ArrayList<>();
        for (Variante variante : _items) {
            messages.addAll(variante.replaceBalise(oldCode, newCode, parents));
        }
        return messages;
    }

    /* ========= */
    /* Affichage */
    /* ========= */

    /**
     * Converti le vecteur de variantes en html
     */
    public String toHtml(Etape etape) {
        StringBuilder html = new StringBuilder();
        List<Variante> varianteParcoursFromEtape = getVarianteParcoursFromEtape(etape);
        // Variante headings appear only when more than one variante goes through the étape. With
        // one variante the content is inlined, and with none the result is an empty string.
        boolean hasVariantes = varianteParcoursFromEtape.size() > 1;
        if (hasVariantes) {
            html.append("<ul>");
            for (Variante variante : varianteParcoursFromEtape) {
                html.append( "<li><b>Variante : ").append(variante.getName()).append("</b>");
                html.append(variante.toHtml(etape));
                html.append("</li>");
            }
            html.append("</ul>");
        } else {
            for (Variante variante : varianteParcoursFromEtape) {
                html.append(variante.toHtml(etape));
            }
        }
        return html.toString();
    }

    /* ================== */
    /* Getters et Setters */
    /* ================== */

    /**
     * Retourne le premier elément du vecteurs
     */
    public Variante firstElement() {
        // Vector.firstElement throws NoSuchElementException when the vector is empty.
        return _items.firstElement();
    }


    /* ========== */
    /* Privates   */
    /* ========== */


    @VisibleForTesting
    void addVarianteParcours(Variante parcours) {
        // A name already present, compared ignoring case, is silently ignored rather than added.
        if (_notExistsWithSameName(parcours.getName())) {
            _items.add(parcours);
        }
    }


    /**
     * Retourne vrai si cette nouvelle variante existe déjà et vrai si cet existant n'est pas cette variante.
     * <p>
     * Exemple de ce cas :
     * - ajouter une variante
     * - nommer la variante XX
     * - idem pour la suivante
     * - puis renommer la premiere XX => n'est pas autorisé car elle existe déjà.
     */
    boolean existsAnotherVarianteParcoursWithSameName(String name, Variante variante) {
        // Only the given name is trimmed, and the comparison is case-sensitive. The variante
        // itself is excluded by identity, so renaming it to its current name is allowed.
        final String trimmedName = name.trim();
        for (Variante parcours : _items) {
            if (parcours.getName().equals(trimmedName) && parcours != variante) {
                return true;
            }
        }
        return false;
    }


    void removeVarianteParcours(Variante parcours) {
        // Removal uses equals, and a variante not present leaves the vector unchanged.
        _items.remove(parcours);
    }


    @VisibleForTesting
    Variante getVarianteParcoursFromEpreuve(Epreuve epreuve) {
        // Returns the first variante containing the épreuve, or null.
        for (Variante parcours : _items) {
            if (parcours.existsEpreuve(epreuve)) {
                return parcours;
            }
        }
        return null;
    }

    @VisibleForTesting
    List<Variante> getVarianteParcoursFromEtape(Etape etape) {
        // Keeps every variante that contains the étape, in vector order. The list is empty when
        // none does.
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
        // Returns false as soon as one existing name equals the trimmed argument ignoring case.
        // Existing names are not trimmed.
        final String trimmedName = name.trim().toLowerCase();
        for (Variante parcours : _items) {
            if (parcours.getName().toLowerCase().equals(trimmedName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Retourne un iterateur sur les variantes
     */
    @Override
    @NotNull
    public Iterator<Variante> iterator() {
        // This is the backing Vector's own iterator, so modifying the vector while looping, for
        // example through add, throws ConcurrentModificationException.
        return _items.iterator();
    }

    public int size() {
        return _items.size();
    }

    public Variante get(int index) {
        return _items.get(index);
    }

    /**
     * Unlike addVarianteParcours, this adds the variante without any check on its name.
     */
    public void add(Variante variante) {
        _items.add(variante);
    }

    /**
     * Returns the live internal vector, not a copy, so changes to it change this object.
     */
    public Vector<Variante> getVector() {
        return _items;
    }

    public boolean isEmpty() {
        return _items.isEmpty();
    }
}
