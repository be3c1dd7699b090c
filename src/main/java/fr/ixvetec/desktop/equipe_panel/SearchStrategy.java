/*
 * Returns the equipes matching a query string; each implementation defines its own search.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.domain.core.equipe.EquipeVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

@ExcludeFromJacocoGeneratedReport
interface SearchStrategy
{
    EquipeVector getEquipes(String query);
}
