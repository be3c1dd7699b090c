/*
 * Offers three ways to react to a new version: update in place, download it manually, or dismiss
 * the offer. The constructor only builds and packs the dialog with the version in its message, and
 * the caller is the one who shows it. The update path saves the current raid if needed, asks for
 * confirmation before restarting, then hands the work to UpdateProgressDialog with the same
 * version string.
 */
package fr.ixvetec.desktop.release;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

@ExcludeFromJacocoGeneratedReport
public final class ReleaseDialog extends GDialog {
    private static final String PUBLISHER_URL = "https://updates.example/wp-content/geraid/";
    /**
     * Shown in the message and passed on to the update process.
     */
    private final String _version;
    private final transient DesktopPresenter _desktopPresenter;

    public ReleaseDialog(DesktopPresenter desktopPresenter, String version) {
        // Owned by the presenter's frame; getOwner later uses it to place the progress dialog.
        super(desktopPresenter.getFrame());
        _version = version;
        _desktopPresenter = desktopPresenter;

        setTitle(L10n.getString("new_version.title"));

        _initializeUI();
    }

    private void _initializeUI() {
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setResizable(false);

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(_createMessagePanel(), BorderLayout.CENTER);
        contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);

        setContentPane(contentPanel);
        pack();
    }

    private JPanel _createMessagePanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JLabel message = new JLabel(L10n.getString("new_version.message", _version));
        panel.add(message);

        return panel;
    }

    private JPanel _createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // Bouton de mise à jour automatique
        JButton updateButton = new JButton(L10n.getString("new_version.update.button"));
        updateButton.setToolTipText(L10n.getString("new_version.update.tooltip"));
        updateButton.addActionListener(e -> {
            // The dialog is disposed first so the save prompt and confirmation appear on their
            // own; getParent and getOwner still return the owner frame after dispose.
            dispose();

            // Cancelling or closing the save prompt stops the update, and any other answer lets it
            // go on.
            int choice = _desktopPresenter.saveCurrentRaidIfNeeded();
            if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION)
                return;

            String[] options = {
                    L10n.getString("new_version.restart.option"),
                    L10n.getString("new_version.cancel.option")
            };

            // With custom options the return value is the option index, so YES_OPTION (0) matches
            // options[0], the restart option; the second option or closing the window returns
            // something else and nothing happens.
            int answer = JOptionPane.showOptionDialog(
                    getParent(),
                    L10n.getString("new_version.restart.label"),
                    L10n.getString("warning"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[0]
            );

            if (answer == JOptionPane.YES_OPTION) {
                UpdateProgressDialog progressDialog = new UpdateProgressDialog(getOwner(), _version);
                progressDialog.setLocationRelativeTo(getOwner());
                // The version chosen in this dialog is the one downloaded and installed.
                progressDialog.startUpdate();
            }
        });
        buttonPanel.add(updateButton);
        setDefaultButton(updateButton);

        // Bouton pour télécharger la version manuellement
        JButton downloadButton = new JButton(L10n.getString("new_version.download.button"));
        downloadButton.setToolTipText(L10n.getString("new_version.download.tooltip"));
        downloadButton.addActionListener(e -> {
            this.dispose();
            try {
                // Opens the manual download page in the system's default browser once the dialog
                // is gone.
                Desktop.getDesktop().browse(new URI(ReleaseFetchService.getServerUrl(PUBLISHER_URL)));
            } catch (URISyntaxException | IOException ignored) {
            }
        });
        buttonPanel.add(downloadButton);

        // Bouton pour annuler
        JButton cancelButton = new JButton(L10n.getString("new_version.cancel.button"));
        cancelButton.addActionListener(e -> {
            dispose();
        });
        buttonPanel.add(cancelButton);
        // Dismissing changes nothing; the offer simply closes.
        setCancelButton(cancelButton);

        return buttonPanel;
    }
}
