/*
 * Keeps the results of several epreuves in the order they are added, building each result as soon
 * as its epreuve and punch record are given.
 */
package fr.ixvetec.result.etape;

import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.puce.PuceResult;

import java.util.ArrayList;
import java.util.List;

final class EpreuveResultVector
{
   private final List<EpreuveResult> _epreuveResultVector = new ArrayList<EpreuveResult>();
   
   /*************************************************************************************************/
   /**
    * Getters
    */
   /*************************************************************************************************/
   List<EpreuveResult> getVector()
   {
      // The backing list itself is returned, so changes made by a caller change this vector.
      return _epreuveResultVector;
   }
   
   /*************************************************************************************************/
   /** Compute and add the result of an epreuve */
   /*************************************************************************************************/
   void add(final Epreuve epreuve, final PuceResult puceResult)
   {
      // Adding the same epreuve twice appends a second result instead of replacing the first.
      _epreuveResultVector.add(new EpreuveResult(epreuve, puceResult));
   }
}
