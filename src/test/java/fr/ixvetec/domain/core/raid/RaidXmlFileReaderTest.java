/*
 * Tests the raid file: a raid written by RaidXmlFileWriter and read back by RaidXmlFileReader
 * holds the same parts, a result on a puce no équipe holds is reported, and a file that is not
 * XML is refused.
 */
package fr.ixvetec.domain.core.raid;

import fr.ixvetec.IxveTec;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.LimitType;
import fr.ixvetec.domain.core.StartType;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveFactory;
import fr.ixvetec.domain.core.epreuve.EpreuveType;
import fr.ixvetec.domain.core.epreuve.TeamPenaltyCumulationType;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.Equipier;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.puce.Puce;
import fr.ixvetec.domain.result.penalite.Penalite;
import fr.ixvetec.domain.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test writes a fresh raid file in its own temporary folder. The round trip is checked by
 * comparing _describe texts, so any field the writer or reader drops shows up as a text
 * difference.
 */
class RaidXmlFileReaderTest {
    @TempDir
    Path _directory;

    /**
     * Passed to the reader; the épreuves read back must use this settings object's balise model.
     */
    private GlobalSettings _settings;

    @BeforeEach
    void setUp() {
        IxveTec.setLocaleForTests();
        // Created fresh for each test, before _createFullRaid builds its épreuves from it.
        _settings = new GlobalSettings();
    }

    @Test
    void readRaidFile_givesBackEveryPartTheWriterWrote() throws Exception {
        Raid raid = _createFullRaid();
        String file = _directory.resolve("raid.grd").toString();

        // The same path is written and then read; the reader fills the empty Raid it is given.
        RaidXmlFileWriter.writeIntoRaidFile(raid, file);
        Raid readRaid = new Raid();
        RaidXmlFileReader.readRaidFile(readRaid, file, _settings);

        // assertEquals on the two texts reports both of them when they differ.
        assertEquals(_describe(raid), _describe(readRaid));
        // The variantes share the epreuves of the parcours, except those of a variante alone,
        // and the result points at the équipe read in the variante.
        Parcours parcours = readRaid.getParcoursFromName("Rouge");
        Etape prologue = parcours.getEtape("Prologue");
        Variante v1 = parcours.getVarianteVector().get(0);
        // Index 0 is VTT.
        assertSame(parcours.getEpreuvesOfEtape(prologue).get(0), v1.getEpreuvesOfEtape(prologue).get(0));
        // Index 2 is Course, the épreuve set with setVariante(true).
        assertNotSame(v1.getEpreuvesOfEtape(prologue).get(2),
                      parcours.getVarianteVector().get(1).getEpreuvesOfEtape(prologue).get(2));
        // The result's équipe is Lynx as read into V1, the same object and not a second copy.
        assertSame(v1.getEquipeVector().get(0), readRaid.getPuceResultVector().get(0).getEquipe());
        // The épreuve uses the balise model of the settings given to the reader.
        assertSame(_settings.getBaliseModel(), parcours.getEpreuvesOfEtape(prologue).get(0).getGlobalBaliseModel());
    }

    @Test
    void readRaidFile_throwsUnassignedPuceExceptionForAResultOnAPuceNoEquipeHolds() throws Exception {
        Raid raid = _createFullRaid();
        Parcours parcours = raid.getParcoursFromName("Rouge");
        // The result has a parcours, an étape and a chip number but no équipe, and neither équipe
        // holds 7777777.
        PuceResult puceResult = new PuceResult();
        puceResult.setParcours(parcours);
        puceResult.setEtape(parcours.getEtape("Jour 1"));
        puceResult.getPuceElectronique().setId("7777777");
        raid.addPuceResult(puceResult);
        String file = _directory.resolve("raid.grd").toString();
        // The writer accepts the result; only the reader refuses it.
        RaidXmlFileWriter.writeIntoRaidFile(raid, file);

        UnassignedPuceException exception = assertThrows(UnassignedPuceException.class,
                () -> RaidXmlFileReader.readRaidFile(new Raid(), file, _settings));

        // The message carries the unassigned chip number.
        assertTrue(exception.getMessage().contains("7777777"));
    }

