package fr.ixvetec.utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

// This class is used to manage the FadingMirror effect of the foreground, drawn on the glassPane of a frame.
@ExcludeFromJacocoGeneratedReport
public final class FadingEffects
{
	// Constants
	private static final int DEFAULT_DELAY = 40;
	private static final int DEFAULT_ITERATIONS = 10;
	private static final float MAX_OPACITY = 0.4F;

	// Static fields
	private static Component _glassPane;
	private static int _delay;
	private static float _iterationIncrement;

	// Constructor
	private FadingEffects()
	{
		// Static class
	}

	/**
	 * Uses an instance of the FadingMirror class to make the components on a JFrame fade and turn a shade of black.
	 */
	public static void _fadeIn(JFrame frame)
	{
		_delay = DEFAULT_DELAY;
		// 0.4 / 10 = 0.04 opacity per tick; at 40 ms per tick the fade lasts about 400 ms.
		_iterationIncrement = MAX_OPACITY / DEFAULT_ITERATIONS;

		// The original glass pane is kept for fadeOut. A second _fadeIn before fadeOut keeps the
		// original already stored rather than the mirror.
		final Component currentPane = frame.getGlassPane();
		if (!(currentPane instanceof FadingMirror))
		{
			_glassPane = currentPane;
		}
		final FadingMirror glassPane = new FadingMirror();
		frame.setGlassPane(glassPane);
		glassPane.setVisible(true);
		glassPane.beginFade();
	}

	/**
	 * Makes the FadingMirror instance disappear and restore original state.
	 */
	public static void fadeOut(JFrame frame)
	{
		frame.getGlassPane().setVisible(false);
		frame.setGlassPane(_glassPane);
	}

	/**
	 * An inner class that represents the colored pane added over a frame, it generates the apparition effect
	 */
	private static final class FadingMirror extends JPanel implements ActionListener
	{
		// fields
		private float _opacity;
		private Timer _fadeTimer;

		// Constructor
		FadingMirror()
		{
			// Non-opaque black panel, painted with a growing translucency
			super.setBackground(Color.BLACK);
			// Non-opaque, so the frame underneath stays visible and only the translucent black
			// from paintComponent is drawn over it.
			super.setOpaque(false);
		}

		/**
		 * Create an instance of a Timer object, repeating processing of a callback at a specific interval.
		 */
		void beginFade()
		{
			_fadeTimer = new Timer(_delay, this);
			// Zero initial delay makes the first opacity step happen at once instead of after 40
			// ms.
			_fadeTimer.setInitialDelay(0);
			_fadeTimer.start();
		}

		/**
		 * Callback acts exactly like an action listener, fade in the opacity the component and repaint that same component
		 */
		@Override
		public void actionPerformed(ActionEvent event)
		{
			// increase the opacity until the maximum is reached, then stop the Timer
			_opacity += _iterationIncrement;
			// Float accumulation can overshoot 0.4, so the value is clamped. This also keeps the
			// alpha within the [0, 1] range AlphaComposite accepts.
			if (_opacity > MAX_OPACITY)
			{
				_opacity = MAX_OPACITY;
				_fadeTimer.stop();
			}

			repaint();
		}

		/**
		 * overridden function from JPanel, used to paint the screen with an updated state of the foregound component
		 */
		@Override
		public void paintComponent(Graphics graphics)
		{
			((Graphics2D) graphics).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, _opacity));
			graphics.setColor(getBackground());
			graphics.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
// end class FadingEffects
