/*
 * Reads and writes a semicolon-separated equipe file and a one-column puce file for a Raid.
 * Exports walk every parcours and each of its variantes and write one Equipe.toCSV row per equipe;
 * the template exports write only a localized header. Imports first parse the equipe rows into a
 * map from ParcoursVariante to new Equipe objects, kept in first-appearance order. They can then
 * hand out puces from the puce file with one running index across that order, adding vacant
 * equipes, and only at the end add the equipes to each variante's EquipeVector. Write failures are
 * shown in an error dialog, while read and content failures are thrown with localized messages.
 */
package fr.ixvetec.model.equipe;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.model.parcours.ParcoursVector;
import fr.ixvetec.result.puce.PucesSpecificationsHandler;
import fr.ixvetec.utils.FileUtils;
import fr.ixvetec.utils.NumberUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.VisibleForTesting;

public final class CsvEquipeHelper
{
	/**
	 * Index of the first member column: from here the row holds lastname and firstname pairs,
	 * after the six fixed columns bib, name, puces, categorie, parcours and phone, which
	 * Equipe.toCSV writes in the same order.
	 */
	public static final int MEMBERS_START_COLUMN = 6;

	//
	// ---- INTERNAL ---------------------------------------------------------------------------------------------------
	//


	private static final String NOT_ENOUGH_PUCE = "csv_equipe_helper.specific_error.not_enough_puce";
	/**
	 * Keys passed to L10n.getString, which fills in the extra arguments such as file name, line
	 * number or puce id.
	 */
	private static final String ERROR_FILE_WRITING = "csv_equipe_helper.error1";
	private static final String ERROR_FIND = "csv_equipe_helper.error5";
	private static final String ERROR_READ = "csv_equipe_helper.error4";
	private static final String ERROR_FORMAT = "csv_equipe_helper.error6";
	private static final String ERROR_MEMORY = "csv_equipe_helper.specific_error.puce_memory";

	// Équipe CSV structure
	private static final int DOSSARD_COLUMN = 0;
	private static final int EQUIPE_COLUMN = 1;
	private static final int PUCE_COLUMN = 2;
	private static final int CATEGORIE_COLUMN = 3;
	private static final int PARCOURS_COLUMN = 4;
	private static final int PHONE_COLUMN = 5;

	//
	// ---- PUBLIC -----------------------------------------------------------------------------------------------------
	//

	/**
	 * Create an empty template file where equipes can be filled before a race is created.
	 *
	 * @param filename File name of the CSV file to save the equipes
	 */
	public static void exportEquipesTemplate( String filename )
	{
		File absoluteFilename = new File( filename );

		try ( Writer writer = new OutputStreamWriter( Files.newOutputStream( absoluteFilename.toPath() ), StandardCharsets.UTF_8 ) )
		{
			// Only the header is written, with no trailing line separator; an IOException is
			// reported in a dialog rather than thrown, so the caller gets no result either way.
			String csvHeader = L10n.getString( "csv_equipe_helper.csv_export_equipe_header" );

			writer.write( csvHeader );
		}
		catch ( IOException e )
		{
			DesktopView.beep();
			ErrorPane.showMessageDialog( IxveTec.getRootFrame(), L10n.getString( ERROR_FILE_WRITING, e.getClass().getName(), e.getMessage() ) );
		}
	}

	/**
	 * Create an empty template file where the puces data in can be filled before a race is created.
	 *
	 * @param filename File name of the CSV file to save the puces
	 */
	public static void exportPucesTemplate( String filename )
	{
		File absoluteFilename = new File( filename );

		try ( Writer writer = new OutputStreamWriter( Files.newOutputStream( absoluteFilename.toPath() ), StandardCharsets.UTF_8 ) )
		{
			// Same as the equipe template: header only, and errors go to a dialog instead of the
			// caller.
			String csvHeader = L10n.getString( "csv_equipe_helper.csv_export_puce_header" );

			writer.write( csvHeader );
		}
		catch ( IOException e )
		{
			DesktopView.beep();
			ErrorPane.showMessageDialog( IxveTec.getRootFrame(), L10n.getString( ERROR_FILE_WRITING, e.getClass().getName(), e.getMessage() ) );
		}
	}

