/*
 * Starts the desktop application by building a maximized DesktopView whose closing ends the
 * process. It then makes sure global settings exist, shows the window, passes it the command-line
 * arguments and sets its icons. On first launch the settings dialog runs before the window
 * appears. The process exits if the user does not validate that dialog or if the settings
 * directory cannot be created. getVersion separately reads the application version from a bundled
 * resource.
 */
package fr.ixvetec;

import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.custom_widget.ErrorPane;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.model.Raid;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

@ExcludeFromJacocoGeneratedReport
public final class SessionLauncher {

	private SessionLauncher() {
	}

	/**
	 * Returns the first line of the bundled version.txt resource; an I/O failure while reading
	 * yields the fallback "0.0.0".
	 */
	public static String getVersion() {
		try {
			InputStream inputStream = Raid.class.getResourceAsStream("/fr/ixvetec/version.txt");
			assert inputStream != null;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
				return reader.readLine();
			}
		} catch (IOException e) {
			return "0.0.0";
		}
	}

	/**
	 * Settings must be in place before the window is shown and initialised with the arguments,
	 * which is why the configuration step comes first.
	 */
	static void init(String[] args) {
		DesktopView desktop = new DesktopView();
		desktop.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		desktop.setExtendedState(Frame.MAXIMIZED_BOTH);

		_configureGlobalSettingsIfNeeded(desktop);

		desktop.setVisible(true);
		desktop.initialise(args);
		desktop.setIconImages(Arrays.asList(
			new ImageIcon(desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo24.png")).getImage(),
			new ImageIcon(desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo32.png")).getImage(),
			new ImageIcon(desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo64.png")).getImage(),
			new ImageIcon(desktop.getClass().getClassLoader().getResource("fr/ixvetec/icon/logo128.png")).getImage()
		));
	}

	private static void _configureGlobalSettingsIfNeeded(DesktopView desktop) {
		// Runs only when the global settings directory is missing or empty, so later launches skip
		// the dialog entirely.
		if (!PlatformSettingsHandler.isExistNotEmptyGlobalSettingsDirectory()) {
			try {
				PlatformSettingsHandler.createGlobalSettingsDirectoryIfNeeded();
				desktop.initializeGlobalSettings();
				boolean validated = desktop.configureGlobalSettings();
				// A settings dialog that is not validated ends the process, because the desktop
				// cannot run without global settings.
				if (!validated) {
					System.exit(0);
				}
			} catch (IOException ignored) {
				// When the directory cannot be created, the error message names the directory path
				// and the process exits.
				String directory = PlatformSettingsHandler.getGlobalSettingsDirectory();
				ErrorPane.showMessageDialog(L10n.getString("session_launcher.error_config_directory", directory));
				System.exit(0);
			}
		}
	}
}
