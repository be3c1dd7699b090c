/*
 * Builds the Swing panel for editing a raid's parcours, variantes, etapes, epreuves and balises,
 * and acts as the passive view of a RaidPanelPresenter that it creates from the lists and combo
 * boxes passed in. Construction wires every button, list and combo box to a presenter method, so
 * user actions flow into the presenter, which calls back through the IRaidPanelView methods here
 * to refresh totals, ask for confirmation, choose files or show errors. update reads the desktop
 * presenter's state and recomputes which buttons are enabled, level by level from parcours down to
 * balise. The button fields are assigned only during _initializeUI, so update must not run before
 * the constructor has finished.
 */
package fr.ixvetec.desktop.raid_panel;

import com.formdev.flatlaf.ui.FlatLineBorder;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GFileChooser;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.GIntegerTextField;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.GelEpreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.ToIntFunction;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Button references are kept as fields because update toggles them after construction; the combo
 * boxes and lists themselves belong to the presenter and are always fetched from it.
 */
@ExcludeFromJacocoGeneratedReport
public final class RaidPanelView extends JPanel implements IRaidPanelView {
    /**
     * Right-aligns a count in four columns, so 42 becomes two spaces followed by 42 and the totals
     * labels keep a steady width as numbers change; a number with more digits is printed in full,
     * not cut.
     */
    public final static String INTEGER_FORMAT = "%4d";
    /**
     * Preferred width given to the parcours, variante and etape combo boxes; only the width is
     * overridden, and the height stays whatever the combo box reported.
     */
    public final static int COMBO_BOX_WIDTH = 360;
    /**
     * Minimum and preferred width of the epreuve and balise scroll panes, always paired with a
     * height of 100.
     */
    public final static int LIST_BOX_WIDTH = 320;

    /**
     * Icon names handed to GIconButton; these three are shared by the add, edit and delete buttons
     * of every section.
     */
    private final static String DELETE_IMAGE_NAME = "delete-24.png";
    private final static String ADD_IMAGE_NAME = "add-24.png";
    private final static String EDIT_IMAGE_NAME = "edit-24.png";

    /**
     * Created once in the constructor and never replaced; transient keeps it out of the panel's
     * Java serialization.
     */
    private final transient RaidPanelPresenter _presenter;
    /**
     * Both totals labels are created in _createBaliseButtonsPanel and rewritten by
     * setBaliseAndPointTotal.
     */
    private JLabel _baliseCountLabel;
    private JLabel _balisePointsLabel;

    /**
     * Each button field is assigned by its _create method during _initializeUI and read by update;
     * the add parcours button has no field, so update never disables it.
     */
    private JButton _editParcoursButton;
    private JButton _removeParcoursButton;
    private JButton _duplicateParcoursButton;
    private JButton _toggleVarianteInParcoursButton;

    private JButton _addVarianteButton;
    private JButton _addMultipleVariantesButton;
    private JButton _editVarianteButton;
    private JButton _removeVarianteButton;

    private JButton _addEtapeButton;
    private JButton _editEtapeButton;
    private JButton _removeEtapeButton;

    private JButton _moveUpEpreuveButton;
    private JButton _moveDownEpreuveButton;
    private JButton _addEpreuveButton;
    private GIconButton _editEpreuveButton;
    private JButton _importEpreuvesButton;
    private JButton _exportEpreuvesButton;
    private JButton _moveUpBalise;
    private JButton _moveDownBalise;
    private JButton _addBaliseButton;
    private JButton _editBaliseButton;
    private JButton _removeBaliseButton;
    private JButton _addMultipleBalisesButton;
    private JButton _removeEpreuveButton;
    private JButton _importIofXmlBalisesButton;
    private JButton _searchBaliseButton;
    /**
     * Hidden when built and shown by update only while the desktop presenter reports variantes.
     */
    private JPanel _variantePanel;

    /**
     * The presenter must exist before _initializeUI runs, because every _create method fetches its
     * component from _presenter or wires its listener to it; the presenter therefore receives this
     * view before any child component is laid out.
     */
    public RaidPanelView(DesktopPresenter presenter, JList<Equipe> equipeList, JComboBox<Parcours> parcoursComboBox, GComboBox<Variante> varianteCombBox, JComboBox<Etape> etapeComboBox, JList<Epreuve> epreuveList, JList<Balise> baliseList) {
        _presenter = new RaidPanelPresenter(this, presenter, equipeList, parcoursComboBox, varianteCombBox, etapeComboBox, epreuveList, baliseList);
        _initializeUI();
    }

