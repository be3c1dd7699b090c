/*
 * Dialog that lists the Equipe entries it is given, titled with the name of the parcours currently
 * selected in the desktop view. Rows are drawn by EquipeListCellRenderer. Double-clicking a row
 * opens an EquipeEditor on the selected Equipe, with its parcours and variante looked up through
 * the presenter. Any change confirmed in that editor marks the presenter as modified. A single
 * close button, also registered as the cancel button, disposes the dialog.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

@ExcludeFromJacocoGeneratedReport
public final class NotArrivedEquipeDialog extends GDialog {

    private final transient IDesktopView _parent;
    private final transient DesktopPresenter _presenter;
    private final JList<Equipe> _equipeList;

    /**
     * The parent view supplies both the owner window and the selected parcours used in the title.
     */
    public NotArrivedEquipeDialog(IDesktopView parent, DesktopPresenter presenter, Vector<Equipe> equipes) {
        super(parent.getContainer());
        _presenter = presenter;
        _parent = parent;
        _equipeList = new JList<>(equipes);
        _initializeUI();
    }

    private void _initializeUI() {
        setTitle(L10n.getString("not_arrived_equipe_viewer.title", _parent.getSelectedParcours().getName()));
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        // The preferred size is set before pack, so pack sizes the dialog to 500 by 400 rather
        // than to the list's natural size.
        setPreferredSize(new Dimension(500, 400));

        //Create and fill the content panel - primitive jpanel
        final JPanel pane = new JPanel(new BorderLayout());
        //Content pane
        pane.add(_createTable(_parent, _equipeList), BorderLayout.CENTER);
        //Button panel
        pane.add(_createButtonPanel(), BorderLayout.SOUTH);

        setContentPane(pane);
        pack();
    }

    private JButton _createCancelButton() {
        final JButton button = new JButton(L10n.getString("close"));
        setCancelButton(button);
        button.addActionListener((event) ->
                this.dispose());
        return button;
    }

    private JScrollPane _createTable(IDesktopView parent, JList<Equipe> equipeList) {
        //Create and fill the table pane
        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(_createTeamList(parent, equipeList));
        return scrollPane;
    }

    private JList<Equipe> _createTeamList(IDesktopView parent, JList<Equipe> equipeList) {
        equipeList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Only clicks counted as two or more, from a button other than the right one, open
                // the editor; single clicks only change the selection.
                if (event.getClickCount() > 1 && !SwingUtilities.isRightMouseButton(event)) {
                    final Equipe equipe = _equipeList.getSelectedValue();
                    _editCurrentSelectedEquipe(equipe);
                }
            }
        });
        // Single selection ensures that getSelectedValue yields at most one Equipe to edit.
        equipeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        equipeList.setCellRenderer(new EquipeListCellRenderer(parent));
        equipeList.setFocusable(true);
        return equipeList;
    }

    private void _editCurrentSelectedEquipe(Equipe equipe) {
        // The callback ignores the Equipe it receives and only flags the presenter as modified.
        EquipeEditor editor = new EquipeEditor(this, _presenter, equipe, _presenter.getRaid().getParcoursOfEquipe(equipe), _presenter.getVariante(equipe), (e) -> _presenter.setModified(true), false);
        // Passing null centres the editor on the screen instead of on this dialog.
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    private JPanel _createButtonPanel() {
        //Create and fill the content panel - primitive jpanel
        final JPanel pane = new JPanel();
        // The vertical wrapper holds only the centred row of buttons.
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        //Button panel
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        buttonPanel.add(_createCancelButton());
        pane.add(buttonPanel);
        return pane;
    }

}
