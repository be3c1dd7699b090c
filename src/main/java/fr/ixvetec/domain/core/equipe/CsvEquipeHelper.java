/*
 * Imports equipes from CSV files into a Raid's variantes, exports them back, and writes template
 * files holding only a localized header. An import reads the whole equipe file into a map from
 * Variante to equipes, kept in order of first appearance, and attaches nothing to the variantes
 * until every row has been parsed. With a puce file, puce ids are then taken in list order through
 * one running index: first by listed equipes below their quota, then by the requested vacant
 * equipes. Only after that are equipes added to each variante, skipping any whose dossard and name
 * already exist there. Invalid content raises BadFileContent or BadEquipeContent with an L10n
 * message, and I/O errors are rethrown with a localized message naming the file.
 */
package fr.ixvetec.domain.core.equipe;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.ParcoursVector;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.raid.Raid;
import fr.ixvetec.domain.result.puce.PucesSpecificationsHandler;
import fr.ixvetec.utils.FileEncodingDetector;
import fr.ixvetec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.VisibleForTesting;

public final class CsvEquipeHelper {

    /**
     * Columns 0 to 6 hold the fixed fields, so members start here as lastname/firstname pairs.
     */
    public static final int MEMBERS_START_COLUMN = 7;

    /**
     * L10n keys for the error messages; some are formatted with the file name, line number, puce
     * or variante name.
     */
    private static final String NOT_ENOUGH_PUCE = "csv_equipe_helper.specific_error.not_enough_puce";
    private static final String ERROR_FIND = "csv_equipe_helper.error5";
    private static final String ERROR_READ = "csv_equipe_helper.error4";
    private static final String ERROR_FORMAT = "csv_equipe_helper.error6";
    private static final String ERROR_MEMORY = "csv_equipe_helper.specific_error.puce_memory";
    private static final String ERROR_EQUIPE = "csv_equipe_helper.specific_error.equipe_number";
    /**
     * Cell indexes in an equipe row after splitting on the delimiter.
     */
    private static final int DOSSARD_COLUMN = 0;
    private static final int EQUIPE_COLUMN = 1;
    private static final int PUCE_COLUMN = 2;
    private static final int CATEGORIE_COLUMN = 3;
    private static final int PARCOURS_COLUMN = 4;
    private static final int PHONE_COLUMN = 5;
    private static final int LICENCE_COLUMN = 6;
    /**
     * Shared by every import in the JVM and never reset here, so vacant dossards keep counting
     * across calls. It is pre-incremented, so the first one is "~01".
     */
    private static int _vacantDossardNumber = 0;

