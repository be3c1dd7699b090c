/*
 * Mutable holder for one entry's individual penalties: point and time lists plus dossard, puce and
 * name, all starting empty.
 */
package fr.ixvetec.domain.core.raid;

import java.util.ArrayList;
import java.util.List;

// Classe pour stocker les pénalités individuelles
final class InternalPenalitesIndividuelles {
    final List<String> points = new ArrayList<>();
    final List<String> time = new ArrayList<>();
    String dossard = "";
    String puce = "";
    String name = "";
}