    @Test
    void readRaidFile_throwsSAXExceptionForAFileThatIsNotXml() throws Exception {
        Path file = _directory.resolve("notes.grd");
        // Plain text with no XML markup makes the parser fail, and the SAXException reaches the
        // caller.
        Files.writeString(file, "Ceci n'est pas un raid", StandardCharsets.UTF_8);

        assertThrows(SAXException.class, () -> RaidXmlFileReader.readRaidFile(new Raid(), file.toString(), _settings));
    }

    /**
     * One parcours with two variantes and two étapes, épreuves of both kinds (one of a variante
     * alone), équipes in both variantes, a result with punches and a penalty.
     */
    private Raid _createFullRaid() {
        Raid raid = new Raid();
        raid.setRaidName("Raid des Crêtes");
        // The header holds a line break, so the round trip also checks that the break survives.
        raid.setPrintHeader("Raid des Crêtes\n2025");
        raid.setPrintFooter("Club IxveTec");
        // A zero hour of 8:30, compared through getTimeInMs in _describe.
        raid.getHourZero().setHours(8);
        raid.getHourZero().setMinutes(30);
        Categorie hommes = new Categorie("Hommes", "H");
        raid.addCategorie(hommes);
        raid.addCategorie(new Categorie("Mixte", "X"));

        Parcours parcours = new Parcours("Rouge");
        // Two chips per équipe, matching the two that Lynx holds.
        parcours.setNumberOfPucesPerEquipe(2);
        Variante v1 = new Variante("V1");
        Variante v2 = new Variante("V2");
        parcours.addVariante(v1);
        parcours.addVariante(v2);
        raid.addParcours(parcours);

        Etape prologue = new Etape("Prologue");
        // Prologue is finished and starts as a group at 36_000_000 ms, which is 10 hours. Its
        // clock limit is at 43_200_000 ms, 12 hours, and penalty points, time and interval are all
        // set.
        prologue.setFinished(true);
        prologue.setStartType(StartType.GROUPE);
        prologue.setStartTimeInMs(36_000_000L);
        prologue.setLimitType(LimitType.AVECLIMITEHORAIRE);
        prologue.setTimeLimitInMs(43_200_000L);
        prologue.setPenaltyPoints(10);
        prologue.setPenaltyTimeInMn(2);
        prologue.setPenaltyIntervalInMn(15);
        Etape jour1 = new Etape("Jour 1");
        // Jour 1 uses StartType.BOITIER and a duration limit of 7_200_000 ms, 2 hours, instead of
        // a clock limit.
        jour1.setStartType(StartType.BOITIER);
        jour1.setLimitType(LimitType.AVECLIMITETEMPS);
        jour1.setDurationLimitInMs(7_200_000L);
        parcours.addEtape(prologue);
        parcours.addEtape(jour1);

        // VTT sets many of its flags and scores, a 3_600_000 ms duration limit (1 hour) and SUM
        // cumulation, so their round trip is visible in _describeEpreuve.
        Epreuve vtt = EpreuveFactory.getFactoryFromType(EpreuveType.ACTIVITE).createEpreuve(_settings);
        vtt.setName("VTT");
        vtt.setTimeMultiplier(2);
        vtt.setLimitType(LimitType.AVECLIMITETEMPS);
        vtt.setDurationLimitInMs(3_600_000L);
        vtt.setEnLigne(true);
        vtt.setAscenseur(true);
        vtt.setStartTimeEtapeStartTime(true);
        vtt.setFinishTheFirstBaliseOfNextEpreuve(true);
        vtt.setToBeDoneBeforeNextEpreuve(true);
        vtt.setPenaltyPoints(5);
        vtt.setPenaltyTimeInMn(3);
        vtt.setTeamPenaltyCumulationType(TeamPenaltyCumulationType.SUM);
        // A local balise model with 20 points for a punch and 300 s for a mispunch;
        // _describeEpreuve prints it after model, or prints "-" when it is absent.
        Balise model = new Balise();
        model.setPunchingPoints(20);
        model.setMispunchingTimeInS(300);
        vtt.setLocalBaliseModel(model);
        // Codes 31, 32 and 33 are added; the second, code 32, then gets a punching time of its own
        // of -60 s.
        vtt.addBalisesFromNumbers(List.of(31, 32, 33));
        vtt.getBaliseVector().get(1).setPunchingTimeInS(-60);
        parcours.addEpreuveToEtape(prologue, vtt);

        // A GEL épreuve with two balises and back-and-forth set; its type is part of the
        // description, so the factory kind must survive the round trip.
        Epreuve gel = EpreuveFactory.getFactoryFromType(EpreuveType.GEL).createEpreuve(_settings);
        gel.setName("Passerelle");
        gel.setBackAndForth(true);
        gel.addBalise(new Balise(40));
        gel.addBalise(new Balise(41));
        parcours.addEpreuveToEtape(prologue, gel);

        Epreuve course = EpreuveFactory.getFactoryFromType(EpreuveType.ACTIVITE).createEpreuve(_settings);
        course.setName("Course");
        // The only variante épreuve, which the first test checks is held separately by each
        // variante.
        course.setVariante(true);
        course.setTimed(false);
        course.setToBeDoneAfterFinish(true);
        course.setTeamPenaltyCumulationType(TeamPenaltyCumulationType.MERGE);
        course.addBalise(new Balise(50));
        parcours.addEpreuveToEtape(prologue, course);

        // The one épreuve of Jour 1, with a clock limit at 50_000_000 ms.
        Epreuve orientation = EpreuveFactory.getFactoryFromType(EpreuveType.ACTIVITE).createEpreuve(_settings);
        orientation.setName("Orientation");
        orientation.setLimitType(LimitType.AVECLIMITEHORAIRE);
        orientation.setTimeLimitInMs(50_000_000L);
        orientation.addBalise(new Balise(60));
        parcours.addEpreuveToEtape(jour1, orientation);

        Equipe lynx = new Equipe(raid.getPuceResultVector());
        lynx.setName("Les Lynx");
        lynx.setDossard("12");
        lynx.setPhone("0601020304");
        lynx.setLicensed(true);
        // Lynx sets phone, licence and not-classified on top of name and dossard. Ours, below,
        // sets absent and has no category, which is described as "-".
        lynx.setNotClassified(true);
        lynx.setCategorie(hommes);
        lynx.getPuceVector().add(new Puce("2045123"));
        lynx.getPuceVector().add(new Puce("2045124", 1));
        lynx.getEquipierVector().addEquipier(new Equipier("Martin", "Paul"));
        lynx.getEquipierVector().addEquipier(new Equipier("Durand", ""));
        raid.addEquipe(v1, lynx);
        Equipe ours = new Equipe(raid.getPuceResultVector());
        ours.setName("Les Ours");
        ours.setDossard("13");
        ours.setAbsent(true);
        ours.addPuceId("2045200");
        // Ours goes in V2, so each variante holds one équipe.
        raid.addEquipe(v2, ours);

        PuceResult puceResult = new PuceResult();
        puceResult.setParcours(parcours);
        puceResult.setEtape(prologue);
        puceResult.setEquipe(lynx);
        puceResult.getPuceElectronique().setId("2045123");
        puceResult.getPuceElectronique().setStartTimeInMs(36_000_000L);
        puceResult.getPuceElectronique().setFinishTimeInMs(40_000_000L);
        // Punches are added in the order 31, 33, 32, not in code order. _describe lists them in
        // vector order, so any reordering would show.
        puceResult.getPuceElectronique().getPartiels().add(new Partiel(31, 36_500_000L));
        puceResult.getPuceElectronique().getPartiels().add(new Partiel(33, 37_000_000L));
        puceResult.getPuceElectronique().getPartiels().add(new Partiel(32, 37_500_000L));
        raid.addPuceResult(puceResult);

        Penalite penalite = new Penalite();
        penalite.setName("Carton");
        penalite.setParcours(parcours);
        penalite.setEtape(prologue);
        PenaliteIndividuelle penaliteIndividuelle = new PenaliteIndividuelle();
        // The individual penalty names both Lynx chips in one comma-separated text.
        penaliteIndividuelle.setPuceIds("2045123,2045124");
        penaliteIndividuelle.setPoints(15);
        penaliteIndividuelle.setTimeInS(120);
        penalite.getPenaliteIndividuelleVector().add(penaliteIndividuelle);
        raid.getPenaliteVector().add(penalite);
        return raid;
    }

