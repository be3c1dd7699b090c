/*
 * Gives each epreuve balise's validated punch status and punch time.
 */
package fr.ixvetec.result.etape;

public interface IValidationStrategy
{
   abstract boolean[] getPunchStatus();

   abstract String[] getPunchTimes();

}