    /**
     * Writes only the localized header with no line separator, in UTF-8, replacing any existing
     * file.
     */
    public static void createEquipesTemplateFile(String filename) throws IOException
    {
        File absoluteFilename = new File(filename);

        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(absoluteFilename.toPath()), StandardCharsets.UTF_8)) {

            String csvHeader = L10n.getString("csv_equipe_helper.csv_export_equipe_header");

            writer.write(csvHeader);
        }
    }

    /**
     * The puce reader later takes its delimiter from this header line.
     */
    public static void createPucesTemplateFile(String filename) throws IOException
    {
        File absoluteFilename = new File(filename);

        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(absoluteFilename.toPath()), StandardCharsets.UTF_8)) {

            String csvHeader = L10n.getString("csv_equipe_helper.csv_export_puce_header");

            writer.write(csvHeader);
        }
    }

    /**
     * The puce file is read first, so a bad puce list fails before equipes are parsed. Because
     * variantes are filled only at the end, any exception leaves them unchanged.
     * vacantEquipeParcours maps a parcours or variante name to the number of vacant equipes to
     * create.
     */
    public static void importEquipesFromEquipeAndPuceFile(Raid raid,
                                                          String equipeFile,
                                                          String puceFile,
                                                          Map<String, Integer> vacantEquipeParcours) throws IOException, BadFileContent, BadEquipeContent
    {
        List<String> puces = _readPucesFromFile(puceFile);
        Map<Variante, List<Equipe>> equipeInParcours = _readEquipesFromFile(raid, equipeFile);

        _assignPucesToParcours(raid, equipeInParcours, puces, vacantEquipeParcours);
    }

    /**
     * No puces are handed out here; equipes keep only the ids from their own puce column.
     */
    public static void importEquipesFromEquipeFile(Raid raid,
                                                   String filename) throws IOException, BadFileContent
    {
        Map<Variante, List<Equipe>> equipeInParcours = _readEquipesFromFile(raid, filename);

        _assignEquipeToParcours(equipeInParcours);
    }

    /**
     * Writes the header, then one row per equipe in parcours, variante and equipe order, each
     * followed by the platform line separator.
     */
    public static void exportEquipes(Raid raid, File file) throws IOException
    {
        ParcoursVector parcoursVector = raid.getParcoursVector();

        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            String csvHeader = L10n.getString("csv_equipe_helper.csv_export_equipe_header");
            writer.write(csvHeader);
            writer.write(System.lineSeparator());

            for (Parcours parcours : parcoursVector) {
                for (Variante variante : parcours.getVarianteVector()) {
                    EquipeVector equipeVector = variante.getEquipeVector();
                    for (Equipe equipe : equipeVector) {
                        String parcoursName;
                        // When the parcours has variantes, the variante name is written, so a
                        // re-import through _getVarianteFromName finds that variante rather than
                        // the parcours' first one.
                        if (parcours.hasVariantes()) {
                            parcoursName = variante.getName();
                        } else {
                            parcoursName = parcours.getName();
                        }

                        String row = equipe.toCSV(parcoursName);
                        writer.write(row);
                        writer.write(System.lineSeparator());
                    }
                }
            }
        }
    }

    @VisibleForTesting
    static List<String> _readPucesFromFile(String puceFile) throws IOException, BadFileContent
    {
        ArrayList<String> puces = new ArrayList<>();

        // The encoding is fixed to UTF-8 here, while the equipe file's encoding is detected.
        try (BufferedReader fileReader = new BufferedReader(new FileReader(puceFile, StandardCharsets.UTF_8))) {
            String line = fileReader.readLine();
            int lineNumber = 0;

            String csvDelimiter = FileUtils.extractDelimiterFromCsvHeader(line);

            Pattern pattern = Pattern.compile(csvDelimiter);

            while ((line = fileReader.readLine()) != null) {
                lineNumber++;

                // split drops trailing empty cells. A line of only delimiters such as ";;;" yields
                // no cells and a format error, while a blank line yields one empty cell and a
                // puce_vide error.
                String[] row = pattern.split(line.trim());

                if (row.length == 0) {
                    throw new BadFileContent(L10n.getString(ERROR_FORMAT, puceFile));
                }

                String puce = row[0];

                if (puce.isEmpty()) {
                    throw new BadFileContent(L10n.getString("csv_equipe_helper.specific_error.puce_vide", lineNumber));
                }

                // The duplicate test compares the raw strings, so "7" and "07" both pass.
                if (puces.contains(puce)) {
                    throw new BadFileContent(L10n.getString("csv_equipe_helper.specific_error.puce_double", lineNumber, puce));
                }

                _readPuce(puce, puces, lineNumber);
            }
        } catch (FileNotFoundException e) {
            throw new FileNotFoundException(L10n.getString(ERROR_FIND, puceFile));
        } catch (IOException e) {
            throw new IOException(L10n.getString(ERROR_READ, puceFile));
        }

        return puces;
    }

    @VisibleForTesting
    static Map<Variante, List<Equipe>> _readEquipesFromFile(Raid raid, String equipeFilename) throws IOException, BadFileContent
    {
        // One handler is shared by the puce-capacity checks of all rows.
        PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();
        Map<Variante, List<Equipe>> equipesInVariante = new LinkedHashMap<>();
        ParcoursVector parcoursVector = raid.getParcoursVector();

        Charset encoding = FileEncodingDetector.detectEncoding(equipeFilename);

        try (BufferedReader reader = new BufferedReader(new FileReader(equipeFilename, encoding))) {
            String line = reader.readLine();
            // Starts at 1 for the header, so error messages give the physical line number.
            int lineNumber = 1;
            String csvDelimiter = FileUtils.extractDelimiterFromCsvHeader(line);

            Pattern pattern = Pattern.compile(csvDelimiter);

            // The delimiter is detected, but only ";" is accepted. Any other delimiter rejects the
            // file before any row is read.
            if (!csvDelimiter.equals(";")) {
                throw new BadFileContent(L10n.getString("csv_equipe_helper.specific_error.delimiter_error", equipeFilename));
            }

            while ((line = reader.readLine()) != null) {
                lineNumber++;

                String[] row = pattern.split(line.trim());

                // Rows made only of delimiters are skipped. A blank line still splits into one
                // empty cell and fails the next check.
                if (row.length == 0) {
                    continue;
                }

                // Because trailing empty cells are dropped, the phone, licence and member cells
                // are optional, but every cell through the parcours column must be present.
                if (row.length < 5) {
                    throw new BadFileContent(L10n.getString(ERROR_FORMAT, equipeFilename));
                }

                if (row[DOSSARD_COLUMN].isEmpty()) {
                    throw new BadFileContent(L10n.getString("csv_equipe_helper.specific_error.dossard_null", lineNumber));
                }

                if (row[EQUIPE_COLUMN].isEmpty()) {
                    throw new BadFileContent(L10n.getString("csv_equipe_helper.specific_error.equipe_name_null", lineNumber));
                }

                // The variante is resolved before the equipe is built. putIfAbsent guarantees the
                // list that _assignEquipeToParcours then fetches with get(variante).
                Variante variante = _getVarianteFromName(parcoursVector, row[PARCOURS_COLUMN], lineNumber);
                equipesInVariante.putIfAbsent(variante, new ArrayList<>());

                _assignEquipeToParcours(raid, pucesSpecificationsHandler, variante, row, equipesInVariante, lineNumber);
            }
        } catch (FileNotFoundException e) {
            throw new FileNotFoundException(L10n.getString(ERROR_FIND, equipeFilename));
        } catch (IOException e) {
            throw new IOException(L10n.getString(ERROR_READ, equipeFilename));
        }

        return equipesInVariante;
    }

    @VisibleForTesting
    static int calculateNumberOfPucesToAssign(int numberOfEquipiers, int numberOfPucesPerEquipe, String parcoursName) throws BadEquipeContent
    {
        int numberOfPucesToAssign;

        if (numberOfPucesPerEquipe == 0) { // quota of puce per equipe is undefined
            numberOfPucesToAssign = numberOfEquipiers;

            if (numberOfEquipiers == 0) {
                throw new BadEquipeContent(L10n.getString(ERROR_EQUIPE, parcoursName));
            }
        } else {
            if (numberOfEquipiers == 0) { // quota of puce per equipe is defined and one vacant equipe
                numberOfPucesToAssign = numberOfPucesPerEquipe;
            } else {  // numberOfPucesPerEquipe is != from 0 and numberOfEquipiers != 0
                numberOfPucesToAssign = Math.min(numberOfEquipiers, numberOfPucesPerEquipe);
            }
        }

        return numberOfPucesToAssign;
    }

    /**
     * parseInt is used only to validate; the original string is stored. A sign such as "+5" is
     * accepted, while values beyond int range such as "9999999999" are rejected.
     */
    private static void _readPuce(String puce, ArrayList<String> puces, int lineNumber) throws BadFileContent
    {
        try {
            Integer.parseInt(puce);
            puces.add(puce);
        } catch (NumberFormatException e) {
            throw new BadFileContent(L10n.getString("csv_equipe_helper.specific_error.puce_format", lineNumber, puce));
        }
    }

    /**
     * Regroups the parsed equipes into a fresh map with the same order, then adds each one,
     * skipping an equipe whose dossard and name already exist in the variante.
     */
    private static void _assignEquipeToParcours(Map<Variante, List<Equipe>> equipeInParcours)
    {
        Map<Variante, List<Equipe>> newEquipes = new LinkedHashMap<>();
        for (Map.Entry<Variante, List<Equipe>> entry : equipeInParcours.entrySet()) {
            Variante variante = entry.getKey();
            List<Equipe> equipes = entry.getValue();

            for (Equipe equipe : equipes) {
                newEquipes.computeIfAbsent(variante, v -> new ArrayList<>()).add(equipe);
            }
        }

        for (Map.Entry<Variante, List<Equipe>> entry : newEquipes.entrySet()) {
            Variante variante = entry.getKey();

            for (Equipe equipe : entry.getValue()) {
                variante.getEquipeVector().addEquipeIfNotExistSameDossardAndName(equipe);
            }
        }
    }

    /**
     * Builds numberOfEquipes vacant equipes for one variante. Each takes maxNumberOfPucesPerEquipe
     * consecutive puces starting at currentPuce, and the method returns the index after the last
     * puce taken. For example, 2 vacants with a quota of 0 (so 2 each) starting at index 10
     * consume puces 10 to 13 and return 14.
     */
    private static int _addVacantEquipesToParcours(Raid raid,
                                                   int numberOfEquipes,
                                                   Variante variante,
                                                   List<String> puces,
                                                   int maxNumberOfPucesPerEquipe,
                                                   int currentPuce,
                                                   Map<Variante, List<Equipe>> newEquipes) throws BadFileContent
    {
        StringBuilder errorMessage = new StringBuilder();
        PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();

        // A quota of 0 means undefined; vacant equipes have no members to size it, so 2 puces is
        // the fallback.
        if (maxNumberOfPucesPerEquipe == 0) {
            maxNumberOfPucesPerEquipe = 2;
        }

        for (int i = 0; i < numberOfEquipes; i++) {
            Equipe equipe = new Equipe(raid.getPuceResultVector());
            // Names restart at "Vacant-1" for each variante while the dossard counter continues. A
            // second variante's first vacant may be "Vacant-1" with dossard "~03".
            equipe.setName("Vacant-" + (i + 1));
            // %02d pads only up to two digits, so the hundredth vacant gets "~100".
            equipe.setDossard("~" + String.format("%02d", ++_vacantDossardNumber));
            // Vacant equipes take the raid's first categorie, so at least one categorie must
            // exist.
            equipe.setCategorie(raid.getCategorieVector().get(0));

            for (int j = 0; j < maxNumberOfPucesPerEquipe; j++) {
                // Checked before every puce. If this throws, the dossard counter stays advanced
                // even though no equipe is kept.
                if (currentPuce >= puces.size()) {
                    throw new BadFileContent(L10n.getString(NOT_ENOUGH_PUCE));
                }
                String puce = puces.get(currentPuce++);

                if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puce, variante, errorMessage)) {
                    throw new BadFileContent(L10n.getString(ERROR_MEMORY, puce, variante.getName()));
                }
                equipe.addPuceId(puce);
            }

            newEquipes.computeIfAbsent(variante, v -> new ArrayList<>()).add(equipe);
        }

        return currentPuce;
    }

    private static List<String> _assignPuceIds(int puceCount, int currentPuceIndex, List<String> puces, Variante variante) throws BadFileContent
    {
        List<String> pucesIds = new ArrayList<>();
        StringBuilder errorMessage = new StringBuilder();
        PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();

        while (puceCount > 0) {

            if (currentPuceIndex >= puces.size()) {
                throw new BadFileContent(L10n.getString(NOT_ENOUGH_PUCE));
            }
            String puce = puces.get(currentPuceIndex++);

            if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puce, variante, errorMessage)) {
                throw new BadFileContent(L10n.getString(ERROR_MEMORY, puce, variante.getName()));
            }
            pucesIds.add(puce);
            puceCount--;
        }

        return pucesIds;
    }

    private static void _assignPucesToParcours(Raid raid, Map<Variante, List<Equipe>> equipeInParcours, List<String> puces, Map<String, Integer> vacantEquipeParcours) throws BadFileContent, BadEquipeContent
    {

        Map<Variante, List<Equipe>> newEquipes = new LinkedHashMap<>();
        int currentPuceIndex = _addPucesToEquipes(raid, equipeInParcours, puces, newEquipes);

        _assignPucesToVacantEquipes(raid, puces, vacantEquipeParcours, currentPuceIndex, newEquipes);

        _addEquipeToVariantes(newEquipes);
    }

    private static int _addPucesToEquipes(Raid raid, Map<Variante, List<Equipe>> equipeInParcours, List<String> puces, Map<Variante, List<Equipe>> newEquipes) throws BadEquipeContent, BadFileContent
    {
        int currentPuceIndex = 0;

        for (Map.Entry<Variante, List<Equipe>> entry : equipeInParcours.entrySet()) {
            Variante variante = entry.getKey();
            // The first etape is used to find the parcours that owns the variante, because the
            // puce quota is set on the parcours.
            Etape etape = variante.getEtapeVector().get(0);

            if (etape == null) {
                throw new BadEquipeContent(L10n.getString(ERROR_EQUIPE, variante.getName()));
            }

            Parcours parcours = raid.getParcoursFromEtape(etape);

            if (parcours == null) {
                throw new BadEquipeContent(L10n.getString(ERROR_EQUIPE, variante.getName()));
            }

            List<Equipe> equipes = entry.getValue();

            // This early test compares this variante's equipe count with the whole list, not with
            // the puces still unused. The exact shortage is detected in _assignPuceIds.
            if (equipes.size() > puces.size()) {
                throw new BadFileContent(L10n.getString(NOT_ENOUGH_PUCE));
            }

            for (Equipe equipe : equipes) {
                int numberOfPucesToAssign = calculateNumberOfPucesToAssign(equipe.getEquipierVector().size(), parcours.getNumberOfPucesPerEquipe(), parcours.getName());

                // Ids already read from the puce column count toward the quota. For example, a
                // quota of 3 with 1 existing id takes 2, and a result of 0 or below takes none.
                numberOfPucesToAssign -= equipe.getPuceCount();

                if (numberOfPucesToAssign > 0) {

                    List<String> puceIds = _assignPuceIds(numberOfPucesToAssign, currentPuceIndex, puces, variante);
                    puceIds.forEach(equipe::addPuceId);

                    // Advanced here because _assignPuceIds moved only its own copy of the index.
                    currentPuceIndex += numberOfPucesToAssign;
                }

                newEquipes.computeIfAbsent(variante, v -> new ArrayList<>()).add(equipe);
            }
        }

        return currentPuceIndex;
    }

    private static void _addEquipeToVariantes(Map<Variante, List<Equipe>> newEquipes)
    {
        for (Map.Entry<Variante, List<Equipe>> entry : newEquipes.entrySet()) {
            Variante variante = entry.getKey();

            for (Equipe equipe : entry.getValue()) {
                variante.getEquipeVector().addEquipeIfNotExistSameDossardAndName(equipe);
            }
        }
    }

    /**
     * Handles vacant requests in the map's iteration order and skips zero counts. Names are
     * resolved like the parcours column, with line number 0 in messages. The updated index is used
     * only within this loop.
     */
    private static void _assignPucesToVacantEquipes(Raid raid, List<String> puces, Map<String, Integer> vacantEquipeParcours, int currentPuceIndex, Map<Variante, List<Equipe>> newEquipes) throws BadFileContent, BadEquipeContent
    {
        for (Map.Entry<String, Integer> entry : vacantEquipeParcours.entrySet()) {
            String varianteName = entry.getKey();

            if (entry.getValue() == 0) {
                continue;
            }

            ParcoursVector parcoursVector = raid.getParcoursVector();
            Variante variante = _getVarianteFromName(parcoursVector, varianteName, 0);
            Etape etape = variante.getEtapeVector().get(0);

            if (etape == null) {
                throw new BadEquipeContent(L10n.getString(ERROR_EQUIPE, variante.getName()));
            }

            Parcours parcours = raid.getParcoursFromEtape(etape);
            if (parcours == null) {
                throw new BadEquipeContent(L10n.getString(ERROR_EQUIPE, variante.getName()));
            }

            currentPuceIndex = _addVacantEquipesToParcours(raid,
                    entry.getValue(),
                    variante, puces,
                    parcours.getNumberOfPucesPerEquipe(),
                    currentPuceIndex, newEquipes);
        }
    }

    private static void _assignEquipeToParcours(Raid raid,
                                                PucesSpecificationsHandler pucesSpecificationsHandler,
                                                Variante variante,
                                                String[] row,
                                                Map<Variante, List<Equipe>> equipesInParcours,
                                                int lineNumber) throws BadFileContent
    {
        Equipe equipe = new Equipe(raid.getPuceResultVector());

        equipe.setDossard(row[DOSSARD_COLUMN]);
        equipe.setName(row[EQUIPE_COLUMN]);

        String puces = row[PUCE_COLUMN].trim();

        // An empty puce column leaves the equipe without ids, so it receives puces from the puce
        // list during a combined import.
        if (!puces.isEmpty()) {
            equipe.setPuceIds(puces);
            _checkPuceCapacityForTheVariante(pucesSpecificationsHandler, variante, equipe.getPuceIds());
        }

        // The categorie cell must match an existing short name exactly as checked by the raid.
        if (raid.notExistsCategorieWithShortName(row[CATEGORIE_COLUMN])) {
            throw new BadFileContent(L10n.getString("csv_equipe_helper.specific_error.invalid_categorie", lineNumber, row[CATEGORIE_COLUMN]));
        }

        equipe.setCategorie(raid.getCategorieVector().getCategorieFromShortName(row[CATEGORIE_COLUMN]));

        if (row.length > PHONE_COLUMN) {
            equipe.setPhone(row[PHONE_COLUMN]);

        }
        // When present, the licence cell must be "0" or "1". An empty licence cell followed by
        // members, as in "...;phone;;Doe;John", still has cells after it and is rejected.
        if (row.length > LICENCE_COLUMN) {
            if (row[LICENCE_COLUMN].equals("0") || row[LICENCE_COLUMN].equals("1")) {
                equipe.setLicensed("1".equals(row[LICENCE_COLUMN]));
            } else {
                throw new BadFileContent(L10n.getString("csv_equipe_helper.specific_error.invalid_licensed", lineNumber, row[LICENCE_COLUMN]));
            }
        }

        int equipierCount = 1;
        // Members are lastname/firstname pairs from column 7 on. A lone last cell is a lastname
        // whose empty firstname was dropped by split. For example, 10 cells give (10-7+1)/2 = 2
        // members, and 5 or 6 cells give 0, so the loop does not run.
        int numberOfEquipiers = (row.length - MEMBERS_START_COLUMN + 1) / 2;

        for (int i = 0; i < numberOfEquipiers; i++) {
            int lastnameColumn = MEMBERS_START_COLUMN + i * 2;
            int firstnameColumn = lastnameColumn + 1;
            // A lone last cell has no firstname cell left after split, so an empty firstname is
            // used.
            String firstname = firstnameColumn < row.length ? row[firstnameColumn] : "";

            // Pairs with both cells empty are skipped, for example ";;" between two members.
            if (!(row[lastnameColumn].isEmpty() && firstname.isEmpty())) {
                equipe.getEquipierVector().addEquipier(new Equipier(row[lastnameColumn], firstname));
                if (i + 1 > equipierCount) {
                    equipierCount++;
                }
            }
        }

        // The list exists because _readEquipesFromFile called putIfAbsent for this variante before
        // calling here.
        equipesInParcours.get(variante).add(equipe);
    }

    /**
     * Fails on the first id the handler reports as incompatible with the variante. The handler's
     * error text is not used in the message.
     */
    private static void _checkPuceCapacityForTheVariante(PucesSpecificationsHandler pucesSpecificationsHandler,
                                                         Variante variante,
                                                         List<String> puceIds) throws BadFileContent
    {
        for (String puceId : puceIds) {
            StringBuilder errorMessage = new StringBuilder();

            if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puceId, variante, errorMessage)) {
                throw new BadFileContent(L10n.getString(ERROR_MEMORY, puceId, variante.getName()));
            }
        }
    }

    /**
     * Matches diacritic-insensitively on variante names first, then on parcours names, where a
     * parcours resolves to its first variante. An unknown name or a parcours without variantes
     * throws. lineNumber is used only in the message.
     */
    private static Variante _getVarianteFromName(ParcoursVector parcoursVector, String parcoursName, int lineNumber) throws BadFileContent
    {

        Variante variante = parcoursVector.getVarianteFromNameWithoutDiacritic(parcoursName);

        if (variante == null) {
            Parcours parcours = parcoursVector.getParcoursFromNameWithoutDiacritic(parcoursName);
            if (parcours == null) {
                throw new BadFileContent(L10n.getString("csv_equipe_helper.specific_error.parcours_null", lineNumber, parcoursName));
            }
            if (parcours.getVarianteVector().isEmpty()) {
                throw new BadFileContent(L10n.getString("csv_equipe_helper.specific_error.parcours_empty", lineNumber, parcoursName));
            }
            return parcours.getVarianteVector().firstElement();
        }

        return variante;
    }
}
