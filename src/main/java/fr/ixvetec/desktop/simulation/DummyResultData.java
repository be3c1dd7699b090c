/*
 * Builds simulated teams and electronic-chip results inside its own Raid, either from
 * semicolon-separated rows or by random generation, and turns them back into rows or HTML.
 * Generated results follow the route of each epreuve: punches are spaced by a fixed gap from the
 * start, the finish comes one gap after the last timed punch, after-finish punches follow, and
 * then random punches are removed as missed ones. A static dossard counter shared by all instances
 * numbers the random teams; the constructors and clearData reset it together with the random
 * generator. createEquipeFromData and _saveEquipeAsCSV share the column layout given by the
 * constants.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.result_html.PuceResultHtmlFormatter;
import fr.ixvetec.domain.core.StartType;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.balise.BaliseVector;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.EquipeVector;
import fr.ixvetec.domain.core.equipe.Equipier;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.ParcoursVector;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.EtapeVisualizationLevel;
import fr.ixvetec.domain.result.ParcoursVisualizationLevel;
import fr.ixvetec.domain.result.etape.EtapeResult;
import fr.ixvetec.domain.result.etape.PuceEtapeResult;
import fr.ixvetec.domain.result.parcours.ParcoursResult;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceElectronique;
import fr.ixvetec.domain.result.puce.PuceResult;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.ListModel;

import org.jetbrains.annotations.VisibleForTesting;

final class DummyResultData
{

    /**
     * Column layout of one row: parcours, variante, etape, equipe name, chip id, start and finish
     * in ms, then code and time pairs from column 7 on.
     */
    public static final int PARCOURS_COLUMN = 0;
    public static final int VARIANTE_COLUMN = 1;
    public static final int ETAPE_COLUMN = 2;
    public static final int EQUIPE_COLUMN = 3;
    private static final int PUCE_COLUMN = 4;
    private static final int START_TIME_COLUMN = 5;
    private static final int FINISH_TIME_COLUMN = 6;
    private static final int FIRST_PARTIEL_COLUMN = 7;

    /**
     * Static, so every instance reads, increments and resets the same counter.
     */
    private static int _dossardNumberCounter;

    private final Raid _raid;
    private final RandomGenerator _randomGenerator;

    @VisibleForTesting
    DummyResultData(final Raid raid, final int seed)
    {
        _resetDossardNumberCounter();
        _randomGenerator = new RandomGenerator(seed);
        _raid = raid;
    }

    /**
     * Works on the raid returned by deepCopyWithoutEquipes, not on the presenter's raid object, so
     * generated equipes and results are added to that returned raid.
     */
    DummyResultData(final DesktopPresenter presenter)
    {
        _resetDossardNumberCounter();
        _randomGenerator = new RandomGenerator();
        _raid = presenter.getRaid().deepCopyWithoutEquipes();
    }

    /**
     * Returns false and adds nothing when the variante named in the row is not found in the
     * parcours. The dossard comes from the argument, not from the shared counter, and the equipe
     * takes the first category when any exists.
     */
    boolean createEquipeFromData(final String[] text, final int dossardNumberCounter)
    {
        final Parcours parcours = _raid.getParcoursFromName(text[PARCOURS_COLUMN]);
        final Variante variante = parcours.getVarianteVector().getVarianteFromNameWithoutDiacritic(text[VARIANTE_COLUMN]);
        if (variante == null)
        {
            return false;
        }
        final Equipe equipe = new Equipe(_raid.getPuceResultVector());
        equipe.setName(text[EQUIPE_COLUMN]);
        equipe.setPuceIds(text[PUCE_COLUMN]);
        equipe.getEquipierVector().addEquipier(new Equipier(L10n.getString("lastname"), L10n.getString("firstname")));
        // %02d pads to two digits: 7 gives "07", while 123 stays "123".
        final String dossard = String.format("%02d", dossardNumberCounter);
        equipe.setDossard(dossard);
        final CategorieVector categorieVector = _raid.getCategorieVector();
        if (categorieVector.isNotEmpty())
        {
            equipe.setCategorie(categorieVector.get(0));
        }
        variante.getEquipeVector().addEquipeIfNotExistWithSamePuceAndDossard(equipe);

        final PuceResult puceResult = new PuceResult();
        puceResult.setParcours(parcours);
        final Etape etape = parcours.getEtape(text[ETAPE_COLUMN]);
        puceResult.setEtape(etape);
        puceResult.setEquipe(equipe);

        final PuceElectronique puce = puceResult.getPuceElectronique();
        puce.setId(equipe.getPuceIds().get(0));
        final long startTime = Long.parseLong(text[START_TIME_COLUMN]);
        puce.setStartTimeInMs(startTime);
        final long finishTime = Long.parseLong(text[FINISH_TIME_COLUMN]);
        puce.setFinishTimeInMs(finishTime);

        final List<Partiel> punches = new ArrayList<>();
        // Columns from FIRST_PARTIEL_COLUMN are read in pairs, so a row ending "31;2000;32;3000"
        // gives punches (31, 2000) and (32, 3000).
        for (int i = FIRST_PARTIEL_COLUMN; i < text.length; i += 2)
        {
            final int code = Integer.parseInt(text[i]);
            final long punchTimeInsMs = Long.parseLong(text[i + 1]);
            punches.add(new Partiel(code, punchTimeInsMs));
        }
        puce.setPartiels(punches);

        _raid.addPuceResult(puceResult);
        return true;
    }

    /**
     * Emits one row per equipe and etape, following the parcours etape order, only for pairs that
     * already have a chip result; equipes without results produce no row.
     */
    List<String> convertEquipesAsCSV(final ListModel<Equipe> equipes)
    {
        final List<String> data = new ArrayList<>();
        for (int i = 0; i < equipes.getSize(); i++)
        {
            final Equipe equipe = equipes.getElementAt(i);
            final Parcours parcours = _raid.getParcoursOfEquipe(equipe);
            // The assert is checked only when assertions are enabled.
            assert (parcours != null);
            final Variante variante = parcours.getVarianteFromEquipe(equipe);
            for (final Etape etape : parcours.getEtapeVector())
            {
                // save puce result
                final PuceResult puceResult = getPuceResult(etape, equipe);
                if (puceResult != null)
                {
                    data.add(_saveEquipeAsCSV(parcours, variante, etape, equipe, puceResult));
                }
            }
        }
        return data;
    }

    CategorieVector getCategorieVector()
    {
        return _raid.getCategorieVector();
    }

    ParcoursVector getParcoursVector()
    {
        return _raid.getParcoursVector();
    }

    ParcoursResult createParcours(final Parcours parcours, final Categorie categorie)
    {
        return new ParcoursResult(_raid, parcours, categorie, ParcoursVisualizationLevel.SIMPLE, false, false, false);
    }

    EtapeResult createEtapeResult(final Etape etape, final Categorie categorie)
    {
        return new EtapeResult(_raid, etape, null, null, categorie, EtapeVisualizationLevel.SIMPLE, false, false, false);
    }

    boolean existsPuceResult(final Equipe equipe)
    {
        return _raid.existsPuceResult(equipe);
    }

    void clearAllData()
    {
        final ParcoursVector parcoursVector = _raid.getParcoursVector();
        for (final Parcours parcours : parcoursVector)
        {
            clearData(parcours);
        }
    }

    /**
     * Resets the random generator and the dossard counter first, so equipes generated after
     * clearing start again at dossard 01.
     */
    void clearData(final Parcours parcours)
    {
        _randomGenerator.reset();
        _resetDossardNumberCounter();
        for (final Variante variante : parcours.getVarianteVector())
        {
            final EquipeVector equipeVector = variante.getEquipeVector();
            // The loop ends only because _raid.removeEquipe takes the equipe out of equipeVector;
            // each pass removes the current first element.
            while (!equipeVector.isEmpty())
            {
                _raid.removeEquipe(equipeVector, equipeVector.get(0));
            }
        }
    }

    /**
     * Returns null when the equipe has no chip result at all; otherwise passes on whatever
     * getFirstPuceResult gives for this etape.
     */
    PuceResult getPuceResult(final Etape etape, final Equipe equipe)
    {
        if (_raid.existsPuceResult(equipe))
        {
            return _raid.getPuceResultVector().getFirstPuceResult(etape, equipe);
        }
        return null;
    }

    void removeEquipe(final EquipeVector equipes, final Equipe equipe)
    {
        _raid.removeEquipe(equipes, equipe);
    }

    /**
     * Returns null when no result exists for this etape and equipe; otherwise formats the first
     * result as HTML through PuceResultHtmlFormatter.
     */
    String getPuceResultAsHtml(final Etape etape, final Equipe equipe)
    {
        final PuceResult puceResult = _raid.getPuceResultVector().getFirstPuceResult(etape, equipe);
        if (puceResult != null)
        {
            final PuceEtapeResult puceEtapeResult = new PuceEtapeResult(puceResult, 0, 0, false);
            return PuceResultHtmlFormatter.generateHtmlForPuceResult(puceEtapeResult, _raid, false);
        }
        else
        {
            return null;
        }
    }

    /**
     * Punches exactly the given codes in order, one gap apart. generateEquipesWithResult instead
     * follows the route and can drop punches.
     */
    void generateEquipeWithResult(final Parcours parcours, final Variante variante, final Etape etape, final Instant startTime, final Duration timeGapBetweenBalises, final List<Integer> codes)
    {
        final Equipe equipe = _createRandomEquipe(_raid);
        variante.getEquipeVector().addEquipeIfNotExistWithSamePuceAndDossard(equipe);
        _generatePuceResultFromEquipeInEtape(parcours, etape, equipe, startTime, timeGapBetweenBalises, codes);
    }

    /**
     * Creates totalOfEquipesToGenerate equipes in each variante of the parcours, so 3 variantes
     * and 4 equipes give 12, with dossards continuing from the shared counter.
     */
    void generateEquipesWithResult(final Etape etape, final Parcours parcours, final int totalOfEquipesToGenerate, final int totalRandomPmToGenerate, final Set<Integer> codesToBeSetAsPm, final Instant startTime, final Duration timeGapBetweenBalises)
    {
        for (final Variante variante : parcours.getVarianteVector())
        {
            for (int i = 0; i < totalOfEquipesToGenerate; i++)
            {
                final Equipe equipe = _createRandomEquipe(_raid);
                variante.getEquipeVector().addEquipeIfNotExistWithSamePuceAndDossard(equipe);
                _generateRandomPuceResultsForEquipe(parcours, equipe, etape, totalRandomPmToGenerate, codesToBeSetAsPm, startTime, timeGapBetweenBalises);
            }
        }
    }

    @VisibleForTesting
    void _generateRandomPuceResultsFromEquipeInEtape(final Parcours parcours, final Equipe equipe, final Etape etape, final int totalRandomPmToGenerate, final Set<Integer> codesToBeSetAsPm, final Instant startTime, final Duration timeGapBetweenBalises)
    {
        final PuceResult puceResult = new PuceResult();
        puceResult.setParcours(parcours);
        puceResult.setEtape(etape);
        puceResult.setEquipe(equipe);
        final PuceElectronique puce = puceResult.getPuceElectronique();
        puce.setId(equipe.getPuceIds().get(0));
        puce.setStartTimeInMs(startTime.toEpochMilli());

        // Generate temporary time and partiel
        final Variante variante = parcours.getVarianteFromEquipe(equipe);
        // The variante is looked up from the equipe, so the equipe must already be in one of the
        // parcours variantes.
        final EpreuveVector epreuves = variante.getEpreuvesOfEtape(etape);
        final EpreuveVector timedEpreuves = new EpreuveVector();
        final EpreuveVector untimedEpreuves = new EpreuveVector();
        // Epreuves marked isToBeDoneAfterFinish are punched after the finish; all others are
        // punched before it.
        _separateTimedAndUntimedEpreuves(epreuves, untimedEpreuves, timedEpreuves);

        // Example with a 60 s gap, timed balises 31, 32, 33 and 32 in codesToBeSetAsPm: from start
        // T, 31 is punched at T+60 s and 33 at T+120 s, the finish falls at T+180 s, and untimed
        // balises start at T+240 s.
        Instant time = _calculateStartTime(startTime, etape, puce);
        final List<Partiel> punches = new ArrayList<>();
        time = _generateResultsForEpreuves(codesToBeSetAsPm, timeGapBetweenBalises, timedEpreuves, time, punches);
        final Instant finishTime = _calculateFinishTime(timeGapBetweenBalises, time);
        puce.setFinishTimeInMs(finishTime.toEpochMilli());
        time = finishTime;
        _generateResultsForEpreuves(codesToBeSetAsPm, timeGapBetweenBalises, untimedEpreuves, time, punches);
        // Random removal runs after all punches are built, so it can drop timed and after-finish
        // punches alike, and the finish time stays unchanged.
        _generateRandomPm(totalRandomPmToGenerate, punches);
        puce.setPartiels(punches);

        _raid.addPuceResult(puceResult);
    }

    @VisibleForTesting
    void _generatePuceResultFromEquipeInEtape(final Parcours parcours, final Etape etape, final Equipe equipe, final Instant startTime, final Duration timeGapBetweenBalises, final List<Integer> codes)
    {
        final PuceResult puceResult = new PuceResult();
        puceResult.setParcours(parcours);
        puceResult.setEtape(etape);
        puceResult.setEquipe(equipe);
        final PuceElectronique puce = puceResult.getPuceElectronique();
        puce.setId(equipe.getPuceIds().get(0));
        puce.setStartTimeInMs(startTime.toEpochMilli());

        // For a group start the etape start replaces both the running time and the chip start set
        // just above.
        Instant time = _calculateStartTime(startTime, etape, puce);

        final List<Partiel> punches = new ArrayList<>();
        for (final int code : codes)
        {
            final Partiel partiel = new Partiel();
            partiel.setCode(code);
            time = time.plus(timeGapBetweenBalises);
            partiel.setTimeInMs(time.toEpochMilli());
            punches.add(partiel);
        }
        // The finish falls one gap after the last punch, or one gap after the start when codes is
        // empty.
        final Instant finishTime = _calculateFinishTime(timeGapBetweenBalises, time);
        puce.setFinishTimeInMs(finishTime.toEpochMilli());
        puce.setPartiels(punches);

        _raid.addPuceResult(puceResult);
    }

    @VisibleForTesting
    static Instant _generateResultsForEpreuves(final Set<Integer> codesToBeSetAsPm, final Duration timeGapBetweenBalises, final EpreuveVector epreuves, Instant time, final List<Partiel> punches)
    {
        for (final Epreuve epreuve : epreuves)
        {
            // punch the balises in order, then in reverse order if back and forth

            final BaliseVector baliseVector = epreuve.getBaliseVector();
            for (final Balise balise : baliseVector)
            {
                time = _createFakeResult(codesToBeSetAsPm, timeGapBetweenBalises, balise, time, punches);
            }
            // The reverse pass starts with the last balise again, so balises 31 and 32 back and
            // forth give 31, 32, 32, 31.
            if (epreuve.isBackAndForth())
            {
                for (int i = baliseVector.size() - 1; i >= 0; i--)
                {
                    final Balise balise = baliseVector.get(i);
                    time = _createFakeResult(codesToBeSetAsPm, timeGapBetweenBalises, balise, time, punches);
                }
            }
        }
        // Returns the time of the last punch so the next epreuve, or the finish, continues from
        // it.
        return time;
    }

    @VisibleForTesting
    void _generateRandomPm(final int totalRandomPmToGenerate, final List<Partiel> punches)
    {
        int pmToRemove = totalRandomPmToGenerate;
        // Removes up to totalRandomPmToGenerate punches at random positions and stops early when
        // the list empties; asking for 5 with 3 punches removes all 3.
        while (!punches.isEmpty() && pmToRemove-- > 0)
        {
            final int index = _randomGenerator.nextNumberLowerThan(punches.size());
            punches.remove(index);
        }
    }

    @VisibleForTesting
    static Instant _createFakeResult(final Set<Integer> codesToBeSetAsPm, final Duration timeGapBetweenBalises, final Balise balise, Instant time, final List<Partiel> punches)
    {
        // A code listed as missed adds no punch and does not advance the time, so the later
        // punches keep an even spacing.
        if (!codesToBeSetAsPm.contains(balise.getCode()))
        {
            final Partiel partiel = new Partiel();
            partiel.setCode(balise.getCode());
            time = time.plus(timeGapBetweenBalises);
            partiel.setTimeInMs(time.toEpochMilli());
            punches.add(partiel);
        }
        return time;
    }

    @VisibleForTesting
    static Instant _calculateStartTime(final Instant startTime, final Etape etape, final PuceElectronique puce)
    {
        final Instant time;
        // A GROUPE start uses the etape's own start time for every equipe; other start types keep
        // the given startTime.
        if (etape.getStartType() == StartType.GROUPE)
        {
            final Instant startHour = Instant.ofEpochMilli(etape.getStartTimeInMs());
            time = startHour;
            puce.setStartTimeInMs(startHour.toEpochMilli());
        }
        else
        {
            time = startTime;
        }
        return time;
    }

    @VisibleForTesting
    Equipe _createRandomEquipe(final Raid raid)
    {
        final Equipe equipe = new Equipe(raid.getPuceResultVector());
        // Each random equipe gets one chip id from _randomGenerator.nextUniquePuce.
        equipe.setPuceIds(_randomGenerator.nextUniquePuce(1, false));
        equipe.getEquipierVector().addEquipier(new Equipier(L10n.getString("lastname"), L10n.getString("firstname")));
        final String dossard = String.format("%02d", _dossardNumberCounter);
        equipe.setName(L10n.getString("equipe") + "-" + dossard);
        equipe.setDossard(dossard);
        // Incrementing after use gives successive equipes the dossards 01, 02, 03.
        _incrementDossardCounter();
        final CategorieVector categorieVector = raid.getCategorieVector();
        if (categorieVector.isNotEmpty())
        {
            // The category is drawn at random from all categories of the raid, unlike
            // createEquipeFromData, which always takes the first.
            final int randCategorie = _randomGenerator.nextNumberLowerThan(categorieVector.size());
            equipe.setCategorie(categorieVector.get(randCategorie));
        }
        return equipe;
    }

    @VisibleForTesting
    static String _saveEquipeAsCSV(final Parcours parcours, final Variante variante, final Etape etape, final Equipe equipe, final PuceResult puceResult)
    {
        // Writes the column layout that createEquipeFromData reads, with a semicolon after every
        // field, the last one included.
        final StringBuilder line = new StringBuilder();
        line.append(parcours.getName()).append(";");
        line.append(variante.getName()).append(";");
        line.append(etape.getName()).append(";");
        line.append(equipe.getName()).append(";");
        final String puceId = equipe.getPuceIds().get(0);
        line.append(puceId).append(";");
        final PuceElectronique puce = puceResult.getPuceElectronique();
        line.append(puce.getStartTimeInMs()).append(";");
        line.append(puce.getFinishTimeInMs()).append(";");
        for (int j = 0; j < puce.getPartiels().size(); j++)
        {
            final Partiel partiel = puce.getPartiels().get(j);
            line.append(partiel.getCode()).append(";").append(partiel.getTimeInMs()).append(";");
        }
        return line.toString();
    }

    private static void _resetDossardNumberCounter()
    {
        _dossardNumberCounter = 1;
    }

    private static void _incrementDossardCounter()
    {
        _dossardNumberCounter++;
    }

    private void _generateRandomPuceResultsForEquipe(final Parcours parcours, final Equipe equipe, final Etape etape, final int totalRandomPmToGenerate, final Set<Integer> codesToBeSetAsPm, final Instant startTime, final Duration timeGapBetweenBalises)
    {
        _generateRandomPuceResultsFromEquipeInEtape(parcours, equipe, etape, totalRandomPmToGenerate, codesToBeSetAsPm, startTime, timeGapBetweenBalises);

    }

    private static void _separateTimedAndUntimedEpreuves(final EpreuveVector epreuves, final EpreuveVector untimedEpreuves, final EpreuveVector timedEpreuves)
    {
        for (final Epreuve epreuve : epreuves)
        {
            if (epreuve.isToBeDoneAfterFinish())
            {
                untimedEpreuves.addEpreuve(epreuve);
            }
            else
            {
                timedEpreuves.addEpreuve(epreuve);
            }
        }
    }

    private Instant _calculateFinishTime(final Duration timeGapBetweenBalises, final Instant time)
    {
        // The finish is one gap after the given time, matching the spacing between punches.
        Instant finishTime;
        finishTime = time.plus(timeGapBetweenBalises);
        return finishTime;
    }
}
