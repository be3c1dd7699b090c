/*
 * Shows a document-modal dialog that lists the given teams. Double-clicking a team opens an
 * EquipeEditor on it. The editor gets the team's parcours from the presenter's raid and its
 * variant from the presenter, and any change it reports marks the presenter as modified. The
 * dialog title names the parcours selected in the parent view, and a single close button disposes
 * of the dialog.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.ParcoursVariante;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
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

@ExcludeFromJacocoGeneratedReport
public final class NotArrivedEquipeViewer extends GDialog {

    private final transient DesktopView _parent;
    private final transient DesktopPresenter _presenter;
    private final JList<Equipe> _equipeList;

    public NotArrivedEquipeViewer(final DesktopView parent,
                                  final DesktopPresenter presenter,
                                  final Vector<Equipe> equipes) {
        super(parent);
        _presenter = presenter;
        _parent = parent;
        // The list model is built once from the given vector when the dialog is created.
        _equipeList = new JList<>(equipes);
        _initializeUI();
    }

    private void _initializeUI(){
        // Reads the parent view's selected parcours, so one must be selected when the dialog is
        // built.
        this.setTitle(L10n.getString("not_arrived_equipe_viewer.title", _parent.getSelectedParcours().getName()));
        // While the dialog is open, input to other windows of the same document is blocked.
        this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        // pack below sizes the dialog from this preferred size.
        this.setPreferredSize(new Dimension(500, 400));
        JPanel pane = new JPanel(new BorderLayout());
        pane.add(_createTable(_parent, _equipeList), BorderLayout.CENTER);
        pane.add(_createButtonPanel(), BorderLayout.SOUTH);
        this.setContentPane(pane);
        this.pack();
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("close"));
        // Registers the button with the GDialog cancel handling, in addition to its own click
        // action that disposes of the dialog.
        setCancelButton(button);
        button.addActionListener(e -> dispose());
        return button;
    }

    private JScrollPane _createTable(final DesktopView parent,
                                     final JList<Equipe> equipeList) {
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(_createTeamList(parent, equipeList));
        return scrollPane;
    }

    private JList<Equipe> _createTeamList(final DesktopView parent,
                                          final JList<Equipe> equipeList) {
        equipeList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // Only clicks counted as two or more open the editor; a single click just selects
                // a row.
                if (event.getClickCount() > 1) {
                    Equipe equipe = _equipeList.getSelectedValue();
                    _editCurrentSelectedEquipe(equipe);
                }
            }
        });
        equipeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        equipeList.setCellRenderer(new EquipeListCellRenderer(parent));
        equipeList.setFocusable(true);
        return equipeList;
    }

    private void _editCurrentSelectedEquipe(final Equipe equipe) {
        // Both the parcours and the variant are looked up from the presenter each time a team is
        // opened, not cached by the dialog.
        final Parcours parcours = _presenter.getRaid()
                                            .getParcoursOfEquipe(equipe);
        final ParcoursVariante variante = _presenter.getVariante(equipe);
        final EquipeEditor editor = new EquipeEditor(
                IxveTec.getRootFrame(),
                _presenter,
                equipe,
                parcours,
                variante,
                modified -> _presenter.setModified(true),
                false);
        // A null reference centres the editor on the screen rather than over this dialog.
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    private JPanel _createButtonPanel() {
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        // The close button is centred, with gaps of 10 pixels across and 5 pixels down.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        buttonPanel.add(_createCancelButton());
        pane.add(buttonPanel);
        return pane;
    }

}
