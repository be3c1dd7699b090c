/*
 * Wraps an icon so it paints at its native pixel size even when the Graphics carries a scale
 * transform. It cancels the scale on a copy of the Graphics and converts the paint position into
 * device pixels.
 */
package fr.ixvetec.desktop.custom_widget;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

@ExcludeFromJacocoGeneratedReport
public final class NoScalingIcon implements Icon {

	private final Icon _icon;

	public NoScalingIcon(Icon icon) {
		_icon = icon;
	}

	@Override
	public int getIconWidth() {
		return _icon.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return _icon.getIconHeight();
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Works on a copy, so the scale change and dispose leave the caller's Graphics untouched.
		Graphics2D g2d = (Graphics2D) g.create();
		AffineTransform transform = g2d.getTransform();
		int scaleX = (int) (x * transform.getScaleX());
		int scaleY = (int) (y * transform.getScaleY());

		// Keep the unscaled icon centered in the area the scaled icon would cover
		int offsetX = (int) (_icon.getIconWidth() * (transform.getScaleX() - 1) / 2);
		int offsetY = (int) (_icon.getIconHeight() * (transform.getScaleY() - 1) / 2);
		// With a scale of 2, a 16-pixel icon and x = 5, the values are scaleX 10 and offsetX
		// 16*(2-1)/2 = 8. That puts the icon at 18, in the middle of the 32-pixel area the scaled
		// icon would cover.
		int locationX = scaleX + offsetX;
		int locationY = scaleY + offsetY;

		g2d.scale(1.0d / transform.getScaleX(), 1.0d / transform.getScaleY());
		_icon.paintIcon(c, g2d, locationX, locationY);
		g2d.dispose();
	}
}
