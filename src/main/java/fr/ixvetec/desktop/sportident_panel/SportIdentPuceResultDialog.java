/*
 * Shows the SportIdent chip readout held in one PuceResult as an HTML report in a modal dialog,
 * and lets the operator attach the result to a course, stage and team, then store and optionally
 * print it. The constructor builds the widgets first and then fills them, because the fill step
 * reads the combo boxes and panels created during construction. Each change to a course, stage or
 * team selection flows through _updateResult, which writes the selection back into the PuceResult,
 * rebuilds the report and enables or disables the buttons. When the window opens, a listener may
 * validate the result at once and then ask whether to set a missing finish time. In read-only mode
 * the dialog only shows and prints the report.
 */
package fr.ixvetec.desktop.sportident_panel;

import com.formdev.flatlaf.ui.FlatLineBorder;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.LookAndFeelTheme;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.result_html.PuceResultHtmlFormatter;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.PrinterDialog;
import fr.ixvetec.domain.core.GlobalSettings;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.result.etape.PuceEtapeResult;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.text.html.HTMLDocument;

import net.welbemex.dataframe.SportIdentAbstractDataFrame;

/**
 * Dialog for one chip readout. In read-only mode the identification controls, options and validate
 * button are hidden and only printing remains. Otherwise OK stores the result in the raid.
 */
@ExcludeFromJacocoGeneratedReport
public final class SportIdentPuceResultDialog extends GDialog
{
    /**
     * Static, so it is shared by every instance: it holds the last dialog that validated itself
     * automatically and was left open. When a later dialog validates automatically, it disposes
     * this earlier one, so only one such dialog stays on screen.
     */
    private static SportIdentPuceResultDialog _dialog= null;
    /**
     * Static and never written to preferences, so the automatic-validation choice carries over to
     * every later dialog in the same session and starts as false at each launch.
     */
    private static boolean _automaticValidation= false;
    private final transient DesktopPresenter _presenter;
    private final transient PuceResult _puceResult;
    private final boolean _isReadOnly;
    private final boolean _isReducedResult;


    private JComboBox<Parcours> _parcoursComboBox;
    private JComboBox<Etape> _etapesComboBox;
    private JComboBox<Equipe> _equipesComboBox;
    private JPanel _resultIdentificationPanel;
    private JScrollPane _resultScrollPane;
    private JLabel _subTitleLabel;
    private JButton _validateButton;
    private JLabel _labelMessage;
    private JEditorPane _resultPane;
    private JButton _printResultButton;

    private JButton _buttonRefresh;
    private JLabel _baliseSummaryLabel;
    private JPanel _modificationMessagePanel;

    private JCheckBox _automaticValidationCheckbox;
    private JCheckBox _printResultCheckbox;
    private JPanel _optionPanel;

    /**
     * Set when the window listener has already validated the result, so that the OK button only
     * closes the dialog and does not store or print the result a second time.
     */
    private boolean _validated= false;

    /* ****************************************************************************************
     *                                                                                        *
     *                          INITIALIZATION                                                *
     *                                                                                        *
     **************************************************************************************** */

