/*
 * Tests the étape ranking and the rules under it: the order and ranks, the worst puce per équipe,
 * an en-ligne épreuve against a score épreuve, a gel épreuve, one run back and forth, the étape
 * time limit and an individual penalty.
 */
package fr.ixvetec.domain.result.etape;

import static fr.ixvetec.domain.result.TestRaid.at;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ixvetec.IxveTec;
import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuve;
import fr.ixvetec.domain.core.epreuve.GelEpreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.result.TestRaid;
import fr.ixvetec.domain.result.penalite.Penalite;
import fr.ixvetec.domain.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EtapeResultTest {
    /**
     * By default JUnit makes a new instance for each test method, so every test starts from its
     * own étape and raid.
     */
    private final Etape _etape = new Etape("Jour 1");
    private final TestRaid _raid = new TestRaid(_etape);

    @BeforeAll
    static void setUpLocale() {
        IxveTec.setLocaleForTests();
    }

    @Test
    void ranksMorePointsFirstThenLessTimeAndPutsNotClassifiedAndNoResultLast() {
        // Three balises are worth 10 points each. Équipe 4 scores 30 points in 70 minutes, équipes
        // 3 and 2 score 20 points in 50 and 60 minutes, and équipe 5 has neither a finish nor
        // punches. Équipe 1 has the most points and the best time but is not classified.
        _raid.addEpreuve(_etape, new ActivityEpreuve(), "Course", 10, 31, 32, 33);
        Equipe nonClassee = _raid.addEquipe("1", "101");
        nonClassee.setNotClassified(true);
        _raid.addRead(_etape, nonClassee, "101", at(9, 40), new Partiel(31, at(9, 10)), new Partiel(32, at(9, 20)), new Partiel(33, at(9, 30)));
        _raid.addRead(_etape, _raid.addEquipe("2", "102"), "102", at(10, 0), new Partiel(31, at(9, 10)), new Partiel(32, at(9, 20)));
        _raid.addRead(_etape, _raid.addEquipe("3", "103"), "103", at(9, 50), new Partiel(31, at(9, 10)), new Partiel(32, at(9, 20)));
        _raid.addRead(_etape, _raid.addEquipe("4", "104"), "104", at(10, 10), new Partiel(31, at(9, 10)), new Partiel(32, at(9, 20)), new Partiel(33, at(9, 30)));
        _raid.addRead(_etape, _raid.addEquipe("5", "105"), "105", DateTimeUtils.NO_TIMESTAMP);

        List<PuceEtapeResult> rows = _raid.rankEtape(_etape, false);

        // Équipe 5 has no result yet still gets rank 4, and the not-classified équipe 1 comes
        // after it with rank -1.
        assertEquals(List.of("4", "3", "2", "5", "1"), rows.stream().map(PuceEtapeResult::getEquipeDossard).toList());
        assertEquals(List.of(1, 2, 3, 4, -1), rows.stream().map(PuceEtapeResult::getRank).toList());
    }

    @Test
    void keepsOnlyTheWorstPuceOfEachEquipe() {
        // Équipe 1 runs two puces, in 50 and 60 minutes, against équipe 2 in 55 minutes.
        Equipe equipe = _raid.addEquipe("1", "101", "102");
        _raid.addRead(_etape, equipe, "101", at(9, 50));
        _raid.addRead(_etape, equipe, "102", at(10, 0));
        _raid.addRead(_etape, _raid.addEquipe("2", "201"), "201", at(9, 55));

        // With useWorstEquipePuce set, équipe 1 is expected in one row only, holding puce 102, its
        // slower read, which puts it behind équipe 2.
        List<PuceEtapeResult> rows = _raid.rankEtape(_etape, true);

        assertEquals(List.of("2", "1"), rows.stream().map(PuceEtapeResult::getEquipeDossard).toList());
        assertEquals("102", rows.get(1).getPuceResult().getPuceElectronique().getId());
        assertEquals(2, rows.get(1).getRank());
    }

    @Test
    void enLigneEpreuveCountsOnlyBalisesPunchedInOrderWhereScoreEpreuveCountsThemAll() {
        // The punches go 33, 31, 32 on balises listed as 31, 32, 33. The score épreuve counts all
        // three for 30 points, while the en-ligne one keeps only 31 and 32 for 20 points.
        assertEquals(30, _resultForPunches33Then31Then32(false).getTotalPoints());
        PuceEtapeResult enLigne = _resultForPunches33Then31Then32(true);
        assertEquals(20, enLigne.getTotalPoints());
        // The first state of the list is skipped, and 33, punched before 31, shows PM in place of
        // a time.
        assertEquals(List.of("31@9:20:00", "32@9:30:00", "33@PM"), _punchStates(enLigne).subList(1, 4));
    }

    @Test
    void gelTimeIsTakenOffTheEtapeTime() {
        // The gel épreuve has balises 41 and 42 and gives no points. Punched at 9:20 and 9:30, it
        // spans 10 minutes.
        _raid.addEpreuve(_etape, new GelEpreuve(), "Gel", 0, 41, 42);
        Equipe equipe = _raid.addEquipe("1", "101");
        _raid.addRead(_etape, equipe, "101", at(10, 0), new Partiel(41, at(9, 20)), new Partiel(42, at(9, 30)));

        // The finish at 10:00 is 60 minutes after the 9:00 start, and taking off the 10 minutes of
        // gel leaves 50 minutes.
        assertEquals(at(0, 50), _raid.rankEtape(_etape, false).get(0).getTotalTimeInMs());
    }

    @Test
    void backLegOfABackAndForthEpreuveFollowsItsForwardLeg() {
        // addEpreuve returns the épreuve with its own type, so setBackAndForth can be chained onto
        // it. The punches 41, 42, then 42, 41 run the balises forward and then back.
        _raid.addEpreuve(_etape, new GelEpreuve(), "Gel", 0, 41, 42).setBackAndForth(true);
        _raid.addRead(_etape, _raid.addEquipe("1", "101"), "101", at(10, 0), new Partiel(41, at(9, 10)), new Partiel(42, at(9, 20)), new Partiel(42, at(9, 30)), new Partiel(41, at(9, 40)));

        PuceEtapeResult result = _raid.rankEtape(_etape, false).get(0);

        // All four punches are expected in punch order, each with its own time, and the second 42
        // and 41 form the back leg.
        assertEquals(List.of("41@9:10:00", "42@9:20:00", "42@9:30:00", "41@9:40:00"), _punchStates(result).subList(1, 5));
    }

    @Test
    void finishAfterTheEtapeTimeLimitCostsPointsAndTimePerStartedInterval() {
        // The limit is 10:00, and each 5-minute interval begun after it costs 10 points and 2
        // minutes. With no épreuve, the penalty alone sets the points.
        _etape.setLimitType(LimitType.AVECLIMITEHORAIRE);
        _etape.setTimeLimitInMs(at(10, 0));
        _etape.setPenaltyIntervalInMn(5);
        _etape.setPenaltyPoints(10);
        _etape.setPenaltyTimeInMn(2);
        _raid.addRead(_etape, _raid.addEquipe("1", "101"), "101", at(10, 7));

        PuceEtapeResult result = _raid.rankEtape(_etape, false).get(0);

        // 7 minutes late make two started intervals of 5 minutes.
        assertEquals(-20, result.getTotalPoints());
        // From 9:00 to 10:07 is 67 minutes, plus two intervals of 2 minutes each.
        assertEquals(at(1, 7) + at(0, 4), result.getTotalTimeInMs());
    }

    @Test
    void individualPenaltyOfThePuceIsAddedToItsResult() {
        _raid.addRead(_etape, _raid.addEquipe("1", "101"), "101", at(10, 0));
        // Puce 101 loses 5 points and gets 120 seconds added.
        PenaliteIndividuelle penaliteIndividuelle = new PenaliteIndividuelle();
        penaliteIndividuelle.setPuceIds("101");
        penaliteIndividuelle.setPoints(-5);
        penaliteIndividuelle.setTimeInS(120);
        Penalite penalite = new Penalite();
        penalite.setName("Carton");
        penalite.setParcours(_raid.parcours);
        penalite.setEtape(_etape);
        penalite.addPenaliteIndividuelle(penaliteIndividuelle);
        // 1010 begins with 101, yet its -7 is not expected on puce 101, so the ids must match
        // whole.
        PenaliteIndividuelle autrePuces = new PenaliteIndividuelle();
        autrePuces.setPuceIds("1010,202");
        autrePuces.setPoints(-7);
        penalite.addPenaliteIndividuelle(autrePuces);
        _raid.raid.getPenaliteVector().add(penalite);

        PuceEtapeResult result = _raid.rankEtape(_etape, false).get(0);

        assertEquals(-5, result.getTotalPoints());
        // The 60 minutes of course plus the 120 seconds give 62 minutes.
        assertEquals(at(1, 2), result.getTotalTimeInMs());
    }

    /**
     * This helper builds its own étape and raid rather than using the fields. One test calls it
     * twice, and a shared raid would hold both équipes, so get(0) could return either one.
     */
    private static PuceEtapeResult _resultForPunches33Then31Then32(boolean enLigne) {
        Etape etape = new Etape("Jour 1");
        TestRaid raid = new TestRaid(etape);
        ActivityEpreuve epreuve = new ActivityEpreuve();
        epreuve.setEnLigne(enLigne);
        raid.addEpreuve(etape, epreuve, "Course", 10, 31, 32, 33);
        raid.addRead(etape, raid.addEquipe("1", "101"), "101", at(10, 0), new Partiel(33, at(9, 10)), new Partiel(31, at(9, 20)), new Partiel(32, at(9, 30)));
        return raid.rankEtape(etape, false).get(0);
    }

    private static List<String> _punchStates(PuceEtapeResult result) {
        List<String> states = new ArrayList<>();
        result.getBalisePunchStateVector().forEach(s -> states.add(s.getCode() + "@" + s.getPunchTimeAsString()));
        return states;
    }
}
