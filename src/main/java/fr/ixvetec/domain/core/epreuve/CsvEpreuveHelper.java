/*
 * Moves epreuves between the application and CSV files. Export writes a localized header line
 * followed by one Epreuve.toCSV row per epreuve in UTF-8. Import comes in two public forms, for a
 * Parcours or a Variante, which differ only in the duplicate-name check and the add action they
 * pass as lambdas to one shared routine. That routine checks that the file exists, detects its
 * encoding and reads the header to learn the delimiter. It then builds and adds an epreuve for
 * each valid row, collecting bad rows and bad balise codes so that one IOException can report them
 * all after the last row.
 */
package fr.ixvetec.domain.core.epreuve;

import fr.ixvetec.L10n;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.utils.FileEncodingDetector;
import fr.ixvetec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

//------------------------------------------------------------------------------
public final class CsvEpreuveHelper {
	//------------------------------------------------------------------------------
	public static void exportEpreuves(EpreuveVector epreuveVector, File file) throws IOException {
		// try-with-resources closes the writer and its stream even if a row fails; an existing
		// file is overwritten.
		try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			String csvHeader = L10n.getString("csv_epreuve_helper.csv_export_puce_header");
			writer.write(csvHeader + "\n");
			for (Epreuve epreuve : epreuveVector) {
				// Each row is name;type;codes..., e.g. Kayak;activite;31;32.
				String buffer = epreuve.toCSV();
				writer.write(buffer);
				writer.write(System.lineSeparator());
			}
		}
	}

	//------------------------------------------------------------------------------
	public static void importEpreuvesOfEtape(GlobalSettings globalSettings, Parcours parcours, Etape etape, String filename) throws IOException {
		// The parcours decides whether the name is already used in this etape; such rows are
		// skipped and reported, not merged.
		Predicate<String> existsEpreuve = epreuveName -> parcours.existsEpreuveName(etape, epreuveName);
		Consumer<Epreuve> addEpreuve = epreuve -> parcours.addEpreuveToEtape(etape, epreuve);
		_importEpreuvesOfEtape(globalSettings, filename, existsEpreuve, addEpreuve);
	}

	//------------------------------------------------------------------------------
	public static void importEpreuvesOfEtape(GlobalSettings globalSettings, Variante variante, Etape etape, String filename) throws IOException {
		Predicate<String> existsEpreuve = epreuveName -> variante.existsEpreuveName(etape, epreuveName);
		Consumer<Epreuve> addEpreuve = epreuve -> {
			epreuve.setVariante(true);
			variante.addEpreuveToEtape(etape, epreuve);
		};
		_importEpreuvesOfEtape(globalSettings, filename, existsEpreuve, addEpreuve);
	}

	//------------------------------------------------------------------------------
	private static void _importEpreuvesOfEtape(GlobalSettings globalSettings, String filename, Predicate<String> existsEpreuve, Consumer<Epreuve> addEpreuve) throws IOException {
		// Fails before anything is read or added when the path does not exist.
		File filePath = _getFile(filename);

		// Automatically detects the encoding file
		Charset encoding = FileEncodingDetector.detectEncoding(filename);

		try (BufferedReader reader = new BufferedReader(new FileReader(filePath, encoding))) {
			List<Integer> erroneousLines = new ArrayList<>();
			List<String> erroneousCodes = new ArrayList<>();

			// Epreuves from good rows are already added at this point; the errors gathered below
			// do not undo them.
			_importCsvRowData(globalSettings, reader, existsEpreuve, addEpreuve, erroneousCodes, erroneousLines);

			StringBuilder errorMessage = new StringBuilder();
			if (!erroneousLines.isEmpty()) {
				_buildErrorMessageWithErroneousLines(errorMessage, erroneousLines);
			}
			if (!erroneousCodes.isEmpty()) {
				// Separates the row section from the code section when both are present.
				if (errorMessage.length() > 0) {
					errorMessage.append("\n");
				}
				_buildErrorMessageWithErroneousCodes(errorMessage, erroneousCodes);
			}

			if (errorMessage.length() > 0) {
				// One exception reports every bad row and code together, e.g. rows 3 and 5 plus
				// code 3a.
				throw new IOException(errorMessage.toString());
			}
		}
	}

	//------------------------------------------------------------------------------
	private static void _importCsvRowData(GlobalSettings globalSettings, BufferedReader reader, Predicate<String> existsEpreuve, Consumer<Epreuve> addEpreuve, List<String> erroneousCodes, List<Integer> erroneousRows) throws IOException {
		// The header counts as row 1, so the first data line is row 2, matching its line number in
		// the file.
		int row = 1;
		String line = reader.readLine(); // Read the header, ignore it, extract the delimiter
		if (line == null) {
			// Accept empty file
			return;
		}
		String csvDelimiter = FileUtils.extractDelimiterFromCsvHeader(line);
		// The delimiter taken from the header is compiled as a regular expression and reused for
		// every line.
		Pattern pattern = Pattern.compile(csvDelimiter);

		while ((line = reader.readLine()) != null) {
			row++;
			// Only the whole line is trimmed; a blank line splits into one empty token and is
			// therefore reported as an erroneous row.
			String[] buffer = pattern.split(line.trim());
			// A row needs at least a name and a type column, a non-empty name, and a name not yet
			// used; anything else is recorded by row number and skipped.
			if ((buffer.length > 1) && (!buffer[0].isEmpty()) && (!existsEpreuve.test(buffer[0]))) {
				String typeName = buffer[1].trim().toUpperCase();
				EpreuveType epreuveType;
				try {
					// The uppercased type must match an EpreuveType constant, e.g. activite
					// becomes ACTIVITE; an unknown type stops the whole import at once, and rows
					// already processed stay added.
					epreuveType = EpreuveType.valueOf(typeName);
				} catch (IllegalArgumentException e) {
					throw new IOException(L10n.getString("csv_epreuve_helper.error4"));
				}
				EpreuveFactory factory = EpreuveFactory.getFactoryFromType(epreuveType);
				Epreuve epreuve = factory.createEpreuve(globalSettings);
				epreuve.setName(buffer[0]);

				final int FIRST_COLUMN_OF_BALISES = 2;
				// Every column from the third onward is a balise code; a row with only a name and
				// a type yields an epreuve with no balises.
				for (int i = FIRST_COLUMN_OF_BALISES; i < buffer.length; i++) {
					_addBaliseInEpreuve(epreuve, erroneousCodes, buffer[i]);
				}
				// The epreuve is added even when some of its codes were rejected.
				addEpreuve.accept(epreuve);
			} else {
				erroneousRows.add(row);
			}
		}
	}

	//------------------------------------------------------------------------------
	private static void _buildErrorMessageWithErroneousLines(StringBuilder message, List<Integer> erroneousLines) {
		boolean first = true;
		// Row numbers are joined with commas between two localized message parts, e.g. 2, 7.
		message.append(L10n.getString("csv_epreuve_helper.import_error1"));
		for (Integer line : erroneousLines) {
			if (first) {
				first = false;
			} else {
				message.append(", ");
			}
			message.append(line);
		}
		message.append(L10n.getString("csv_epreuve_helper.import_error2")).append("\n");
	}

	//------------------------------------------------------------------------------
	private static void _buildErrorMessageWithErroneousCodes(StringBuilder message, List<String> erroneousCodes) {
		boolean first = true;
		message.append(L10n.getString("csv_epreuve_helper.import_error3")).append("\n");
		for (String code : erroneousCodes) {
			if (first) {
				first = false;
			} else {
				message.append(", ");
			}
			message.append(code);
		}
	}

	//------------------------------------------------------------------------------
	private static void _addBaliseInEpreuve(Epreuve epreuve, List<String> erroneousCodes, String buffer) {
		try {
			// Each token is parsed as it stands, so one with letters or spaces, e.g. 3a, is
			// reported and that balise is skipped while the rest of the row carries on.
			Balise balise = new Balise(Integer.parseInt(buffer));
			// The model is set before adding, so the balise takes the epreuve's local model or,
			// failing that, its global one.
			balise.setFromBaliseModel(epreuve.getBaliseModel());
			epreuve.addBalise(balise);
		} catch (NumberFormatException e) {
			erroneousCodes.add(buffer);
		}
	}

	//------------------------------------------------------------------------------
	private static File _getFile(String filename) throws IOException {
		File filePath = new File(filename);
		if (!filePath.exists()) {
			throw new IOException(L10n.getString("csv_equipe_helper.error5", filePath));
		}
		return filePath;
	}
}
//------------------------------------------------------------------------------
