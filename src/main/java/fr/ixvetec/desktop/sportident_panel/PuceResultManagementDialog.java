/*
 * Provides a document-modal Swing dialog for viewing and correcting one chip result of a raid. The
 * user first narrows the choice by parcours, etape and team, then edits the start and finish times
 * and the list of partials (code and time pairs). Selection cascades through the combo boxes'
 * action listeners: choosing a parcours rebuilds the etape list, choosing an etape rebuilds the
 * team list, and choosing a team loads that team's first chip result into the chip selector, the
 * time spinners and the partial list. Time and partial edits are written straight into the
 * PuceElectronique of the current _puceResult, while removing or moving the whole result is handed
 * to the DesktopPresenter.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.AbstractTextFieldListener;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.GIntegerTextField;
import fr.ixvetec.desktop.swing_ext.SwingUtils;
import fr.ixvetec.domain.core.StartType;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.result.puce.Partiel;
import fr.ixvetec.domain.result.puce.PuceElectronique;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.ToIntFunction;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Permet de voir et de modifier les données d'une puce
 *
 */
@ExcludeFromJacocoGeneratedReport
public final class PuceResultManagementDialog extends GDialog
{
    /**
     * Action keys used in the search dialog's input and action maps to bind the Escape and Enter
     * keystrokes of the code field.
     */
    static final String CANCEL_ACTION = "cancel-search";
    static final String ENTER_ACTION = "validate-search";
    private final transient DesktopPresenter _presenter;
    /**
     * Result currently shown. The spinner listeners and the partial editors change its
     * PuceElectronique in place, so it must be non-null before any edit. It is replaced each time
     * a team or chip is selected, and it becomes null when the lookup finds no matching result.
     */
    private transient PuceResult _puceResult;
    private JComboBox<Parcours> _parcoursComboBox;
    private JComboBox<Etape> _etapeComboBox;
    private JComboBox<Equipe> _equipeComboBox;
    private JComboBox<String> _puceComboBox;
    private JList<Partiel> _baliseList;
    private JPanel _panelCenter;
    private JSpinner _startHourSpinner;
    private JSpinner _startMinuteSpinner;
    private JSpinner _startSecondSpinner;
    private JSpinner _finishHourSpinner;
    private JSpinner _finishMinuteSpinner;
    private JSpinner _finishSecondSpinner;
    private JPanel _pucesSelectorPanel;
    /**
     * Cached start and finish times in milliseconds. Each spinner listener derives its new value
     * from the cached time and then stores the result both here and in the chip, so successive
     * edits to hours, minutes and seconds build on each other.
     */
    private long _startTimeInMs;
    private long _finishTimeInMs;
    /**
     * Set to false while _setValueForStartAndFinishSpinners pushes values into the spinners. This
     * stops their change listeners from writing those values back into the chip or reaching a null
     * _puceResult. User edits happen while it is true.
     */
    private boolean _isChangeEvent = true;

    public PuceResultManagementDialog(JFrame parent, DesktopPresenter presenter)
    {
        // The order matters. _initializeUI creates every component field the later calls use.
        // _initializeData zeroes the spinners. _setButtonsState fills the parcours list, and its
        // selection starts the cascade that loads a first result.
        super(parent);
        _presenter = presenter;
        _initializeUI();
        // Hidden until a result is chosen; _setButtonsState shows it again when at least one
        // parcours has results.
        _panelCenter.setVisible(false);
        _initializeData();
        _setButtonsState();
    }

