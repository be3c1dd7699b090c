/*
 * Keeps the host, port, destination folder, user name and password used for publishing. The
 * no-argument constructor loads each value from the shared user preferences node, and save writes
 * them all back to it. The two-argument form builds a detached value object, such as one filled
 * from a form, which save then copies into the live instance before storing it. The password is
 * stored Base64-encoded, and loading reverses that encoding.
 */
package fr.ixvetec.domain.core;

import java.util.Base64;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class PublicationSettings {
	private String _host = "";
	private String _port = "";
	private String _destinationFolder = "";
	private String _username = "";
	private String _password = "";

	/**
	 * Any key that is missing loads as an empty string, so no field is ever null after this
	 * constructor.
	 */
	public PublicationSettings() {
		final var preferences = GlobalSettings.getPreferences();
		_host = _loadHost(preferences);
		_port = _loadPort(preferences);
		_destinationFolder = _loadDestinationFolder(preferences);
		_username = _loadUsername(preferences);
		_password = _loadPassword(preferences);
	}

	/**
	 * Stores the values as given without touching preferences; nothing is persisted until they are
	 * passed to save.
	 */
	public PublicationSettings(String host, String port, String destinationFolder, String username, String password) {
		_host = host;
		_port = port;
		_destinationFolder = destinationFolder;
		_username = username;
		_password = password;
	}

	/**
	 * Port and destination folder are not checked here; only host, user name and password must be
	 * non-empty.
	 */
	public boolean hasEmptyParameters() {
		return _host.isEmpty() || _username.isEmpty() || _password.isEmpty();
	}

	/**
	 * The fields are copied before writing, so this instance shows the new values even if the
	 * flush below fails.
	 */
	public void save(final PublicationSettings settings) {
		
		_host = settings._host;
		_port = settings._port;
		_destinationFolder = settings._destinationFolder;
		_username = settings._username;
		_password = settings._password;
		
		final var preferences = GlobalSettings.getPreferences();

		_saveHost(preferences, _host);
		_savePort(preferences, _port);
		_saveDestinationFolder(preferences, _destinationFolder);
		_saveUsername(preferences, _username);
		_savePassword(preferences, _password);

		// A flush failure is caught and ignored, so the values stay in memory without any error
		// being reported.
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
		}
	}

	public String getHost() {
		return _host;
	}

	public String getPort() {
		return _port;
	}

	public String getUsername() {
		return _username;
	}

	public String getPassword() {
		return _password;
	}

	public String getDestinationFolder() {
		return _destinationFolder;
	}

	private String _loadHost(final Preferences preferences) {
		return preferences.get("db_host", "");
	}

	private void _saveHost(final Preferences preferences, final String host) {
		preferences.put("db_host", host);
	}

	private String _loadPort(final Preferences preferences) {
		return preferences.get("db_port", "");
	}

	private void _savePort(final Preferences preferences, final String port) {
		preferences.put("db_port", port);
	}

	private String _loadDestinationFolder(final Preferences preferences) {
		return preferences.get("db_path", "");
	}

	private void _saveDestinationFolder(final Preferences preferences, final String path) {
		preferences.put("db_path", path);
	}

	private String _loadUsername(final Preferences preferences) {
		return preferences.get("db_username", "");
	}

	private void _saveUsername(final Preferences preferences, final String username) {
		preferences.put("db_username", username);
	}

	private String _loadPassword(final Preferences preferences) {
		// The stored value is Base64 text written by _savePassword, and it is decoded back to the
		// plain string here.
		final String encodedPassword = preferences.get("db_password", "");
		if (encodedPassword.isEmpty()) {
			return "";
		}
		try {
			return new String(Base64.getDecoder().decode(encodedPassword));
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private void _savePassword(final Preferences preferences, final String password) {
		// The encoding is reversible, and _loadPassword undoes it with the matching decoder.
		final String encodedPassword = Base64.getEncoder().encodeToString(password.getBytes());
		preferences.put("db_password", encodedPassword);
	}
}
