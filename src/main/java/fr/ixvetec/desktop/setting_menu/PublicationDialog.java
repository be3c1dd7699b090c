package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GHintTextField;
import fr.ixvetec.desktop.swing_ext.GIntegerTextField;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.core.PublicationSettings;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Publication Settings dialog window.
 * 
 * Dialog window used to edit the publication settings of the application.
 */
@ExcludeFromJacocoGeneratedReport
public final class PublicationDialog extends GDialog {

  // Input settings.
  private final transient PublicationPresenter _presenter;

  // Settings update callback.
  private final transient Consumer<PublicationSettings> _updateCallback;

  // initial saved settings
  private final String _inputHost;
  private final String _inputPort;
  private final String _inputUsername;
  private final String _inputDestination;
  private final String _inputPassword;

  // UI components used to enable/disable save button.
  private JTextField _host;
  private JTextField _port;
  private JTextField _username;
  private JPasswordField _password;
  private JTextField _destination;
  private JButton _saveButton;
  private JButton _connectionTestButton;

  /**
   * Builds a new settings dialog from given presenter. Presenter is required to
   * access actual settings.
   * 
   * @param parent         The parent frame of the application.
   * @param presenter      The desktop presenter of the application. The presenter
   *                       is used to fetch the actual global settings that will be
   *                       edited by the dialog.
   * @param updateCallback The consumer interface that will be notified of any
   *                       settings change. Callback is only called if user save
   *                       the setting. Does nothing if it is canceled.
   */
  public PublicationDialog(JFrame parent, DesktopPresenter presenter, Consumer<PublicationSettings> updateCallback) {
    super(parent);

    // Parameter initialization.
    _presenter = new PublicationPresenter(presenter);
    _updateCallback = updateCallback;

    // Save settings at dialog creation.
    _inputHost = _presenter.getHost();
    // Snapshot of the settings when the dialog opens. _updateButtons compares the trimmed fields
    // with it to decide whether Save is enabled.
    _inputPort = _presenter.getPort();
    _inputUsername = _presenter.getUsername();
    _inputDestination = _presenter.getDestination();
    _inputPassword = _presenter.getPassword();

    // UI initialization.
    _initializeUI();

    // Undo redo initialization
    _initializeUX();

    // Update button initial state
    _updateButtons();

    // Layout initialization.

    setLocationRelativeTo(parent); // Dialog is opened centered on the parent frame.
  }