    /**
     * Each level's flag includes the level above it, so the cascade runs parcours, etape, epreuve,
     * balise; for example baliseSelected is false whenever no epreuve is selected, even if the
     * balise list still holds a selection.
     */
    @Override
    public void update(DesktopPresenter presenter) {
        //parcours
        boolean hasParcours = presenter.hasParcours();
        _editParcoursButton.setEnabled(hasParcours);
        _removeParcoursButton.setEnabled(hasParcours);
        _duplicateParcoursButton.setEnabled(hasParcours);
        // Toggling is offered only while a parcours exists and it has no variantes yet.
        _toggleVarianteInParcoursButton.setEnabled(hasParcours && !presenter.hasVariantes());

        //variantes
        _addVarianteButton.setEnabled(hasParcours);
        _addMultipleVariantesButton.setEnabled(hasParcours);
        // Index 0 of the variante combo box never counts as a selected variante, so edit stays
        // disabled there.
        boolean varianteSelected = hasParcours && presenter.getVarianteComboBox().getSelectedIndex() > 0;
        _editVarianteButton.setEnabled(varianteSelected);
        // Removal additionally needs the combo model to hold more than one entry.
        _removeVarianteButton.setEnabled(varianteSelected && presenter.getVarianteComboBox().getModel().getSize() > 1);

        //etapes
        _addEtapeButton.setEnabled(hasParcours);
        boolean etapeSelected = hasParcours && _presenter.isEtapeSelected();
        _editEtapeButton.setEnabled(etapeSelected);
        _removeEtapeButton.setEnabled(etapeSelected);
        // Adding and importing epreuves depends on an etape being selected, not on an epreuve.
        _addEpreuveButton.setEnabled(etapeSelected);
        _importEpreuvesButton.setEnabled(etapeSelected);

        //epreuves
        boolean epreuveSelected = hasParcours && etapeSelected && _presenter.isEpreuveSelected();
        // With variantes present, epreuves can be reordered only while a variante above index 0 is
        // selected; without variantes the epreuve selection alone decides. Example: hasVariantes
        // true and variante index 0 selected gives false for both move buttons.
        _moveUpEpreuveButton.setEnabled(epreuveSelected && (!presenter.hasVariantes() || varianteSelected));
        _moveDownEpreuveButton.setEnabled(epreuveSelected && (!presenter.hasVariantes() || varianteSelected));
        _editEpreuveButton.setEnabled(epreuveSelected);
        _removeEpreuveButton.setEnabled(epreuveSelected);
        // Export, and the three balise-adding buttons after it, are gated on an epreuve selection
        // rather than a balise one.
        _exportEpreuvesButton.setEnabled(epreuveSelected);
        _addBaliseButton.setEnabled(epreuveSelected);
        _addMultipleBalisesButton.setEnabled(epreuveSelected);
        _importIofXmlBalisesButton.setEnabled(epreuveSelected);

        //balises
        boolean baliseSelected = hasParcours && etapeSelected && epreuveSelected && _presenter.isBaliseSelected();
        _moveUpBalise.setEnabled(baliseSelected);
        _moveDownBalise.setEnabled(baliseSelected);
        _editBaliseButton.setEnabled(baliseSelected);
        _removeBaliseButton.setEnabled(baliseSelected);

        //variante
        _variantePanel.setVisible(presenter.hasVariantes());

        //search balise
        _searchBaliseButton.setEnabled(baliseSelected);
    }

    /**
     * Both totals are padded with INTEGER_FORMAT first and then inserted as arguments into
     * localized label texts; _createBaliseButtonsPanel also calls this with zeros while building.
     */
    @Override
    public void setBaliseAndPointTotal(int balises, int points) {
        _baliseCountLabel.setText(L10n.getString("raid_panel.balises.count.label", String.format(INTEGER_FORMAT, balises)));
        _balisePointsLabel.setText(L10n.getString("raid_panel.balises.points.label", String.format(INTEGER_FORMAT, points)));
    }

