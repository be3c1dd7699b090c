/*
 * Glass pane that dims the window with a white translucent overlay, swallows mouse input and,
 * while shown, cycles the frames of a bundled loading GIF centred on it. The frames are decoded
 * once in the constructor. setVisible starts or stops a Swing timer that advances the frame index
 * and repaints, and removal from the component tree also stops it.
 */
package fr.ixvetec.desktop.swing_ext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * An animated wait glass pane.
 *
 * <b>Thread behavior rules:</b>
 * <ul>
 *   <li>Must be used on UI thread only</li>
 *   <li>All input is blocked</li>
 *   <li>Timer runs on UI thread</li>
 * </ul>
 */
public final class GWaitGlassPane extends JComponent
{
    /**
     * Alpha 150 out of 255 lets the window underneath show through the white.
     */
    private static final Color OVERLAY_COLOR = new Color(255, 255, 255, 150);

    private final List<BufferedImage> _frames = new ArrayList<>();
    /**
     * Index into _frames, advanced by the timer and reset to 0 whenever the animation stops.
     */
    private int _currentFrame = 0;
    private transient Timer _animationTimer;

    public GWaitGlassPane()
    {
        setOpaque(false);
        setVisible(false);
        _blockAllInput();

        _preloadFramesFromAnimatedGif();
    }

    @Override
    public void setVisible(final boolean b)
    {
        super.setVisible(b);
        if (b)
        {
            _startAnimation();
        }
        else
        {
            _stopAnimation();
        }
    }

    @Override
    public void removeNotify()
    {
        _stopAnimation();
        // Stopping here keeps the timer from firing for a pane that has left the component tree.
        super.removeNotify();
    }

    @Override
    protected void paintComponent(final Graphics g)
    {
        // White, semi-transparent overlay
        g.setColor(OVERLAY_COLOR);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (!_frames.isEmpty())
        {
            final BufferedImage frame = _frames.get(_currentFrame);
            // Centring the frame: a 400-wide pane and a 64-wide frame give x = 168.
            final int x = (getWidth() - frame.getWidth()) / 2;
            final int y = (getHeight() - frame.getHeight()) / 2;
            g.drawImage(frame, x, y, null);
        }
    }

    private void _startAnimation()
    {
        // With no frames there is nothing to animate, and an existing timer means the animation is
        // already running, so repeated setVisible(true) calls never create a second timer.
        if (_frames.isEmpty() || _animationTimer != null)
        {
            return;
        }

        // Every 200 ms the index moves one frame and wraps, so with 8 frames index 7 goes back to
        // 0.
        _animationTimer = new Timer(200, e ->
        {
            _currentFrame = (_currentFrame + 1) % _frames.size();
            repaint();
        });

        _animationTimer.start();
    }

    private void _stopAnimation()
    {
        if (_animationTimer != null)
        {
            _animationTimer.stop();
            _animationTimer = null;
        }
        _currentFrame = 0;
        repaint();
    }

    private void _preloadFramesFromAnimatedGif()
    {
        try (
            final var resourceStream = getClass().getResourceAsStream("/fr/ixvetec/image/loading.gif"))
        {

            if (resourceStream == null)
            {
                return;
            }

            try (ImageInputStream is = ImageIO.createImageInputStream(resourceStream))
            {

                final var readers = ImageIO.getImageReadersByFormatName("gif");
                if (readers.hasNext())
                {
                    final ImageReader reader = readers.next();
                    reader.setInput(is);

                    // Passing true lets the reader scan the whole stream to count every frame.
                    final int count = reader.getNumImages(true);

                    for (int i = 0; i < count; i++)
                    {
                        _frames.add(reader.read(i));
                    }
                    reader.dispose();
                }
            }
        }
        catch (Exception e)
        {
            // Without frames, only the overlay is painted
        }
    }

    private void _blockAllInput()
    {
        // Even empty mouse and motion listeners make the pane the target of those events, so the
        // components beneath it never receive them.
        addMouseListener(new MouseAdapter()
        {
        });
        addMouseMotionListener(new MouseAdapter()
        {
        });
        addKeyListener(new KeyAdapter()
        {
        });
    }
}
