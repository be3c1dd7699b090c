/*
 * Builds the small raid of the team tests: categories H and X, a parcours "Grand" with the
 * variantes G1 and G2 and two étapes (the first with 25 balises, more than a pCard holds), and a
 * parcours "Petit" with one variante and one étape of one balise.
 */
package fr.ixvetec.domain.core.equipe;

import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuve;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;

public final class EquipeTestRaid {

    private EquipeTestRaid() {
    }

    public static Raid create() {
        final Raid raid = new Raid();
        raid.setRaidName("Raid des équipes");
        raid.addCategorie(new Categorie("Hommes", "H"));
        raid.addCategorie(new Categorie("Mixte", "X"));

        final Parcours grand = new Parcours("Grand");
        grand.addVariante(new Variante("G1"));
        grand.addVariante(new Variante("G2"));
        raid.addParcours(grand);
        final Etape jour1 = new Etape("Jour 1");
        grand.addEtape(jour1);
        grand.addEtape(new Etape("Jour 2"));
        grand.addEpreuveToEtape(jour1, _createEpreuve("Course", 25));

        final Parcours petit = new Parcours("Petit");
        petit.addVariante(new Variante("P1"));
        raid.addParcours(petit);
        final Etape court = new Etape("Jour 1");
        petit.addEtape(court);
        petit.addEpreuveToEtape(court, _createEpreuve("Court", 1));
        return raid;
    }

    /**
     * Adds the teams 1 Lynx (puce 101, Martin Paul), 2 Ours (102, Dupont Jean) and 3 Loups (103,
     * Petit Luc) to the variante G1.
     */
    public static void addEquipes(Raid raid) {
        final Variante g1 = raid.getParcoursVector().get(0).getVarianteVector().get(0);
        addEquipe(raid, g1, "1", "Lynx", "101", "Martin", "Paul");
        addEquipe(raid, g1, "2", "Ours", "102", "Dupont", "Jean");
        addEquipe(raid, g1, "3", "Loups", "103", "Petit", "Luc");
    }

    public static Equipe addEquipe(Raid raid, Variante variante, String dossard, String name, String puceId,
                                   String lastname, String firstname) {
        final Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setDossard(dossard);
        equipe.setName(name);
        equipe.setCategorie(raid.getCategorieVector().get(0));
        equipe.addPuceId(puceId);
        equipe.getEquipierVector().addEquipier(new Equipier(lastname, firstname));
        raid.addEquipe(variante, equipe);
        return equipe;
    }

    private static ActivityEpreuve _createEpreuve(String name, int numberOfBalises) {
        final ActivityEpreuve epreuve = new ActivityEpreuve();
        epreuve.setName(name);
        for (int code = 31; code < 31 + numberOfBalises; code++) {
            epreuve.addBalise(new Balise(code));
        }
        return epreuve;
    }
}