    @Override
    public int showConfirmDialog(String message, String confirmationTitle) {
        // Returns JOptionPane's YES_OPTION, NO_OPTION or CLOSED_OPTION; the root pane as parent
        // places the dialog over this panel's window.
        return JOptionPane.showConfirmDialog(getRootPane(), message, confirmationTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    @Override
    public void showErrorMessage(ErrorCode errorCode, Object... arguments) {
        ErrorPane.show(this, errorCode, arguments);
    }

    @Override
    public File showOpenFileChooser(DesktopPresenter.CurrentFolder initialDirectoryPath, String title, String description, String extension) {
        return GFileChooser.chooseOpenFile(this, initialDirectoryPath, title, description, extension);
    }

    @Override
    public File showSaveFileChooser(DesktopPresenter.CurrentFolder initialDirectoryPath, String title, String description, String extension) {
        // Unlike the open chooser, the save chooser is called with an extra true argument.
        return GFileChooser.chooseSaveFile(this, initialDirectoryPath, title, description, extension, true);
    }

    /**
     * Shows a small search dialog and returns the index that getBaliseIndex maps the typed code
     * to, or -1 if the dialog closes without a valid code. The function alone decides validity:
     * any negative result beeps and keeps the dialog open.
     */
    @Override
    public int showBaliseCodeInputDialog(ToIntFunction<String> getBaliseIndex) {
        // An AtomicReference lets the anonymous action below write the result, which a plain local
        // variable would not allow; it stays -1 if the user closes the window.
        var baliseCode = new AtomicReference<>(-1);

        // The window ancestor must be a JFrame, or this cast throws ClassCastException.
        GDialog dialog = new GDialog((JFrame) SwingUtilities.getWindowAncestor(this));
        dialog.setTitle(L10n.getString("puce_result_management_dialog.balise_panel.search.code"));
        JTextField textField = new GIntegerTextField();
        // Shared by Enter in the text field and the select button. Example: if getBaliseIndex maps
        // the text 31 to 4, 4 is stored and the dialog closes; if it returns -1, a beep sounds and
        // the dialog stays open for another try.
        AbstractAction validateAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final var baliseIndex = getBaliseIndex.applyAsInt(textField.getText());
                if (baliseIndex >= 0) {
                    baliseCode.set(baliseIndex);
                    dialog.dispose();
                } else {
                    SwingGui.beep();
                }
            }
        };
        textField.addActionListener(validateAction);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        dialog.getContentPane().add(panel);

        JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        searchPanel.add(new JLabel(L10n.getString("puce_result_management_dialog.balise_panel.search.label")));
        textField.setColumns(10);
        searchPanel.add(textField);

        panel.add(searchPanel);
        panel.add(Box.createVerticalStrut(20));
        var selectButton = new JButton(L10n.getString("puce_result_management_dialog.balise_panel.search.button"));
        selectButton.addActionListener(validateAction);
        // Enables the select button only while the field holds text; it is disabled below to match
        // the field's empty start.
        textField.getDocument().addDocumentListener(new AbstractTextFieldListener() {
            @Override
            public void perform() {
                selectButton.setEnabled(!textField.getText().isEmpty());
            }
        });
        dialog.setDefaultButton(selectButton);
        selectButton.setEnabled(false);
        panel.add(selectButton);
        dialog.pack();

        // Focus is requested before the dialog is shown so the field receives keystrokes as soon
        // as it appears.
        textField.requestFocusInWindow();

        dialog.setResizable(false);
        // A modal dialog makes setVisible block until dispose, which is why the return below reads
        // the final value.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        return baliseCode.get();
    }

    /**
     * Parcours, variante and etape panels stack in the north at their natural height; the epreuve
     * and balise panels share the center, which takes the remaining space.
     */
    private void _initializeUI() {
        setLayout(new BorderLayout());

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        northPanel.add(_createParcoursPanel());

        _variantePanel = _createVariantePanel();
        _variantePanel.setVisible(false);
        northPanel.add(_variantePanel);

        northPanel.add(_createEtapePanel());
        add(northPanel, BorderLayout.NORTH);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.add(_createEpreuvePanel());
        centerPanel.add(_createBalisePanel());
        add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * The combo in column 0 takes all extra width through weightx 1, while the buttons in columns
     * 1 to 5 keep their size. One constraints object is reused, so the 3-pixel left inset set for
     * column 2 carries on to columns 3, 4 and 5.
     */
    private JPanel _createParcoursPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(new TitledBorder(null, L10n.getString("raid_panel.parcours.title"), TitledBorder.LEADING, TitledBorder.TOP));

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 12, 0, 0);
        panel.add(_createParcoursComboBox(), c);

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.insets = new Insets(0, 10, 0, 0);
        panel.add(_createAddParcoursButton(), c);

        c.gridx = 2;
        c.insets = new Insets(0, 3, 0, 0);
        panel.add(_createEditParcoursButton(), c);

        c.gridx = 3;
        panel.add(_createRemoveParcoursButton(), c);

        c.gridx = 4;
        panel.add(_createDuplicateParcoursButton(), c);

