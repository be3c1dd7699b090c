/*
 * Starts the desktop Swing application. start applies the look-and-feel theme, then queues init on
 * the event dispatch thread. init builds the main window, sets its icons, runs the global settings
 * setup when needed, shows the window and hands it the launch arguments. The created window is
 * kept in a static field that getRootFrame and setFontScale read.
 */
package fr.ixvetec.desktop;

import com.formdev.flatlaf.FlatLightLaf;

import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Toolkit;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

@ExcludeFromJacocoGeneratedReport
public final class SwingGui {

	/**
	 * Set only by init, which runs on the event thread, so it stays null until then and
	 * getRootFrame returns null before that.
	 */
	private static JFrame _frame;

	public static void start(String[] args) {
		LookAndFeelTheme.setup();
		SwingUtilities.invokeLater(() -> init(args));
	}

	public static JFrame getRootFrame() {
		return _frame;
	}

	/**
	 * Sets FlatLaf's uiScale property as a percentage (a scale of 125 gives "125%"), reinstalls
	 * FlatLightLaf so the property is read again, then refreshes every component of the frame; it
	 * does nothing before the frame exists, and a failed look-and-feel install is ignored.
	 */
	public static void setFontScale(int scale) {
		if (getRootFrame() != null) {
			try {
				System.setProperty("flatlaf.uiScale", scale + "%");
				UIManager.setLookAndFeel(new FlatLightLaf());
				SwingUtilities.updateComponentTreeUI(getRootFrame());
			} catch (UnsupportedLookAndFeelException e) {
				// do nothing
			}
		}
	}

	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	static void init(String[] args) {
		_frame = new DesktopViewImpl();
		DesktopViewImpl desktop = (DesktopViewImpl) getRootFrame();
		desktop.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		desktop.setExtendedState(JFrame.MAXIMIZED_BOTH);
		desktop.setIconImages(Arrays.asList(
				new ImageIcon(desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo24.png")).getImage(),
				new ImageIcon(desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo32.png")).getImage(),
				new ImageIcon(desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo64.png")).getImage(),
				new ImageIcon(desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo128.png")).getImage()));
		// Runs before the window is shown, and the process exits with status 0 if the user does
		// not validate the settings.
		_configureGlobalSettingsIfNeeded(desktop);
		desktop.setVisible(true);
		desktop.initialise(args);
	}
	
	private static void _configureGlobalSettingsIfNeeded(IDesktopView desktop) {
		
		if (!PlatformSettingsHandler.isExistNotEmptyGlobalSettingsDirectory()) {
			desktop.initializeGlobalSettings();
			boolean validated = desktop.configureGlobalSettings();
			
			if (!validated) {
				System.exit(0); // exit when global settings are not validated
			}
		}
	}
}
