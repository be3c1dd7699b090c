/*
 * Exposes the publication part of the application's global settings as separate strings, which the
 * publication dialog reads to fill its fields and to detect edits; each getter reads through
 * getPublicationSettings on every call instead of caching the values.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.domain.core.GlobalSettings;

/**
 * Publication presenter.
 */
public final class PublicationPresenter {

  private final GlobalSettings _globalSettings;

  /**
   * Builds a new Publication presenter from given desktop presenter.
   */
  public PublicationPresenter(DesktopPresenter desktopPresenter) {
    // The GlobalSettings reference is taken once here, so a settings object the desktop presenter
    // later swaps in is not seen.
    _globalSettings = desktopPresenter.getGlobalSettings();
  }

  public String getHost() {
    return _globalSettings.getPublicationSettings().getHost();
  }

  public String getPort() {
    return _globalSettings.getPublicationSettings().getPort();
  }

  public String getUsername() {
    return _globalSettings.getPublicationSettings().getUsername();
  }

  public String getPassword() {
    return _globalSettings.getPublicationSettings().getPassword();
  }

  /**
   * Returns the destination folder under the shorter name the dialog uses.
   */
  public String getDestination() {
    return _globalSettings.getPublicationSettings().getDestinationFolder();
  }
}