        c.gridx = 5;
        panel.add(_createToggleVarianteInParcoursButton(), c);
        return panel;
    }

    /**
     * Same grid as the parcours panel: a stretching combo in column 0, a 10-pixel gap before the
     * first button, then 3-pixel gaps between the others.
     */
    private JPanel _createVariantePanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(new TitledBorder(null, L10n.getString("raid_panel.variante.title"), TitledBorder.LEADING, TitledBorder.TOP));

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 12, 0, 0);
        panel.add(_createVarianteComboBox(), c);

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.insets = new Insets(0, 10, 0, 0);
        panel.add(_createAddVarianteButton(), c);

        c.gridx = 2;
        c.insets = new Insets(0, 3, 0, 0);
        panel.add(_createAddMultipleVarianteButton(), c);

        c.gridx = 3;
        panel.add(_createEditVarianteButton(), c);

        c.gridx = 4;
        panel.add(_createDeleteVarianteButton(), c);
        return panel;
    }

    private JButton _createAddVarianteButton() {
        _addVarianteButton = new GIconButton(ADD_IMAGE_NAME);
        _addVarianteButton.setToolTipText(L10n.getString("raid_panel.variante.add.tooltip"));
        _addVarianteButton.addActionListener(event -> _presenter.addVariante());
        return _addVarianteButton;
    }

    private JButton _createEditVarianteButton() {
        _editVarianteButton = new GIconButton(EDIT_IMAGE_NAME);
        _editVarianteButton.setToolTipText(L10n.getString("raid_panel.variante.edit.tooltip"));
        _editVarianteButton.addActionListener(event -> _presenter.editVariante());
        return _editVarianteButton;
    }

    private JButton _createDeleteVarianteButton() {
        _removeVarianteButton = new GIconButton(DELETE_IMAGE_NAME);
        _removeVarianteButton.setToolTipText(L10n.getString("raid_panel.variante.remove.tooltip"));
        _removeVarianteButton.addActionListener(event -> _presenter.removeVariante());
        return _removeVarianteButton;
    }

    /**
     * Uses its own icon rather than ADD_IMAGE_NAME, matching the add-multiple balise button.
     */
    private JButton _createAddMultipleVarianteButton() {
        _addMultipleVariantesButton = new GIconButton("add-multiple-24.png");
        _addMultipleVariantesButton.setToolTipText(L10n.getString("raid_panel.variante.add_multiple.tooltip"));
        _addMultipleVariantesButton.addActionListener(event -> _presenter.addMultipleVariantes());
        return _addMultipleVariantesButton;
    }

    /**
     * Only the preferred width is replaced, keeping the computed height. Every action event calls
     * selectParcours, with no updating check as the variante and etape combos have.
     */
    private JComponent _createParcoursComboBox() {
        JComboBox<Parcours> parcoursComboBox = _presenter.getParcoursComboBox();
        final var preferredSize = parcoursComboBox.getPreferredSize();
        preferredSize.width = COMBO_BOX_WIDTH;
        parcoursComboBox.setPreferredSize(preferredSize);
        parcoursComboBox.addActionListener(event -> _presenter.selectParcours());
        return parcoursComboBox;
    }

    /**
     * Events are ignored while the presenter reports it is updating the variante, so refilling the
     * combo from code does not call selectVariante.
     */
    private GComboBox<Variante> _createVarianteComboBox() {
        GComboBox<Variante> varianteComboBox = _presenter.getVarianteComboBox();
        final var preferredSize = varianteComboBox.getPreferredSize();
        preferredSize.width = COMBO_BOX_WIDTH;
        varianteComboBox.setPreferredSize(preferredSize);
        varianteComboBox.addActionListener(event -> {
            if (!_presenter.isUpdatingVariante()) {
                _presenter.selectVariante();
            }
        });
        return varianteComboBox;
    }

    /**
     * Not stored in a field, so this button stays enabled at all times.
     */
    private JButton _createAddParcoursButton() {
        JButton button = new GIconButton(ADD_IMAGE_NAME);
        button.setToolTipText(L10n.getString("raid_panel.parcours.add.tooltip"));
        button.addActionListener(event -> _presenter.addParcours());
        return button;
    }

    private JButton _createEditParcoursButton() {
        _editParcoursButton = new GIconButton(EDIT_IMAGE_NAME);
        _editParcoursButton.setToolTipText(L10n.getString("raid_panel.parcours.edit.tooltip"));
        _editParcoursButton.addActionListener(event -> _presenter.editParcours());
        return _editParcoursButton;
    }

    private JButton _createRemoveParcoursButton() {
        _removeParcoursButton = new GIconButton(DELETE_IMAGE_NAME);
        _removeParcoursButton.setToolTipText(L10n.getString("raid_panel.parcours.delete.tooltip"));
        _removeParcoursButton.addActionListener(event -> _presenter.deleteParcours());
        return _removeParcoursButton;
    }

    private JButton _createDuplicateParcoursButton() {
        _duplicateParcoursButton = new GIconButton("copy-24.png");
        _duplicateParcoursButton.setToolTipText(L10n.getString("raid_panel.parcours.duplicate.tooltip"));
        _duplicateParcoursButton.addActionListener(event -> _presenter.duplicateParcours());
        return _duplicateParcoursButton;
    }

    /**
     * Enabled by update only while the parcours has no variantes.
     */
    private JButton _createToggleVarianteInParcoursButton() {
        _toggleVarianteInParcoursButton = new GIconButton("shuffle-24.png");
        _toggleVarianteInParcoursButton.setToolTipText(L10n.getString("raid_panel.parcours.toggle_variante.tooltip"));
        _toggleVarianteInParcoursButton.addActionListener(event -> _presenter.toggleVarianteInParcours());
        return _toggleVarianteInParcoursButton;
    }

    /**
     * Same grid as the parcours panel, with three buttons after the combo.
     */
    private JPanel _createEtapePanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(new TitledBorder(null, L10n.getString("raid_panel.etape.title"), TitledBorder.LEADING, TitledBorder.TOP));

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 12, 0, 0);
        panel.add(_createEtapeComboBox(), c);

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.insets = new Insets(0, 10, 0, 0);
        panel.add(_createAddEtapeButton(), c);

        c.gridx = 2;
        c.insets = new Insets(0, 3, 0, 0);
        panel.add(_createEditEtapeButton(), c);

        c.gridx = 3;
        panel.add(_createRemoveEtapeButton(), c);
        return panel;
    }

    /**
     * Like the variante combo, selection events are skipped while the presenter reports an etape
     * update in progress.
     */
    private JComboBox<Etape> _createEtapeComboBox() {
        JComboBox<Etape> etapeComboBox = _presenter.getEtapeComboBox();
        final var preferredSize = etapeComboBox.getPreferredSize();
        preferredSize.width = COMBO_BOX_WIDTH;
        etapeComboBox.setPreferredSize(preferredSize);
        etapeComboBox.addActionListener(event -> {
            if (!_presenter.isUpdatingEtape()) {
                _presenter.selectEtape();
            }
        });
        return etapeComboBox;
    }

    private JButton _createAddEtapeButton() {
        _addEtapeButton = new GIconButton(ADD_IMAGE_NAME);
        _addEtapeButton.setToolTipText(L10n.getString("raid_panel.etape.add.tooltip"));
        _addEtapeButton.addActionListener(event -> _presenter.addEtape());
        return _addEtapeButton;
    }

    private JButton _createEditEtapeButton() {
        _editEtapeButton = new GIconButton(EDIT_IMAGE_NAME);
        _editEtapeButton.setToolTipText(L10n.getString("raid_panel.etape.edit.tooltip"));
        _editEtapeButton.addActionListener(event -> _presenter.editEtape());
        return _editEtapeButton;
    }

    private JButton _createRemoveEtapeButton() {
        _removeEtapeButton = new GIconButton(DELETE_IMAGE_NAME);
        _removeEtapeButton.setToolTipText(L10n.getString("raid_panel.etape.delete.tooltip"));
        _removeEtapeButton.addActionListener(event -> _presenter.deleteEtape());
        return _removeEtapeButton;
    }

    /**
     * Column 0 holds the up and down arrows centered vertically, column 1 the list filling all
     * spare room both ways, column 2 the buttons pinned to the top.
     */
    private JComponent _createEpreuvePanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(new TitledBorder(null, L10n.getString("raid_panel.epreuve.title"), TitledBorder.LEADING, TitledBorder.TOP));

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0.5;
        c.fill = GridBagConstraints.NONE;
        panel.add(_createEpreuveUpAndDownButtonsPanel(), c);

        c.gridx = 1;
        c.weightx = 1;
        c.weighty = 0.5;
        c.fill = GridBagConstraints.BOTH;
        panel.add(_createEpreuveScrollPanel(), c);

        c.gridx = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTH;
        panel.add(_createEpreuveButtonPanel(), c);
        return panel;
    }

    private JComponent _createEpreuveUpAndDownButtonsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(_createEpreuveUpButton());
        panel.add(_createEpreuveDownButton());
        return panel;
    }

    /**
     * After each move, focus returns to the epreuve list so keyboard use can continue on it.
     */
    private JButton _createEpreuveUpButton() {
        _moveUpEpreuveButton = new GIconButton("up-24.png");
        _moveUpEpreuveButton.setToolTipText(L10n.getString("raid_panel.epreuve.move_up.tooltip"));
        _moveUpEpreuveButton.addActionListener(event -> {
            _presenter.moveUpEpreuve();
            _presenter.getEpreuveList().requestFocusInWindow();
        });
        return _moveUpEpreuveButton;
    }

    private JButton _createEpreuveDownButton() {
        _moveDownEpreuveButton = new GIconButton("down-24.png");
        _moveDownEpreuveButton.setToolTipText(L10n.getString("raid_panel.epreuve.move_down.tooltip"));
        _moveDownEpreuveButton.addActionListener(event -> {
            _presenter.moveDownEpreuve();
            _presenter.getEpreuveList().requestFocusInWindow();
        });
        return _moveDownEpreuveButton;
    }

    /**
     * Minimum and preferred size are fixed here at LIST_BOX_WIDTH by 100; the scroll pane grows
     * beyond that only through the grid's BOTH fill.
     */
    private JScrollPane _createEpreuveScrollPanel() {
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setMinimumSize(new Dimension(LIST_BOX_WIDTH, 100));
        scrollPane.setPreferredSize(new Dimension(LIST_BOX_WIDTH, 100));
        scrollPane.setViewportView(_createEpreuveList());
        return scrollPane;
    }

    /**
     * Several ranges may be selected. The selection listener fires selectEpreuve only for a
     * settled selection, skipping intermediate drag events, and only while the presenter is not
     * refilling the list.
     */
    private JList<Epreuve> _createEpreuveList() {
        JList<Epreuve> epreuveList = _presenter.getEpreuveList();
        epreuveList.addListSelectionListener(event -> {
            if (!event.getValueIsAdjusting() && !_presenter.isUpdatingEpreuve()) {
                _presenter.selectEpreuve();
            }
        });
        epreuveList.setVisibleRowCount(5);
        epreuveList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        epreuveList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // A right click first selects the row under the pointer, replacing any multiple
                // selection, so the menu applies to that one epreuve; locationToIndex gives the
                // nearest row, not necessarily one under the pointer.
                if (SwingUtilities.isRightMouseButton(event)) {
                    epreuveList.setSelectedIndex(epreuveList.locationToIndex(event.getPoint()));
                    final var selectedEpreuve = epreuveList.getSelectedValue();

                    JPopupMenu popupMenu = new JPopupMenu();
                    // A GelEpreuve gets the convert-to-standard entry and any other epreuve gets
                    // convert-to-gel. The epreuve is captured when the menu is built, so the
                    // chosen action converts that one even if the selection changes meanwhile.
                    if (selectedEpreuve instanceof GelEpreuve) {
                        JMenuItem itemMenu = new JMenuItem(L10n.getString("raid_panel.epreuve.convert_gel_to_standard.label"));
                        itemMenu.addActionListener((e) -> _presenter.convertToStandardEpreuve(selectedEpreuve));
                        popupMenu.add(itemMenu);
                    } else {
                        JMenuItem itemMenu = new JMenuItem(L10n.getString("raid_panel.epreuve.convert_standard_to_gel.label"));
                        itemMenu.addActionListener((e) -> _presenter.convertToGelEpreuve(selectedEpreuve));
                        popupMenu.add(itemMenu);
                        popupMenu.show(event.getComponent(), event.getX(), event.getY());
                    }
                    popupMenu.show(event.getComponent(), event.getX(), event.getY());
                } else if (event.getClickCount() > 1) {
                    _presenter.editEpreuve();
                    _presenter.getEpreuveList().requestFocusInWindow();
                }
            }
        });
        // The Delete key acts only while the remove button is enabled, so it obeys the same gating
        // that update computes.
        SwingUtils.addDeleteShortcut(epreuveList, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (_removeEpreuveButton.isEnabled()) {
                    _presenter.deleteEpreuve();
                }
            }
        });
        epreuveList.setCellRenderer(new EpreuveListCellRenderer());
        return epreuveList;
    }

    /**
     * Buttons flow left to right in the order add, edit, remove, import, export.
     */
    private JPanel _createEpreuveButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(_createAddEpreuveButton());
        panel.add(_createEditEpreuveButton());
        panel.add(_createRemoveEpreuveButton());
        panel.add(_createImportEpreuveButton());
        panel.add(_createExportEpreuveButton());
        return panel;
    }

    private JButton _createAddEpreuveButton() {
        _addEpreuveButton = new GIconButton(ADD_IMAGE_NAME);
        _addEpreuveButton.setToolTipText(L10n.getString("raid_panel.epreuve.add.tooltip"));
        _addEpreuveButton.addActionListener(event -> {
            _presenter.addEpreuve();
            _presenter.getEpreuveList().requestFocusInWindow();
        });
        return _addEpreuveButton;
    }

    /**
     * Calling setSelectedIndex with getSelectedIndex keeps only the lowest selected row, so
     * editEpreuve sees a single epreuve. Example: with rows 2 and 5 selected, only row 2 remains
     * before the editor opens.
     */
    private JButton _createEditEpreuveButton() {
        _editEpreuveButton = new GIconButton(EDIT_IMAGE_NAME);
        _editEpreuveButton.setToolTipText(L10n.getString("raid_panel.epreuve.edit.tooltip"));
        _editEpreuveButton.addActionListener(event -> {
            JList<Epreuve> epreuveList = _presenter.getEpreuveList();
            epreuveList.setSelectedIndex(epreuveList.getSelectedIndex());
            _presenter.editEpreuve();
            epreuveList.requestFocusInWindow();
        });
        return _editEpreuveButton;
    }

    private JButton _createRemoveEpreuveButton() {
        _removeEpreuveButton = new GIconButton(DELETE_IMAGE_NAME);
        _removeEpreuveButton.setToolTipText(L10n.getString("raid_panel.epreuve.delete.tooltip"));
        // Focus returns to the list after deletion, as it does for add, edit and both move
        // buttons.
        _removeEpreuveButton.addActionListener(event -> {
            _presenter.deleteEpreuve();
            _presenter.getEpreuveList().requestFocusInWindow();
        });
        return _removeEpreuveButton;
    }

    /**
     * Enabled by update as soon as an etape is selected, even with no epreuve chosen.
     */
    private JButton _createImportEpreuveButton() {
        _importEpreuvesButton = new GIconButton("import-csv-24.png");
        _importEpreuvesButton.setToolTipText(L10n.getString("raid_panel.epreuve.import.tooltip"));
        _importEpreuvesButton.addActionListener(event -> _presenter.importEpreuvesFromCsv());
        return _importEpreuvesButton;
    }

    /**
     * Enabled only with an epreuve selected, unlike import.
     */
    private JButton _createExportEpreuveButton() {
        _exportEpreuvesButton = new GIconButton("export-csv-24.png");
        _exportEpreuvesButton.setToolTipText(L10n.getString("raid_panel.epreuve.export.tooltip"));
        _exportEpreuvesButton.addActionListener(event -> _presenter.exportEpreuvesAsCsv());
        return _exportEpreuvesButton;
    }

    /**
     * Same three-column grid as the epreuve panel, except the button column is anchored to the
     * top-left corner.
     */
    private JPanel _createBalisePanel() {
        JPanel baliseBottomPanel = new JPanel(new GridBagLayout());

        baliseBottomPanel.setBorder(new TitledBorder(null, L10n.getString("raid_panel.balise.title"), TitledBorder.LEADING, TitledBorder.TOP));

        final var c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0.5;
        c.fill = GridBagConstraints.NONE;
        baliseBottomPanel.add(_createBaliseUpAndDownButtonsPanel(), c);

        c.gridx = 1;
        c.weightx = 1.0;
        c.weighty = 0.5;
        c.fill = GridBagConstraints.BOTH;
        baliseBottomPanel.add(_createBaliseScrollPane(), c);

        c.gridx = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        baliseBottomPanel.add(_createBaliseButtonsPanel(), c);
        return baliseBottomPanel;
    }

    /**
     * Stacks a row of two totals labels above a row of balise buttons, both left-aligned in a
     * vertical box.
     */
    private JPanel _createBaliseButtonsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel totalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        _baliseCountLabel = new JLabel();
        // Opaque is required for the accent background to be painted behind the white text.
        _baliseCountLabel.setOpaque(true);
        _baliseCountLabel.setBorder(new FlatLineBorder(new Insets(5, 3, 5, 3), LookAndFeelTheme.ACCENT_COLOR));
        _baliseCountLabel.setForeground(Color.WHITE);
        _baliseCountLabel.setBackground(LookAndFeelTheme.ACCENT_COLOR);
        totalPanel.add(_baliseCountLabel);

        _balisePointsLabel = new JLabel();
        _balisePointsLabel.setOpaque(true);
        _balisePointsLabel.setBorder(new FlatLineBorder(new Insets(5, 3, 5, 3), LookAndFeelTheme.ACCENT_COLOR));
        _balisePointsLabel.setForeground(Color.WHITE);
        _balisePointsLabel.setBackground(LookAndFeelTheme.ACCENT_COLOR);
        totalPanel.add(_balisePointsLabel);

        totalPanel.setAlignmentX(LEFT_ALIGNMENT);
        panel.add(totalPanel);
        // Filling the labels with zero totals before sizing gives them real text, so the preferred
        // height read below is that of a filled label rather than an empty one.
        setBaliseAndPointTotal(0, 0);

        final var buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(_createAddBaliseButton());
        buttonPanel.add(_createAddMultipleBalisesButton());
        buttonPanel.add(_createEditBaliseButton());
        buttonPanel.add(_createRemoveBaliseButton());
        buttonPanel.add(_createSearchBaliseButton());
        buttonPanel.add(_createOcadBaliseButton());
        buttonPanel.setAlignmentX(LEFT_ALIGNMENT);
        panel.add(buttonPanel);

        // Width is forced to 100 while the height comes from the count label's text; both labels
        // are given that same size so they line up.
        Dimension preferredSize = _baliseCountLabel.getPreferredSize();
        preferredSize.width = 100;
        _baliseCountLabel.setPreferredSize(preferredSize);
        _balisePointsLabel.setPreferredSize(preferredSize);
        return panel;
    }

    private JPanel _createBaliseUpAndDownButtonsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(_createBaliseUpButton());
        panel.add(_createBaliseDownButton());
        return panel;
    }

    /**
     * After each move, focus returns to the balise list, as with the other balise buttons.
     */
    private JButton _createBaliseUpButton() {
        _moveUpBalise = new GIconButton("up-24.png");
        _moveUpBalise.setToolTipText(L10n.getString("raid_panel.balise.move_up.tooltip"));
        _moveUpBalise.addActionListener(event -> {
            _presenter.moveUpBalise();
            JList<Balise> baliseList = _presenter.getBaliseList();
            baliseList.requestFocusInWindow();
        });
        return _moveUpBalise;
    }

    private JButton _createBaliseDownButton() {
        _moveDownBalise = new GIconButton("down-24.png");
        _moveDownBalise.setToolTipText(L10n.getString("raid_panel.balise.move_down.tooltip"));
        _moveDownBalise.addActionListener(event -> {
            _presenter.moveDownBalise();
            JList<Balise> baliseList = _presenter.getBaliseList();
            baliseList.requestFocusInWindow();
        });
        return _moveDownBalise;
    }

    /**
     * Enabled only when a balise is selected; the list's search shortcut calls the same presenter
     * method.
     */
    private JButton _createSearchBaliseButton() {
        _searchBaliseButton = new GIconButton("search-24.png");
        _searchBaliseButton.setToolTipText(L10n.getString("raid_panel.balise.search_balise.tooltip"));
        _searchBaliseButton.addActionListener(event -> _presenter.searchBalise());
        return _searchBaliseButton;
    }

    /**
     * Despite the method name, this builds the IOF XML balise import button; update enables it
     * whenever an epreuve is selected.
     */
    private JButton _createOcadBaliseButton() {
        _importIofXmlBalisesButton = new GIconButton("xml-24.png");
        _importIofXmlBalisesButton.setToolTipText(L10n.getString("raid_panel.balise.import_iof_parcours.tooltip"));
        _importIofXmlBalisesButton.addActionListener(event -> _presenter.importBalisesFromIofXmlFile());
        return _importIofXmlBalisesButton;
    }

    private JButton _createAddBaliseButton() {
        _addBaliseButton = new GIconButton(ADD_IMAGE_NAME);
        _addBaliseButton.setToolTipText(L10n.getString("raid_panel.balise.add.tooltip"));
        _addBaliseButton.addActionListener(event -> {
            _presenter.addBalise();
            JList<Balise> baliseList = _presenter.getBaliseList();
            baliseList.requestFocusInWindow();
        });
        return _addBaliseButton;
    }

    private JButton _createEditBaliseButton() {
        _editBaliseButton = new GIconButton(EDIT_IMAGE_NAME);
        _editBaliseButton.setToolTipText(L10n.getString("raid_panel.balise.edit.tooltip"));
        // Unlike the epreuve edit button, the balise selection is left as is before editBalise
        // runs.
        _editBaliseButton.addActionListener(event -> {
            JList<Balise> baliseList = _presenter.getBaliseList();
            _presenter.editBalise();
            baliseList.requestFocusInWindow();
        });
        return _editBaliseButton;
    }

    private JButton _createRemoveBaliseButton() {
        _removeBaliseButton = new GIconButton(DELETE_IMAGE_NAME);
        _removeBaliseButton.setToolTipText(L10n.getString("raid_panel.balise.delete.tooltip"));
        _removeBaliseButton.addActionListener(event -> {
            _presenter.deleteBalise();
            _presenter.getBaliseList().requestFocusInWindow();
        });
        return _removeBaliseButton;
    }

    private JComponent _createBaliseScrollPane() {
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setMinimumSize(new Dimension(LIST_BOX_WIDTH, 100));
        scrollPane.setPreferredSize(new Dimension(LIST_BOX_WIDTH, 100));
        scrollPane.setViewportView(_createBaliseList());
        return scrollPane;
    }

    /**
     * A double click with any button opens the balise editor, with no check of the edit button's
     * state.
     */
    private JList<Balise> _createBaliseList() {
        JList<Balise> baliseList = _presenter.getBaliseList();
        baliseList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                if (event.getClickCount() > 1) {
                    _presenter.editBalise();
                }
            }
        });
        // The delete shortcut calls deleteBalise directly, with no check of _removeBaliseButton.
        SwingUtils.addDeleteShortcut(baliseList, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _presenter.deleteBalise();
            }
        });
        // Search shortcut on the list, calling the same searchBalise as the search button.
        SwingUtils.addSearchShortcut(baliseList, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _presenter.searchBalise();
            }
        });
        return baliseList;
    }

    /**
     * Focus returns to the balise list after adding several balises, like the single add button.
     */
    private JButton _createAddMultipleBalisesButton() {
        _addMultipleBalisesButton = new GIconButton("add-multiple-24.png");
        _addMultipleBalisesButton.setToolTipText(L10n.getString("raid_panel.balise.add_multiple.tooltip"));
        _addMultipleBalisesButton.addActionListener(event -> {
            _presenter.addMultipleBalises();
            JList<Balise> baliseList = _presenter.getBaliseList();
            baliseList.requestFocusInWindow();
        });
        return _addMultipleBalisesButton;
    }
}
