/*
 * Checks whether a puce, identified by a numeric id, can hold the course of a Variante. The id is
 * matched against inclusive ranges read from a bundled JSON resource, each giving a memory
 * capacity. That capacity is then compared with the balise count of each Etape of the variant.
 * When a step exceeds it, a localized message is appended to the caller's StringBuilder.
 */
package fr.ixvetec.domain.result.puce;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Variante;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.VisibleForTesting;

import tools.jackson.core.JacksonException;
import tools.jackson.core.type.TypeReference;
import tools.jackson.databind.ObjectMapper;

public final class PucesSpecificationsHandler
{
  /**
   * Loaded once per instance; each entry maps "min", "max" and "memory" to numeric strings.
   */
  private final List<Map<String, String>> _pucesSpecifications = _getListSpecifications();

  public boolean isPuceIncompatibleWithParcours(String puceId, Variante variante, StringBuilder errorMessage)
  {
    return !_isPuceCompatibleWithParcours(puceId, variante, _pucesSpecifications, errorMessage);
  }

  @VisibleForTesting
  static boolean _isPuceCompatibleWithParcours(String puceId, Variante variante,
                                               List<Map<String, String>> listSpecifications,
                                               StringBuilder errorMessage)
  {
    // An empty id means no puce was given, so the pairing counts as compatible.
    if (puceId.isEmpty()) {
      return true;
    }
    int puce;
    try {
      puce = Integer.parseInt(puceId);
    } catch (NumberFormatException e) {
      // A non-numeric id is reported incompatible, without any message.
      return false;
    }

    for (Map<String, String> specifications : listSpecifications) {
      int minPuce = Integer.parseInt(specifications.get("min"));
      int maxPuce = Integer.parseInt(specifications.get("max"));
      // The first matching entry decides; for example id 150 falls in min 100, max 200 and uses
      // that entry's memory.
      if (puce >= minPuce && puce <= maxPuce) {
        int memory = Integer.parseInt(specifications.get("memory"));
        return _fitsPuceCapacity(variante, memory, errorMessage);
      }
    }
    // An id outside every listed range is accepted.
    return true;
  }

  // Renvoie false si une étape contient plus de balises que la capacité de la puce
  @VisibleForTesting
  static boolean _fitsPuceCapacity(Variante variante, int puceCapacity, StringBuilder errorMessage)
  {
    for (Etape etape : variante.getEtapeVector()) {
      // The counter restarts per step, so capacity limits each step separately, not the whole
      // variant.
      int baliseCounter = 0;
      for (Epreuve epreuve : variante.getEpreuvesOfEtape(etape)) {
        baliseCounter += epreuve.getBaliseVector().size();
      }
      // With capacity 64 and a step totalling 30+20+20=70 balises, the message gets 70 and 64, and
      // later steps are not checked.
      if (baliseCounter > puceCapacity) {
        errorMessage.append(L10n.getString(
            "puce_specification.errorMessage", baliseCounter, puceCapacity));
        return false;
      }
    }
    return true;
  }

  private static List<Map<String, String>> _getListSpecifications()
  {
    try {
      InputStream inputStream = PucesSpecificationsHandler.class.getResourceAsStream("/fr/ixvetec/puces_specifications.json");
      assert inputStream != null;
      ObjectMapper objectMapper = new ObjectMapper();
      TypeReference<List<Map<String, String>>> objectTypeReference = new TypeReference<>() {};
      return objectMapper.readValue(inputStream, objectTypeReference);
    } catch (JacksonException e) {
      // A read failure leaves no ranges, so every numeric id is then accepted.
      return Collections.emptyList();
    }
  }
}
