/*
 * Installs the application's FlatLaf light theme once at startup. setup first writes color
 * variables and component overrides through _loadTheme, then activates FlatLightLaf and sets the
 * tooltip delay. The public colors are shared constants. The window-decoration settings depend on
 * the operating system and must be in place before any frame or dialog is created.
 */
package fr.ixvetec.desktop;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.util.SystemInfo;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Utilitaire pour gérer le thème.
 */
@ExcludeFromJacocoGeneratedReport
public final class LookAndFeelTheme {

    // Attributs
    public static final Color ACCENT_COLOR = new Color(0x00, 0x80, 0x00);
    /**
     * The same green as ACCENT_COLOR with an alpha of 25 out of 255, which gives selected tabs
     * only a faint tint.
     */
    public static final Color ACCENT_COLOR_TRANSPARENT = new Color(0x00, 0x80, 0x00, 25);
    public static final Color BACKGROUND_COLOR = new Color(0xF2, 0xF2, 0xF2);
    public static final Color NOT_CLASSIFIED_COLOR = new Color(0x89, 0x51, 0x29);
    public static final Color ABSENCE_COLOR = new Color(150, 150, 150);
    public static final Color SHADOW_COLOR = new Color(0xEEEEEE);
    public static final Color WARNING_COLOR = new Color(0xFE, 0x7E, 0x00);

    public static void setup() {
        // _loadTheme runs first, so the extra defaults and UIManager entries already exist when
        // FlatLightLaf is installed; if it throws, the look and feel is not changed, but the
        // tooltip delay below is still applied.
        try {
            _loadTheme();
            UIManager.setLookAndFeel(new FlatLightLaf());
        } catch (Exception ignored) {
        }
        // Configure ToolTipManager to display for 10 seconds
        ToolTipManager.sharedInstance().setDismissDelay(10000);
    }

    /**
     * Charge le thème.
     */
    private static void _loadTheme() {
        Map<String, String> extra = new HashMap<>();
        // Each color becomes a "#rrggbb" string for the FlatLaf variables; BACKGROUND_COLOR, for
        // instance, gives "#f2f2f2".
        extra.put("@background", _toHexadecimal(BACKGROUND_COLOR));
        extra.put("@accentColor", _toHexadecimal(ACCENT_COLOR));
        FlatLaf.setGlobalExtraDefaults(extra);
        // Read before the look and feel is switched and before TitledBorder.font is overwritten
        // below, so this is the font of the look and feel active at that moment.
        FontUIResource fontUIResource = (FontUIResource) UIManager.get("TitledBorder.font");
        UIManager.put("TabbedPane.selectedBackground", ACCENT_COLOR_TRANSPARENT);
        UIManager.put("TabbedPane.selectedForeground", ACCENT_COLOR);
        UIManager.put("TabbedPane.font", fontUIResource.deriveFont(Font.BOLD));
        // Derived from that original font, so titled borders become bold at 10 points while tabs
        // are bold at the original size.
        UIManager.put("TitledBorder.font", fontUIResource.deriveFont(Font.BOLD).deriveFont(10F));
        UIManager.put("Table.paintOutsideAlternateRows", true);
        UIManager.put("Table.alternateRowColor", SHADOW_COLOR);
        UIManager.put("Component.arrowType", "triangle");
        UIManager.put("RootPane.background", ACCENT_COLOR);
        // Adding Menu Bar configuration
        UIManager.put("MenuBar.background", ACCENT_COLOR);
        UIManager.put("MenuBar.foreground", Color.WHITE);

        // Adding Title Pane configuration
        UIManager.put("TitlePane.foreground", Color.WHITE);
        UIManager.put("TitlePane.inactiveForeground", Color.LIGHT_GRAY);
        UIManager.put("TitlePane.iconSize", new Dimension(24,24));

        // Configuring Menus Colors
        UIManager.put("MenuBar.selectionBackground", Color.WHITE);
        UIManager.put("MenuBar.selectionForeground", Color.BLACK);

        // These flags only affect windows created afterwards, which is why they are set during
        // setup.
        if (SystemInfo.isWindows) {
            // Activating Look and Feel Decorations on Windows Platforms
            System.setProperty( "flatlaf.useWindowDecorations", "true" );
        } else if (SystemInfo.isLinux) {
            // Activating Look and Feel Decorations on Linux Platforms that is not activated by default
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);
            System.setProperty( "flatlaf.menuBarEmbedded", "true" );
        }

    }

    /**
     * Retourne la représentation en chaine d'un objet RGB dans le format Hexadécimal utilisé par CSS et les thèmes.
     *
     * @param color La couleur
     * @return La chaine contenant la couleur hexadécimale
     */
    private static String _toHexadecimal(Color color) {
        // Alpha is dropped, and %02x pads each channel to two lowercase hex digits; ACCENT_COLOR
        // (0, 128, 0) becomes "#008000".
        return "#" + String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