    public SportIdentPuceResultDialog(
            final Window parent,
            final DesktopPresenter presenter,
            final PuceResult puceResult,
            final boolean isReadOnly,
            final boolean isReducedResult)
    {
        // The UI must exist before _initializeData runs, because that method sets models and text
        // on the fields created by _initializeUI.
        super(parent);
        _presenter= presenter;
        _puceResult= puceResult;
        _isReadOnly= isReadOnly;
        _isReducedResult= isReducedResult;

        _initializeUI();
        _initializeData(puceResult, isReducedResult);

        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(final WindowEvent e)
            {
                // Automatic validation runs as soon as the window is shown, before the finish-time
                // question below. This means the result is stored, printed if that option is on,
                // and the table refreshed before any finish time is added.
                if (!isReadOnly && _automaticValidationCheckbox.isSelected() && _equipesComboBox.getSelectedItem() != null)
                {
                    _validateResult();
                    _validated= true; // already validated. Avoid to validate once more if user click on "Ok".

                    // Closes the dialog left open by the previous automatic validation and records
                    // this one in its place.
                    if (_dialog != null)
                    {
                        _dialog.dispose();
                    }
                    _dialog= SportIdentPuceResultDialog.this;
                }

                // Check whether finish control time exist or not. If it doesn't exist, display message proposing to set the finish control time.
                if (!isReadOnly && !puceResult.isFinishControlPunched())
                {
                    // Display a bip to attract the dispatcher's attention ^^
                    SwingGui.beep();

                    // Only asked for editable results whose finish control was not punched. A Yes
                    // answer stamps the finish with the current time.
                    final int reply= JOptionPane.showConfirmDialog(
                            SportIdentPuceResultDialog.this,
                            L10n.getString("sportident_puce_result_dialog.finish_validation_question"),
                            L10n.getString("warning"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);

                    if (reply == JOptionPane.YES_OPTION)
                    {
                        _validateFinishIfNot(puceResult);
                        if (_validated)
                        {
                            _validateResult();
                        }
                    }
                }
            }
        });
    }

    private void _initializeUI()
    {
        // DOCUMENT_MODAL blocks input to the other windows in the same top-level window hierarchy
        // while the dialog is open.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

        final JPanel panel= new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        panel.add(_createResultIdentificationPanel(), BorderLayout.NORTH);
        panel.add(_createResultPanel(), BorderLayout.CENTER);
        panel.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(panel);
        // pack sizes the dialog from the preferred sizes, such as the 700x450 scroll pane and the
        // 200x25 combo boxes.
        pack();
    }

    private void _initializeData(final PuceResult puceResult, final boolean isReducedResult)
    {
        // The title and subtitle both carry the chip id, read from the PuceResult's electronic
        // chip.
        this.setTitle(L10n.getString("sportident_puce_result_dialog.title", puceResult.getPuceElectronique().getId()));

        // Read-only mode hides every editing control and makes Print the default button. In
        // editable mode, Enter triggers validation.
        if (_isReadOnly)
        {
            _resultIdentificationPanel.setVisible(false);
            _modificationMessagePanel.setVisible(false);
            _labelMessage.setVisible(false);
            _optionPanel.setVisible(false);

            _validateButton.setVisible(false);
            _printResultButton.setVisible(true);

            _resultScrollPane.setBounds(5, 5 + _buttonRefresh.getHeight(), 480, 380 - _buttonRefresh.getHeight());
            setDefaultButton(_printResultButton);
        }
        else
        {
            setDefaultButton(_validateButton);
        }



        // Parcours
        _parcoursComboBox.setModel(new DefaultComboBoxModel<Parcours>(_presenter.getRaid().getParcoursVector().getVector()));
        // The course list always holds all courses of the current raid.
        _subTitleLabel.setText(L10n.getString("sportident_puce_result_dialog.result.label", puceResult.getPuceElectronique().getId()));
        if (!_isReadOnly)
        {
            // Selecting the stored course runs the course listener, which fills the stage and team
            // lists and then calls _updateResult. In read-only mode this step is skipped, so the
            // stored result's assignments are not rewritten from the combo boxes.
            _parcoursComboBox.setSelectedItem(_puceResult.getParcours());
        }

        // Initialize the true result values
        final PuceEtapeResult puceEtapeResult= new PuceEtapeResult(puceResult, 0, 0, false);

        // The report is built from a fresh PuceEtapeResult that wraps the chip result. The same
        // construction is repeated in _updateResult and in the refresh button.
        _baliseSummaryLabel.setText(BalisePunchStateHtmlFormatter.toHtml(puceEtapeResult.getBalisePunchStateVector()));

        final String htmlCode= PuceResultHtmlFormatter.generateHtmlForPuceResult(puceEtapeResult, _presenter.getRaid(), isReducedResult);
        _resultPane.setText(htmlCode);
        _resultPane.setCaretPosition(0);

        // Initialize the buttons
        if (_presenter.getRaid().existsPuceResult(puceResult) != null)
        {
            _labelMessage.setText(L10n.getString("sportident_puce_result_dialog.error1"));
            _updateButtonsState(false);
        }
    }

    /**
     * Stamps the finish time with the local time of the moment the operator answers the question,
     * then refreshes the display.
     */
    private void _validateFinishIfNot(final PuceResult puceResult)
    {
        // Si raid commencé depuis plus d'une journée, la puce SI n'a pas encore été vidée,
        // alors tenir compte de la '_hourZero' pour trouver la bonne heure
        final long refTime= _presenter.getRaid().getHourZero().getTimeInMs();
        // With a one-day step of 86400000 ms (24 × 3600 × 1000), the library call moves the
        // current time relative to the raid's hour zero. This handles raids that started more than
        // a day before the chip is read.
        long currentLocaleTimeInMs= DateTimeUtils.getCurrentLocaleTimeInMs();
        // Time step of one day, in milliseconds
        currentLocaleTimeInMs= SportIdentAbstractDataFrame.advanceTimePast(currentLocaleTimeInMs, refTime, DateTimeUtils.ONE_DAY_IN_MILLISECONDS);
        puceResult.setFinishTimeInMs(currentLocaleTimeInMs);
        // _updateResult also copies the current combo selections into the result, so the new
        // finish time and the chosen assignments are shown together.
        _updateResult();
    }

    /**
     * The selected course, stage and team are written into the shared PuceResult on every call.
     * Cancel closes the dialog without restoring the earlier values.
     */
    private void _updateResult()
    {
        // Refresh the result (can be another type of result)
        _puceResult.setParcours((Parcours)_parcoursComboBox.getSelectedItem());
        _puceResult.setEtape((Etape)_etapesComboBox.getSelectedItem());
        _puceResult.setEquipe((Equipe)_equipesComboBox.getSelectedItem());

        // No team may be selected, for example when the course has no teams: there is no result
        // to compute, and it cannot be validated.
        final Equipe equipe= (Equipe)_equipesComboBox.getSelectedItem();
        if (equipe == null)
        {
            _labelMessage.setText(L10n.getString("sportident_puce_result_dialog.error6"));
            _updateButtonsState(true); // 'true' => Ok not possible
            return;
        }

        final PuceEtapeResult puceEtapeResult= new PuceEtapeResult(_puceResult, 0, 0, false);

        _baliseSummaryLabel.setText(BalisePunchStateHtmlFormatter.toHtml(puceEtapeResult.getBalisePunchStateVector()));

        final String htmlCode= PuceResultHtmlFormatter.generateHtmlForPuceResult(puceEtapeResult, _presenter.getRaid(), _isReducedResult);
        _resultPane.setText(htmlCode);
        _resultPane.setCaretPosition(0);

        // OK is allowed only when the chosen team holds this chip id. If a result for the chip
        // already exists, a warning is shown, but validation stays possible and replaces that
        // result. If the chip is not in the team, an error is shown and both validate and print
        // are disabled.
        if (equipe.containsPuceId(_puceResult.getPuceElectronique().getId()))
        {
            if (_presenter.getRaid().existsPuceResult(_puceResult) != null)
            {
                _labelMessage.setText(L10n.getString("sportident_puce_result_dialog.error5"));
                _updateButtonsState(false); // 'false' => Ok possible
            }
            else
            {
                _labelMessage.setText("");
                _updateButtonsState(false); // 'false' => Ok possible
            }
        }
        else
        {
            _labelMessage.setText(L10n.getString("sportident_puce_result_dialog.error6"));
            _updateButtonsState(true); // 'true' => Ok not possible
        }
    }

    /**
     * true disables both validate and print, and false enables both. In read-only mode, printing
     * is forced back on whatever the argument is.
     */
    private void _updateButtonsState(final boolean oKImpossible)
    {
        if (oKImpossible)
        {
            _validateButton.setEnabled(false);
            _printResultButton.setEnabled(false);
        }
        else
        {
            _validateButton.setEnabled(true);
            _printResultButton.setEnabled(true);
        }

        // Dans le mode consultation uniquement, le bouton d'impression est tout le temps disponible
        if (_isReadOnly)
        {
            _printResultButton.setEnabled(true);
        }
    }

    /**
     * Prints the rendered HTML pane, not the PuceResult itself, so what is printed is exactly the
     * last report shown.
     */
    private void _printResult()
    {
        final PrinterJob printerJob= PrinterJob.getPrinterJob();

        // Ensure to have minimum margin --> PageFormat
        final PageFormat pageFormat= _getMinimumMarginPageFormat(printerJob);
        final DocumentRenderer documentRenderer= new DocumentRenderer(_resultPane);
        // The scale is set on the renderer before it is registered with the job, so it applies to
        // every page printed.
        documentRenderer.setScale(0.66);
        printerJob.setPrintable(documentRenderer, pageFormat);

        try
        {
            // When browsing, the operator goes through the print dialog. After a validation,
            // printing goes straight to the job's default printer without a dialog, so that
            // unattended automatic validation can print.
            if (_isReadOnly)
            {
                PrinterDialog.print(printerJob);
            }
            else
            {
                printerJob.print();
            }
        }
        catch (final PrinterException e)
        {
            // A printer failure is reported in an error pane and does not undo the validation that
            // came before it.
            ErrorPane.show(this, ErrorCode.ERROR_124, e.getLocalizedMessage());
        }
    }

    private PageFormat _getMinimumMarginPageFormat(final PrinterJob printerJob)
    {
        final PageFormat defaultPageFormat= printerJob.defaultPage();
        // The clone receives the modified paper, so the job's default page format is left as it
        // was.
        final PageFormat pageFormat= (PageFormat)defaultPageFormat.clone();

        // getPaper returns a copy. Its imageable area is widened to the whole sheet, for example
        // 0,0 to 595x842 points for an A4 portrait page.
        final Paper paper= defaultPageFormat.getPaper();
        paper.setImageableArea(0, 0, defaultPageFormat.getWidth(), defaultPageFormat.getHeight());

        pageFormat.setPaper(paper);

        // validatePage shrinks that full-sheet area to what the printer can actually reach, which
        // gives the smallest margins possible.
        return printerJob.validatePage(pageFormat);
    }


    /* ****************************************************************************************
     *                                                                                        *
     *                          UI COMPONENTS                                                 *
     *                                                                                        *
     **************************************************************************************** */

    /* *****  RESULT IDENTIFICATION PANEL ***** */
    private JComponent _createResultIdentificationPanel()
    {
        _resultIdentificationPanel= new JPanel();
        _resultIdentificationPanel.setLayout(new BoxLayout(_resultIdentificationPanel, BoxLayout.Y_AXIS));
        final JPanel resultPanel= new JPanel(new GridBagLayout());

        // GridBagLayout ==> 2 columns et 4 rows
        final Insets insets= new Insets(3, 3, 3, 3);
        final GridBagConstraints constraintLabelParcours= new GridBagConstraints();
        constraintLabelParcours.gridx= 0;
        constraintLabelParcours.gridy= 0;
        constraintLabelParcours.ipadx= 5;
        constraintLabelParcours.insets= insets;
        constraintLabelParcours.anchor= GridBagConstraints.LINE_START;
        resultPanel.add(new JLabel(L10n.getString("parcours_semicolon")), constraintLabelParcours);

        final GridBagConstraints constraintParcours= new GridBagConstraints();
        constraintParcours.gridx= 1;
        constraintParcours.gridy= 0;
        constraintParcours.fill= GridBagConstraints.HORIZONTAL;
        // REMAINDER makes each combo box fill the rest of its row, and weightx 1 gives it all
        // extra width while the labels keep their natural size.
        constraintParcours.gridwidth= GridBagConstraints.REMAINDER;
        constraintParcours.weightx= 1;
        constraintParcours.insets= insets;
        resultPanel.add(_createParcoursComboBox(), constraintParcours);

        final GridBagConstraints constraintLabelEtape= new GridBagConstraints();
        constraintLabelEtape.gridx= 0;
        constraintLabelEtape.gridy= 1;
        constraintLabelEtape.ipadx= 5;
        constraintLabelEtape.insets= insets;
        constraintLabelEtape.anchor= GridBagConstraints.LINE_START;
        resultPanel.add(new JLabel(L10n.getString("etape_semicolon")), constraintLabelEtape);

        final GridBagConstraints constraintEtape= new GridBagConstraints();
        constraintEtape.gridx= 1;
        constraintEtape.gridy= 1;
        constraintEtape.fill= GridBagConstraints.HORIZONTAL;
        constraintEtape.gridwidth= GridBagConstraints.REMAINDER;
        constraintEtape.weightx= 1;
        constraintEtape.insets= insets;
        resultPanel.add(_createEtapesComboBox(), constraintEtape);

        final GridBagConstraints constraintLabelEquipe= new GridBagConstraints();
        constraintLabelEquipe.gridx= 0;
        constraintLabelEquipe.gridy= 2;
        constraintLabelEquipe.ipadx= 5;
        constraintLabelEquipe.insets= insets;
        constraintLabelEquipe.anchor= GridBagConstraints.LINE_START;
        resultPanel.add(new JLabel(L10n.getString("equipe_semicolon")), constraintLabelEquipe);

        final GridBagConstraints constraintEquipe= new GridBagConstraints();
        constraintEquipe.gridx= 1;
        constraintEquipe.gridy= 2;
        constraintEquipe.fill= GridBagConstraints.HORIZONTAL;
        constraintEquipe.gridwidth= GridBagConstraints.REMAINDER;
        constraintEquipe.weightx= 1;
        constraintEquipe.insets= insets;
        resultPanel.add(_createEquipesComboBox(), constraintEquipe);

        final GridBagConstraints constraintSubTitle= new GridBagConstraints();
        constraintSubTitle.gridx= 0;
        constraintSubTitle.gridy= 3;
        constraintSubTitle.gridwidth= 2;
        constraintSubTitle.anchor= GridBagConstraints.LINE_START;
        constraintSubTitle.weightx= 1;
        constraintSubTitle.insets= insets;
        resultPanel.add(_createSubtitle(), constraintSubTitle);

        // Adding all to the top level panel
        _resultIdentificationPanel.add(resultPanel);

        return _resultIdentificationPanel;
    }

    private JComboBox<Parcours> _createParcoursComboBox()
    {
        _parcoursComboBox= new JComboBox<Parcours>();
        _parcoursComboBox.setPreferredSize(new Dimension(200, 25));

        // Index -1 means nothing is selected, for example with an empty course list, and then
        // nothing is rebuilt.
        _parcoursComboBox.addActionListener(event -> {
            if (_parcoursComboBox.getSelectedIndex() != -1)
            {
                final Parcours selectedItem= (Parcours)_parcoursComboBox.getSelectedItem();
                assert selectedItem != null;
                // Changing the course replaces the stage and team lists with that course's own
                // lists.
                _etapesComboBox.setModel(new DefaultComboBoxModel<Etape>(selectedItem.getEtapeVector()));
                _equipesComboBox.setModel(new DefaultComboBoxModel<Equipe>(selectedItem.getEquipeVector().getVector()));

                // Restore the etape and equipe of the current result
                _etapesComboBox.setSelectedItem(_puceResult.getEtape());
                _equipesComboBox.setSelectedItem(_puceResult.getEquipe());

                // Called last, so the report and button state reflect the rebuilt lists, whatever
                // events the selections above fired.
                _updateResult();
            }
        });

        return _parcoursComboBox;
    }

    private JComboBox<Etape> _createEtapesComboBox()
    {
        _etapesComboBox= new JComboBox<Etape>();
        _etapesComboBox.setPreferredSize(new Dimension(200, 25));
        _etapesComboBox.addActionListener(event -> {
            // try also to find the current equipe, to have the same equipe in the new parcours.
            _equipesComboBox.setSelectedItem(_puceResult.getEquipe());

            _updateResult();
        });

        return _etapesComboBox;
    }

    private JComboBox<Equipe> _createEquipesComboBox()
    {
        _equipesComboBox= new JComboBox<Equipe>();
        _equipesComboBox.addActionListener(e -> {
            _updateResult();
        });

        return _equipesComboBox;
    }

    /* *****  RESULT PANEL ***** */
    private JPanel _createResultPanel()
    {
        _labelMessage= new JLabel("");
        // Red text for the warnings and errors set by _initializeData and _updateResult. The text
        // is empty when the assignment is consistent.
        _labelMessage.setForeground(Color.red);
        _labelMessage.setHorizontalAlignment(SwingConstants.LEFT);

        final JPanel resultPanel= new JPanel(new BorderLayout());
        resultPanel.add(_createResultSummaryPanel(), BorderLayout.NORTH);
        resultPanel.add(_createResultJScrollPane(), BorderLayout.CENTER);
        resultPanel.add(_labelMessage, BorderLayout.SOUTH);

        return resultPanel;
    }

    private JPanel _createSubtitle()
    {
        final JPanel subtitleFlowLayout= new JPanel(new FlowLayout(FlowLayout.LEFT));

        _subTitleLabel= new JLabel(L10n.getString("sportident_puce_result_dialog.label4"));
        _subTitleLabel.setForeground(Color.blue);

        subtitleFlowLayout.add(_subTitleLabel);
        subtitleFlowLayout.add(_createRefreshButton());
        return subtitleFlowLayout;
    }

    private JButton _createRefreshButton()
    {
        _buttonRefresh= new GIconButton("reload-24.png");
        _buttonRefresh
                .setToolTipText(L10n.getString("sportident_puce_result_dialog.refresh.tooltip"));
        // Rebuilds only the HTML report from the current PuceResult. The punch summary label, the
        // message and the button states are left unchanged.
        _buttonRefresh.addActionListener(event -> {
            final PuceEtapeResult puceEtapeResult= new PuceEtapeResult(_puceResult, 0, 0, false);
            final String htmlCode=
                    PuceResultHtmlFormatter.generateHtmlForPuceResult(puceEtapeResult, _presenter.getRaid(), _isReducedResult);
            _resultPane.setText(htmlCode);
            _resultPane.setCaretPosition(0);
        });
        return _buttonRefresh;
    }

    private JScrollPane _createResultJScrollPane()
    {
        _resultScrollPane= new JScrollPane();
        _resultScrollPane.setPreferredSize(new Dimension(700, 450));
        _resultScrollPane.setViewportView(_createResultEditorPane());

        return _resultScrollPane;
    }

    private JEditorPane _createResultEditorPane()
    {
        _resultPane= new JEditorPane();
        _resultPane.setBackground(Color.white);
        // The HTML content type makes the pane render the formatter's markup. The pane is
        // read-only and cannot take focus, so Enter still reaches the dialog's default button.
        _resultPane.setContentType("text/html; charset=UTF-8");
        _resultPane.setEditable(false);
        _resultPane.setFocusable(false);
        // A new HTMLDocument is installed so that each setText call replaces the whole report in
        // an HTML document.
        _resultPane.setDocument(new HTMLDocument());

        return _resultPane;
    }

    private JComponent _createResultSummaryPanel()
    {
        // Filled later with the HTML punch-state summary from BalisePunchStateHtmlFormatter.
        _baliseSummaryLabel= new JLabel("");
        return _baliseSummaryLabel;
    }

    /* *****  BUTTONS PANEL ***** */
    private JPanel _createButtonPanel()
    {
        final JPanel buttonPanel= new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 2, 0));

        _modificationMessagePanel= new JPanel();
        // Surrounds the confirmation message with a rounded outline in the theme's accent color.
        _modificationMessagePanel.setBorder(new FlatLineBorder(new Insets(0,0,0,0), LookAndFeelTheme.ACCENT_COLOR, 1,15));
        final JPanel flowLayout= new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JLabel message= new JLabel(L10n.getString("sportident_puce_result_dialog.confirmation"));
        flowLayout.add(message);
        _modificationMessagePanel.add(flowLayout);
        buttonPanel.add(_modificationMessagePanel);

        final JPanel horizontalButtonPanel= new JPanel();
        horizontalButtonPanel.add(_createValidateButton());
        horizontalButtonPanel.add(_createPrintButton());
        horizontalButtonPanel.add(_createCancelButton());
        buttonPanel.add(horizontalButtonPanel);

        _optionPanel= new JPanel();
        _optionPanel.setLayout(new BoxLayout(_optionPanel, BoxLayout.X_AXIS));
        final JPanel resultOptionsPanel= new JPanel();

        _automaticValidationCheckbox= new JCheckBox(L10n.getString("sportident_puce_result_dialog.automate.checkbox"));
        // Starts from the session-wide flag and writes every change back to it, so the next dialog
        // opens with the same choice.
        _automaticValidationCheckbox.setSelected(_automaticValidation);
        _automaticValidationCheckbox.addActionListener(event ->
        {
            _automaticValidation= _automaticValidationCheckbox.isSelected();
        });
        resultOptionsPanel.add(_automaticValidationCheckbox);

        _printResultCheckbox= new JCheckBox(L10n.getString("sportident_puce_result_dialog.print.checkbox"));
        // Unlike automatic validation, the print choice is stored in user preferences, so it
        // survives restarts.
        _printResultCheckbox.setSelected(PrintSettings.loadIsWithPrinting());
        _printResultCheckbox.addActionListener(event ->
        {
            PrintSettings.saveIsWithPrinting(_printResultCheckbox.isSelected());
        });
        resultOptionsPanel.add(_printResultCheckbox);

        _optionPanel.add(resultOptionsPanel);
        _optionPanel.add(Box.createHorizontalStrut(5));

        buttonPanel.add(_optionPanel);

        return buttonPanel;
    }

    private JButton _createValidateButton()
    {
        _validateButton= new JButton(L10n.getString("sportident_puce_result_dialog.validate_and_print.button"));
        _validateButton.setToolTipText(L10n.getString("sportident_puce_result_dialog.validate_and_print.tooltip"));
        // Stores and prints only if automatic validation has not already done so, then closes. It
        // clears the static reference, because this dialog no longer needs to be closed by the
        // next automatic validation.
        _validateButton.addActionListener(event -> {
            if (!_validated)
            {
                _validateResult();
            }
            dispose();
            _dialog= null;
        });

        return _validateButton;
    }

    /**
     * The order matters: the result is stored first, printed second, and the table refreshed last,
     * so the table shows the newly stored result.
     */
    private void _validateResult()
    {
        // Add the result in the collection
        _validatePuceResult();
        // Print result
        if (_printResultCheckbox.isSelected())
        {
            _printResult();
        }
        // Update table
        _presenter.refreshResultTable();
    }

    private JButton _createPrintButton()
    {
        _printResultButton= new JButton(L10n.getString("sportident_puce_result_dialog.print.button"));
        _printResultButton.setToolTipText(L10n.getString("sportident_puce_result_dialog.print.tooltip"));
        _printResultButton.addActionListener(event -> _printResult());
        return _printResultButton;
    }

    /**
     * Copies the combo selections into the result again, so the stored values match the screen
     * even if no selection event ran.
     */
    private void _validatePuceResult()
    {
        _puceResult.setParcours((Parcours)_parcoursComboBox.getSelectedItem());
        _puceResult.setEtape((Etape)_etapesComboBox.getSelectedItem());
        _puceResult.setEquipe((Equipe)_equipesComboBox.getSelectedItem());

        final Equipe equipe= _puceResult.getEquipe();
        assert equipe != null;

        // existsPuceResult returns the stored result that matches this one, or null. With null,
        // the result is added and the raid saved. Otherwise the old entry is removed and this one
        // added in its place, and the raid is saved as well.
        final PuceResult puceResult= _presenter.getRaid().existsPuceResult(_puceResult);
        if (puceResult == null)
        {
            _presenter.getRaid().getPuceResultVector().addPuceResult(_puceResult);
            // Save raid
            _presenter.saveCurrentRaid();
        }
        else
        {
            _presenter.getRaid().removePuceResult(puceResult);
            _presenter.getRaid().addPuceResult(_puceResult);
            // Save raid
            _presenter.saveCurrentRaid();
        }
    }

    private JButton _createCancelButton()
    {
        final JButton button= new JButton(L10n.getString("sportident_puce_result_dialog.cancel.button"));
        button.setToolTipText(L10n.getString("sportident_puce_result_dialog.cancel.tooltip"));
        // Closing only disposes the dialog. Nothing is stored, and the static reference to an
        // auto-validated dialog is not cleared.
        button.addActionListener(event -> dispose());

        setCancelButton(button);
        return button;
    }




    /**
     * Helper class to read/save result print option
     */
    static final class PrintSettings
    {
        /**
         * Boolean preference under the GlobalSettings node that records whether results are
         * printed on validation.
         */
        static final String PREFERENCE_KEY= "with_printing";

        private static boolean loadIsWithPrinting()
        {
            final Preferences preferences= GlobalSettings.getPreferences();
            // A missing key reads as false, so printing is off until the operator turns it on.
            return preferences.getBoolean(PREFERENCE_KEY, false);
        }

        private static void saveIsWithPrinting(final boolean value)
        {
            final Preferences preferences= GlobalSettings.getPreferences();
            preferences.putBoolean(PREFERENCE_KEY, value);
            try
            {
                // The value is flushed at once so it reaches the backing store. A flush failure is
                // ignored, and the value stays in the in-memory preferences for the session.
                preferences.flush();
            }
            catch (final BackingStoreException ignored)
            {
            }
        }
    }
}
