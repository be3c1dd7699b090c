/*
 * Writes a ZIP archive holding one PNG per selected parcours. Each image is a QR code for that
 * parcours' ranking page, with the parcours name printed beneath it. For every name, the HTML
 * filename from HtmlWriter is URL-encoded and appended to the base URL, and the image is rendered
 * in memory and then stored as a ZIP entry. The returned text is a localized success message
 * followed by one line per parcours giving its unencoded address.
 */
package fr.ixvetec.desktop.tools_menu;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.result_panel.HtmlWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class QrCodeModel {
    // Taille de l'image du QRCode
    public static final int IMAGE_SIZE = 350;

    /**
     * Génère un zip contenant un code QR pour chaque parcours demandé et retourne la liste des fichiers HTML à copier sur le serveur.
     *
     * @param url                   L'url au format https://mon-site.example/
     * @param selectedParcoursNames Liste des noms de parcours
     * @param filenameFromRaidName  Le nom de la compétition sous forme de chaine pour pouvoir l'utiliser dans un nom de fichier
     * @param fileToSave            L'archive contenant les codes QR
     * @return Un message avec les liens permettant l'affichage des classements
     */
    public static String generateQRCode(String url, List<String> selectedParcoursNames, String filenameFromRaidName, File fileToSave) throws IOException, WriterException {
        // Ajoute .zip si l'utilisateur n'a pas entré cette extension
        if (!fileToSave.getName().toLowerCase().endsWith(".zip")) {
            // The extension check ignores case: "Results.ZIP" is kept, while "results" becomes
            // "results.zip" in the same directory.
            fileToSave = new File(fileToSave.getParentFile(), fileToSave.getName() + ".zip");
        }
        String baseUrl = url.endsWith("/") ? url : url + "/";
        // try-with-resources closes the archive even when an encoding or image error aborts the
        // loop; the exception still reaches the presenter.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fileToSave))) {
            StringBuilder htmlFiles = new StringBuilder();
            int htmlFilesCount = 0;
            for (String selectedParcoursName : selectedParcoursNames) {
                // Nom du fichier HTML du classement du parcours
                String htmlFileName = HtmlWriter.createParcoursScratchRankingHtmlFilename(filenameFromRaidName, selectedParcoursName);
                // Encode en UTF-8 mais remplace l'espace par %20 au lieu de +
                String encodedFileName = URLEncoder.encode(htmlFileName, StandardCharsets.UTF_8).replace("+", "%20");
                // Concaténe l'url encodé
                String fullUrl = baseUrl + encodedFileName;
                // QRcode pour un parcours sous forme d'une image
                byte[] qrCodeImage = _generateQRCodeByteArray(fullUrl, selectedParcoursName);
                // The listed address uses the raw filename while the QR code holds the encoded
                // one. For example, "a b" is shown with its space but encoded as "a%20b". A
                // literal plus sign is already %2B before the replace, so it is never turned into
                // a space.
                htmlFiles.append("\n").append(baseUrl).append(htmlFileName);
                htmlFilesCount++;
                // Ajoute l'image dans le zip
                ZipEntry entry = new ZipEntry(filenameFromRaidName + "_" + selectedParcoursName + ".png");
                // Entry names come from the raid and parcours names; two identical names in the
                // selection make putNextEntry throw a ZipException, which is an IOException and is
                // reported by the presenter.
                zos.putNextEntry(entry);
                zos.write(qrCodeImage);
                zos.closeEntry();
            }
            // The wording depends on how many parcours were written; one selected name gives the
            // singular message followed by a single URL line.
            return L10n.getString(htmlFilesCount == 1 ? "qr_code.success.message.singular" : "qr_code.success.message.plural") + htmlFiles;
        }
    }

    private static byte[] _generateQRCodeByteArray(String text, String title) throws WriterException, IOException {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        // The matrix is requested at IMAGE_SIZE square, matching the width of the final canvas it
        // is drawn into.
        BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, IMAGE_SIZE, IMAGE_SIZE);
        BufferedImage image = _addTitleBelowQrCode(bitMatrix, title);
        return _toByteArray(image);
    }

    private static byte[] _toByteArray(BufferedImage image) throws IOException {
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            ImageIO.write(image, "PNG", stream);
            return stream.toByteArray();
        }
    }

    /**
     * Crée une nouvelle image avec le QR code et le titre ajouté en dessous
     *
     * @param matrix Le QRCode permettant d'extraire l'image du QRCode
     * @param text   Le texte à ajouter sous le QRCode
     * @return Une nouvelle image
     */
    private static BufferedImage _addTitleBelowQrCode(BitMatrix matrix, String text) {
        BufferedImage qrImage = MatrixToImageWriter.toBufferedImage(matrix);
        int textHeight = 50; // Hauteur réservée au texte
        // The canvas is 350 by 400 pixels, with the QR code on top and a 50-pixel band for the
        // title; the RGB type has no alpha, which is why the explicit white fill is needed.
        BufferedImage finalImage = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE + textHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = finalImage.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, IMAGE_SIZE, IMAGE_SIZE + textHeight);
        g.drawImage(qrImage, 0, 0, null);
        g.setColor(Color.BLACK);
        g.setFont(new Font("Arial", Font.BOLD, 18));
        FontMetrics fm = g.getFontMetrics();
        // Centers the title horizontally: a 100-pixel-wide name gives x = (350 - 100) / 2 = 125,
        // while a name wider than 350 pixels gets a negative x and is clipped on both sides.
        int textX = (IMAGE_SIZE - fm.stringWidth(text)) / 2;
        // Puts the baseline at y = 380, 30 pixels into the 50-pixel band, which leaves room for
        // the 18-point glyphs above it.
        int textY = IMAGE_SIZE + 30;
        g.drawString(text, textX, textY);
        g.dispose();
        return finalImage;
    }
}
