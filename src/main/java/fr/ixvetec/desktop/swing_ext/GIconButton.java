/*
 * Icon-only buttons loaded by name from fr/ixvetec/icon/ on the class path and sized 6 pixels
 * beyond the icon, so the default 24 gives a 30 by 30 button.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Customized JButton. 
 */
@ExcludeFromJacocoGeneratedReport
public final class GIconButton extends JButton
{
    public GIconButton(final String iconName, final int size)
    {
        setOpaque(false);
        setPreferredSize(new Dimension(size + 6, size + 6));

        ImageIcon icon = new ImageIcon (GIconButton.class.getClassLoader().getResource("fr/ixvetec/icon/" + iconName));

        this.setIcon(icon);
    }

    public GIconButton(final String iconName)
    {
        this(iconName, 24);
    }

    public static ImageIcon getImageIcon(final String iconName)
    {
        // Same lookup as the constructors, for places that need only the image.
        return new ImageIcon (GIconButton.class.getClassLoader().getResource("fr/ixvetec/icon/" + iconName));
    }
}
