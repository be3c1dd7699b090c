/*
 * Lets the user pick an Epreuve from a tree built on the caller's root node, then hands it to the
 * update callback after a yes/no confirmation. The validate button is enabled only while the
 * single selected node holds an Epreuve. Double-clicking a node and pressing the button both go
 * through _validateDisplacement, which checks the selection again itself. The dialog closes after
 * a confirmed choice or on cancel, while answering no leaves it open for another pick.
 */
package fr.ixvetec.desktop.repair_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog allowing to select an epreuve in the raid hierarchy and neutralize it.
 * Only an epreuve node can be validated, after confirmation.
 */
@ExcludeFromJacocoGeneratedReport
final class BaliseNeutralizationDialog extends GDialog {

	/**
	 * Receives the confirmed Epreuve; it is called at most once per dialog, just before the dialog
	 * is disposed.
	 */
	private final transient Consumer<Epreuve> _updateCallback;
	private JTree _tree;
	private JButton _validateButton;

	BaliseNeutralizationDialog(final IDesktopView desktopView, final DefaultMutableTreeNode rootNode,
							   final Consumer<Epreuve> updateCallback) {
		super(desktopView.getContainer());
		_updateCallback = updateCallback;
		setModalityType(ModalityType.DOCUMENT_MODAL);
		setTitle(L10n.getString("global_balise_neutralization.title"));
		_initializeUI(rootNode);
	}

	private void _initializeUI(final DefaultMutableTreeNode rootNode) {
		final var contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		_tree = new JTree(new DefaultTreeModel(rootNode));
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// _validateButton is assigned later, in _createButtonPanel, but selection events only
		// arrive once the UI is built, so the field is set by then.
		_tree.addTreeSelectionListener(e -> {
			final var selectedNode = (DefaultMutableTreeNode) _tree.getLastSelectedPathComponent();
			_validateButton.setEnabled(selectedNode != null && selectedNode.getUserObject() instanceof Epreuve);
		});

		_tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// A double-click on a node that holds no Epreuve fails the check in
				// _validateDisplacement and does nothing.
				if (e.getClickCount() == 2) {
					_validateDisplacement();
				}
			}
		});

		contentPanel.add(new JScrollPane(_tree), BorderLayout.CENTER);
		contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);
		setContentPane(contentPanel);
		// The minimum size keeps the tree usable even when pack() would size the dialog to a small
		// or collapsed hierarchy.
		setMinimumSize(new Dimension(400, 400));
		pack();
	}


	private JPanel _createButtonPanel() {
		final var panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(_createValidateButton());
		panel.add(_createCancelButton());
		return panel;
	}

	private JButton _createValidateButton() {
		_validateButton = new JButton(L10n.getString("global_balise_neutralization.validate"));
		// Starts disabled because nothing is selected yet; the tree selection listener enables and
		// disables it from then on.
		_validateButton.setEnabled(false);
		_validateButton.addActionListener(e -> _validateDisplacement());
		setDefaultButton(_validateButton);
		return _validateButton;
	}

	private JButton _createCancelButton() {
		final var button = new JButton(L10n.getString("cancel"));
		button.addActionListener(_a -> dispose());
		setCancelButton(button);
		return button;
	}

	private void _validateDisplacement() {
		final var selectedNode = (DefaultMutableTreeNode) _tree.getLastSelectedPathComponent();
		// The pattern match skips nodes holding any other object and binds the Epreuve, whose name
		// goes into the confirmation text.
		if (selectedNode != null && selectedNode.getUserObject() instanceof Epreuve epreuve) {
			final var reply = JOptionPane.showConfirmDialog(rootPane,
					L10n.getString("global_balise_neutralization.confirmation_message", epreuve.getName()),
					L10n.getString("global_balise_neutralization.confirmation_title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Any answer other than yes, including closing the confirmation, keeps this dialog
			// open with its current selection.
			if (reply == JOptionPane.YES_OPTION) {
				_updateCallback.accept(epreuve);
				dispose();
			}
		}
	}
}