	public static void exportEquipes( Raid raid, String filename )
	{
		File file = new File( filename );
		// Starts as YES so a file that does not exist yet is written without asking; answering No
		// or closing the dialog leaves an existing file untouched.
		int option = JOptionPane.YES_OPTION;
		if ( file.exists() )
		{
			option = JOptionPane.showConfirmDialog( IxveTec.getRootFrame(),
			                                        L10n.getString( "confirm_file_overwrite", filename ),
			                                        L10n.getString( "confirmation_title" ),
			                                        JOptionPane.YES_NO_OPTION,
			                                        JOptionPane.WARNING_MESSAGE );
		}
		if ( option == JOptionPane.YES_OPTION )
		{
			exportEquipes( raid, file );
		}
	}

	public static void importEquipesAndPuces( Raid raid, String equipeFile, String puceFile, Map<String, Integer> vacantEquipeParcours, int numberOfPucesPerEquipe )
	      throws IOException, BadFileContent
	{
		// The puce file is read before the equipe file, so a bad puce file fails before any equipe
		// row is parsed; nothing reaches the raid until _assignPucesToParcours has allocated every
		// puce.
		List<String> puces = _readPucesFromFile( puceFile );

		Map<ParcoursVariante, List<Equipe>> equipeInParcours = _readEquipesFromFile( raid, equipeFile );

		_assignPucesToParcours( raid, equipeInParcours, puces, vacantEquipeParcours, numberOfPucesPerEquipe );
	}

	public static void importEquipes( Raid raid, String filename ) throws IOException, BadFileContent
	{
		// Rows become detached Equipe objects first, so a BadFileContent on any row leaves the
		// raid unchanged; puce ids come only from each row's puce column.
		Map<ParcoursVariante, List<Equipe>> equipeInParcours = _readEquipesFromFile( raid, filename );

		_assignEquipeToParcours( equipeInParcours );
	}

	//
	// ---- PRIVATE ----------------------------------------------------------------------------------------------------
	//

	@VisibleForTesting
	static void exportEquipes( Raid raid, File file )
	{
		ParcoursVector parcoursVector = raid.getParcoursVector();

		try ( Writer writer = new OutputStreamWriter( Files.newOutputStream( file.toPath() ), StandardCharsets.UTF_8 ) )
		{
			String csvHeader = L10n.getString( "csv_equipe_helper.csv_export_equipe_header" );

			writer.write( csvHeader );
			writer.write( System.lineSeparator() );

			// Rows are grouped by parcours, then by variante, and the variante name goes in the
			// parcours column, which the import resolves by variante name before falling back to
			// the parcours name.
			for ( Parcours parcours : parcoursVector.getParcoursVector() )
			{
				for ( ParcoursVariante variante : parcours.getVarianteVector().getVarianteParcoursVector() )
				{
					EquipeVector equipeVector = variante.getEquipeVector();

					for ( int i = 0; i < equipeVector.getSize(); i++ )
					{
						String row = equipeVector.getEquipeVector().get( i ).toCSV( variante.getName() );
						writer.write( row );
						writer.write( System.lineSeparator() );
					}
				}
			}
		}
		catch ( IOException e )
		{
			DesktopView.beep();
			ErrorPane.showMessageDialog( IxveTec.getRootFrame(), L10n.getString( ERROR_FILE_WRITING, e.getClass().getName(), e.getMessage() ) );
		}
	}

