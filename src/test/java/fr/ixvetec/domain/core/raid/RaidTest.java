/*
 * Tests the chip results and penalties a Raid holds: the result made for a chip read, the
 * add-or-replace of a result and the penalty shown for one équipe's chip.
 */
package fr.ixvetec.domain.core.raid;

import fr.ixvetec.IxveTec;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.ParcoursVector;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.result.penalite.Penalite;
import fr.ixvetec.domain.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.domain.result.puce.PuceResult;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * setUp builds one parcours Rouge with one variante V1 and the étapes Prologue then Jour 1, in
 * that order. It also adds one équipe, dossard 12, holding the chip 2045123.
 */
class RaidTest {
    private Raid _raid;
    private Parcours _parcours;
    private Etape _prologue;
    private Etape _jour1;
    private Equipe _equipe;

    @BeforeEach
    void setUp() {
        IxveTec.setLocaleForTests();
        _raid = new Raid();
        _parcours = new Parcours("Rouge");
        Variante variante = new Variante("V1");
        _parcours.addVariante(variante);
        _prologue = new Etape("Prologue");
        _jour1 = new Etape("Jour 1");
        _parcours.addEtape(_prologue);
        _parcours.addEtape(_jour1);
        _raid.addParcours(_parcours);

        // The équipe is given the raid's own result vector, the one the results below are added
        // to.
        _equipe = new Equipe(_raid.getPuceResultVector());
        _equipe.setDossard("12");
        _equipe.setName("Les Lynx");
        _equipe.addPuceId("2045123");
        _raid.addEquipe(variante, _equipe);
    }

    @Test
    void createPuceResultForCurrentEtape_givesTheFirstUnfinishedEtapeOfTheEquipeHoldingThePuce() throws ParcoursVector.NoActiveEtapeException {
        // With Prologue finished, Jour 1 is the first unfinished étape, so the result must point
        // there.
        _prologue.setFinished(true);

        // The result is found from the chip number alone: the équipe holding the chip gives the
        // parcours and the étape.
        PuceResult puceResult = _raid.createPuceResultForCurrentEtape("2045123");

        assertSame(_parcours, puceResult.getParcours());
        assertSame(_jour1, puceResult.getEtape());
        assertSame(_equipe, puceResult.getEquipe());
    }

    @Test
    void addOrReplacePuceResult_replacesTheResultOfTheSamePuceForTheSameEtape() {
        PuceResult first = _createPuceResult("2045123", 36_000_000L);
        PuceResult second = _createPuceResult("2045123", 37_000_000L);
        PuceResult otherPuce = _createPuceResult("2045999", 38_000_000L);

        // The first two results share a chip and an étape, so the second replaces the first. The
        // third, on another chip, is added, which gives two results.
        _raid.addOrReplacePuceResult(first);
        _raid.addOrReplacePuceResult(second);
        _raid.addOrReplacePuceResult(otherPuce);

        assertEquals(2, _raid.getPuceResultVector().size());
        assertSame(second, _raid.getPuceResultVector().getPuceResult(_parcours, _prologue, "2045123"));
        assertSame(otherPuce, _raid.getPuceResultVector().getPuceResult(_parcours, _prologue, "2045999"));
    }

    @Test
    void getPenalitesIndividuellesAsTable_givesThePointsAndTimeOfThePuce() {
        Penalite penalite = new Penalite();
        penalite.setName("Carton");
        penalite.setParcours(_parcours);
        penalite.setEtape(_prologue);
        PenaliteIndividuelle penaliteIndividuelle = new PenaliteIndividuelle();
        penaliteIndividuelle.setPuceIds("2045123");
        penaliteIndividuelle.setPoints(5);
        penaliteIndividuelle.setTimeInS(90);
        penalite.addPenaliteIndividuelle(penaliteIndividuelle);
        _raid.getPenaliteVector().add(penalite);

        _raid.getResultColumnNameHeaders(_prologue);
        Object[][] table = _raid.getPenalitesIndividuellesAsTable(_parcours, _prologue);

        // One row for the chip: dossard, équipe name, chip, points as text, and time as h:mm:ss,
        // so 90 s shows as 0:01:30.
        assertArrayEquals(new Object[] {"12", "Les Lynx", "2045123", "5", "0:01:30"}, table[0]);
        // The lookup returns the same individual penalty object that was added.
        assertSame(penaliteIndividuelle, _raid.getPenaliteIndividuelle(_prologue, 0, "2045123"));
    }

    /**
     * Every result made here is on Prologue for the test équipe; only the chip and the finish time
     * vary.
     */
    private PuceResult _createPuceResult(String puceId, long finishTimeInMs) {
        PuceResult puceResult = new PuceResult();
        puceResult.setParcours(_parcours);
        puceResult.setEtape(_prologue);
        puceResult.setEquipe(_equipe);
        puceResult.getPuceElectronique().setId(puceId);
        puceResult.setFinishTimeInMs(finishTimeInMs);
        return puceResult;
    }
}
