/*
 * Turns a base URL and a list of route names into a ZIP of QR-code PNG images, one per route, each
 * encoding the URL of that route's ranking HTML page named by HtmlWriter. generateQrCodes runs the
 * generation and, only when it succeeds, stores the URL in GlobalSettings as the publication URL.
 * The dialog given at construction is the parent of every message box and file chooser.
 * Cancellations and errors are reported to the caller as false rather than thrown.
 */
package fr.ixvetec.desktop.tools_menu;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.result_panel.HtmlWriter;
import fr.ixvetec.domain.core.GlobalSettings;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * MVP presenter component, mediating between model (GlobalSettings), View
 * (the dialog passed to the constructor) and user's action.
 */
final class Presenter {

  /**
   * Size of generated images
   */
  public static final int IMAGE_SIZE = 350;


  /**
   * View is needed for:
   * - showing errors and results
   * - providing a parent to child dialogs
   */
  private final JDialog _view;

  /**
   * Needed for storing the publication URL
   */
  private final GlobalSettings _globalSettings;


  public Presenter(JDialog view, GlobalSettings globalSettings) {
    _view = view;
    _globalSettings = globalSettings;
  }


  /**
   * Returns early on failure or cancellation, so the settings keep their old URL.
   */
  public boolean generateQrCodes(String url, List<String> selectedParcoursNames, String raidName) {
    if (!_generateQrCodes(url, selectedParcoursNames, raidName)) {
      return false;
    }

    String oldUrl = _globalSettings.getPublicationUrl();
    // The setter runs only when the URL differs from the stored one.
    if (!url.equals(oldUrl)) {
      _globalSettings.setPublicationUrl(url);
    }

    return true;
  }

  private boolean _generateQrCodes(String url, List<String> selectedParcoursNames, String raidName) {
    // Check if parcours list is empty
    if (selectedParcoursNames.isEmpty()) {
      JOptionPane.showMessageDialog(
          _view,
          L10n.getString("qr_code.error.empty_parcours"),
          L10n.getString("Error"),
          JOptionPane.ERROR_MESSAGE
      );
      return false;
    }

    // Choose output zip file
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle(L10n.getString("qr_code.save.title"));
    fileChooser.setFileFilter(new FileNameExtensionFilter("ZIP Archive", "zip"));
    int userSelection = fileChooser.showSaveDialog(_view);
    if (userSelection != JFileChooser.APPROVE_OPTION) {
      return false;
    }

    // Ensure the file has a `.zip` extension
    File fileToSave = fileChooser.getSelectedFile();
    // The check ignores case, so "Out.ZIP" is kept while "out" becomes "out.zip".
    if (!fileToSave.getName().toLowerCase().endsWith(".zip")) {
      fileToSave = new File(fileToSave.getParentFile(), fileToSave.getName() + ".zip");
    }

    // Ensure the URL ends with a '/'
    String baseUrl = url.endsWith("/") ? url : url + "/";

    // Create the zip file
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fileToSave))) {
      // Collects the unencoded page URLs, each preceded by a newline, for the success message.
      StringBuilder htmlFiles = new StringBuilder();
      int htmlFilesCount = 0;

      for (String selectedParcoursName : selectedParcoursNames) {
        // Generate filename and encoded version for URL
        String htmlFileName = HtmlWriter.createParcoursScratchRankingHtmlFilename(raidName, selectedParcoursName);
        // URLEncoder uses form encoding, which turns a space into '+'; swapping it for %20 gives
        // path encoding, so "Course A.html" becomes "Course%20A.html".
        String encodedFileName = URLEncoder.encode(htmlFileName, StandardCharsets.UTF_8).replace("+", "%20");

        // Append encoded filename to URL
        String fullUrl = baseUrl + encodedFileName;

        // Generate QR code
        byte[] qrCodeImage = _generateQRCodeByteArray(fullUrl);

        htmlFiles.append("\n").append(baseUrl).append(htmlFileName);
        htmlFilesCount++;
        // Entry names use the raw raid and route names; a repeated route name gives a duplicate
        // entry name, which ZipOutputStream rejects with a ZipException caught below.
        ZipEntry entry = new ZipEntry(raidName + "_" + selectedParcoursName + ".png");
        zos.putNextEntry(entry);
        zos.write(qrCodeImage);
        zos.closeEntry();
      }

      // Shown only after the loop, so a failing entry never reaches the success message.
      JOptionPane.showMessageDialog(_view, _copyableJLabel(htmlFiles, htmlFilesCount));

      return true;
    } catch (IOException | WriterException ex) {
      // Entries written before the failure remain in the archive, which the try block still
      // closes.
      JOptionPane.showMessageDialog(
          _view,
          L10n.getString("qr_code.error.generation_failed") + " : " + ex.getMessage(),
          L10n.getString("Error"),
          JOptionPane.ERROR_MESSAGE
      );
      return false;
    }
  }

  /**
   * Encodes the text as a square QR code of IMAGE_SIZE pixels and returns it as PNG bytes built in
   * memory.
   */
  private static byte[] _generateQRCodeByteArray(String text) throws WriterException, IOException {
    QRCodeWriter qrCodeWriter = new QRCodeWriter();
    BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, IMAGE_SIZE, IMAGE_SIZE);

    try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
      MatrixToImageWriter.writeToStream(bitMatrix, "PNG", stream);
      return stream.toByteArray();
    }
  }

  /**
   * Uses a read-only text area instead of a label so the listed URLs can be selected and copied;
   * the count picks the singular or plural message.
   */
  private static JTextArea _copyableJLabel(StringBuilder htmlFiles, int htmlFilesCount) {
    JTextArea textField = new JTextArea(
        L10n.getString(
            htmlFilesCount == 1
                ? "qr_code.success.message.singular"
                : "qr_code.success.message.plural"
            ) + htmlFiles);
    textField.setBorder(null);
    textField.setOpaque(false);
    textField.setEditable(false);
    // A fully transparent caret hides the cursor while text selection still works.
    textField.setCaretColor(new Color(0.0F, 0.0F, 0.0F, 0.0F));
    return textField;
  }

}