    /**
     * Opens the dialog preselected on a given parcours, etape and team, after the default cascade
     * has already picked the first entries.
     */
    public PuceResultManagementDialog(JFrame parent, DesktopPresenter presenter, Parcours parcours, Etape etape, Equipe equipe)
    {
        super(parent);
        _presenter = presenter;
        _initializeUI();
        _panelCenter.setVisible(false);
        _initializeData();
        _setButtonsState();
        // Each setSelectedItem fires that combo's action listener, so the three values are applied
        // in cascade order. Setting the parcours rebuilds the etape list, setting the etape
        // rebuilds the team list, and setting the team loads that team's first chip result.
        _parcoursComboBox.setSelectedItem(parcours);
        _etapeComboBox.setSelectedItem(etape);
        _equipeComboBox.setSelectedItem(equipe);
        // Listener au clavier : close le formulaire si appuie sur échap.
        getRootPane().registerKeyboardAction(e -> dispose(),
                                             KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Same as the five-argument constructor, then also selects a specific chip of the team.
     */
    public PuceResultManagementDialog(JFrame parent, DesktopPresenter presenter, Parcours parcours, Etape etape, Equipe equipe, String puce)
    {
        this(parent, presenter, parcours, etape, equipe);
        // Runs after the team cascade has loaded the team's first result and filled the chip list.
        // Selecting the given chip id fires the chip listener, which reloads the result for that
        // exact chip.
        _puceComboBox.setSelectedItem(puce);
    }

    /**
     * Resets both cached times to zero and shows them in the spinners with their listeners muted.
     */
    private void _initializeData()
    {
        _startTimeInMs = 0;
        _finishTimeInMs = 0;
        _setValueForStartAndFinishSpinners();
    }

    /**
     * Loads the parcours that have chip results into the first combo box, then shows or hides the
     * rest of the form depending on whether there are any.
     */
    private void _setButtonsState()
    {
        _parcoursComboBox.setModel(new DefaultComboBoxModel<>(_presenter.getRaid().getPuceResultVector().getAllParcours()));
        if (_parcoursComboBox.getItemCount() > 0)
        {
            // Selecting index 0 fires the parcours listener. That listener fills the etapes and,
            // through them, the teams and the first result.
            _parcoursComboBox.setSelectedIndex(0);
            _etapeComboBox.setVisible(true);
            _equipeComboBox.setVisible(true);
            _panelCenter.setVisible(true);
        }
        else
        {
            // With no parcours nothing can be chosen, so the dependent combo boxes and the result
            // panel are hidden.
            _parcoursComboBox.setSelectedIndex(-1);
            _etapeComboBox.setVisible(false);
            _equipeComboBox.setVisible(false);
            _panelCenter.setVisible(false);
        }
    }

    /**
     * Initialisation de la GUI
     */
    private void _initializeUI()
    {
        // DOCUMENT_MODAL blocks input to the other windows of the same document while this dialog
        // is shown. pack() runs last so the size accounts for the whole content pane.
        setModalityType(ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("puce_result_management_dialog.title"));
        setContentPane(_getContentPane());
        _addEscapeListener();
        pack();
    }

    private void _addEscapeListener()
    {
        // Escape only hides the dialog here. The five-argument constructor registers Escape again
        // with dispose(), and that later registration replaces this binding for the same
        // keystroke.
        ActionListener escListener = e -> setVisible(false);
        getRootPane().registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private JPanel _getContentPane()
    {
        // Selectors go at the top, the result editor in the centre and the red warning text at the
        // bottom.
        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(new EmptyBorder(10, 10, 10, 10));
        pane.add(_getResultChoicePanel(), BorderLayout.NORTH);
        pane.add(_getResultPanel(), BorderLayout.CENTER);
        pane.add(_getMessageInformation(), BorderLayout.SOUTH);
        return pane;
    }

    private JPanel _getResultChoicePanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("puce_result_management_dialog.choice_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(_createParcoursSelectorPanel());
        panel.add(_createEtapeSelectorPanel());
        panel.add(_createEquipeSelectorPanel());
        panel.add(_createPucesSelectorPanel());
        return panel;
    }

    private JPanel _createPucesSelectorPanel()
    {
        JLabel label = new JLabel(L10n.getString("puce_result_management_dialog.puce"));
        label.setPreferredSize(new Dimension(70, 16));

        // Kept in a field so _initPucesComboBox can make the chip row visible once a team's chips
        // are known.
        _pucesSelectorPanel = new JPanel(new BorderLayout(0, 5));
        _pucesSelectorPanel.setBorder(new EmptyBorder(2, 2, 2, 2));

        _pucesSelectorPanel.add(label, BorderLayout.WEST);
        _pucesSelectorPanel.add(_createPucesComboBox(), BorderLayout.CENTER);

        return _pucesSelectorPanel;
    }

    private JComboBox<String> _createPucesComboBox()
    {
        _puceComboBox = new JComboBox<>();
        Dimension preferredSize = _puceComboBox.getPreferredSize();
        // Forces a 260-pixel width while keeping the look-and-feel's default height, the same as
        // the etape and team combos.
        _puceComboBox.setPreferredSize(new Dimension(260, preferredSize.height));

        // Fires whenever a chip id is chosen, including programmatically from _initPucesComboBox
        // and the six-argument constructor. Here the result is looked up by parcours, etape and
        // chip id, not by team.
        _puceComboBox.addActionListener(event -> {
            if (_puceComboBox.getSelectedIndex() != -1)
            {
                _panelCenter.setVisible(true);
                _puceResult = _presenter.getRaid().getPuceResultVector().getPuceResult((Parcours) _parcoursComboBox.getSelectedItem(),
                                                                                       (Etape) _etapeComboBox.getSelectedItem(),
                                                                                       (String) _puceComboBox.getSelectedItem());
                // No result for this combination: clear the partials and show 00:00:00 for both
                // times, so values from the previous result are not left on screen.
                if (_puceResult == null)
                {
                    _baliseList.setModel(new DefaultListModel<>());
                    _startTimeInMs = 0;
                    _finishTimeInMs = 0;
                    _setValueForStartAndFinishSpinners();
                }
                else
                {
                    // The start comes from _calculateStartTime and may be the etape's start rather
                    // than the chip's; the finish always comes from the chip.
                    _startTimeInMs = _calculateStartTime(_puceResult);
                    _finishTimeInMs = _puceResult.getPuceElectronique().getFinishTimeInMs();
                    _setValueForStartAndFinishSpinners();
                    _baliseList.setListData(_puceResult.getPuceElectronique().getPartielsAsArray());
                    // Selects the first partial so the add button has a reference time. On an
                    // empty list this selection does nothing.
                    _baliseList.setSelectedIndex(0);
                }
            }
            else
            {
                // Index -1 occurs when the chip model is replaced or emptied, so the result panel
                // is hidden.
                _panelCenter.setVisible(false);
            }
        });
        return _puceComboBox;
    }

    private void _setValueForStartAndFinishSpinners()
    {
        // Mutes the spinner listeners for the six setValue calls. Without this, each call would
        // write the value back into _puceResult and recompute the cached times while the spinners
        // are only partly updated.
        _isChangeEvent = false;
        _startHourSpinner.setValue(DateTimeUtils.getHoursFromMilliseconds(_startTimeInMs));
        _startMinuteSpinner.setValue(DateTimeUtils.getMinutesFromMilliseconds(_startTimeInMs));
        _startSecondSpinner.setValue(DateTimeUtils.getSecondsFromMilliseconds(_startTimeInMs));
        _finishHourSpinner.setValue(DateTimeUtils.getHoursFromMilliseconds(_finishTimeInMs));
        _finishMinuteSpinner.setValue(DateTimeUtils.getMinutesFromMilliseconds(_finishTimeInMs));
        _finishSecondSpinner.setValue(DateTimeUtils.getSecondsFromMilliseconds(_finishTimeInMs));
        _isChangeEvent = true;
    }

    /**
     * Chooses the source of the displayed start. For an etape whose StartType is GROUPE, all teams
     * share the etape's start time, so that value is used even if the chip holds its own.
     * Otherwise the chip's start time is shown. Example: a group-start etape starting at 09:00
     * shows 09:00:00 even when the chip reads 09:02:10.
     */
    private long _calculateStartTime(PuceResult puceResult)
    {
        if (puceResult.getEtape().getStartType() == StartType.GROUPE)
        {
            return puceResult.getEtape().getStartTimeInMs();
        }
        else
        {
            return puceResult.getPuceElectronique().getStartTimeInMs();
        }
    }

    private JPanel _createParcoursSelectorPanel()
    {
        JLabel label = new JLabel(L10n.getString("parcours"));
        label.setPreferredSize(new Dimension(70, 16));

        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));

        panel.add(label, BorderLayout.WEST);
        panel.add(_createParcoursComboBox(), BorderLayout.CENTER);
        return panel;
    }

    private JPanel _createEtapeSelectorPanel()
    {
        JLabel label = new JLabel(L10n.getString("etape"));
        label.setPreferredSize(new Dimension(70, 16));

        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));

