/*
 * Flat 30x30 button that shows a classpath icon without display scaling and paints its own
 * background. The background is an accent tint while pressed and the theme background otherwise. A
 * translucent background-coloured veil covers the whole button when it is disabled.
 */
package fr.ixvetec.desktop.custom_widget;

import fr.ixvetec.LookAndFeelTheme;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JButton;

@ExcludeFromJacocoGeneratedReport
public final class IconButton extends JButton {

	/**
	 * The accent colour with alpha 30 of 255 gives a faint pressed tint.
	 */
	static final Color HIGHLIGTH_COLOR = new Color(
		LookAndFeelTheme.ACCENT_COLOR.getRed(),
		LookAndFeelTheme.ACCENT_COLOR.getGreen(),
		LookAndFeelTheme.ACCENT_COLOR.getBlue(),
		30
	);

	/**
	 * The background colour with alpha 180 of 255 is drawn over the icon to dim it when the button
	 * is disabled.
	 */
	static final Color DISABLE_COLOR = new Color(
		LookAndFeelTheme.BACKGROUND_COLOR.getRed(),
		LookAndFeelTheme.BACKGROUND_COLOR.getGreen(),
		LookAndFeelTheme.BACKGROUND_COLOR.getBlue(),
		180
	);

	/**
	 * Icon names are resolved relative to fr/ixvetec/icon/ on the classpath.
	 */
	public static ImageIcon getImageIcon(String iconName) {
		return new ImageIcon(IconButton.class.getClassLoader().getResource("fr/ixvetec/icon/" + iconName));
	}

	public IconButton(String iconName) {
		setOpaque(false);
		setContentAreaFilled(false);
		setPreferredSize(new Dimension(30, 30));
		ImageIcon defaultIcon = new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/" + iconName));
		setIcon(new NoScalingIcon(defaultIcon));
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (getModel().isPressed()) {
			g.setColor(HIGHLIGTH_COLOR);
		} else {
			g.setColor(LookAndFeelTheme.BACKGROUND_COLOR);
		}
		// The background is filled by hand because content-area filling is turned off; it must
		// come before super.paintComponent so the icon is drawn on top.
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);
		if (!getModel().isEnabled()) {
			// Drawn after super.paintComponent so the veil also covers the icon.
			g.setColor(DISABLE_COLOR);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