    /**
     * Everything the file holds, as text, so that two raids can be compared in one assertion.
     */
    private static String _describe(Raid raid) {
        StringBuilder text = new StringBuilder();
        // The first line holds the name, print header, print footer and zero hour in milliseconds,
        // separated by '|'.
        text.append(raid.getRaidName()).append('|').append(raid.getPrintHeader()).append('|')
            .append(raid.getPrintFooter()).append('|').append(raid.getHourZero().getTimeInMs()).append('\n');
        for (Categorie categorie : raid.getCategorieVector()) {
            text.append("categorie ").append(categorie.getLongName()).append('|').append(categorie.getShortName()).append('\n');
        }
        for (Parcours parcours : raid.getParcoursVector()) {
            // For each parcours, its own étapes and épreuves are described first, then each
            // variante's étapes, épreuves and équipes, so shared épreuves and variante-only
            // épreuves are both listed.
            text.append("parcours ").append(parcours.getName()).append('|').append(parcours.getNumberOfPucesPerEquipe())
                .append('|').append(parcours.hasVariantes()).append('\n');
            for (Etape etape : parcours.getEtapeVector()) {
                _describeEtape(text, etape);
                for (Epreuve epreuve : parcours.getEpreuvesOfEtape(etape)) {
                    _describeEpreuve(text, epreuve);
                }
            }
            for (Variante variante : parcours.getVarianteVector()) {
                text.append("variante ").append(variante.getName()).append('\n');
                for (Etape etape : variante.getEtapeVector()) {
                    _describeEtape(text, etape);
                    for (Epreuve epreuve : variante.getEpreuvesOfEtape(etape)) {
                        _describeEpreuve(text, epreuve);
                    }
                }
                for (Equipe equipe : variante.getEquipeVector()) {
                    text.append("equipe ").append(equipe.getName()).append('|').append(equipe.getDossard()).append('|')
                        .append(equipe.getPhone()).append('|').append(equipe.isLicensed()).append('|')
                        .append(equipe.isNotClassified()).append('|').append(equipe.isAbsent()).append('|')
                        .append(equipe.getCategorie() == null ? "-" : equipe.getCategorie().getShortName());
                    for (Puce puce : equipe.getPuceVector()) {
                        // Each chip is written as id/abandonment étape and each équipier as
                        // last/first name, all on the équipe's line.
                        text.append('|').append(puce.getId()).append('/').append(puce.getAbandonmentEtape());
                    }
                    for (Equipier equipier : equipe.getEquipierVector()) {
                        text.append('|').append(equipier.getLastname()).append('/').append(equipier.getFirstname());
                    }
                    text.append('\n');
                }
            }
        }
        for (PuceResult puceResult : raid.getPuceResultVector()) {
            // The result line names the parcours, the étape and the équipe by value, so it
            // compares equal across the two raids even though the objects differ.
            text.append("resultat ").append(puceResult.getParcours().getName()).append('|')
                .append(puceResult.getEtape().getName()).append('|').append(puceResult.getEquipe().getDossard()).append('|')
                .append(puceResult.getPuceElectronique().getId()).append('|')
                .append(puceResult.getPuceElectronique().getStartTimeInMs()).append('|')
                .append(puceResult.getPuceElectronique().getFinishTimeInMs());
            for (Partiel partiel : puceResult.getPuceElectronique().getPartiels()) {
                // Each punch is written as code/time in milliseconds, in vector order.
                text.append('|').append(partiel.getCode()).append('/').append(partiel.getTimeInMs());
            }
            text.append('\n');
        }
        for (Penalite penalite : raid.getPenaliteVector()) {
            text.append("penalite ").append(penalite.getName()).append('|').append(penalite.getParcours().getName())
                .append('|').append(penalite.getEtape().getName());
            for (PenaliteIndividuelle penaliteIndividuelle : penalite.getPenaliteIndividuelleVector()) {
                // Each individual penalty is written as chip ids/points/seconds.
                text.append('|').append(penaliteIndividuelle.getPuceIds()).append('/').append(penaliteIndividuelle.getPoints())
                    .append('/').append(penaliteIndividuelle.getTimeInS());
            }
            text.append('\n');
        }
        return text.toString();
    }

