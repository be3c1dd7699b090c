/*
 * Checks whether a puce can store every balise of a parcours variant. The public entry point reads
 * a JSON list of id ranges from the classpath on each call and hands it to the compatibility test.
 * That test finds the first range containing the numeric puce id and compares the range's memory
 * with the balise count of each etape, appending a localized message to the caller's StringBuilder
 * when an etape does not fit.
 */
package fr.ixvetec.model.puce;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.ixvetec.L10n;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.ParcoursVariante;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.VisibleForTesting;

public final class PucesSpecificationsHandler {

    private PucesSpecificationsHandler() {
    }

    /**
     * Inverts the compatibility result; the specification resource is loaded again on every call.
     */
    public static boolean isPuceIncompatibleWithParcours(String pPuceId, ParcoursVariante pParcoursVariante, StringBuilder pErrorMessage) {
        List<Map<String, String>> listSpecifications = _getListSpecifications();

        return !isPuceCompatibleWithParcours(pPuceId, pParcoursVariante, listSpecifications, pErrorMessage);
    }

    @VisibleForTesting
    public static boolean isPuceCompatibleWithParcours(String pPuceId, ParcoursVariante pParcoursVariante, List<Map<String, String>> pListSpecifications, StringBuilder pErrorMessage) {
        // An empty id counts as compatible; a non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        if (pPuceId.isEmpty()) {
            return true;
        }
        int puce = Integer.parseInt(pPuceId);

        // Only the first range whose inclusive min..max contains the id is used; e.g. id 150 with
        // a range min 100, max 199, memory 30 checks a capacity of 30. An id outside every range
        // is accepted.
        for (Map<String, String> specifications : pListSpecifications) {
            int minPuce = Integer.parseInt(specifications.get("min"));
            int maxPuce = Integer.parseInt(specifications.get("max"));

            if (puce >= minPuce && puce <= maxPuce) {
                int memory = Integer.parseInt(specifications.get("memory"));

                return _fitsPuceCapacity(pParcoursVariante, memory, pErrorMessage);
            }
        }
        return true;
    }

    /**
     * Returns false (and fills the error message) when an etape has more balises than the puce can store.
     */
    @VisibleForTesting
    static boolean _fitsPuceCapacity(ParcoursVariante pParcoursVariante, int pPuceCapacity, StringBuilder pErrorMessage) {
        for (Etape etape : pParcoursVariante.getEtapeVector()) {
            // The counter restarts for each etape and sums the balises of all its epreuves, so a
            // balise listed in two epreuves is counted twice.
            int baliseCounter = 0;
            for (Epreuve epreuve : pParcoursVariante.getEpreuvesOfEtape(etape).getEpreuveVector()) {
                baliseCounter += epreuve.getBaliseVector().getSize();
            }
            if (baliseCounter > pPuceCapacity) {
                // Stops at the first etape over capacity, so the message gives only that etape's
                // count and the capacity.
                pErrorMessage.append(L10n.getString("puce_specification.errorMessage", baliseCounter, pPuceCapacity));
                return false;
            }
        }
        return true;
    }

    private static List<Map<String, String>> _getListSpecifications() {
        List<Map<String, String>> listSpecifications;
        try {
            InputStream inputStream = PucesSpecificationsHandler.class.getResourceAsStream("/fr/ixvetec/puces_specifications.json");
            assert inputStream != null;
            ObjectMapper mapper = new ObjectMapper();
            // Each JSON object becomes a map read through its min, max and memory keys.
            listSpecifications = mapper.readValue(inputStream, new TypeReference<List<Map<String, String>>>() {
            });
        } catch (IOException e) {
            // On a read failure the list is empty, so every puce is then accepted.
            listSpecifications = Collections.emptyList();
        }
        return listSpecifications;
    }
}