	@VisibleForTesting
	static List<String> _readPucesFromFile( String puceFile ) throws IOException, BadFileContent
	{
		List<String> puces = new ArrayList<>();

		try ( BufferedReader fileReader = new BufferedReader( new FileReader( puceFile, StandardCharsets.UTF_8 ) ) )
		{
			// The first line is the header; it is read only to learn the delimiter and is never
			// treated as a puce.
			String line = fileReader.readLine();
			int lineNumber = 0;

			String delimiter = FileUtils.extractDelimiterFromCsvHeader( line );

			while ( (line = fileReader.readLine()) != null )
			{
				lineNumber++;

				// split takes a regular expression and drops trailing empty cells; only the first
				// cell is used, so extra columns are ignored.
				String[] row = line.trim().split( delimiter );

				// Only a line made entirely of delimiters splits to no cells; an empty line gives
				// one empty cell and is reported by the empty-puce check below.
				if ( row.length == 0 )
				{
					throw new BadFileContent( L10n.getString( ERROR_FORMAT, puceFile ) );
				}

				// Find the puce and add it to the list
				String puce = row[0];

				if ( puce.isEmpty() )
				{
					throw new BadFileContent( L10n.getString( "csv_equipe_helper.specific_error.puce_vide", lineNumber ) );
				}

				// Duplicates are compared as text before the numeric check, so 07 and 7 are both
				// accepted as distinct puces.
				if ( puces.contains( puce ) )
				{
					throw new BadFileContent( L10n.getString( "csv_equipe_helper.specific_error.puce_double", lineNumber, puce ) );
				}

				// A value beyond the int range, such as 3000000000, fails parseInt and is reported
				// as a format error; the text, not the parsed number, is what gets stored.
				try
				{
					// The puce id must be numeric
					Integer.parseInt( puce );

					puces.add( puce );
				}
				catch ( NumberFormatException e )
				{
					throw new BadFileContent( L10n.getString( "csv_equipe_helper.specific_error.puce_format", lineNumber, puce ) );
				}
			}
		}
		catch ( FileNotFoundException e )
		{
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// keep the not-found message; both rethrows replace the caught exception with a
			// localized one.
			throw new FileNotFoundException( L10n.getString( ERROR_FIND, puceFile ) );
		}
		catch ( IOException e )
		{
			throw new IOException( L10n.getString( ERROR_READ, puceFile ) );
		}

		return puces;
	}

	@VisibleForTesting
	static Map<ParcoursVariante, List<Equipe>> _readEquipesFromFile( Raid raid, String equipeFile ) throws IOException, BadFileContent
	{
		PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();

		Map<ParcoursVariante, List<Equipe>> equipesInVariante = new LinkedHashMap<>();
		ParcoursVector parcoursVector = raid.getParcoursVector();

		try ( BufferedReader file = new BufferedReader( new FileReader( equipeFile, StandardCharsets.UTF_8 ) ) )
		{
			String line = file.readLine();
			int lineNumber = 1;

			String delimiter = FileUtils.extractDelimiterFromCsvHeader( line );

			// Only ';' is accepted, which is the separator Equipe.toCSV writes.
			if ( !delimiter.equals( ";" ) )
			{
				throw new BadFileContent( L10n.getString( "csv_equipe_helper.specific_error.delimiter_error" ) );
			}

			while ( (line = file.readLine()) != null )
			{
				lineNumber++;

				String[] row = line.trim().split( delimiter );

				// Reached only for rows made of delimiters alone, which are skipped; a fully empty
				// line yields one empty cell and fails the width check below.
				if ( row.length == 0 )
				{
					continue;
				}

				// At least six cells are needed so each fixed column up to the phone can be
				// indexed; because split drops trailing empty cells, a row such as
				// 1;Team;;SEN;Long; with an empty phone and no members splits to five cells and is
				// rejected.
				if ( row.length <= 5 )
				{
					throw new BadFileContent( L10n.getString( ERROR_FORMAT, equipeFile ) );
				}

				if ( row[DOSSARD_COLUMN].isEmpty() )
				{
					throw new BadFileContent( L10n.getString( "csv_equipe_helper.specific_error.dossard_null", lineNumber ) );
				}

				if ( row[EQUIPE_COLUMN].isEmpty() )
				{
					throw new BadFileContent( L10n.getString( "csv_equipe_helper.specific_error.equipe_name_null", lineNumber ) );
				}

				// Resolved before the equipe is built, so an unknown parcours aborts the import on
				// this line.
				ParcoursVariante variante = _getVarianteFromName( parcoursVector, row[PARCOURS_COLUMN], lineNumber );

				// Creates the list that _assignEquipeToParcours appends to with get; the
				// LinkedHashMap keeps variantes in the order they first appear, and that order
				// later decides which puces each variante receives.
				equipesInVariante.putIfAbsent( variante, new ArrayList<>() );

				_assignEquipeToParcours( raid, pucesSpecificationsHandler, variante, row, equipesInVariante, lineNumber );
			}
		}
		catch ( FileNotFoundException e )
		{
			throw new FileNotFoundException( L10n.getString( ERROR_FIND, equipeFile ) );
		}
		catch ( IOException e )
		{
			throw new IOException( L10n.getString( ERROR_READ, equipeFile ) );
		}

		return equipesInVariante;
	}