    private static void _describeEtape(StringBuilder text, Etape etape) {
        // One line per étape, with its finished flag, start and limit kinds, times and penalty
        // settings.
        text.append("etape ").append(etape.getName()).append('|').append(etape.isFinished()).append('|')
            .append(etape.getStartType()).append('|').append(etape.getStartTimeInMs()).append('|')
            .append(etape.getLimitType()).append('|').append(etape.getTimeLimitInMs()).append('|')
            .append(etape.getDurationLimitInMs()).append('|').append(etape.getPenaltyPoints()).append('|')
            .append(etape.getPenaltyTimeInMn()).append('|').append(etape.getPenaltyIntervalInMn()).append('\n');
    }

    private static void _describeEpreuve(StringBuilder text, Epreuve epreuve) {
        // The twelve flags from isEnLigne to isVariante are appended with no separator, forming
        // one run of true and false words; their order fixes which flag is which.
        text.append("epreuve ").append(epreuve.getType()).append('|').append(epreuve.getName()).append('|')
            .append(epreuve.getTimeMultiplier()).append('|').append(epreuve.getLimitType()).append('|')
            .append(epreuve.getTimeLimitInMs()).append('|').append(epreuve.getDurationLimitInMs()).append('|')
            .append(epreuve.isEnLigne()).append(epreuve.isAscenseur()).append(epreuve.isStartTimeEtapeStartTime())
            .append(epreuve.isFinishTimeEtapeFinishTime()).append(epreuve.isStartTheLastBaliseOfPreviousEpreuve())
            .append(epreuve.isFinishTheFirstBaliseOfNextEpreuve()).append(epreuve.isTimed())
            .append(epreuve.isToBeDoneAfterFinish()).append(epreuve.isToBeDoneAfterPreviousEpreuve())
            .append(epreuve.isToBeDoneBeforeNextEpreuve()).append(epreuve.isBackAndForth()).append(epreuve.isVariante())
            .append('|').append(epreuve.getPenaltyPoints()).append('|').append(epreuve.getPenaltyTimeInMn()).append('|')
            .append(epreuve.getPenaltyIntervalInMn()).append('|').append(epreuve.getTeamPenaltyCumulationType().name());
        Balise model = epreuve.getLocalBaliseModel();
        // A null local model prints "-".
        text.append("|model ").append(model == null ? "-" : _describeScores(model));
        for (Balise balise : epreuve.getBaliseVector()) {
            // Each balise is written as its code followed by its four scores.
            text.append('|').append(balise.getCode()).append(' ').append(_describeScores(balise));
        }
        text.append('\n');
    }

    private static String _describeScores(Balise balise) {
        // Points and seconds for a punch, then points and seconds for a mispunch, joined by '/'.
        return balise.getPunchingPoints() + "/" + balise.getPunchingTimeInS() + "/" + balise.getMispunchingPoints() + "/"
            + balise.getMispunchingTimeInS();
    }
}
