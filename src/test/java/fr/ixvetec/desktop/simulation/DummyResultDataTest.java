/*
 * Checks that the simulator's random generation is reproducible: the same seed gives the same
 * teams and chip results; and that clearing one parcours lets the other one be generated again.
 */
package fr.ixvetec.desktop.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.IxveTec;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuve;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Both tests build their raids with _createRaid, so each raid has one parcours, Grand, with
 * balises 31 to 36 on its étape Jour 1.
 */
class DummyResultDataTest {

    @BeforeAll
    static void setUpLocale() {
        IxveTec.setLocaleForTests();
    }

    @Test
    void sameSeedGivesSameRandomResults() {
        final Raid firstRaid = _createRaid();
        // Seed 42 fixes the random sequence; the second run must reproduce it exactly.
        final DummyResultData firstData = new DummyResultData(firstRaid, 42);
        final List<String> firstResults = _generate(firstData, firstRaid);
        // One CSV row per team, so six teams give six rows.
        assertEquals(6, firstResults.size());

        final Raid secondRaid = _createRaid();
        // A separate raid with the same seed, so no state is shared between the two runs and equal
        // rows can only come from the seed.
        final List<String> secondResults = _generate(new DummyResultData(secondRaid, 42), secondRaid);
        assertEquals(firstResults, secondResults);
    }

    @Test
    void clearingAParcoursLetsTheOtherBeGeneratedAgain() {
        final Raid raid = _createRaid();
        // Petit is Grand's structure taken from a second raid and renamed, so the raid gets two
        // parcours with the same étape and balises.
        final Parcours petit = _createRaid().getParcoursFromName("Grand");
        petit.setName("Petit");
        raid.addParcours(petit);
        final DummyResultData data = new DummyResultData(raid, 42);
        _generate(data, raid);
        // Six teams are generated on Petit as well, then cleared.
        data.generateEquipesWithResult(petit.getEtapeVector().get(0), petit, 6, 2, Set.of(), Instant.ofEpochMilli(Etape.NINE_O_CLOCK), Duration.ofSeconds(90));
        data.clearData(petit);

        // The six new teams join the six of Grand, each with its chip result.
        assertEquals(12, _generate(data, raid).size());
        // Clearing Petit removes its teams.
        assertTrue(petit.getEquipeVector().isEmpty());
    }

    /**
     * Six teams with two random mispunches each on an étape of six balises, as CSV rows.
     */
    private static List<String> _generate(DummyResultData data, Raid raid) {
        final Parcours parcours = raid.getParcoursFromName("Grand");
        final Etape etape = parcours.getEtapeVector().get(0);
        data.generateEquipesWithResult(etape, parcours, 6, 2, Set.of(), Instant.ofEpochMilli(Etape.NINE_O_CLOCK), Duration.ofSeconds(90));
        final DefaultListModel<Equipe> equipes = new DefaultListModel<>();
        // All of the parcours' teams are copied, including those from earlier calls, which is why
        // a second call on the same data gives twelve rows.
        equipes.addAll(parcours.getEquipeVector().getVector());
        return data.convertEquipesAsCSV(equipes);
    }

    /**
     * Package-visible because SimulationViewTest builds its raid from it too.
     */
    static Raid _createRaid() {
        final Raid raid = new Raid();
        raid.getCategorieVector().add(new Categorie("Hommes", "H"));
        raid.getCategorieVector().add(new Categorie("Femmes", "F"));
        raid.getCategorieVector().add(new Categorie("Mixte", "X"));
        final Parcours parcours = new Parcours("Grand");
        raid.addParcours(parcours);
        parcours.addVariante(new Variante("Grand-0"));
        final Etape etape = new Etape("Jour 1");
        parcours.addEtape(etape);
        final Epreuve epreuve = new ActivityEpreuve(new Balise());
        // Six balises, 31 to 36, which set the six punches each team gets.
        epreuve.addBalisesFromNumbers(List.of(31, 32, 33, 34, 35, 36));
        parcours.addEpreuveToEtape(etape, epreuve);
        return raid;
    }
}