	private static void _assignEquipeToParcours( Map<ParcoursVariante, List<Equipe>> equipeInParcours )
	{
		// Regroups the equipes per variante in the same order, then hands each one to the
		// variante's EquipeVector through addEquipeIfNotExistSameBibAndName, which decides whether
		// the equipe is added.
		Map<ParcoursVariante, List<Equipe>> newEquipes = new LinkedHashMap<>();

		for ( var entry : equipeInParcours.entrySet() )
		{
			ParcoursVariante variante = entry.getKey();
			List<Equipe> equipes = entry.getValue();

			for ( var equipe : equipes )
			{
				newEquipes
				      .computeIfAbsent( variante, v -> new ArrayList<>() )
				      .add( equipe );
			}
		}

		for ( var entry : newEquipes.entrySet() )
		{
			ParcoursVariante variante = entry.getKey();

			for ( var equipe : entry.getValue() )
			{
				variante.getEquipeVector().addEquipeIfNotExistSameBibAndName( equipe );
			}
		}
	}

	private static int _addVacantEquipesToParcours( Raid raid,
	                                                int numberOfEquipes,
	                                                ParcoursVariante variante,
	                                                List<String> puces,
	                                                int maxNumberOfPucesPerEquipe,
	                                                int currentPuce,
	                                                Map<ParcoursVariante, List<Equipe>> newEquipes ) throws BadFileContent
	{
		// Start from the highest bib number, or 500 if it can't be parsed
		int bib = NumberUtils.parseInt( variante.getEquipeVector().getMaxBibNumber(), 500 );

		StringBuilder errorMessage = new StringBuilder();
		PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();

		// Vacant equipes have no members to count, so a limit of 0, which means one puce per
		// member for file equipes, becomes one puce each here.
		if ( maxNumberOfPucesPerEquipe == 0 )
		{
			maxNumberOfPucesPerEquipe = 1;
		}

		// A count of zero or less adds no vacant equipe and returns currentPuce unchanged.
		for ( int i = 0; i < numberOfEquipes; i++ )
		{
			Equipe equipe = new Equipe( raid.getPuceResultVector() );

			// Example: if getMaxBibNumber gives 120, three vacants get the bibs v-120, v-121 and
			// v-122 and the names Vacant-0 to Vacant-2.
			equipe.setName( "Vacant-" + i );
			equipe.setBib( "v-" + bib++ );
			// Every vacant equipe takes the first category of the raid.
			equipe.setCategorie( raid.getCategorieVector().getCategorieVector().get( 0 ) );

			for ( int j = 0; j < maxNumberOfPucesPerEquipe; j++ )
			{
				// Puces are taken in file order from currentPuce on; running out in the middle of
				// a team aborts the whole import.
				if ( currentPuce >= puces.size() )
				{
					throw new BadFileContent( L10n.getString( NOT_ENOUGH_PUCE ) );
				}

				String puce = puces.get( currentPuce++ );

				// Check puce compatibility with parcours
				if ( pucesSpecificationsHandler.isPuceIncompatibleWithParcours( puce, variante, errorMessage ) )
				{
					throw new BadFileContent( L10n.getString( ERROR_MEMORY, puce, variante.getName() ) );
				}

				equipe.addPuceId( puce );
			}

			newEquipes.computeIfAbsent( variante, v -> new ArrayList<>() ).add( equipe );
		}

		// Returned so the caller keeps one running index across variantes.
		return currentPuce;
	}

	private static List<String> _assignPuceIds( int puceCount,
	                                            int currentPuceIndex,
	                                            List<String> puces,
	                                            ParcoursVariante variante ) throws BadFileContent
	{
		// Takes puceCount consecutive puces starting at currentPuceIndex and checks each one
		// against the variante. The index is a local copy, so the caller must advance its own
		// index by puceCount, as _assignPucesToParcours does.
		List<String> pucesIds = new ArrayList<>();

		StringBuilder errorMessage = new StringBuilder();
		PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();

		while ( puceCount > 0 )
		{
			if ( currentPuceIndex >= puces.size() )
			{
				throw new BadFileContent( L10n.getString( NOT_ENOUGH_PUCE ) );
			}

			String puce = puces.get( currentPuceIndex++ );

			// Check puce compatibility with parcours
			if ( pucesSpecificationsHandler.isPuceIncompatibleWithParcours( puce, variante, errorMessage ) )
			{
				throw new BadFileContent( L10n.getString( ERROR_MEMORY, puce, variante.getName() ) );
			}

			pucesIds.add( puce );
			puceCount--;
		}

		return pucesIds;
	}