  /** UI initialization. */
  private void _initializeUI() {
    setTitle(L10n.getString("connection_view.title"));
    setResizable(false);
    // Blocks input to the parent window while the dialog is open.
    setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    setMinimumSize(new Dimension(500, 100));

    // Create global panel
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0, 0));

    // Attach main panel.
    panel.add(_createContentPane(), BorderLayout.CENTER);

    // Attach buttons panel.
    panel.add(_createButtonPanel(), BorderLayout.SOUTH);

    // Set default button.
    setDefaultButton(_saveButton);

    // Content is set before pack so the size is computed from the built components.
    setContentPane(panel);
    pack();
  }

  /** Undoable edits. */
  private void _initializeUX() {
    // Must run after _initializeUI, where the five fields are created; they are null before. One
    // shared manager records the edits of every field.
    UndoRedoManager undoRedoManager = new UndoRedoManager(rootPane);
    _host.getDocument().addUndoableEditListener(undoRedoManager);
    _port.getDocument().addUndoableEditListener(undoRedoManager);
    _username.getDocument().addUndoableEditListener(undoRedoManager);
    _password.getDocument().addUndoableEditListener(undoRedoManager);
    _destination.getDocument().addUndoableEditListener(undoRedoManager);
  }

  /** Create the content pane. */
  private JPanel _createContentPane() {
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new GridBagLayout());

    // First line.
    GridBagConstraints c1 = new GridBagConstraints();
    c1.gridx = 0;
    c1.gridy = 0;
    c1.anchor = GridBagConstraints.WEST;
    // Labels keep their preferred width; the fields with weightx 1 take the extra width.
    c1.weightx = 0;
    c1.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(new JLabel(L10n.getString("connection_view.host.label")), c1);

    GridBagConstraints c2 = new GridBagConstraints();
    c2.gridx = 1;
    c2.gridy = 0;
    c2.weightx = 1;
    c2.fill = GridBagConstraints.HORIZONTAL;
    c2.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(_createHostTextField(), c2);

    GridBagConstraints c21 = new GridBagConstraints();
    // Column 2 is left empty between the host field and the port label.
    c21.gridx = 3;
    c21.gridy = 0;
    c21.anchor = GridBagConstraints.WEST;
    c21.weightx = 0;
    c21.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(new JLabel(L10n.getString("connection_view.port.label")), c21);

    GridBagConstraints c22 = new GridBagConstraints();
    c22.gridx = 4;
    c22.gridy = 0;
    c22.fill = GridBagConstraints.HORIZONTAL;
    c22.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(_createPortTextField(), c22);

    // Second line.
    GridBagConstraints c3 = new GridBagConstraints();
    c3.gridx = 0;
    c3.gridy = 1;
    c3.anchor = GridBagConstraints.WEST;
    c3.weightx = 0;
    c3.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(new JLabel(L10n.getString("connection_view.destination.label")), c3);

    GridBagConstraints c4 = new GridBagConstraints();
    c4.gridx = 1;
    c4.gridy = 1;
    c4.weightx = 1;
    // REMAINDER stretches the field to the end of the row, under the port label and field of the
    // first line.
    c4.gridwidth = GridBagConstraints.REMAINDER;
    c4.fill = GridBagConstraints.HORIZONTAL;
    c4.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(_createDestinationFolderTextField(), c4);

    // Third line.
    GridBagConstraints c5 = new GridBagConstraints();
    c5.gridx = 0;
    c5.gridy = 2;
    c5.anchor = GridBagConstraints.WEST;
    c5.weightx = 0;
    c5.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(new JLabel(L10n.getString("connection_view.username.label")), c5);

    GridBagConstraints c6 = new GridBagConstraints();
    c6.gridx = 1;
    c6.gridy = 2;
    c6.weightx = 1;
    c6.gridwidth = GridBagConstraints.REMAINDER;
    c6.fill = GridBagConstraints.HORIZONTAL;
    c6.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(_createUsernameTextField(), c6);

    // Fourth line.
    GridBagConstraints c7 = new GridBagConstraints();
    c7.gridx = 0;
    c7.gridy = 3;
    c7.anchor = GridBagConstraints.WEST;
    c7.weightx = 0;
    c7.insets = new Insets(5, 5, 5, 5);
    JLabel label = new JLabel(L10n.getString("connection_view.password.label"));
    contentPanel.add(label, c7);

    GridBagConstraints c8 = new GridBagConstraints();
    c8.gridx = 1;
    c8.gridy = 3;
    c8.weightx = 1;
    c8.gridwidth = GridBagConstraints.REMAINDER;
    c8.fill = GridBagConstraints.HORIZONTAL;
    c8.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(_createPasswordTextField(), c8);

    return contentPanel;
  }

  private JTextField _createHostTextField() {
    _host = new GHintTextField(L10n.getString("connection_view.host.tooltip"));
    // Text is set before the listener is attached, so _updateButtons is not triggered while later
    // fields and the buttons are still null.
    _host.setText(_presenter.getHost());
    _host.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(DocumentEvent event) {
        // Plain text components do not fire these events.
      }

      @Override
      public void removeUpdate(DocumentEvent event) {
        _updateButtons();
      }

      @Override
      public void insertUpdate(DocumentEvent event) {
        _updateButtons();
      }
    });

    return _host;
  }

  private JTextField _createPortTextField() {
    _port = new GIntegerTextField();
    _port.setText(_presenter.getPort());
    _port.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(DocumentEvent event) {
        // Plain text components do not fire these events.
      }

      @Override
      public void removeUpdate(DocumentEvent event) {
        _updateButtons();
      }

      @Override
      public void insertUpdate(DocumentEvent event) {
        _updateButtons();
      }
    });

    return _port;
  }

  /** Create the destination folder text field. */
  private JTextField _createDestinationFolderTextField() {
    _destination = new GHintTextField(L10n.getString("connection_view.destination.tooltip"));
    _destination.setText(_presenter.getDestination());
    _destination.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(DocumentEvent event) {
        // Plain text components do not fire these events.
      }

      @Override
      public void removeUpdate(DocumentEvent event) {
        _updateButtons();
      }

      @Override
      public void insertUpdate(DocumentEvent event) {
        _updateButtons();
      }
    });
    return _destination;
  }

  private JTextField _createUsernameTextField() {
    // The initial text is given before the listener is attached, for the same reason as the host
    // field.
    _username = new JTextField(_presenter.getUsername());
    _username.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(DocumentEvent event) {
        // Plain text components do not fire these events.
      }

      @Override
      public void removeUpdate(DocumentEvent event) {
        _updateButtons();
      }

      @Override
      public void insertUpdate(DocumentEvent event) {
        _updateButtons();
      }
    });
    return _username;
  }

  private JPasswordField _createPasswordTextField() {
    _password = new JPasswordField(_presenter.getPassword());
    _password.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(DocumentEvent event) {
        // Plain text components do not fire these events.
      }

      @Override
      public void removeUpdate(DocumentEvent event) {
        _updateButtons();
      }

      @Override
      public void insertUpdate(DocumentEvent event) {
        _updateButtons();
      }
    });
    return _password;
  }

  /** Create the buttons panel. */
  private JPanel _createButtonPanel() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    panel.add(_createTestConnectionButton());
    panel.add(_createSaveButton());
    panel.add(_createCancelButton());

    return panel;
  }

  /** Update buttons state. */
  private void _updateButtons() {
    // Called by every field listener and once by the constructor. It needs all five fields and
    // both buttons to exist.
    String password = new String(_password.getPassword()).trim();

    // The test needs host, username and password. An empty port is allowed since the client then
    // uses 22; the destination is not used by the check.
    _connectionTestButton
        .setEnabled(!_host.getText().trim().isEmpty() && !_username.getText().trim().isEmpty() && !password.isEmpty());

    // Check if inputs are different from initial settings
    boolean modified =
      // Simple text field.
      !_host.getText().trim().equals(_inputHost) ||
      !_port.getText().trim().equals(_inputPort) ||
      !_destination.getText().trim().equals(_inputDestination) ||
      !_username.getText().trim().equals(_inputUsername) ||
      // Password
      !new String(_password.getPassword()).equals(_inputPassword);

    _saveButton.setEnabled(modified);
  }

  /**
   * Create the check button that ensures connection to server.
   */
  private JButton _createTestConnectionButton() {
    _connectionTestButton = new JButton(L10n.getString("connection_view.test_button"));

    _connectionTestButton.addActionListener(e -> {
      // Built from the current field contents, so unsaved edits can be tested.
      PublicationSettings settings = new PublicationSettings(_host.getText().trim(), _port.getText().trim(),
          _destination.getText().trim(), _username.getText().trim(), new String(_password.getPassword()));

      // Runs on the event thread, so the dialog does not respond until the check returns, up to
      // its 10 s timeout.
      String error = PublicationClient.checkConnection(settings);
      if (error == null) {
        JOptionPane.showMessageDialog(SwingGui.getRootFrame(), L10n.getString("connection_view.test_success"),
            L10n.getString("connection_view.test_title"), JOptionPane.INFORMATION_MESSAGE);

      } else {
        MessagePane.showErrorMessageDialog(SwingGui.getRootFrame(), 141,
            L10n.getString("connection_view.test_failure", error));
      }
    });

    return _connectionTestButton;
  }

  /** Create the save button. */
  private JButton _createSaveButton() {
    _saveButton = new JButton(L10n.getString("connection_view.save_button"));

    _saveButton.addActionListener(e -> {
      PublicationSettings settings = new PublicationSettings(_host.getText().trim(), _port.getText().trim(),
          _destination.getText().trim(), _username.getText().trim(), new String(_password.getPassword()));

      // Callback with the new settings.
      _updateCallback.accept(settings);
      // The callback runs before the dialog is disposed.
      dispose();
    });
    return _saveButton;
  }

  /** Create the cancel button. */
  private JButton _createCancelButton() {
    JButton button = new JButton(L10n.getString("cancel"));

    button.addActionListener(e -> {
      // Cancel closes without calling the callback, so edits are discarded.
      dispose();
    });

    setCancelButton(button);
    return button;
  }
}
