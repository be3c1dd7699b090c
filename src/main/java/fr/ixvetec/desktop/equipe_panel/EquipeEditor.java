/*
 * A modal Swing dialog that creates a team (Equipe) or edits an existing one: its name, dossard,
 * phone, category, license and state flags, its chips (puces) and its team members. The
 * constructor builds new puce and equipier vectors from the team's vectors, then builds the
 * widgets, fills them from the team, and attaches undo support, in that order, because the fill
 * step writes into fields the build step creates. The add and remove buttons change only these two
 * vectors, and the tables are rebuilt from them. Validation hands everything to the presenter's
 * createEquipe or modifyEquipe, then passes the team to the callback and closes. Cancel closes
 * without calling either.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.GPhoneNumberTextField;
import fr.ixvetec.desktop.undo.TextFieldUndoHelper;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.equipe.Equipier;
import fr.ixvetec.domain.core.equipe.EquipierVector;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.domain.core.puce.Puce;
import fr.ixvetec.domain.core.puce.PuceVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;
import fr.ixvetec.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

@ExcludeFromJacocoGeneratedReport
public final class EquipeEditor extends GDialog {
  private final transient DesktopPresenter _presenter;
  private final transient Equipe _equipe;
  private final transient Parcours _parcours;
  private final transient Variante _variante;
  private final transient Consumer<Equipe> _updateCallback;
  /**
   * Working chip list built from the team's vector. The add and remove handlers change it, and it
   * is passed to the presenter on validation.
   */
  private final transient PuceVector _puceVector;
  private final transient EquipierVector _equipierVector;
  private final boolean _isCreation;
  /**
   * Read once from the presenter at construction. Every puce table model is built with this value,
   * so changing the selected etape elsewhere while the dialog is open does not affect it.
   */
  private final int _currentEtapeIndex;

  private JTable _equipierTable;
  private JTable _puceTable;
  private JTextField _nameTextField;
  private JTextField _dossardTextField;
  private JTextField _phoneTextField;
  private JComboBox<Categorie> _categorieComboBox;
  private JButton _removePuceButton;
  private JButton _removeEquipierButton;
  private JCheckBox _licensedCheckBox;
  private JCheckBox _notClassifiedCheckBox;
  private JCheckBox _absentOrAbandonCheckbox;
  private JCheckBox _compatibilityCheckBox;
  private JButton _validateButton;
  private JButton _cancelButton;

  /**
   * isCreation chooses the title, the validate button label, and whether validation calls
   * createEquipe or modifyEquipe.
   */
  public EquipeEditor(final Window parent,
      final DesktopPresenter presenter,
      final Equipe equipe,
      final Parcours parcours,
      final Variante variante,
      final Consumer<Equipe> updateCallback,
      final boolean isCreation) {
    super(parent);

    _presenter = presenter;
    _equipe = equipe;
    _parcours = parcours;
    _variante = variante;
    _isCreation = isCreation;

    _updateCallback = updateCallback;

    _puceVector = new PuceVector(equipe.getPuceVector());
    _equipierVector = new EquipierVector(equipe.getEquipierVector());

    // Must be set before _initializeData, because that method builds the puce table model from it.
    _currentEtapeIndex = _presenter.getSelectedEtapeIndex();

    // Build, then fill, then undo: the fill step writes into text fields and tables created by the
    // build step. Undo is attached last so that loading the team's values is not recorded as user
    // edits.
    _initializeUI();
    _initializeData();
    _initializeUX();
  }

  /**
   * Update the validate button state and the cancel button label.
   *
   * <p>The validate button is enabled only when the name field is not empty.
   */
  void updateButtonState() {
    // The name is tested untrimmed here, so a name of only spaces enables the button.
    // _isInputsInvalid then rejects it on click.
    if (!_nameTextField.getText().isEmpty()) {
      _validateButton.setEnabled(true);
      // The second button reads "cancel" when there is something to validate and "close"
      // otherwise.
      _cancelButton.setText(L10n.getString("cancel"));
    } else {
      _validateButton.setEnabled(false);
      _cancelButton.setText(L10n.getString("close"));
    }
  }

  private void _initializeUI() {
    // DOCUMENT_MODAL blocks input to the other windows of the parent's document while the dialog
    // is shown.
    setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    final JPanel pane = new JPanel(new BorderLayout());
    pane.add(_createInformationPanel(), BorderLayout.NORTH);
    pane.add(_createContentPanel(), BorderLayout.CENTER);
    pane.add(_createButtonPanel(), BorderLayout.SOUTH);
    setContentPane(pane);
    // pack sizes the dialog from the preferred sizes, including the five-row viewports set on both
    // tables.
    pack();
  }

  private void _initializeData() {
    if (_isCreation) {
      setTitle(L10n.getString("equipe_editor.title1"));
    } else {
      setTitle(L10n.getString("equipe_editor.title2"));
    }

    _nameTextField.setText(_equipe.getName());
    _dossardTextField.setText(_equipe.getDossard());
    // Only leading and trailing spaces are removed for display. On validation all whitespace is
    // removed instead.
    _phoneTextField.setText(_equipe.getPhone().trim());

    _licensedCheckBox.setSelected(_equipe.isLicensed());
    _notClassifiedCheckBox.setSelected(_equipe.isNotClassified());
    _absentOrAbandonCheckbox.setSelected(_equipe.isAbsent());

    // Categorie selection
    _categorieComboBox
        .setModel(new DefaultComboBoxModel<>(_presenter.getRaid().getCategorieVector().getVector()));
    // An existing team keeps its category. Otherwise the first category is preselected, so
    // getSelectedItem is null only when the raid has no categories.
    if (_equipe.getCategorie() != null) {
      _categorieComboBox.setSelectedItem(_equipe.getCategorie());
    } else if (_categorieComboBox.getItemCount() > 0) {
      _categorieComboBox.setSelectedIndex(0);
    }

    _equipierTable.setModel(_createEquipierTableModel());
    _puceTable.setModel(_createPuceTableModel());
    // Reordering is disabled because the remove handler reads the puce id at view column 0 through
    // getValueAt, which would return a different column after a drag.
    _puceTable.getTableHeader().setReorderingAllowed(false);

    // This runs after the setters above, whose document and combo listeners have already called
    // updateButtonState. So the dialog always opens with validate disabled and "close" shown until
    // the user changes something.
    _validateButton.setEnabled(false);
    _cancelButton.setText(L10n.getString("close"));
  }

  private void _initializeUX() {
    // One manager, registered on the root pane, is shared by the three text fields, so undo and
    // redo follow the order of edits across them.
    UndoRedoManager undoRedoManager = new UndoRedoManager(rootPane);
    TextFieldUndoHelper.attach(_nameTextField, undoRedoManager);
    TextFieldUndoHelper.attach(_dossardTextField, undoRedoManager);
    TextFieldUndoHelper.attach(_phoneTextField, undoRedoManager);
  }

  /**
   * A fresh model is built after every add or remove instead of notifying the old one. Installing
   * a new model clears the selection, which is why the handlers reselect or refresh the remove
   * buttons afterwards.
   */
  @NotNull
  private EquipierTableModel _createEquipierTableModel() {
    return new EquipierTableModel(_equipierVector, this);
  }

  @NotNull
  private PuceTableModel _createPuceTableModel() {
    return new PuceTableModel(_puceVector, _currentEtapeIndex, this);
  }

  /**
   * Remove buttons track selection only through mouse clicks on the table and the add and remove
   * handlers. Selecting rows with the keyboard does not call these methods.
   */
  private void _onSelectPuceTable() {
    _removePuceButton.setEnabled(_puceTable.getSelectedRowCount() > 0);
  }

  private void _onSelectEquipierTable() {
    _removeEquipierButton.setEnabled(_equipierTable.getSelectedRowCount() > 0);
  }

  private JPanel _createInformationPanel() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    panel.add(_createIdentificationPanel());
    panel.add(_createVariantePanel());
    panel.add(_createCategoriePanel());
    panel.add(_createPhonePanel());
    panel.add(_createLicensePanel());
    panel.add(_createEquipeStatePanel());

    return panel;
  }

  private JPanel _createPhonePanel() {
    // Same left-aligned flow with 5 px vertical gap as the other single-line rows, so the labels
    // line up in the vertical box.
    final JPanel phonePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
    final JLabel phoneLabel = new JLabel(L10n.getString("equipe_editor.phone"));
    phonePanel.add(phoneLabel);
    phonePanel.add(Box.createHorizontalStrut(8));

    final JTextField phoneTextField = _createPhoneTextField();
    phonePanel.add(phoneTextField);

    return phonePanel;
  }

  private JPanel _createLicensePanel() {
    final JPanel licensePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));

    _licensedCheckBox = new JCheckBox(L10n.getString("equipe_editor.licensed"));
    _licensedCheckBox.setToolTipText(L10n.getString("equipe_editor.licensed.tooltip"));
    // Text on the left of the box, matching the label-then-control order of the other rows.
    _licensedCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
    _licensedCheckBox.addActionListener(event -> updateButtonState());
    licensePanel.add(_licensedCheckBox);

    return licensePanel;
  }

  private JTextField _createPhoneTextField() {
    // Stored in the field and returned, so the panel and the save handlers use the same instance.
    _phoneTextField = new GPhoneNumberTextField();
    _phoneTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
      @Override
      public void perform() {
        updateButtonState();
      }
    });
    return _phoneTextField;
  }

  private JPanel _createVariantePanel() {
    final JPanel variantePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));

    // Shows the variante name when the parcours has variantes, and the parcours name otherwise.
    // Both are read-only labels, and neither can be changed here.
    if (_parcours.hasVariantes()) {
      final JLabel variantLabel = new JLabel(L10n.getString("equipe_editor.variante"));
      variantePanel.add(variantLabel);
      variantePanel.add(Box.createHorizontalStrut(8));

      final JLabel variantNameLabel = new JLabel(_variante.getName());
      variantePanel.add(variantNameLabel);
    } else {
      final JLabel parcoursLabel = new JLabel(L10n.getString("equipe_editor.parcours"));
      variantePanel.add(parcoursLabel);
      variantePanel.add(Box.createHorizontalStrut(8));

      final JLabel parcoursNameLabel = new JLabel(_parcours.getName());
      variantePanel.add(parcoursNameLabel);
    }

    return variantePanel;
  }

  private JPanel _createCategoriePanel() {
    final JPanel categoriePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));

    final JLabel categorieLabel = new JLabel(L10n.getString("equipe_editor.categorie"));
    categoriePanel.add(categorieLabel);
    categoriePanel.add(Box.createHorizontalStrut(8));
    final JComboBox<Categorie> categorieComboBox = _createCategorieComboBox();
    categoriePanel.add(categorieComboBox);

    return categoriePanel;
  }

  private JTextField _createNameTextField() {
    _nameTextField = new JTextField();
    _nameTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
      @Override
      public void perform() {
        updateButtonState();
      }
    });
    return _nameTextField;
  }

  private JTextField _createDossardTextField() {
    _dossardTextField = new JTextField();
    _dossardTextField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
      @Override
      public void perform() {
        updateButtonState();
      }
    });
    return _dossardTextField;
  }

  private JComboBox<Categorie> _createCategorieComboBox() {
    _categorieComboBox = new JComboBox<>();
    // Changing the category counts as an edit, so it enables validate when the name is not empty.
    _categorieComboBox.addActionListener(event -> updateButtonState());

    return _categorieComboBox;
  }

  /**
   * Two rows, each with a label in column 0 and a field spanning columns 1 to 3. weightx 1.0 and
   * HORIZONTAL fill make the field take all extra width, while the label keeps its natural size.
   */
  private JPanel _createIdentificationPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    int y = 0;

    // Team's name
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = y;
    c.gridx = 0;
    c.anchor = GridBagConstraints.LINE_START;
    c.weightx = 0;
    c.insets = new Insets(0, 0, 0, 8);
    panel.add(new JLabel(L10n.getString("equipe_editor.name")), c);

    c = new GridBagConstraints();
    c.gridy = y;
    c.gridx = 1;
    c.anchor = GridBagConstraints.LINE_START;
    c.weightx = 1.0;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0, 0, 0, 8);
    panel.add(_createNameTextField(), c);

    y++;
    c = new GridBagConstraints();
    c.gridy = y;
    c.gridx = 0;
    // The dossard label is anchored to the line end, while the name label at row 0 is anchored to
    // the line start.
    c.anchor = GridBagConstraints.LINE_END;
    c.weightx = 0;
    c.insets = new Insets(5, 0, 5, 8);
    panel.add(new JLabel(L10n.getString("equipe_editor.dossard_number")), c);

    c = new GridBagConstraints();
    c.gridy = y;
    c.gridx = 1;
    c.anchor = GridBagConstraints.LINE_START;
    c.weightx = 1.0;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(5, 0, 5, 8);
    panel.add(_createDossardTextField(), c);

    return panel;
  }

  private JPanel _createEquipeStatePanel() {
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));

    panel.add(_createNotClassifiedCheckBox());
    panel.add(Box.createHorizontalStrut(8));
    panel.add(_createAbsentOrAbandonCheckbox());

    return panel;
  }

  private JCheckBox _createNotClassifiedCheckBox() {
    _notClassifiedCheckBox = new JCheckBox(L10n.getString("equipe_editor.not_ranked.checkbox"));
    _notClassifiedCheckBox.addActionListener(event -> updateButtonState());
    return _notClassifiedCheckBox;
  }

  private JPanel _createContentPanel() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(_createPucePanel());
    panel.add(_createEquipierPanel());

    return panel;
  }

  private JPanel _createPucePanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    final TitledBorder titledBorder =
        new TitledBorder(
            null, L10n.getString("equipe_editor.puce.title"), TitledBorder.LEADING, TitledBorder.TOP);
    panel.setBorder(titledBorder);
    panel.add(_createPuceButtonPanel(), BorderLayout.NORTH);
    panel.add(_createPuceScrollPane(), BorderLayout.CENTER);
    panel.add(_createPuceVerificationPanel(), BorderLayout.SOUTH);

    return panel;
  }

  private JPanel _createEquipierPanel() {
    final JPanel panel = new JPanel(new BorderLayout());

    final TitledBorder titledBorder =
        new TitledBorder(
            null,
            L10n.getString("equipe_editor.equipier.title"),
            TitledBorder.LEADING,
            TitledBorder.TOP);
    panel.setBorder(titledBorder);
    panel.add(_createEquipierButtonPanel(), BorderLayout.NORTH);
    panel.add(_createEquipierScrollPane(), BorderLayout.CENTER);

    return panel;
  }

  private JPanel _createPuceButtonPanel() {
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    panel.add(_createAddPuceButton());
    panel.add(_createRemovePuceButton());

    return panel;
  }

  private JPanel _createEquipierButtonPanel() {
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.add(_createAddEquipierButton());
    panel.add(_createRemoveEquipierButton());
    return panel;
  }

  private JButton _createAddPuceButton() {
    // The PuceEditor callback receives a comma-separated string of chip ids.
    final JButton button = new GIconButton("add-24.png");
    button.setToolTipText(L10n.getString("equipe_editor.add_puce.button"));
    button.addActionListener(
        event -> {
          final PuceEditor puceEditor =
              new PuceEditor(
                  this,
                  puceIds -> {
                    // Each piece is trimmed and empty pieces are skipped. For example, " 12, 34,12 "
                    // gives "12", "34", "12", and the second "12" is skipped because it is already
                    // in the vector. An empty string adds nothing.
                    final String[] puces = puceIds.trim().split(",");
                    for (String puceId : puces) {
                      puceId = puceId.trim();
                      if (!puceId.isEmpty() && _puceVector.getPuce(puceId) == null) {
                        _puceVector.add(new Puce(puceId));
                      }
                    }

                    // Rebuild, select the last row, scroll it into view and focus the table, so
                    // the user sees the chips just added.
                    _puceTable.setModel(_createPuceTableModel());
                    int row = _puceTable.getRowCount() - 1;
                    if (row >= 0) _puceTable.setRowSelectionInterval(row, row);
                    _puceTable.scrollRectToVisible(_puceTable.getCellRect(row, 0, true));
                    _puceTable.requestFocusInWindow();

                    updateButtonState();
                    // Called after the selection was set programmatically, so the remove button
                    // reflects the new selection without a mouse click.
                    _onSelectPuceTable();
                  });
          puceEditor.setLocationRelativeTo(this);
          puceEditor.setVisible(true);
        });
    return button;
  }

  private JButton _createRemovePuceButton() {
    _removePuceButton = new GIconButton("delete-24.png");
    _removePuceButton.setToolTipText(L10n.getString("equipe_editor.remove_puce.button"));
    _removePuceButton.setEnabled(false);
    _removePuceButton.addActionListener(
        event -> {
          final int[] selectedRows = _puceTable.getSelectedRows();
          // Rows are removed from the highest selected index down. If the model reads the vector
          // live, each removal shifts only later rows, so the indices still to visit stay valid.
          // For example, with rows {1, 3} selected, row 3 is removed first and row 1 still points
          // at the same chip.
          for (int i = selectedRows.length - 1; i >= 0; i--) {
            final int selectedRow = selectedRows[i];
            // Column 0 holds the chip id as a String, which is the key removePuce uses.
            final String puceId = (String) _puceTable.getValueAt(selectedRow, 0);
            _puceVector.removePuce(puceId);
          }
          _puceTable.setModel(_createPuceTableModel());

          updateButtonState();
          _onSelectPuceTable();
        });
    return _removePuceButton;
  }

  private JButton _createAddEquipierButton() {
    final JButton button = new GIconButton("add-24.png");
    button.setToolTipText(L10n.getString("equipe_editor.add_equipier.button"));
    button.addActionListener(
        event -> {
          // A blank Equipier is filled in by EquipierEditor. The callback then appends the edited
          // member and selects the last row, as the puce add handler does.
          final Equipier equipier = new Equipier();
          final EquipierEditor equipierEditor =
              new EquipierEditor(
                  this,
                  equipier,
                  e -> {
                    _equipierVector.addEquipier(e);
                    _equipierTable.setModel(_createEquipierTableModel());
                    int row = _equipierTable.getRowCount() - 1;
                    _equipierTable.setRowSelectionInterval(row, row);
                    _equipierTable.scrollRectToVisible(_equipierTable.getCellRect(row, 0, true));
                    _equipierTable.requestFocusInWindow();

                    updateButtonState();
                    _onSelectEquipierTable();
                  });
          equipierEditor.setLocationRelativeTo(this);
          equipierEditor.setVisible(true);
        });
    return button;
  }

  private JButton _createRemoveEquipierButton() {
    _removeEquipierButton = new GIconButton("delete-24.png");
    _removeEquipierButton.setToolTipText(L10n.getString("equipe_editor.remove_equipier.button"));
    _removeEquipierButton.setEnabled(false);
    _removeEquipierButton.addActionListener(
        event -> {
          final int[] selectedRows = _equipierTable.getSelectedRows();
          // Same descending walk as the puce removal. Each member is identified by the String
          // values in columns 0 and 1, which is why the equipier table also forbids column
          // reordering.
          for (int i = selectedRows.length - 1; i >= 0; i--) {
            int selectedRow = selectedRows[i];
            _equipierVector.removeEquipier(
                (String) _equipierTable.getValueAt(selectedRow, 0),
                (String) _equipierTable.getValueAt(selectedRow, 1));
          }
          _equipierTable.setModel(_createEquipierTableModel());

          updateButtonState();
          _onSelectEquipierTable();
        });
    return _removeEquipierButton;
  }

  private JScrollPane _createPuceScrollPane() {
    final JScrollPane scrollPane = new JScrollPane();
    scrollPane.setViewportView(_createPuceTable());
    // Shows five rows plus 10 px for borders. With the default 16 px row height this gives 90 px.
    // The width is the scroll pane's preferred width at this point, before any data is loaded.
    int height = _puceTable.getRowHeight() * 5 + 10;
    int width = scrollPane.getPreferredSize().width;
    _puceTable.setPreferredScrollableViewportSize(new Dimension(width, height));
    return scrollPane;
  }

  private JScrollPane _createEquipierScrollPane() {
    final JScrollPane scrollPane = new JScrollPane();
    scrollPane.setViewportView(_createEquipierTable());
    int height = _equipierTable.getRowHeight() * 5 + 10;
    int width = scrollPane.getPreferredSize().width;
    _equipierTable.setPreferredScrollableViewportSize(new Dimension(width, height));
    return scrollPane;
  }

  private JTable _createPuceTable() {
    _puceTable =
        new JTable() {
          // Column 2 of the chip table is centered. Every other column keeps the table's default
          // renderer.
          final DefaultTableCellRenderer renderCenter = new DefaultTableCellRenderer();

          {
            renderCenter.setHorizontalAlignment(SwingConstants.CENTER);
          }

          @Override
          public TableCellRenderer getCellRenderer(int row, int col) {
            return switch (col) {
              case 2 -> renderCenter;
              default -> super.getCellRenderer(row, col);
            };
          }
        };

    _puceTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Ends an in-progress cell edit when the table loses focus, so clicking a button outside the
    // table does not leave a cell editor open.
    _puceTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    _puceTable.addMouseListener(
        new MouseAdapter() {
          @Override
          public void mouseClicked(MouseEvent event) {
            _onSelectPuceTable();
          }
        });
    return _puceTable;
  }

  private JTable _createEquipierTable() {
    _equipierTable = new JTable();
    _equipierTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    _equipierTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    _equipierTable.addMouseListener(
        new MouseAdapter() {
          @Override
          public void mouseClicked(MouseEvent event) {
            _onSelectEquipierTable();
          }
        });
    _equipierTable.getTableHeader().setReorderingAllowed(false);
    return _equipierTable;
  }

  private JCheckBox _createAbsentOrAbandonCheckbox() {
    _absentOrAbandonCheckbox = new JCheckBox(L10n.getString("equipe_editor.absent.checkbox"));
    _absentOrAbandonCheckbox.addActionListener(event -> updateButtonState());
    return _absentOrAbandonCheckbox;
  }

  private JPanel _createButtonPanel() {
    final JPanel pane = new JPanel(new BorderLayout());
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));

    // The validate button must exist before the cancel button is wired, and both must exist before
    // _initializeData, whose field listeners call updateButtonState.
    if (_isCreation) {
      buttonPanel.add(_createValidateEquipeCreationButton());
    } else {
      buttonPanel.add(_createValidateEquipeEditionButton());
    }
    _cancelButton = _createCancelButton();
    buttonPanel.add(_cancelButton);

    pane.add(buttonPanel, BorderLayout.SOUTH);

    return pane;
  }

  private JPanel _createPuceVerificationPanel() {
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    _compatibilityCheckBox = new JCheckBox(L10n.getString("equipe_editor.compatibility.checkbox"));
    // Checked by default. It has no listener, so toggling it alone does not enable validate. Its
    // state is passed as the last argument to createEquipe and modifyEquipe.
    _compatibilityCheckBox.setSelected(true);
    panel.add(_compatibilityCheckBox);
    return panel;
  }

  /**
   * Returns true when the input must not be saved. Here that means the trimmed name is empty, for
   * example "   ", which beeps and shows ERROR_125 before returning.
   */
  private boolean _isInputsInvalid() {
    final String name = _nameTextField.getText().trim();
    if (name.isEmpty()) {
      SwingGui.beep();
      ErrorPane.show(this, ErrorCode.ERROR_125);
      return true;
    }
    return false;
  }

  private JButton _createValidateEquipeCreationButton() {
    _validateButton = new JButton(L10n.getString("equipe_editor.validate.button1"));
    // Being the default button, it is triggered by Enter and goes through the same checks as a
    // click.
    setDefaultButton(_validateButton);
    _validateButton.addActionListener(
        event -> {
          if (_isInputsInvalid()) return;
          try {
            // All whitespace is removed, so "06 12 34" is saved as "061234". The name and dossard
            // are only trimmed at the ends.
            final String phoneNumber = StringUtils.deleteWhitespace(_phoneTextField.getText());
            _presenter.createEquipe(
                _equipe,
                _nameTextField.getText().trim(),
                phoneNumber,
                _dossardTextField.getText().trim(),
                _licensedCheckBox.isSelected(),
                _puceVector,
                _equipierVector,
                (Categorie) _categorieComboBox.getSelectedItem(),
                _variante,
                _notClassifiedCheckBox.isSelected(),
                _absentOrAbandonCheckbox.isSelected(),
                _compatibilityCheckBox.isSelected());
            // The callback receives the same Equipe instance that was passed to the presenter, and
            // the dialog closes only after both succeed.
            _updateCallback.accept(_equipe);
            dispose();
          } catch (Exception exception) {
            SwingGui.beep();
            ErrorPane.show(this, ErrorCode.ERROR_126, exception.getMessage());
          }
        });
    return _validateButton;
  }

  private JButton _createValidateEquipeEditionButton() {
    _validateButton = new JButton(L10n.getString("equipe_editor.validate.button2"));
    setDefaultButton(_validateButton);
    _validateButton.addActionListener(
        event -> {
          if (_isInputsInvalid()) return;
          try {
            final String phoneNumber = StringUtils.deleteWhitespace(_phoneTextField.getText());
            // Unlike creation, modifyEquipe also receives the parcours, and its failures are
            // reported with ERROR_127.
            _presenter.modifyEquipe(
                _equipe,
                _nameTextField.getText().trim(),
                phoneNumber,
                _dossardTextField.getText().trim(),
                _licensedCheckBox.isSelected(),
                _puceVector,
                _equipierVector,
                (Categorie) _categorieComboBox.getSelectedItem(),
                _parcours,
                _variante,
                _notClassifiedCheckBox.isSelected(),
                _absentOrAbandonCheckbox.isSelected(),
                _compatibilityCheckBox.isSelected());
            _updateCallback.accept(_equipe);
            dispose();
          } catch (Exception exception) {
            SwingGui.beep();
            ErrorPane.show(this, ErrorCode.ERROR_127, exception.getMessage());
          }
        });
    return _validateButton;
  }

  private JButton _createCancelButton() {
    // No text is set here. _initializeData and updateButtonState set it to "close" or "cancel".
    final JButton button = new JButton();
    setCancelButton(button);
    // Closes without calling the presenter or the callback. Nothing built in the working vectors
    // is handed back.
    button.addActionListener(event -> dispose());
    return button;
  }
}