	private static void _assignPucesToParcours( Raid raid,
	                                            Map<ParcoursVariante, List<Equipe>> equipeInParcours,
	                                            List<String> puces,
	                                            Map<String, Integer> vacantEquipeParcours,
	                                            int maxNumberOfPucesPerEquipe ) throws BadFileContent
	{
		Map<ParcoursVariante, List<Equipe>> newEquipes = new LinkedHashMap<>();

		// One index into the puce list shared by all variantes: puces go to a variante's file
		// equipes in row order, then to that variante's vacants, before the next variante starts.
		int currentPuceIndex = 0;

		for ( var entry : equipeInParcours.entrySet() )
		{
			ParcoursVariante variante = entry.getKey();

			// The check below compares only this variante's equipe count with the whole puce list;
			// actual exhaustion is caught wherever a puce is taken.
			List<Equipe> equipes = entry.getValue();

			// Check if number of puces is sufficient
			if ( equipes.size() > puces.size() )
			{
				throw new BadFileContent( L10n.getString( NOT_ENOUGH_PUCE ) );
			}

			// Assign puces to each equipe
			// If no need or any maxNumberOfPucesPerEquipe is given, then a puce is given for each team member
			// Otherwise, takes the min between team member count and maxNumberOfPucesPerEquipe
			for ( var equipe : equipes )
			{
				int numberOfEquipiers = equipe.getEquipierVector().getSize();
				int numberOfPucesToAssign;

				if ( maxNumberOfPucesPerEquipe == 0 )
				{
					numberOfPucesToAssign = numberOfEquipiers;
				}
				else
				{
					// Example: 3 equipiers, a limit of 2 and 1 puce already read from the file
					// give min(3, 2) - 1 = 1 new puce; an equipe already holding that many or more
					// gets nothing and keeps its puces.
					numberOfPucesToAssign = Math.min( numberOfEquipiers, maxNumberOfPucesPerEquipe );
				}

				numberOfPucesToAssign = numberOfPucesToAssign - equipe.getPuceCount(); // Remove those already set in the equipe

				if ( numberOfPucesToAssign > 0 )
				{
					List<String> puceIds = _assignPuceIds( numberOfPucesToAssign,
					                                       currentPuceIndex,
					                                       puces,
					                                       variante );

					puceIds.forEach( equipe::addPuceId );

					// Advances by the count taken, mirroring the local index inside
					// _assignPuceIds.
					currentPuceIndex = currentPuceIndex + numberOfPucesToAssign;
				}

				// Every equipe is kept, even when it received no puce.
				newEquipes.computeIfAbsent( variante, v -> new ArrayList<>() ).add( equipe );
			}

			// Add vacant equipes if wanted
			currentPuceIndex = _addVacantEquipesToParcours( raid,
			                                                vacantEquipeParcours.get( variante.getName() ),
			                                                variante,
			                                                puces,
			                                                maxNumberOfPucesPerEquipe,
			                                                currentPuceIndex,
			                                                newEquipes );
		}

		// Add equipes to parcours
		for ( var entry : newEquipes.entrySet() )
		{
			// Equipes reach the variantes only after every puce has been allocated, so a
			// BadFileContent thrown earlier leaves the raid's equipe vectors unchanged.
			ParcoursVariante variante = entry.getKey();

			for ( var equipe : entry.getValue() )
			{
				variante.getEquipeVector().addEquipeIfNotExistSameBibAndName( equipe );
			}
		}
	}

