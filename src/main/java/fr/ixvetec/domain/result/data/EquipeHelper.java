/*
 * Groups result lists by team dossard into insertion-ordered maps. Both keys and values follow the
 * order of the input.
 */
package fr.ixvetec.domain.result.data;

import fr.ixvetec.domain.result.epreuve.PuceEpreuveResult;
import fr.ixvetec.domain.result.etape.PuceEtapeResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class EquipeHelper
{
    public static Map<String, List<PuceEtapeResult>> groupEtapeResultsByEquipe(List<PuceEtapeResult> data)
    {
        // LinkedHashMap keeps dossards in first-seen order, and each list keeps its entries in
        // input order.
        return data
                .stream()
                .collect(Collectors.groupingBy(
                        PuceEtapeResult::getEquipeDossard,
                        LinkedHashMap::new,
                        Collectors.mapping(Function.identity(), Collectors.toList())
                ));
    }

    public static Map<String, List<List<PuceEpreuveResult>>> groupEpreuveResultsByEquipe(List<List<PuceEpreuveResult>> data)
    {
        Map<String, List<List<PuceEpreuveResult>>> map = new LinkedHashMap<>();

        // Each inner list is keyed by the dossard of its first element; empty inner lists carry no
        // dossard and are skipped. An empty outer list yields an empty map.
        if (!data.isEmpty())
        {
            data.forEach(datum ->
            {
                if (!datum.isEmpty())
                {
                    map.computeIfAbsent(datum.get(0).getEquipeDossard(), k -> new ArrayList<>()).add(datum);
                }
            });
        }

        return map;
    }
}
