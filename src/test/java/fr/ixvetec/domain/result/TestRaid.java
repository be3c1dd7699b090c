/*
 * Builds a small raid for the ranking tests: one parcours with one variante and one categorie,
 * étapes that start all together at 9:00, épreuves with balises worth some points when punched,
 * and équipes whose puce reads are stored as results.
 */
package fr.ixvetec.domain.result;

import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.etape.EtapeResult;
import fr.ixvetec.domain.result.etape.PuceEtapeResult;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.util.List;

public final class TestRaid {
    public final Raid raid;
    public final Parcours parcours = new Parcours("Grand");
    private final Variante _variante = new Variante("Grand-0");
    private final Categorie _categorie = new Categorie("Mixte", "X");

    public TestRaid(Etape... etapes) {
        this(new Raid(), etapes);
    }

    /** Builds into that raid, e.g. the one of the main window's presenter. */
    public TestRaid(Raid raid, Etape... etapes) {
        this.raid = raid;
        raid.addParcours(parcours);
        raid.addCategorie(_categorie);
        parcours.addVariante(_variante);
        for (Etape etape : etapes) {
            parcours.addEtape(etape);
        }
    }

    /** Milliseconds of the given time of day. */
    public static long at(int hours, int minutes) {
        return (hours * 60L + minutes) * 60_000L;
    }

    public <E extends Epreuve> E addEpreuve(Etape etape, E epreuve, String name, int pointsPerBalise, int... codes) {
        epreuve.setName(name);
        for (int code : codes) {
            Balise balise = new Balise(code);
            balise.setPunchingPoints(pointsPerBalise);
            epreuve.addBalise(balise);
        }
        parcours.addEpreuveToEtape(etape, epreuve);
        return epreuve;
    }

    public Equipe addEquipe(String dossard, String... puceIds) {
        Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setDossard(dossard);
        equipe.setName("Equipe " + dossard);
        equipe.setCategorie(_categorie);
        for (String puceId : puceIds) {
            equipe.addPuceId(puceId);
        }
        raid.addEquipe(_variante, equipe);
        return equipe;
    }

    public void addRead(Etape etape, Equipe equipe, String puceId, long finishTimeInMs, Partiel... punches) {
        PuceResult puceResult = new PuceResult();
        puceResult.setParcours(parcours);
        puceResult.setEtape(etape);
        puceResult.setEquipe(equipe);
        puceResult.getPuceElectronique().setId(puceId);
        puceResult.setFinishTimeInMs(finishTimeInMs);
        for (Partiel punch : punches) {
            puceResult.getPuceElectronique().addPartiel(punch);
        }
        raid.addPuceResult(puceResult);
    }

    /** Ranking of the étape for all categories and variantes, without cumulated penalties. */
    public List<PuceEtapeResult> rankEtape(Etape etape, boolean useWorstEquipePuce) {
        return new EtapeResult(raid, etape, parcours, null, null, EtapeVisualizationLevel.SIMPLE,
                               false, useWorstEquipePuce, false).getDataTable();
    }
}