	private static void _assignEquipeToParcours( Raid raid,
	                                             PucesSpecificationsHandler pucesSpecificationsHandler,
	                                             ParcoursVariante variante,
	                                             String[] row,
	                                             Map<ParcoursVariante, List<Equipe>> equipesInParcours,
	                                             int lineNumber ) throws BadFileContent
	{
		// Every imported equipe shares the raid's PuceResultVector.
		Equipe equipe = new Equipe( raid.getPuceResultVector() );

		// Add bib and name to the equipe
		equipe.setBib( row[DOSSARD_COLUMN] );
		equipe.setName( row[EQUIPE_COLUMN] );

		// Add puces ids to the equipe
		String puces = row[PUCE_COLUMN].trim();

		// An empty cell leaves the equipe without puces, which _assignPucesToParcours may fill
		// later; otherwise setPuceIds splits on commas, so 12, 34 gives the ids 12 and 34, each
		// checked against the variante.
		if ( !puces.isEmpty() )
		{
			equipe.setPuceIds( puces );

			// Check puces compatibility with parcours
			for ( var puceId : equipe.getPuceIds() )
			{
				StringBuilder errorMessage = new StringBuilder();

				if ( pucesSpecificationsHandler.isPuceIncompatibleWithParcours( puceId, variante, errorMessage ) )
				{
					throw new BadFileContent( L10n.getString( ERROR_MEMORY, puceId, variante.getName() ) );
				}
			}
		}

		// Add phone number to the equipe
		equipe.setPhone( row[PHONE_COLUMN] );

		// The category cell is matched by short name, which is the value toCSV writes.
		if ( raid.notExistsCategorieWithShortName( row[CATEGORIE_COLUMN] ) )
		{
			throw new BadFileContent(
			      L10n.getString( "csv_equipe_helper.specific_error.invalid_category", lineNumber, row[CATEGORIE_COLUMN] ) );
		}

		equipe.setCategorie( raid.getCategorieVector().getCategorieFromShortName( row[CATEGORIE_COLUMN] ) );

		// Add team members to the équipe
		int equipierCount = 1; // At least 1 member

		// Each team member uses two columns: lastname and firstname
		int numberOfEquipiers = (row.length - MEMBERS_START_COLUMN + 1) / 2;

		// The +1 rounds up so a trailing lastname without a firstname still counts: 9 cells give
		// (9 - 6 + 1) / 2 = 2 members, the second built from cell 8 with an empty firstname, while
		// 6 cells give 0.
		for ( int i = 0; i < numberOfEquipiers; i++ )
		{
			int lastnameColumn = MEMBERS_START_COLUMN + (i * 2);
			int firstnameColumn = lastnameColumn + 1;
			// split drops a trailing empty firstname cell
			String firstname = firstnameColumn < row.length ? row[firstnameColumn] : "";

			// Add only non-empty team members
			if ( !row[lastnameColumn].isEmpty() ||
			     !firstname.isEmpty() )
			{
				// Pairs with both names empty are skipped, which can only happen before the last
				// member because split drops trailing empty cells.
				equipe.getEquipierVector().addEquipier( new Equipier( row[lastnameColumn], firstname ) );

				if ( i + 1 > equipierCount )
				{
					equipierCount++;
				}
			}
		}

		// The list for this variante was created by _readEquipesFromFile before this call.
		equipesInParcours.get( variante ).add( equipe );
	}

	private static ParcoursVariante _getVarianteFromName( ParcoursVector parcoursVector, String parcoursName, int lineNumber ) throws BadFileContent
	{
		// Names are matched ignoring diacritics, and a variante name takes precedence over a
		// parcours name.
		ParcoursVariante variante = parcoursVector.getVarianteParcoursFromNameWithoutDiacritic( parcoursName );

		if ( variante == null )
		{
			// No variante with this name -> take the first variante of the parcours
			Parcours parcours = parcoursVector.getParcoursFromNameWithoutDiacritic( parcoursName );

			if ( parcours == null )
			{
				throw new BadFileContent( L10n.getString( "csv_equipe_helper.specific_error.parcours_null", lineNumber ) );
			}

			if ( parcours.getVarianteVector().getSize() == 0 )
			{
				throw new BadFileContent( L10n.getString( "csv_equipe_helper.specific_error.parcours_empty", lineNumber, parcoursName ) );
			}

			// A name that matches only a parcours picks that parcours' first variante.
			variante = parcours.getVarianteVector().getVarianteParcoursVector().firstElement();
		}

		return variante;
	}
}
