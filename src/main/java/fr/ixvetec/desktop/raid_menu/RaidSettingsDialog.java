/*
 * A modal settings dialog for a raid: it edits the raid name, the print header and footer, and the
 * list of categories, and writes them to a RaidMenuPresenter only when Validate is pressed. The
 * constructor builds the widgets, loads the presenter's values, then attaches undo support, in
 * that order. Category edits go to a separate vector held by the dialog, so Cancel discards them.
 * Every text change and category change calls updateButtonsState, which enables Validate; Validate
 * then pushes all values back, runs the update callback and marks the presenter as modified.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.IButtonState;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.categorie.CategorieVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;

@ExcludeFromJacocoGeneratedReport
public final class RaidSettingsDialog extends GDialog implements IButtonState {
  private final transient RaidMenuPresenter _presenter;
  /**
   * Working vector that the table shows and the add and delete actions change; it is built from
   * the presenter's categories and only handed back on Validate.
   */
  private final transient CategorieVector _categories = new CategorieVector();
  /**
   * Run on Validate after the new values are stored, and before the presenter is flagged as
   * modified.
   */
  private final transient Runnable _updateCallback;
  private JTextField _headerTextField;
  private JTextField _footerTextField;
  private JTable _categorieTable;
  private JTextField _raidNameTextField;
  private JButton _deleteButton;
  private JButton _validateButton;

  RaidSettingsDialog(final JFrame parent, final RaidMenuPresenter presenter, final Runnable updateCallback) {
    super(parent);
    this._presenter = presenter;
    this._updateCallback = updateCallback;

    // The order matters: _initializeData writes into fields that _initializeUI creates.
    // _initializeUX comes last so that loading the initial text is not recorded as an undoable
    // edit.
    this._initializeUI();
    this._initializeData();
    this._initializeUX();
  }

  /** {@inheritDoc} */
  @Override
  public void updateButtonsState() {
    // Any edit counts as a change, so the button is enabled without checking whether the values
    // differ from the stored ones.
    this._validateButton.setEnabled(
        true);
  }

  private void _initializeUI() {
    // Document-modal, so the parent frame takes no input while the dialog is open.
    this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    this.setTitle(
        L10n.getString("raid_settings.title"));
    this.setLayout(
        new BorderLayout());
    this.add(
        this._createRaidNamePanel(),
        BorderLayout.NORTH);
    this.add(
        this._createCategoriesPanel(),
        BorderLayout.CENTER);
    this.add(
        this._createButtonPanel(),
        BorderLayout.SOUTH);
    this.setMinimumSize(
        new Dimension(500,400));
    this.pack();
  }

  private void _initializeData() {
    // setText fires the document listeners, which enable Validate; the setEnabled(false) at the
    // end of this method undoes that.
    this._raidNameTextField.setText(this._presenter.getRaidName());
    // Caret at 0 shows the start of a text too long for the field.
    this._raidNameTextField.setCaretPosition(0);
    final CategorieVector categories = this._presenter.getCategories();
    // Each category is wrapped in a new Categorie and added to the dialog's own vector, so adding
    // and removing here never touches the presenter's vector.
    for (final Categorie categorie : categories) {
      this._categories.add(new Categorie(
          categorie));
    }
    this._categorieTable.setModel(this._createCategorieTableModel(
        this._categories));
    this._headerTextField.setText(this._presenter.getPageHeader());
    this._headerTextField.setCaretPosition(0);
    this._footerTextField.setText(this._presenter.getPageFooter());
    this._footerTextField.setCaretPosition(0);

    // Must come after all the setText calls above; otherwise the listeners they trigger would
    // leave Validate enabled before the user changed anything.
    this._validateButton.setEnabled(
        false);
  }

  private void _initializeUX() {
    // One manager is shared by the three text fields and is bound to this dialog's root pane.
    final UndoRedoManager undoRedoManager = new UndoRedoManager(
        this.getRootPane());
    this._raidNameTextField.getDocument().addUndoableEditListener(
        undoRedoManager);
    this._headerTextField.getDocument().addUndoableEditListener(
        undoRedoManager);
    this._footerTextField.getDocument().addUndoableEditListener(
        undoRedoManager);
  }

  private void _updateCategoriesTable() {
    // Delete is enabled only while at least one row is selected; this is refreshed on mouse clicks
    // and after add or delete.
    this._deleteButton.setEnabled(
        this._categorieTable.getSelectedRowCount() > 0);
  }

  private JPanel _createCategoriesPanel() {
    final JPanel panel = new JPanel(
        new BorderLayout());
    panel.setBorder(
        new EmptyBorder(10,10,10,10));
    panel.add(
        this._createRaidCategoriesPanel(),
        BorderLayout.CENTER);
    panel.add(
        this._createPrintPanel(),
        BorderLayout.SOUTH);

    return panel;
  }

  private JPanel _createRaidNamePanel() {
    final JPanel panel = new JPanel(
        new BorderLayout(5,0));
    panel.setBorder(
        new EmptyBorder(10,10,10,10));
    panel.add(
        new JLabel(L10n.getString("raid_settings.name")),
        BorderLayout.WEST);

    this._raidNameTextField = new JTextField();
    // changedUpdate covers attribute changes only, which plain text fields do not produce; inserts
    // and removals both enable Validate.
    this._raidNameTextField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(final DocumentEvent event) {
        // nothing to do
      }

      @Override
      public void removeUpdate(final DocumentEvent event) {
        RaidSettingsDialog.this.updateButtonsState();
      }

      @Override
      public void insertUpdate(final DocumentEvent event) {
        RaidSettingsDialog.this.updateButtonsState();
      }
    });
    panel.add(
        this._raidNameTextField,
        BorderLayout.CENTER);

    return panel;
  }

  private JPanel _createRaidCategoriesPanel() {
    final JPanel panel = new JPanel(
        new BorderLayout());
    panel.setBorder(
        new TitledBorder(
            null,
            L10n.getString("raid_settings.categorie.title"),
            TitledBorder.LEADING,
            TitledBorder.TOP));
    panel.add(
        this._createCategorieButtonPanel(),
        BorderLayout.NORTH);
    panel.add(
        this._createCategorieList(),
        BorderLayout.CENTER);

    return panel;
  }

  private JPanel _createCategorieButtonPanel() {
    final JPanel panel = new JPanel(
        new FlowLayout(
            FlowLayout.LEFT));
    panel.add(
        this._createAddCategorieButton());
    panel.add(
        this._createRemoveCategorieButton());

    return panel;
  }

  private JScrollPane _createCategorieList() {
    this._categorieTable = new JTable();
    // Several rows can be selected, which the delete action handles in one pass.
    this._categorieTable.setSelectionMode(
        ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    this._categorieTable.setSize(
        new Dimension(292,120));
    // Selection is checked on each click so the delete button follows it.
    this._categorieTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent event) {
        RaidSettingsDialog.this._updateCategoriesTable();
      }
    });
    // Column reordering is disabled so the columns stay in a fixed layout.
    this._categorieTable.getTableHeader().setReorderingAllowed(
        false);
    // Commits an in-progress cell edit when the table loses focus, for example when Validate is
    // clicked, so the edit is not lost.
    this._categorieTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

    final JScrollPane scrollPane = new JScrollPane();
    scrollPane.setPreferredSize(
        new Dimension(295,125));
    scrollPane.setViewportView(
        this._categorieTable);

    return scrollPane;
  }

  private JButton _createAddCategorieButton() {
    final JButton button = new GIconButton("add-24.png");
    button.setToolTipText(
        L10n.getString("raid_settings.categorie.add"));
    button.addActionListener(
        event -> {
          // The editor gets a fresh Categorie and the working vector. Its callback receives a
          // vector c, rebuilds the table from it and treats the last row as the new category.
          final JDialog editor = new CategorieEditorDialog(
              this,
              new Categorie(),
              this._categories,
              c -> {
                this._categorieTable.setModel(
                    this._createCategorieTableModel(
                        c));

                // select and reveal the newly added categorie (last row)
                final int lastRow = this._categorieTable.getRowCount() - 1;
                this._categorieTable.setRowSelectionInterval(
                    lastRow,lastRow);
                this._categorieTable.scrollRectToVisible(
                    this._categorieTable.getCellRect(
                        lastRow,0,true));
                this._categorieTable.requestFocusInWindow();

                // Selecting the row programmatically raises no mouse click, so the delete button
                // state is refreshed by hand here.
                this._updateCategoriesTable();
                this.updateButtonsState();
              });
          editor.setLocationRelativeTo(
              this);
          editor.setVisible(
              true);
        });

    return button;
  }

  @NotNull
  private CategorieTableModel _createCategorieTableModel(
      final CategorieVector c
  ) {
    // Each rebuild wraps the given vector together with this dialog; callers replace the table's
    // model with it after every change to the vector.
    return new CategorieTableModel(
        c,
        this);
  }

  private JButton _createRemoveCategorieButton() {
    this._deleteButton = new GIconButton("delete-24.png");
    this._deleteButton.setEnabled(
        false);
    this._deleteButton.setToolTipText(
        L10n.getString("raid_settings.categorie.delete"));
    this._deleteButton.addActionListener(
        event -> {
          // The selected rows are read once, before any removal rebuilds the model.
          final int[] selectedRows = this._categorieTable.getSelectedRows();
          // Going from the highest selected index down means a removal only shifts the rows after
          // it. For a selection of [1, 3], row 3 goes first and row 1 still points at the same
          // category in the rebuilt model.
          for (int i = selectedRows.length - 1; i >= 0; i--) {
            // Column 1 holds the short name, which is used to find the matching Categorie in the
            // working vector.
            final String categorieShortName = (String)this._categorieTable.getModel().getValueAt(
                selectedRows[i],1);
            final Categorie categorie = this._categories.getCategorieFromShortName(
                categorieShortName);
            // The table is built from _categories, so a short name read from it should always
            // resolve.
            assert categorie != null;
            // The check runs against the presenter's current raid: a category still assigned to
            // any equipe is kept, with a beep and an error message naming it.
            if (this._presenter._desktopPresenter.getRaid().isCategoryUsedByEquipe(
                categorie)
            ) {
              SwingGui.beep();
              MessagePane.showErrorMessageDialog(
                  this.rootPane,
                  114,
                  L10n.getString(
                      "raid_settings.categorie.delete.error",
                      categorie.getLongName()));
            } else {
              // The model is rebuilt after each removal so that the next pass of the loop reads
              // from the updated table.
              this._categories.remove(
                  categorie);
              this._categorieTable.setModel(
                  this._createCategorieTableModel(
                      this._categories));
            }
          }

          // Runs even when every removal was refused, so Validate is enabled after any delete
          // attempt.
          this.updateButtonsState();
          this._updateCategoriesTable();
        });

    return this._deleteButton;
  }

  private JPanel _createPrintPanel() {
    final JPanel panel = new JPanel(
        new GridBagLayout());
    panel.setBorder(
        new TitledBorder(
            null,
            L10n.getString("raid_settings.print.title"),
            TitledBorder.LEADING,
            TitledBorder.TOP));
    // Column 0 holds the right-aligned labels with no extra width; column 1 holds the fields,
    // which span 3 cells, take all the spare width (weightx 1) and stretch horizontally.
    final GridBagConstraints c1 = new GridBagConstraints();
    c1.gridy = 0;
    c1.gridx = 0;
    c1.anchor = GridBagConstraints.LINE_END;
    c1.weightx = 0;
    c1.ipadx = 10;
    panel.add(
        new JLabel(L10n.getString("raid_settings.print.header")),
        c1);

    final GridBagConstraints c2 = new GridBagConstraints();
    c2.gridy = 0;
    c2.gridx = 1;
    c2.anchor = GridBagConstraints.LINE_START;
    c2.weightx = 1;
    c2.gridwidth = 3;
    c2.fill = GridBagConstraints.HORIZONTAL;
    panel.add(
        this._createHeaderTexField(),
        c2);

    // The footer row repeats the header row's layout one grid row lower.
    final GridBagConstraints c3 = new GridBagConstraints();
    c3.gridy = 1;
    c3.gridx = 0;
    c3.anchor = GridBagConstraints.LINE_END;
    c3.weightx = 0;
    c3.ipadx = 10;
    panel.add(
        new JLabel(L10n.getString("raid_settings.print.footer")),
        c3);

    final GridBagConstraints c4 = new GridBagConstraints();
    c4.gridy = 1;
    c4.gridx = 1;
    c4.anchor= GridBagConstraints.LINE_START;
    c4.weightx = 1;
    c4.gridwidth = 3;
    c4.fill = GridBagConstraints.HORIZONTAL;
    panel.add(
        this._createFooterTextField(),
        c4);

    return panel;
  }

  private JTextField _createHeaderTexField() {
    this._headerTextField = new JTextField();
    this._headerTextField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(final DocumentEvent event) {
        // nothing to do
      }

      @Override
      public void removeUpdate(final DocumentEvent event) {
        RaidSettingsDialog.this.updateButtonsState();
      }

      @Override
      public void insertUpdate(final DocumentEvent event) {
        RaidSettingsDialog.this.updateButtonsState();
      }
    });

    return this._headerTextField;
  }

  private JTextField _createFooterTextField() {
    this._footerTextField = new JTextField();
    this._footerTextField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(final DocumentEvent event) {
        // nothing to do
      }

      @Override
      public void removeUpdate(final DocumentEvent event) {
        RaidSettingsDialog.this.updateButtonsState();
      }

      @Override
      public void insertUpdate(final DocumentEvent event) {
        RaidSettingsDialog.this.updateButtonsState();
      }
    });

    return this._footerTextField;
  }

  private JPanel _createButtonPanel() {
    final JPanel panel = new JPanel(
        new FlowLayout(
            FlowLayout.CENTER,
            50,
            5));
    panel.add(
        this._createValidateButton());
    panel.add(
        this._createCancelButton());

    return panel;
  }

  private JButton _createValidateButton() {
    this._validateButton = new JButton(
        L10n.getString("validate"));
    this._validateButton.addActionListener(
        event -> {
          // The texts are trimmed before they are stored, so leading and trailing spaces are never
          // saved.
          this._presenter.setRaidName(
              this._raidNameTextField.getText().trim());
          this._presenter.setPageHeader(
              this._headerTextField.getText().trim());
          this._presenter.setPageFooter(
              this._footerTextField.getText().trim());
          // The working vector itself is handed to the presenter, not a copy.
          this._presenter.setCategories(
              this._categories);

          this._updateCallback.run();

          this._presenter.setModified(
              true);

          this.dispose();
        });
    // Registered with GDialog as the default button; Cancel is registered as the cancel button the
    // same way.
    this.setDefaultButton(
        this._validateButton);

    return this._validateButton;
  }

  private JButton _createCancelButton() {
    final JButton button = new JButton(
        L10n.getString("cancel"));
    // Cancel only disposes the dialog; nothing is written to the presenter, so every edit made in
    // the dialog is dropped.
    button.addActionListener(
        event -> this.dispose());
    this.setCancelButton(
        button);

    return button;
  }
}