        panel.add(label, BorderLayout.WEST);
        panel.add(_createEtapeComboBox(), BorderLayout.CENTER);
        return panel;
    }

    private JComboBox<Parcours> _createParcoursComboBox()
    {
        _parcoursComboBox = new JComboBox<>();
        // Rebuilds the etape list for the chosen parcours and selects the first etape, which fires
        // the etape listener.
        _parcoursComboBox.addActionListener(event -> {
            if (_parcoursComboBox.getSelectedIndex() != -1)
            {
                _etapeComboBox.setModel(new DefaultComboBoxModel<>(
                        _presenter.getRaid().getPuceResultVector().getEtapesForParcours((Parcours) _parcoursComboBox.getSelectedItem())));
                if (_etapeComboBox.getItemCount() > 0)
                {
                    _etapeComboBox.setSelectedIndex(0);
                }
                else
                {
                    // Clears the etape selection when the parcours has no etape. The etape
                    // listener ignores index -1.
                    _etapeComboBox.setSelectedIndex(-1);
                }
            }
        });
        return _parcoursComboBox;
    }

    private JComboBox<Etape> _createEtapeComboBox()
    {
        _etapeComboBox = new JComboBox<>();
        Dimension preferredSize = _etapeComboBox.getPreferredSize();
        _etapeComboBox.setPreferredSize(new Dimension(260, preferredSize.height));

        _etapeComboBox.addActionListener(event -> {
            if (_etapeComboBox.getSelectedIndex() != -1)
            {
                // The current team is read before setModel because replacing the model changes the
                // selection. It is then selected again, so switching etape keeps the same team
                // when it also appears in the new list.
                Object selectedItem = _equipeComboBox.getSelectedItem();
                _equipeComboBox.setModel(new DefaultComboBoxModel<>(_presenter.getRaid().getPuceResultVector().getEquipesForEtape((Etape) _etapeComboBox.getSelectedItem())));
                if (_equipeComboBox.getItemCount() > 0)
                {
                    if (selectedItem != null && ((DefaultComboBoxModel<Equipe>) _equipeComboBox.getModel()).getIndexOf(selectedItem) != -1)
                    {
                        _equipeComboBox.setSelectedItem(selectedItem);
                    }
                    else
                    {
                        // No team was selected yet, as on first load, or it is not in the new list,
                        // so the first team is taken.
                        _equipeComboBox.setSelectedIndex(0);
                    }
                }
                else
                {
                    // The etape has no teams, so the selection is cleared and the team listener
                    // hides the result panel.
                    _equipeComboBox.setSelectedIndex(-1);
                }
            }
        });
        return _etapeComboBox;
    }

    private JPanel _createEquipeSelectorPanel()
    {
        JLabel label = new JLabel(L10n.getString("equipe"));
        label.setPreferredSize(new Dimension(70, 16));

        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));

        panel.add(label, BorderLayout.WEST);
        panel.add(_createEquipeComboBox(), BorderLayout.CENTER);
        return panel;
    }

    private JComboBox<Equipe> _createEquipeComboBox()
    {
        _equipeComboBox = new JComboBox<>();
        Dimension preferredSize = _equipeComboBox.getPreferredSize();
        _equipeComboBox.setPreferredSize(new Dimension(260, preferredSize.height));

        // Selecting a team loads the first chip result among the team's chip ids for the current
        // parcours and etape. It then fills the times, the chip selector and the partials.
        _equipeComboBox.addActionListener(event -> {
            if (_equipeComboBox.getSelectedIndex() != -1)
            {
                _panelCenter.setVisible(true);
                Object selectedItem = _equipeComboBox.getSelectedItem();
                // Only checked when assertions are enabled. A selected index other than -1 already
                // implies a selected item.
                assert selectedItem != null;
                _puceResult = _presenter.getRaid()
                                        .getPuceResultVector()
                                        .getFirstPuceResult((Parcours) _parcoursComboBox.getSelectedItem(),
                                                            (Etape) _etapeComboBox.getSelectedItem(),
                                                            ((Equipe) selectedItem).getPuceIds());
                if (_puceResult == null)
                {
                    _baliseList.setModel(new DefaultListModel<>());
                    _startTimeInMs = 0;
                    _finishTimeInMs = 0;
                    _setValueForStartAndFinishSpinners();
                }
                else
                {
                    _startTimeInMs = _calculateStartTime(_puceResult);
                    _finishTimeInMs = _puceResult.getPuceElectronique().getFinishTimeInMs();
                    _setValueForStartAndFinishSpinners();
                    // Called after _puceResult is set, because _initPucesComboBox selects that
                    // result's chip id. That selection also fires the chip listener, which reloads
                    // the result for the same chip.
                    _initPucesComboBox();
                    _baliseList.setListData(_puceResult.getPuceElectronique().getPartielsAsArray());
                    _baliseList.setSelectedIndex(0);
                }
            }
            else
            {
                // Index -1 comes from an emptied or replaced team list, so there is nothing to
                // edit and the result panel is hidden.
                _panelCenter.setVisible(false);
            }
        });
        return _equipeComboBox;
    }

    /**
     * Lets the user switch between the chips of one team. Precondition: _puceResult is non-null,
     * because its chip id is selected at the end.
     */
    private void _initPucesComboBox()
    {
        // On définit le contenu de la combo liste des numéros de puce associés à la fiche équipe.
        if (_equipeComboBox.getSelectedIndex() != -1)
        {
            assert _equipeComboBox.getSelectedItem() != null;
            Equipe selectedEquipe = (Equipe) _equipeComboBox.getSelectedItem();

            DefaultComboBoxModel<String> puceModel = new DefaultComboBoxModel<>();
            // Keeps only the chip ids that have a recorded result, in the order given by
            // getPuceIds. Example: a team with chips A and B where only B has a result lists just
            // B.
            selectedEquipe.getPuceIds()
                          .stream()
                          .filter(puceId -> _presenter.getRaid().existsPuceResultForId(puceId))
                          .forEach(puceModel::addElement);
            _puceComboBox.setModel(puceModel);

            // On sélectionne la puce du résultat courant
            _puceComboBox.setSelectedItem(_puceResult.getPuceElectronique().getId());

            // On rend cette combo liste visible
            _pucesSelectorPanel.setVisible(true);
        }
    }

    private JPanel _getResultPanel()
    {
        // Holds the result actions, the start and finish rows, and the partial list; it is shown
        // or hidden as a whole by the selection listeners.
        _panelCenter = new JPanel(new BorderLayout());
        _panelCenter.setBorder(new TitledBorder(null, L10n.getString("puce_result_management_dialog.result_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));
        _panelCenter.add(_createBaliseResultPanel(), BorderLayout.NORTH);
        _panelCenter.add(_createBalisesPanel(), BorderLayout.CENTER);
        return _panelCenter;
    }

    /**
     * Stacks the delete, move and display buttons above the start and finish time rows.
     */
    private JPanel _createBaliseResultPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel deletePanel = new JPanel(new BorderLayout());
        deletePanel.add(_createDeleteResultButton(), BorderLayout.CENTER);
        deletePanel.setBorder(new EmptyBorder(5, 5, 2, 5));
        panel.add(deletePanel);

        JPanel movePanel = new JPanel(new BorderLayout());
        movePanel.setBorder(new EmptyBorder(3, 5, 5, 5));
        movePanel.add(_createMoveResultButton(), BorderLayout.CENTER);
        panel.add(movePanel);

        JPanel displayPanel = new JPanel(new BorderLayout());
        displayPanel.setBorder(new EmptyBorder(3, 5, 5, 5));
        displayPanel.add(_createDisplayResultButton(), BorderLayout.CENTER);
        panel.add(displayPanel);

        panel.add(_createStartPanel());
        panel.add(_createFinishPanel());

        return panel;
    }

    private JButton _createDeleteResultButton()
    {
        // Acts on the whole chip result, unlike the partial delete button in the partials toolbar.
        JButton button = new JButton(L10n.getString("puce_result_management_dialog.result_panel.delete"), GIconButton.getImageIcon("delete-24.png"));
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.addActionListener(event -> {
                int reply = JOptionPane.showConfirmDialog(rootPane,
                                                          L10n.getString("puce_result_management_dialog.result_panel.delete.confirmation_message"),
                                                          L10n.getString("puce_result_management_dialog.result_panel.confirmation_title"),
                                                          JOptionPane.YES_NO_OPTION,
                                                          JOptionPane.QUESTION_MESSAGE);
                // Only a YES answer removes the result through the presenter. The dialog is then
                // disposed so it does not keep showing the removed result.
                if (reply == JOptionPane.YES_OPTION)
                {
                    _presenter.removePuceResult(_puceResult);
                    dispose();
                }
            }
        );
        return button;
    }

    private JButton _createMoveResultButton()
    {
        JButton button = new JButton(L10n.getString("puce_result_management_dialog.result_panel.move"), GIconButton.getImageIcon("move-24.png"));
        button.setToolTipText(L10n.getString("puce_result_management_dialog.result_panel.move.tooltip"));
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.addActionListener(event -> {
                // The presenter performs the move and reports success. The dialog closes only on
                // true; otherwise it stays open on the same result.
                if (_presenter.movePuceResultToOtherEquipe(_puceResult))
                {
                    dispose();
                }
            }
        );
        return button;
    }

    private JButton _createDisplayResultButton()
    {
        JButton button = new JButton(L10n.getString("puce_result_management_dialog.result_panel.display"), GIconButton.getImageIcon("visible-24.png"));
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.addActionListener(event -> {
            // Guarded because _puceResult is null when the current selection matches no result.
            if (_puceResult != null)
                _presenter.showSportIdentResulDialog(this, _puceResult, true);
        });
        return button;
    }

    private JPanel _createStartPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("puce_result_management_dialog.result_panel.start")));
        panel.add(_createStartHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(_createStartMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createStartSecondSpinner());
        return panel;
    }

    private JPanel _createFinishPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("puce_result_management_dialog.result_panel.finish")));
        panel.add(_createFinishHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(_createFinishMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createFinishSecondSpinner());
        return panel;
    }

    private JSpinner _createStartHourSpinner()
    {
        // Hours 0–23, shown with two digits by the "00" pattern. Like the other start spinners, it
        // writes into the chip's start time and the cached value only for user changes, when
        // _isChangeEvent is true.
        _startHourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
        _startHourSpinner.setEditor(new JSpinner.NumberEditor(_startHourSpinner, "00"));
        _startHourSpinner.addChangeListener(event -> {
            if (_isChangeEvent && _puceResult != null)
            {
                // The new start is derived from the cached _startTimeInMs and the spinner's hour.
                // The cache is then replaced so the next minute or second edit starts from it.
                long startTime = DateTimeUtils.setHoursToMilliseconds(_startTimeInMs, (Integer) _startHourSpinner.getValue());
                _puceResult.getPuceElectronique().setStartTimeInMs(startTime);
                _startTimeInMs = startTime;
            }
        });
        return _startHourSpinner;
    }

    private JSpinner _createStartMinuteSpinner()
    {
        _startMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _startMinuteSpinner.setEditor(new JSpinner.NumberEditor(_startMinuteSpinner, "00"));
        _startMinuteSpinner.addChangeListener(event -> {
            if (_isChangeEvent && _puceResult != null)
            {
                // Same scheme as the hour spinner, changing the minute part of the cached start
                // time.
                long startTime = DateTimeUtils.setMinutesToMilliseconds(_startTimeInMs, (Integer) _startMinuteSpinner.getValue());
                _puceResult.getPuceElectronique().setStartTimeInMs(startTime);
                _startTimeInMs = startTime;
            }
        });
        return _startMinuteSpinner;
    }

    private JSpinner _createStartSecondSpinner()
    {
        _startSecondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _startSecondSpinner.setEditor(new JSpinner.NumberEditor(_startSecondSpinner, "00"));
        _startSecondSpinner.addChangeListener(event -> {
            if (_isChangeEvent && _puceResult != null)
            {
                // Same scheme, changing the second part of the cached start time.
                long startTime = DateTimeUtils.setSecondsToMilliseconds(_startTimeInMs, (Integer) _startSecondSpinner.getValue());
                _puceResult.getPuceElectronique().setStartTimeInMs(startTime);
                _startTimeInMs = startTime;
            }
        });
        return _startSecondSpinner;
    }

    private JSpinner _createFinishHourSpinner()
    {
        // Finish hours range from 0 to 47, while the start hour spinner stops at 23, so finish
        // hour values above 23 can be entered.
        _finishHourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 47, 1));
        _finishHourSpinner.setEditor(new JSpinner.NumberEditor(_finishHourSpinner, "00"));
        _finishHourSpinner.addChangeListener(event -> {
            if (_isChangeEvent && _puceResult != null)
            {
                // Derived from the cached _finishTimeInMs, written to the chip, and kept as the
                // new cache for the next finish edit.
                long finishTime = DateTimeUtils.setHoursToMilliseconds(_finishTimeInMs, (Integer) _finishHourSpinner.getValue());
                _puceResult.getPuceElectronique().setFinishTimeInMs(finishTime);
                _finishTimeInMs = finishTime;
            }
        });
        return _finishHourSpinner;
    }

    private JSpinner _createFinishMinuteSpinner()
    {
        _finishMinuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _finishMinuteSpinner.setEditor(new JSpinner.NumberEditor(_finishMinuteSpinner, "00"));
        _finishMinuteSpinner.addChangeListener(event -> {
            if (_isChangeEvent && _puceResult != null)
            {
                // Same scheme as the finish hour spinner, changing the minute part.
                long finishTime = DateTimeUtils.setMinutesToMilliseconds(_finishTimeInMs, (Integer) _finishMinuteSpinner.getValue());
                _puceResult.getPuceElectronique().setFinishTimeInMs(finishTime);
                _finishTimeInMs = finishTime;
            }
        });
        return _finishMinuteSpinner;
    }

    private JSpinner _createFinishSecondSpinner()
    {
        _finishSecondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        _finishSecondSpinner.setEditor(new JSpinner.NumberEditor(_finishSecondSpinner, "00"));
        _finishSecondSpinner.addChangeListener(event -> {
            if (_isChangeEvent && _puceResult != null)
            {
                // Same scheme, changing the second part of the cached finish time.
                long finishTime = DateTimeUtils.setSecondsToMilliseconds(_finishTimeInMs, (Integer) _finishSecondSpinner.getValue());
                _puceResult.getPuceElectronique().setFinishTimeInMs(finishTime);
                _finishTimeInMs = finishTime;
            }
        });
        return _finishSecondSpinner;
    }

    private JPanel _createBalisesPanel()
    {
        // The partial toolbar goes at the top and the scrollable partial list in the centre.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(null, L10n.getString("puce_result_management_dialog.balise_panel.title"), TitledBorder.LEADING, TitledBorder.TOP));
        panel.add(_createButtonsPanel(), BorderLayout.NORTH);
        panel.add(_createJScrollPane(), BorderLayout.CENTER);
        panel.add(_createSortButtonsPanel(), BorderLayout.WEST);
        return panel;
    }

    private JPanel _createButtonsPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(_createAddBaliseButton());
        panel.add(_createEditBaliseButton());
        panel.add(_createDeleteBaliseButton());
        panel.add(_createSearchBaliseButton());
        return panel;
    }

    private JButton _createAddBaliseButton()
    {
        JButton button = new GIconButton("add-24.png");
        button.setToolTipText(L10n.getString("puce_result_management_dialog.balise_panel.add.tooltip"));
        button.addActionListener(event -> {
            // No result for the selection: there is no chip to add a partial to.
            if (_puceResult == null)
                return;
            Partiel newPartiel;
            // The new partial gets code 0 and, as a starting value for the editor, the time of the
            // selected partial, or the start time when the list is empty or nothing is selected.
            if (_baliseList.getModel().getSize() > 0)
            {
                Partiel selectedValue = _baliseList.getSelectedValue();
                newPartiel = new Partiel(0, selectedValue != null ? selectedValue.getTimeInMs() : _startTimeInMs);
            }
            else
            {
                newPartiel = new Partiel(0, _startTimeInMs);
            }
            // AtomicInteger gives the callback lambda a mutable holder. It starts at the current
            // selection and is replaced by the index returned by addPartiel when the editor
            // confirms.
            AtomicInteger index = new AtomicInteger(_baliseList.getSelectedIndex());
            PartialEditorDialog dialog = PartialEditorDialog.buildCreator(this, newPartiel, partiel -> {
                PuceElectronique puce = _puceResult.getPuceElectronique();
                index.set(puce.addPartiel(partiel));
                _baliseList.setSelectedIndex(index.get());
                // Marks the raid as modified so the change is known to the presenter.
                _presenter.setModified(true);
            });
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // The list is rebuilt after setVisible returns. The holder's index is then selected
            // and scrolled into view, and if the editor never called back, the previous selection
            // is restored.
            _baliseList.setListData(_puceResult.getPuceElectronique().getPartielsAsArray()); // rafraichir l'affichage
            _baliseList.setSelectedIndex(index.get());
            _baliseList.ensureIndexIsVisible(index.get());
            _baliseList.requestFocus();
        });
        return button;
    }

    private JButton _createEditBaliseButton()
    {
        JButton button = new GIconButton("edit-24.png");
        button.setToolTipText(L10n.getString("puce_result_management_dialog.balise_panel.edit.tooltip"));
        button.addActionListener(event -> {
            // Ignored when no partial is selected, as on an empty list.
            if (_baliseList.getSelectedValue() != null)
                _editBalise(_baliseList.getSelectedValue());
        });
        return button;
    }

    /**
     * Shared by the edit button and a double click. On confirmation, movePartiel receives the
     * edited partial and returns its position. After the list is rebuilt, that position is
     * selected, so the edited partial stays selected wherever it ends up.
     */
    private void _editBalise(Partiel selectedPartiel)
    {
        AtomicInteger index = new AtomicInteger(_baliseList.getSelectedIndex());
        PartialEditorDialog dialog = PartialEditorDialog.buildEditor(this, selectedPartiel, partiel -> {
            PuceElectronique puce = _puceResult.getPuceElectronique();
            index.set(puce.movePartiel(partiel));
            _presenter.setModified(true);
        });
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        _baliseList.setListData(_puceResult.getPuceElectronique().getPartielsAsArray()); // rafraichir l'affichage
        _baliseList.setSelectedIndex(index.get());
        _baliseList.ensureIndexIsVisible(index.get());
        _baliseList.requestFocus();
    }

    private JButton _createDeleteBaliseButton()
    {
        JButton button = new GIconButton("delete-24.png");
        button.setToolTipText(L10n.getString("puce_result_management_dialog.balise_panel.delete.tooltip"));
        button.addActionListener(event -> _deleteBalises());
        return button;
    }


    private JButton _createSearchBaliseButton()
    {
        JButton button = new GIconButton("search-24.png");
        button.setToolTipText(L10n.getString("puce_result_management_dialog.balise_panel.search.tooltip"));
        button.addActionListener(event -> _searchBalises());
        return button;
    }

    /**
     * Asks for a partial code and selects and scrolls to the first partial carrying it. The same
     * path is reached from the search button and the keyboard shortcut.
     */
    private void _searchBalises()
    {

        // Maps the typed text to the index of the first partial with that code. It returns -1 when
        // the text is not an integer or no partial matches. Example: with codes [31, 45, 31],
        // input "31" gives 0 and input "99" gives -1.
        ToIntFunction<String> verificationFunction = baliseCodeAsString -> {
            int matchIndex = -1;
            try
            {
                int baliseCode = Integer.parseInt(baliseCodeAsString);
                ListModel<Partiel> balises = _baliseList.getModel();
                for (int i = 0; i < balises.getSize(); i++)
                {
                    if (balises.getElementAt(i).getCode() == baliseCode)
                    {
                        matchIndex = i;
                        break;
                    }
                }
            }
            catch (NumberFormatException ignored)
            {
            }
            return matchIndex;
        };
        int baliseIndex = _showBaliseCodeInputDialog(verificationFunction);
        // -1 means the search dialog was closed without a match, so the current selection is left
        // untouched.
        if (baliseIndex > -1)
        {
            _baliseList.setSelectedIndex(baliseIndex);
            _baliseList.ensureIndexIsVisible(baliseIndex);
            _baliseList.requestFocusInWindow();
        }
    }

    /**
     * Builds a small dialog with an integer field and a search button, then blocks in setVisible
     * until it is disposed. The given function decides each attempt: a non-negative index is
     * stored and closes the dialog, while -1 only beeps and keeps it open. Returns the stored
     * index, or -1 if the dialog is closed without a match.
     */
    private int _showBaliseCodeInputDialog(ToIntFunction<String> getBaliseIndex)
    {
        // A holder the anonymous actions can update from inside their classes. It keeps -1 until a
        // match is found.
        AtomicReference<Integer> baliseCode = new AtomicReference<>(-1);
        // Fenêtre de saisie du code de balise
        JDialog dialog = new GDialog(this);

        // Configuration de la fenêtre d'inputdialog
        dialog.setTitle(L10n.getString("puce_result_management_dialog.balise_panel.search.code"));

        // Créer un simple IntegerTextField
        JTextField textField = new GIntegerTextField();
        InputMap inputMap = textField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = textField.getActionMap();
        AbstractAction cancelAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                dialog.dispose();
            }
        };
        // Escape disposes the dialog without storing an index, so the method returns -1.
        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), CANCEL_ACTION);
        actionMap.put(CANCEL_ACTION, cancelAction);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);
        Action validateAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int baliseIndex = getBaliseIndex.applyAsInt(textField.getText());
                if (baliseIndex >= 0)
                {
                    baliseCode.set(baliseIndex);
                    dialog.dispose();
                }
                else
                {
                    // 'beep' si pas de correspondance !
                    SwingGui.beep();
                }
            }
        };
        // The field's own action, triggered by Enter, and the search button share validateAction,
        // so both run the same lookup.
        textField.addActionListener(validateAction);
        actionMap.put(ENTER_ACTION, validateAction);

        // Créer un contenu pour le dialogue
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        dialog.getContentPane().add(panel);

        // Ajouter un label pour le champ de texte
        JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        searchPanel.add(new JLabel(L10n.getString("puce_result_management_dialog.balise_panel.search.label")));
        textField.setColumns(10); // Définir une taille raisonnable pour le champ de texte
        searchPanel.add(textField);
        panel.add(searchPanel);

        panel.add(Box.createVerticalStrut(20));

        // Bouton de validation
        JButton selectButton = new JButton(L10n.getString("puce_result_management_dialog.balise_panel.search.button"));
        selectButton.addActionListener(validateAction);

        // Activer le bouton de validation seulement si le champ de texte n'est pas vide
        textField.getDocument().addDocumentListener(new AbstractTextFieldListener()
        {
            @Override
            public void perform()
            {
                // Re-evaluated on every document change, so the button follows the field as text
                // is typed or erased.
                selectButton.setEnabled(!textField.getText().isEmpty());
            }
        });
        setDefaultButton(selectButton);
        // Starts disabled because the field is empty when the dialog opens.
        selectButton.setEnabled(false); // Par défaut, désactiver le bouton si le champ est vide

        panel.add(selectButton);

        // Ajuster la taille de la fenêtre
        dialog.pack();
        textField.requestFocusInWindow();

        // Centrer la fenêtre et la rendre modale
        dialog.setResizable(false);
        // Modality makes the setVisible(true) call below block until dispose(), so the return
        // statement reads the final index.
        dialog.setModalityType(ModalityType.DOCUMENT_MODAL);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // Retourner l'index de la balise trouvée, ou -1 si aucune
        return baliseCode.get();
    }

    /**
     * Shared by the delete button and the keyboard shortcut. The confirmation text depends on the
     * selection: exactly one selected partial uses message1, anything else uses message2. On YES,
     * each selected partial is removed from the chip and the raid is marked modified. Whatever the
     * answer, the list is rebuilt and its first entry selected.
     */
    private void _deleteBalises()
    {
        if (_baliseList.getModel().getSize() > 0)
        {
            String message = _baliseList.getSelectedIndices().length == 1 ? "puce_result_management_dialog.delete.confirmation_message1" :
                    "puce_result_management_dialog.delete.confirmation_message2";
            int reply = JOptionPane.showConfirmDialog(rootPane,
                                                      L10n.getString(message),
                                                      L10n.getString("puce_result_management_dialog.result_panel.confirmation_title"),
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE);
            if (reply == JOptionPane.YES_OPTION)
            {
                // The selected values are read once, before the list is rebuilt, so every selected
                // partial is removed even though each removal changes the chip's contents.
                for (Partiel partiel : _baliseList.getSelectedValuesList())
                {
                    _puceResult.getPuceElectronique().removePartiel(partiel);
                    _presenter.setModified(true);
                }
            }
            _baliseList.setListData(_puceResult.getPuceElectronique().getPartielsAsArray());
            _baliseList.setSelectedIndex(0);
        }
    }

    private JPanel _createSortButtonsPanel()
    {
        // Vertical panel placed to the left of the partial list.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        return panel;
    }

    private JComponent _getMessageInformation()
    {
        // Permanent red warning shown under the editor.
        JLabel label = new JLabel(L10n.getString("puce_result_management_dialog.warning_message"));
        label.setForeground(Color.red);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(label);
        return panel;
    }

    private JScrollPane _createJScrollPane()
    {
        JScrollPane scrollPane = new JScrollPane();
        _baliseList = new JList<>();
        // Multiple-interval selection lets one delete remove several partials at once.
        _baliseList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _baliseList.addMouseListener(new MouseAdapter()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void mouseClicked(MouseEvent event)
            {
                JList<Partiel> list = (JList<Partiel>) event.getSource();
                // A double click edits the partial under the pointer; locationToIndex gives the
                // index of the cell nearest to the click.
                if (event.getClickCount() > 1)
                {
                    int index = list.locationToIndex(event.getPoint());
                    if (index != -1)
                        _editBalise(_baliseList.getModel().getElementAt(index));
                }
            }
        });

        // Ajout des raccourcis clavier
        SwingUtils.addDeleteShortcut(_baliseList, new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent ignored)
            {
                // The delete shortcut on the list goes through the same confirmation as the delete
                // button.
                _deleteBalises();
            }
        });

        SwingUtils.addSearchShortcut(_baliseList, new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent ignored)
            {
                // The search shortcut opens the same code search as the search button.
                _searchBalises();
            }
        });

        // The list is the scroll pane's view, so ensureIndexIsVisible can scroll a found or edited
        // partial into sight.
        scrollPane.setViewportView(_baliseList);
        return scrollPane;
    }
}
