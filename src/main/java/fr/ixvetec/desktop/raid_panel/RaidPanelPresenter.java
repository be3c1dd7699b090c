/*
 * Drives the raid panel's chain of selectors. Each selector is filled from the item chosen in the
 * one above it: parcours, then variante, then the equipe list and etape combo, then the epreuve
 * list, then the balise list. Each select* method rebuilds the next widget's model from the chosen
 * domain object and usually selects its first entry, so one change flows down the chain. The
 * _updating flags are raised while a model is swapped, and the isUpdating* getters expose them.
 * When no variante is selected, parcours-level data is used in its place. Add and edit actions
 * open editors whose callbacks change domain objects, refresh the widgets and mark the raid
 * modified through DesktopPresenter.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.SwingGui;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.domain.core.balise.Balise;
import fr.ixvetec.domain.core.balise.BaliseVector;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuve;
import fr.ixvetec.domain.core.epreuve.ActivityEpreuveFactory;
import fr.ixvetec.domain.core.epreuve.CsvEpreuveHelper;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.epreuve.EpreuveVector;
import fr.ixvetec.domain.core.epreuve.GelEpreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.etape.EtapeEpreuveMap;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.parcours.Variante;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;

/**
 * Holds no domain data of its own: the current parcours, variante, etape, epreuve and balise are
 * always read back from the widgets passed to the constructor, so widget selection is the single
 * source of truth.
 */
final class RaidPanelPresenter {
    private final DesktopPresenter _desktopPresenter;
    private final IRaidPanelView _raidPanelView;
    private final JList<Equipe> _equipeList;
    private final JList<Epreuve> _epreuveList;
    private final JList<Balise> _baliseList;
    private final JComboBox<Parcours> _parcoursComboBox;
    private final GComboBox<Variante> _varianteComboBox;
    private final JComboBox<Etape> _etapeComboBox;

    /**
     * True only while selectParcours replaces the variante combo's model, so a selection event
     * fired during that swap can be told apart from a user choice.
     */
    private boolean _updatingVariante = false;
    /**
     * True only while selectEtape loads a non-empty epreuve vector into the list; the first entry
     * is selected after the flag is cleared.
     */
    private boolean _updatingEpreuve = false;
    /**
     * True only while selectVariante installs a new etape model; the following setSelectedIndex
     * runs after it is cleared.
     */
    private boolean _updatingEtape = false;

    RaidPanelPresenter(IRaidPanelView raidPanelView, DesktopPresenter desktopPresenter, JList<Equipe> equipeList,
                       JComboBox<Parcours> parcoursComboBox, GComboBox<Variante> varianteComboBox,
                       JComboBox<Etape> etapeComboBox, JList<Epreuve> epreuveList, JList<Balise> baliseList) {
        _raidPanelView = raidPanelView;
        _desktopPresenter = desktopPresenter;
        _equipeList = equipeList;
        _parcoursComboBox = parcoursComboBox;
        _varianteComboBox = varianteComboBox;
        _epreuveList = epreuveList;
        _etapeComboBox = etapeComboBox;
        _baliseList = baliseList;
    }

    public GComboBox<Variante> getVarianteComboBox() {
        return _varianteComboBox;
    }

    /**
     * Fills the equipe list from the selected variante, or from the parcours when the variante
     * index is -1, and shows that team count. The two cases use different counts:
     * getNumberOfEquipes on the variante and getTotalNumberOfEquipes on the parcours. Etapes
     * always come from the parcours, whichever branch runs.
     */
    public void selectVariante() {
        if (_varianteComboBox.getSelectedItemIndex() > -1) {
            assert _varianteComboBox.getSelectedItemValue() != null;
            Variante selectedVariante = (Variante) _varianteComboBox.getSelectedItemValue();
            _equipeList.setListData(selectedVariante.getEquipeVector().getVector());
            // Selecting index 0 on an empty JList has no effect, so an empty equipe vector needs
            // no special case here.
            _equipeList.setSelectedIndex(0);
            _desktopPresenter.updateTeamTotal(selectedVariante.getNumberOfEquipes());
        } else {
            assert _parcoursComboBox.getSelectedItem() != null;
            Parcours selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
            _equipeList.setListData(selectedParcours.getEquipeVector().getVector());
            _equipeList.setSelectedIndex(0);
            _desktopPresenter.updateTeamTotal(selectedParcours.getTotalNumberOfEquipes());
        }
        assert _parcoursComboBox.getSelectedItem() != null;
        _updatingEtape = true;
        // A new model is built from the parcours etape vector each time, so an etape added or
        // removed elsewhere shows up after the next variante selection.
        _etapeComboBox.setModel(new DefaultComboBoxModel<>(((Parcours) _parcoursComboBox.getSelectedItem()).getEtapeVector()));
        _updatingEtape = false;
        // Runs after the flag is cleared, so the selection of the first etape, or -1 when the
        // parcours has none, is not masked as a programmatic update.
        _etapeComboBox.setSelectedIndex(_etapeComboBox.getItemCount() > 0 ? 0 : -1);
        _desktopPresenter.updateButtonsAndMenuItemsState();
    }

    /**
     * Opens an editor on a blank Variante; the callback runs only when the editor reports a
     * result. It attaches the variante to the selected parcours and rebuilds the combo model from
     * the parcours vector so the new entry is listed, then selects it.
     */
    public void addVariante() {
        var varianteEditor = new VarianteEditor(
                _desktopPresenter.getFrame(),
                _desktopPresenter,
                new Variante(""),
                v -> {
                    assert _parcoursComboBox.getSelectedItem() != null;
                    ((Parcours) _parcoursComboBox.getSelectedItem()).addVariante(v);
                    _varianteComboBox.setModel(new DefaultComboBoxModel<>(((Parcours) _parcoursComboBox.getSelectedItem()).getVarianteVector().getVector()));
                    _varianteComboBox.setSelectedItem(v);
                    _desktopPresenter.setModified(true);
                },
                true
        );
        // Passing null centres the dialog on the screen rather than on the main frame.
        varianteEditor.setLocationRelativeTo(null);
        varianteEditor.setVisible(true);
    }

    /**
     * The callback adds every variante produced by the editor, in order, then selects the last
     * one of the parcours vector. The combo shows its unselectable item first, so with 2 existing
     * variantes and 3 new ones the vector holds 5 and displayed index 5, the last added, is
     * selected.
     */
    public void addMultipleVariantes() {
        assert _parcoursComboBox.getSelectedItem() != null;
        var editor = new MultipleVarianteEditor(
                _desktopPresenter.getFrame(),
                _desktopPresenter,
                ((Parcours) _parcoursComboBox.getSelectedItem()).getName(),
                listVariante -> {
                    assert _parcoursComboBox.getSelectedItem() != null;
                    var selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
                    for (var variante : listVariante) {
                        selectedParcours.addVariante(variante);
                    }
                    _varianteComboBox.setModel(new DefaultComboBoxModel<>(selectedParcours.getVarianteVector().getVector()));
                    _varianteComboBox.setSelectedItemIndex(selectedParcours.getVarianteVector().size());
                    _desktopPresenter.setModified(true);
                }
        );
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Edits the selected variante object in place, so the callback only repaints the combo to
     * refresh its label; the model itself is not rebuilt.
     */
    public void editVariante() {
        VarianteEditor editor = new VarianteEditor(
                _desktopPresenter.getFrame(),
                _desktopPresenter, (Variante) _varianteComboBox.getSelectedItemValue(),
                v -> {
                    _varianteComboBox.repaint();
                    _desktopPresenter.setModified(true);
                },
                false
        );
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Asks for confirmation using the variante's toString in the message. On OK it removes the
     * variante from the parcours, rebuilds the combo model and falls back to index 0. Cancelling
     * leaves everything unchanged.
     */
    public void removeVariante() {
        assert _varianteComboBox.getSelectedItemValue() != null;
        assert _varianteComboBox.getSelectedItemValue() != null;
        String message = L10n.getString("raid_panel.variante.delete.confirmation",
                _varianteComboBox.getSelectedItemValue().toString());
        int choice = _raidPanelView.showConfirmDialog(message, L10n.getString("confirmation_title"));
        if (choice == JOptionPane.OK_OPTION) {
            assert _parcoursComboBox.getSelectedItem() != null;
            Parcours selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
            selectedParcours.removeVariante((Variante) _varianteComboBox.getSelectedItemValue());
            _varianteComboBox.setModel(new DefaultComboBoxModel<>(selectedParcours.getVarianteVector().getVector()));
            _varianteComboBox.setSelectedItemIndex(0);
            _varianteComboBox.repaint();
            _desktopPresenter.setModified(true);
        }
    }

    /**
     * Lets the user type a balise code. The dialog is given a function that turns the text into an
     * index in the current balise list.
     */
    public void searchBalise() {
        final int baliseIndex;
        // Returns the index of the first balise whose code equals the parsed number. It returns -1
        // when the text is not an integer, because the NumberFormatException is swallowed, or when
        // no balise has that code.
        ToIntFunction<String> verificationFunction = baliseCodeAsString -> {
            int matchingIndex = -1;
            try {
                int baliseCode = Integer.parseInt(baliseCodeAsString);
                final ListModel<Balise> balises = _baliseList.getModel();
                for (int i = 0; i < balises.getSize(); i++) {
                    if (balises.getElementAt(i).getCode() == baliseCode) {
                        matchingIndex = i;
                        break;
                    }
                }
            } catch (NumberFormatException ignored) {
            }
            return matchingIndex;
        };
        baliseIndex = _raidPanelView.showBaliseCodeInputDialog(verificationFunction);
        // A negative result means no match was found or the dialog was left, so the selection
        // stays where it was.
        if (baliseIndex >= 0) {
            final JList<Balise> baliseList = getBaliseList();
            // Selects the match, scrolls it into view and moves keyboard focus to the list so the
            // user lands on it.
            baliseList.setSelectedIndex(baliseIndex);
            baliseList.ensureIndexIsVisible(baliseIndex);
            baliseList.requestFocusInWindow();
        }
    }

    /**
     * Wraps the given epreuve in an ActivityEpreuve built from it and puts that object at the
     * selected list position in place of the original.
     */
    public void convertToStandardEpreuve(Epreuve epreuve) {
        Epreuve standardEpreuve = new ActivityEpreuve(epreuve);
        _replaceSelectedEpreuve(standardEpreuve);
    }

    /**
     * Same replacement as convertToStandardEpreuve, but the new object at the selected position is
     * a GelEpreuve built from the given epreuve.
     */
    public void convertToGelEpreuve(Epreuve epreuve) {
        Epreuve gelEpreuve = new GelEpreuve(epreuve);
        _replaceSelectedEpreuve(gelEpreuve);
    }

    public boolean isUpdatingEpreuve() {
        return _updatingEpreuve;
    }

    public boolean isUpdatingEtape() {
        return _updatingEtape;
    }

    public boolean isUpdatingVariante() {
        return _updatingVariante;
    }

    JComboBox<Parcours> getParcoursComboBox() {
        return _parcoursComboBox;
    }

    JList<Epreuve> getEpreuveList() {
        return _epreuveList;
    }

    JComboBox<Etape> getEtapeComboBox() {
        return _etapeComboBox;
    }

    JList<Balise> getBaliseList() {
        return _baliseList;
    }

    /**
     * With a parcours selected, swaps the variante model under _updatingVariante. With none, the
     * variante combo, equipe list and etape combo are all emptied and the team total is reset to
     * 0.
     */
    void selectParcours() {
        if (_parcoursComboBox.getSelectedIndex() >= 0) {
            assert _parcoursComboBox.getSelectedItem() != null;
            Parcours selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
            _updatingVariante = true;
            //noinspection RedundantTypeArguments
            _varianteComboBox.setModel(new DefaultComboBoxModel<Variante>(selectedParcours.getVarianteVector().getVector()));
            _updatingVariante = false;
        } else {
            //noinspection RedundantTypeArguments
            _varianteComboBox.setModel(new DefaultComboBoxModel<Variante>(new Vector<>()));
            _equipeList.setListData(new Vector<>());
            _etapeComboBox.removeAllItems();
            _desktopPresenter.updateTeamTotal(0);
        }
        // Runs in both branches after any flag is cleared, so the first variante's selection is
        // handled normally.
        _varianteComboBox.setSelectedItemIndex(0);
    }

    /**
     * On accept, the callback registers the new parcours with the raid and gives it a default
     * variante named after it plus "-0"; a parcours named "A" gets "A-0". The panel is refreshed
     * before the last combo entry is selected, so the combo already lists the new parcours when it
     * is chosen.
     */
    void addParcours() {
        final ParcoursEditor parcoursEditor = new ParcoursEditor(
                _desktopPresenter.getFrame(),
                _desktopPresenter,
                new Parcours(""),
                p -> {
                    _desktopPresenter.getRaid().addParcours(p);
                    p.addVariante(new Variante(p.getName() + "-0"));
                    final JComboBox<Parcours> comboBox = _desktopPresenter.getParcoursComboBox();
                    comboBox.repaint();
                    _desktopPresenter.updateRaidPanel();
                    _desktopPresenter.updateButtonsAndMenuItemsState();
                    comboBox.setSelectedIndex(comboBox.getItemCount() - 1);
                    _desktopPresenter.setModified(true);
                }, true);
        parcoursEditor.setLocationRelativeTo(null);
        parcoursEditor.setVisible(true);
    }

    void duplicateParcours() {
        assert _parcoursComboBox.getSelectedItem() != null;
        // Builds a new Parcours from the selected one and hands it to the desktop presenter. The
        // combo model is then rebuilt from the presenter's parcours list and its last entry, the
        // duplicate, is selected.
        final Parcours parcours = new Parcours((Parcours) _parcoursComboBox.getSelectedItem());
        _desktopPresenter.addNewParcours(parcours);
        _parcoursComboBox.setModel(new DefaultComboBoxModel<>(_desktopPresenter.getParcoursList()));
        _parcoursComboBox.setSelectedIndex(_parcoursComboBox.getItemCount() - 1);
        _desktopPresenter.setModified(true);
    }

    /**
     * Calls setHasVariantes on the selected parcours, then asks the view to update from the
     * desktop presenter so widgets that depend on it are refreshed.
     */
    void toggleVarianteInParcours() {
        assert _parcoursComboBox.getSelectedItem() != null;
        final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        parcours.setHasVariantes();
        _raidPanelView.update(_desktopPresenter);
    }

    /**
     * After confirmation, removes the parcours from the raid and refreshes the panel. It then
     * selects the last remaining entry; when none is left, getItemCount() - 1 is -1 and the
     * selection is cleared.
     */
    void deleteParcours() {
        assert _parcoursComboBox.getSelectedItem() != null;
        final String message = L10n.getString(
                "raid_panel.parcours.delete.confirmation",
                _parcoursComboBox.getSelectedItem().toString()
        );
        final int choice = _raidPanelView.showConfirmDialog(message, L10n.getString("confirmation_title"));
        if (choice == JOptionPane.OK_OPTION) {
            _desktopPresenter.getRaid().removeParcours((Parcours) _parcoursComboBox.getSelectedItem());
            _parcoursComboBox.repaint();
            _desktopPresenter.updateRaidPanel();
            _desktopPresenter.updateButtonsAndMenuItemsState();
            _desktopPresenter.setModified(true);
            _parcoursComboBox.setSelectedIndex(_parcoursComboBox.getItemCount() - 1);
        }
    }

    /**
     * Opens the editor on the selected parcours itself. The callback repaints the parcours combo
     * and the equipe list.
     */
    void editParcours() {
        final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        final ParcoursEditor parcoursEditor = new ParcoursEditor(
                _desktopPresenter.getFrame(),
                _desktopPresenter,
                parcours,
                p -> {
                    final JComboBox<Parcours> comboBox = _desktopPresenter.getParcoursComboBox();
                    comboBox.repaint();
                    // The equipe list shows parcours teams only when no variante is selected, so
                    // only then is it reloaded from the parcours, with the first team selected if
                    // there is one.
                    if (_varianteComboBox.getSelectedItemIndex() <= -1) {
                        final Parcours selectedItem = (Parcours) comboBox.getSelectedItem();
                        assert selectedItem != null;
                        _equipeList.setListData(selectedItem.getEquipeVector().getVector());
                        _equipeList.repaint();
                        _equipeList.setSelectedIndex(_equipeList.getModel().getSize() > 0 ? 0 : -1);
                    }
                    _desktopPresenter.repaintEquipeList();
                    _desktopPresenter.setModified(true);
                }, false);
        parcoursEditor.setLocationRelativeTo(null);
        parcoursEditor.setVisible(true);
    }

    /**
     * Asks the selected etape for the epreuve vector for the current variante and parcours; the
     * variante is null when none is selected. An empty vector is shown without a selection.
     * Otherwise the list is loaded under _updatingEpreuve and its first epreuve is selected.
     */
    void selectEtape() {
        if (isEtapeSelected()) {
            final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            final Variante variante = (Variante) _varianteComboBox.getSelectedItemValue();
            final Etape etape = (Etape) _etapeComboBox.getSelectedItem();
            assert etape != null;
            final EpreuveVector epreuveVector = etape.getEpreuvesOfFirstNonNullBetween(variante, parcours);
            if (epreuveVector.isEmpty()) {
                _epreuveList.setListData(epreuveVector.getVector());
            } else {
                _updatingEpreuve = true;
                _epreuveList.setListData(epreuveVector.getVector());
                _updatingEpreuve = false;
                _epreuveList.setSelectedIndex(0);
                _desktopPresenter.repaintEquipeList();
            }
        } else {
            //noinspection RedundantTypeArguments
            _epreuveList.setListData(new Vector<Epreuve>());
            _epreuveList.setSelectedIndex(-1);
        }
        // Runs on every path so buttons and menu items follow the new etape state.
        _desktopPresenter.updateButtonsAndMenuItemsState();
    }

    /**
     * True when any etape index is chosen in the combo.
     */
    boolean isEtapeSelected() {
        return _etapeComboBox.getSelectedIndex() > -1;
    }

    /**
     * Tests only that the epreuve list has entries, not that one of them is actually selected.
     */
    boolean isEpreuveSelected() {
        return _epreuveList.getModel().getSize() > 0;
    }

    /**
     * As with epreuves, true whenever the balise list is non-empty, whatever the selection.
     */
    boolean isBaliseSelected() {
        return _baliseList.getModel().getSize() > 0;
    }

    /**
     * On accept, appends the new Etape to the selected parcours and rebuilds the etape model. It
     * then selects index size - 1, which is the appended etape when addEtape puts it at the end.
     */
    void addEtape() {
        EtapeEditor editor = new EtapeEditor(
                _desktopPresenter.getFrame(),
                (Parcours) _parcoursComboBox.getSelectedItem(),
                new Etape(),
                e -> {
                    assert _parcoursComboBox.getSelectedItem() != null;
                    ((Parcours) _parcoursComboBox.getSelectedItem()).addEtape(e);
                    _etapeComboBox.setModel(new DefaultComboBoxModel<>(((Parcours) _parcoursComboBox.getSelectedItem()).getEtapeVector()));
                    _etapeComboBox.setSelectedIndex(((Parcours) _parcoursComboBox.getSelectedItem()).getEtapeVector().size() - 1);
                    _desktopPresenter.setModified(true);
                    _raidPanelView.update(_desktopPresenter);
                },
                true
        );
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Edits the selected etape in place, so the callback only repaints the combo and marks the
     * raid modified.
     */
    void editEtape() {
        Parcours selectedItem = (Parcours) _parcoursComboBox.getSelectedItem();
        assert selectedItem != null;
        EtapeEditor editor = new EtapeEditor(
                _desktopPresenter.getFrame(),
                selectedItem,
                (Etape) _etapeComboBox.getSelectedItem(),
                etape -> {
                    _etapeComboBox.repaint();
                    _desktopPresenter.setModified(true);
                },
                false
        );
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Returns silently when no parcours or etape is selected or the parcours has no etapes. The
     * etape is read before these checks, but it is only used after them.
     */
    void deleteEtape() {
        final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        final Etape etape = (Etape) _etapeComboBox.getSelectedItem();
        assert parcours != null;
        if (_parcoursComboBox.getSelectedIndex() == -1
                || parcours.getEtapeVector().isEmpty()
                || _etapeComboBox.getSelectedIndex() == -1) {
            return;
        }

        assert etape != null;
        final String message = L10n.getString(
                "raid_panel.etape.delete.confirmation",
                etape.toString()
        );
        final int answer = _raidPanelView.showConfirmDialog(
                message,
                L10n.getString("confirmation_title")
        );
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        // Besides the parcours, the raid's puce results and penalites are cleared of this etape,
        // so nothing is left pointing at a removed etape.
        parcours.removeEtape(etape);
        _desktopPresenter.getRaid().getPuceResultVector().removePuceResultForEtape(etape);
        _desktopPresenter.getRaid().getPenaliteVector().removeEtape(etape);
        Parcours selectedItem = (Parcours) _parcoursComboBox.getSelectedItem();
        assert selectedItem != null;
        _etapeComboBox.setModel(new DefaultComboBoxModel<>(selectedItem.getEtapeVector()));
        _etapeComboBox.repaint();
        // Falls back to the first remaining etape, or to -1 when the parcours now has none.
        _etapeComboBox.setSelectedIndex(parcours.getEtapeVector().isEmpty() ? -1 : 0);
        _desktopPresenter.setModified(true);
        _raidPanelView.update(_desktopPresenter);
    }

    /**
     * Moves the selected epreuves down by one. It needs at least one selection, because
     * selectedIndices[last] is read without a check. Nothing moves when the lowest selected item
     * is already at the bottom.
     */
    void moveDownEpreuve() {
        final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        assert parcours != null;
        final Etape etape = (Etape) _etapeComboBox.getSelectedItem();
        assert etape != null;
        final Variante variante = (Variante) _varianteComboBox.getSelectedItemValue();
        final EpreuveVector shownEpreuves = etape.getEpreuvesOfFirstNonNullBetween(variante, parcours);
        final List<Epreuve> selectedValuesList = _epreuveList.getSelectedValuesList();
        final int[] selectedIndices = _epreuveList.getSelectedIndices();
        final int last = selectedIndices.length - 1;
        int lastIndex;
        lastIndex = selectedIndices[last];
        if (lastIndex < shownEpreuves.size() - 1) {
            // Walks from the lowest selection upwards so that each item moves into a free slot.
            // For example, with selection [1, 2] in 4 items, index 2 moves to 3 first, then 1
            // moves to 2, giving [2, 3].
            for (int i = last; i >= 0; i--) {
                shownEpreuves.moveDownEpreuve(selectedValuesList.get(i));
                selectedIndices[i]++;
            }
        }

        // For a parcours without variantes, the same moves are applied to the vector reached
        // through the first variante in the combo, so both vectors keep the same order.
        if (!parcours.hasVariantes()) {
            final Variante defaultVariante = _varianteComboBox.getModel().getElementAt(0);
            final EpreuveVector defaultVarianteEpreuves = etape.getEpreuvesOfFirstNonNullBetween(defaultVariante, parcours);
            if (lastIndex < defaultVarianteEpreuves.size() - 1) {
                for (int i = last; i >= 0; i--) {
                    defaultVarianteEpreuves.moveDownEpreuve(selectedValuesList.get(i));
                }
            }
        }

        // Indices were already shifted in the loop, so the same epreuves stay selected after the
        // move; unmoved indices are restored as they were.
        _epreuveList.setSelectedIndices(selectedIndices);
        _epreuveList.ensureIndexIsVisible(selectedIndices[last]);
        _desktopPresenter.setModified(true);
    }

    /**
     * Mirror of moveDownEpreuve. It walks from the top selection down so that [1, 2] becomes [0,
     * 1]; nothing moves when index 0 is selected.
     */
    void moveUpEpreuve() {
        final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        assert parcours != null;
        final Etape etape = (Etape) _etapeComboBox.getSelectedItem();
        assert etape != null;
        final Variante variante = (Variante) _varianteComboBox.getSelectedItemValue();
        final EpreuveVector shownEpreuves = etape.getEpreuvesOfFirstNonNullBetween(variante, parcours);
        List<Epreuve> selectedValuesList = _epreuveList.getSelectedValuesList();
        int[] selectedIndices = _epreuveList.getSelectedIndices();
        int firstIndex = selectedIndices[0];
        if (firstIndex > 0) {
            for (int i = 0; i < selectedIndices.length; i++) {
                shownEpreuves.moveUpEpreuve(selectedValuesList.get(i));
                selectedIndices[i]--;
            }
        }

        if (!parcours.hasVariantes()) {
            final Variante defaultVariante = _varianteComboBox.getModel().getElementAt(0);
            final EpreuveVector defaultVarianteEpreuves = etape.getEpreuvesOfFirstNonNullBetween(defaultVariante, parcours);
            if (firstIndex > 0) {
                for (int i = 0; i < selectedIndices.length; i++) {
                    defaultVarianteEpreuves.moveUpEpreuve(selectedValuesList.get(i));
                }
            }
        }

        _epreuveList.setSelectedIndices(selectedIndices);
        _epreuveList.ensureIndexIsVisible(selectedIndices[0]);
        _desktopPresenter.setModified(true);
    }

    /**
     * Shows the balises of the selected epreuve, with the first selected if any, and its balise
     * count and point total. With no epreuve selected, everything is reset to empty and zero.
     */
    void selectEpreuve() {
        if (_epreuveList.getSelectedIndex() > -1) {
            _baliseList.setListData(_epreuveList.getSelectedValue().getBaliseVector().getVector());
            if (_baliseList.getModel().getSize() > 0) {
                _baliseList.setSelectedIndex(0);
            } else {
                _baliseList.setSelectedIndex(-1);
            }
            _raidPanelView.setBaliseAndPointTotal(_epreuveList.getSelectedValue().getBalisesCount(), _epreuveList.getSelectedValue().getTotalPoints());
        } else {
            //noinspection RedundantTypeArguments
            _baliseList.setListData(new Vector<Balise>());
            _baliseList.setSelectedIndex(-1);
            _raidPanelView.setBaliseAndPointTotal(0, 0);
        }
        _desktopPresenter.updateButtonsAndMenuItemsState();
        // The result table is refreshed after every epreuve change.
        _desktopPresenter.refreshResultTable();
    }

    /**
     * Does nothing unless both an etape and a parcours are selected. The target map is the
     * variante's when one is selected and the parcours' otherwise, and the new epreuve gets its
     * defaults from the global settings.
     */
    void addEpreuve() {
        if (_etapeComboBox.getSelectedIndex() > -1 && _parcoursComboBox.getSelectedIndex() > -1) {
            final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            assert parcours != null;
            final Variante variante = (Variante) _varianteComboBox.getSelectedItemValue();
            final EtapeEpreuveMap etapeEpreuveMap = (variante == null) ? parcours.getEtapeEpreuveMap() : variante.getEtapeEpreuveMap();
            final Epreuve newEpreuve = new ActivityEpreuveFactory().createEpreuve(_desktopPresenter.getGlobalSettings());
            // Computed before the editor opens, so the insertion point is the selection at the
            // time of the click.
            final var index = _calculateIndexOfInsertion();
            EpreuveEditor editor = new EpreuveEditor(
                    _desktopPresenter.getFrame(),
                    newEpreuve,
                    (Etape) _etapeComboBox.getSelectedItem(),
                    etapeEpreuveMap,
                    epreuve -> {
                        Etape etape = (Etape) _etapeComboBox.getSelectedItem();
                        assert etape != null;
                        EpreuveVector epreuves = etapeEpreuveMap.getEpreuvesOfEtape(etape);
                        var isInAllVariantes = (variante == null);
                        // Inserts at index + 1, just after the last selected epreuve. With nothing
                        // selected the index is -1, so the epreuve goes to position 0; with
                        // selection [2, 4] it goes to position 5.
                        if (isInAllVariantes) {
                            parcours.addEpreuveToEtape(etape, epreuve, index + 1);
                        } else {
                            // An epreuve created while a variante is selected is flagged as a
                            // variante epreuve and added only to that variante.
                            epreuve.setVariante(true);
                            variante.addEpreuveToEtape(etape, epreuve, index + 1);
                        }
                        _epreuveList.setListData(epreuves.getVector());
                        _epreuveList.setSelectedValue(epreuve, true);
                        _desktopPresenter.setModified(true);
                        _raidPanelView.update(_desktopPresenter);
                    },
                    true,
                    variante != null);
            editor.setLocationRelativeTo(null);
            editor.setVisible(true);
        }
    }

    /**
     * Returns early when no parcours is selected. Otherwise the editor works on the selected
     * epreuve against the variante's map when a variante is selected, or the parcours' map when
     * none is.
     */
    void editEpreuve() {
        final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        if (parcours == null) {
            return;
        }
        final Variante variante = (Variante) _varianteComboBox.getSelectedItemValue();
        final EtapeEpreuveMap etapeEpreuveMap;
        if (variante == null) {
            etapeEpreuveMap = parcours.getEtapeEpreuveMap();
        } else {
            etapeEpreuveMap = variante.getEtapeEpreuveMap();
        }
        Epreuve selectedEpreuve = _epreuveList.getSelectedValue();
        // A copy of the balise model taken before editing, so that after the editor closes the
        // callback can detect whether the user changed it.
        final Balise baliseModel = new Balise(selectedEpreuve.getBaliseModel());
        final EpreuveEditor editor = new EpreuveEditor(
                _desktopPresenter.getFrame(),
                selectedEpreuve,
                (Etape) _etapeComboBox.getSelectedItem(),
                etapeEpreuveMap,
                epreuve -> {
                    _etapeComboBox.repaint();
                    assert _etapeComboBox.getSelectedItem() != null;
                    final Etape selectedEtape = (Etape) _etapeComboBox.getSelectedItem();
                    // When the edited epreuve is now flagged as a variante epreuve, it is detached
                    // from the parcours' etape through dissociateEpreuveOfEtape.
                    if (epreuve.isVariante()) {
                        parcours.dissociateEpreuveOfEtape(selectedEtape, epreuve);
                    }
                    _epreuveList.setListData(etapeEpreuveMap.getEpreuvesOfEtape(selectedEtape).getVector());
                    _epreuveList.setSelectedValue(epreuve, true);
                    // When the balise model changed, the user is asked whether to apply the new
                    // model to every existing balise of the epreuve; otherwise those balises keep
                    // their settings.
                    if (baliseModel.differsFrom(epreuve.getBaliseModel())) {
                        final int answer = _raidPanelView.showConfirmDialog(
                                L10n.getString("raid_panel.etape.modify_balise_model.confirmation"),
                                L10n.getString("confirmation_title")
                        );
                        if (answer == JOptionPane.OK_OPTION) {
                            epreuve.setBaliseModelToAllBalises();
                        }
                    }
                    _desktopPresenter.setModified(true);
                },
                false,
                variante != null
        );
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * Returns silently when the etape shows no epreuves or none is selected.
     */
    void deleteEpreuve() {
        final Etape selectedEtape = (Etape) _etapeComboBox.getSelectedItem();
        assert selectedEtape != null;
        final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        assert parcours != null;
        final Variante variante = (Variante) _varianteComboBox.getSelectedItemValue();
        final EpreuveVector epreuveVector = selectedEtape.getEpreuvesOfFirstNonNullBetween(variante, parcours);
        if (epreuveVector.isEmpty()) {
            return;
        }
        if (_epreuveList.getSelectedIndices().length <= 0) {
            return;
        }
        final List<Epreuve> epreuves = _epreuveList.getSelectedValuesList();
        // On conserve l'index précédant l'épreuve sélectionnée, pour la sélection après suppression.
        final int firstDeletedIndex = _epreuveList.getSelectedIndex() - 1;
        // On conserve la variable "variante != null" pour pouvoir vérifier à chaque boucle si l'épreuve en cours est
        // une épreuve de variante (ou pas).
        final boolean isEpreuveInVariante = variante != null;

        // Cas où une épreuve est sélectionnée alors que l'on est dans une variante :
        // on n'autorise la suppression que si l'épreuve est également dans la variante dans laquelle on se trouve.
        // Si l'épreuve à supprimer n'est qu'une épreuve du parcours, pas de doute => on n'a pas le droit de la
        // supprimer tant qu'on est en variante.
        for (Epreuve epreuve : epreuves) {
            // The check covers the whole selection before anything is removed. A single
            // parcours-level epreuve while a variante is selected aborts the whole deletion with
            // ERROR_144, and no confirmation is asked.
            if (isEpreuveInVariante) {
                if (!epreuve.isVariante()) {
                    _raidPanelView.showErrorMessage(ErrorCode.ERROR_144, epreuve.toString());
                    return;
                }
            }
        }

        final String confirmationMessage;
        // The plural message is given the whole list of selected epreuves; the singular one only
        // the first.
        if (epreuves.size() > 1) {
            confirmationMessage = L10n.getString("raid_panel.epreuve.delete.confirmation.plural", epreuves);
        } else {
            confirmationMessage = L10n.getString("raid_panel.epreuve.delete.confirmation.singular", epreuves.get(0));
        }
        final int answer = _raidPanelView.showConfirmDialog(
                confirmationMessage,
                L10n.getString("confirmation_title")
        );
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }

        for (Epreuve epreuve : epreuves) {
            // Cas où l'épreuve à supprimer est une épreuve de variante, et que l'on est dans une variante => on
            // supprime seulement l'épreuve dans la variante.
            if (epreuve.isVariante() && isEpreuveInVariante) {
                // Removes the epreuve from the displayed vector only, which is the variante's
                // vector in this case.
                epreuveVector.removeEpreuve(epreuve);
            } else {
                // Sinon, on supprime l'épreuve dans toutes les variantes et dans le parcours.
                parcours.removeEpreuveOfEtapeGlobally(selectedEtape, epreuve);
            }
        }
        _epreuveList.setListData(epreuveVector.getVector());
        // firstDeletedIndex was taken from the first selected index minus one. Deleting from index
        // 3 selects 2; deleting from index 0 gives -1, which clears the selection.
        _epreuveList.setSelectedIndex(firstDeletedIndex);
        _epreuveList.repaint();
        _desktopPresenter.setModified(true);
        _raidPanelView.update(_desktopPresenter);
    }

    /**
     * Imports epreuves from a CSV file into the selected etape. The target is the parcours when no
     * variante is selected and the variante otherwise, and each target has its own error code,
     * ERROR_146 or ERROR_147.
     */
    void importEpreuvesFromCsv() {
        final File selectedFile = _raidPanelView.showOpenFileChooser(
                _desktopPresenter.getCurrentRaidFolder(),
                L10n.getString("raid_panel.etape.import.title"),
                L10n.getString("csv_file.description"),
                "csv"
        );
        if (selectedFile != null) {
            String filePath = selectedFile.getAbsolutePath();
            Etape etape = (Etape) _etapeComboBox.getSelectedItem();
            Variante variante = (Variante) _varianteComboBox.getSelectedItemValue();
            assert etape != null;
            if (variante == null) {
                Parcours parcours = ((Parcours) _parcoursComboBox.getSelectedItem());
                assert parcours != null;
                try {
                    CsvEpreuveHelper.importEpreuvesOfEtape(_desktopPresenter.getGlobalSettings(), parcours, etape, filePath);
                } catch (IOException e) {
                    ErrorPane.show(SwingGui.getRootFrame(), ErrorCode.ERROR_146, e.getMessage());
                }
                // The list is reloaded even after an IOException, so it shows whatever the target
                // holds after the failed import.
                _epreuveList.setListData(parcours.getEpreuvesOfEtape(etape).getVector());
            } else {
                try {
                    CsvEpreuveHelper.importEpreuvesOfEtape(_desktopPresenter.getGlobalSettings(), variante, etape, filePath);
                } catch (IOException e) {
                    ErrorPane.show(SwingGui.getRootFrame(), ErrorCode.ERROR_147, e.getMessage());
                }
                _epreuveList.setListData(variante.getEpreuvesOfEtape(etape).getVector());
            }
            _epreuveList.repaint();
            if (_epreuveList.getModel().getSize() > 0) {
                _epreuveList.setSelectedIndex(0);
            }
            _desktopPresenter.setModified(true);
        }
    }

    /**
     * Writes the epreuves shown for the selected etape to the chosen CSV file. Any exception, not
     * only I/O, is reported with its class name and message under ERROR_155.
     */
    void exportEpreuvesAsCsv() {
        final File file = _raidPanelView.showSaveFileChooser(
                _desktopPresenter.getCurrentRaidFolder(),
                L10n.getString("raid_panel.etape.export.title"),
                L10n.getString("csv_file.description"),
                "csv"
        );
        if (file != null) {
            try {
                Etape etape = (Etape) _etapeComboBox.getSelectedItem();
                assert etape != null;
                Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
                Variante variante = (Variante) _varianteComboBox.getSelectedItemValue();
                EpreuveVector epreuveVector = etape.getEpreuvesOfFirstNonNullBetween(variante, parcours);
                CsvEpreuveHelper.exportEpreuves(epreuveVector, file);
            } catch (Exception e) {
                _raidPanelView.showErrorMessage(
                        ErrorCode.ERROR_155,
                        e.getClass().getName(),
                        e.getMessage()
                );
            }
        }
    }

    /**
     * Proposes a new balise whose code is one above the highest code among all epreuves of the
     * etape. With codes 31 to 45 in use, it proposes 46. The balise starts from the selected
     * epreuve's balise model.
     */
    void addBalise() {
        final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        final Variante variante = (Variante) _varianteComboBox.getSelectedItemValue();
        assert _etapeComboBox.getSelectedItem() != null;
        final EpreuveVector epreuveVector = ((Etape) _etapeComboBox.getSelectedItem()).getEpreuvesOfFirstNonNullBetween(variante, parcours);
        int maxBaliseCode = epreuveVector.getMaxBaliseCode();
        Balise balise = new Balise(maxBaliseCode + 1);
        Epreuve selectedEpreuve = _epreuveList.getSelectedValue();
        // Read before the editor opens. The balise is inserted just after the last selected
        // balise, or appended when none is selected.
        var selectedIndices = _baliseList.getSelectedIndices();
        balise.setFromBaliseModel(selectedEpreuve.getBaliseModel());
        BaliseEditor editor = new BaliseEditor(
                _desktopPresenter.getFrame(),
                balise,
                b -> {
                    if (selectedIndices.length > 0) {
                        int index = selectedIndices[(selectedIndices.length - 1)];
                        selectedEpreuve.addBalise(b, index + 1);
                    } else {
                        selectedEpreuve.addBalise(b);
                    }
                    _baliseList.setListData(selectedEpreuve.getBaliseVector().getVector());
                    _baliseList.setSelectedValue(b, true);
                    _raidPanelView.setBaliseAndPointTotal(selectedEpreuve.getBalisesCount(), selectedEpreuve.getTotalPoints());
                    _desktopPresenter.setModified(true);
                    _raidPanelView.update(_desktopPresenter);
                },
                true,
                false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * The callback adds one balise per code to the selected epreuve, refreshes the list and
     * selects the added entries, then scrolls to the end.
     */
    void addMultipleBalises() {
        MultipleBaliseEditor editor = new MultipleBaliseEditor(
                _desktopPresenter.getFrame(),
                codes -> {
                    Epreuve epreuve = _epreuveList.getSelectedValue();
                    epreuve.addBalisesFromNumbers(codes);
                    _baliseList.setListData(_epreuveList.getSelectedValue().getBaliseVector().getVector());
                    int[] indices = _selectMultipleItemsInAList(codes);
                    _baliseList.setSelectedIndices(indices);
                    _raidPanelView.setBaliseAndPointTotal(_epreuveList.getSelectedValue().getBalisesCount(), _epreuveList.getSelectedValue().getTotalPoints());
                    _baliseList.ensureIndexIsVisible(_baliseList.getModel().getSize() - 1);
                    _desktopPresenter.setModified(true);
                    _raidPanelView.update(_desktopPresenter);
                }
        );
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * All selected balises are passed to a single editor at once. Afterwards the totals are
     * recomputed and the list repainted to show the changes.
     */
    void editBalise() {
        BaliseEditor editor = new BaliseEditor(
                _desktopPresenter.getFrame(),
                _baliseList.getSelectedValuesList(),
                () -> {
                    _raidPanelView.setBaliseAndPointTotal(_epreuveList.getSelectedValue().getBalisesCount(), _epreuveList.getSelectedValue().getTotalPoints());
                    _baliseList.repaint();
                    _desktopPresenter.setModified(true);
                },
                false,
                false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    /**
     * The singular message names the balise; the plural one gives only the count.
     */
    void deleteBalise() {
        List<Balise> selectedValues = _baliseList.getSelectedValuesList();
        final String confirmationMessage;
        if (selectedValues.size() == 1) {
            confirmationMessage  = L10n.getString("raid_panel.balise.delete.confirmation1", selectedValues.get(0));
        } else {
            confirmationMessage  = L10n.getString("raid_panel.balise.delete.confirmation2", selectedValues.size());
        }
        int answer = _raidPanelView.showConfirmDialog(
                confirmationMessage,
                L10n.getString("confirmation_title")
        );
        if (answer == JOptionPane.OK_OPTION) {
            // Each selected balise is removed from the vector of the selected epreuve. The
            // selection then goes back to the first remaining balise, or -1 when the epreuve has
            // none left.
            BaliseVector baliseVector = _epreuveList.getSelectedValue().getBaliseVector();
            for (Balise balise : selectedValues) {
                baliseVector.removeBalise(balise);
            }
            _baliseList.repaint();
            _baliseList.setSelectedIndex(baliseVector.isNotEmpty() ? 0 : -1);
            _baliseList.ensureIndexIsVisible(0);
            _desktopPresenter.setModified(true);
            _raidPanelView.update(_desktopPresenter);
        }
        // Runs whether or not the deletion was confirmed, so the totals are always recomputed.
        _raidPanelView.setBaliseAndPointTotal(_epreuveList.getSelectedValue().getBalisesCount(), _epreuveList.getSelectedValue().getTotalPoints());
    }

    /**
     * Moves the selected balises up by index, top first, so [1, 3] becomes [0, 2]. Nothing moves
     * when index 0 is selected.
     */
    void moveUpBalise() {
        List<Balise> selectedValues = _baliseList.getSelectedValuesList();
        int[] selectedIndices = _baliseList.getSelectedIndices();
        if (selectedIndices[0] > 0) {
            BaliseVector baliseVector = _epreuveList.getSelectedValue().getBaliseVector();
            for (int i = 0; i < selectedValues.size(); i++) {
                baliseVector.moveUpBalise(selectedIndices[i]);
                selectedIndices[i]--;
            }
            _baliseList.repaint();
            _baliseList.setSelectedIndices(selectedIndices);
            _baliseList.ensureIndexIsVisible(selectedIndices[0]);
            _desktopPresenter.setModified(true);
        }
    }

    /**
     * Mirror of moveUpBalise. It walks from the lowest selection upwards and does nothing when the
     * last balise is selected.
     */
    void moveDownBalise() {
        List<Balise> selectedValues = _baliseList.getSelectedValuesList();
        int[] selectedIndices = _baliseList.getSelectedIndices();
        int last = selectedIndices.length - 1;
        BaliseVector baliseVector = _epreuveList.getSelectedValue().getBaliseVector();
        if (selectedIndices[last] < baliseVector.size() - 1) {
            for (int i = selectedValues.size() - 1; i >= 0; i--) {
                baliseVector.moveDownBalise(selectedIndices[i]);
                selectedIndices[i]++;
            }
            _baliseList.repaint();
            _baliseList.setSelectedIndices(selectedIndices);
            _baliseList.ensureIndexIsVisible(selectedIndices[last]);
            _desktopPresenter.setModified(true);
        }
    }

    /**
     * Loads balises into the selected epreuve from an XML file chosen by the user. When asked, the
     * user picks one course from the names found, with the first name preselected.
     */
    void importBalisesFromIofXmlFile() {
        File selectedFile = _raidPanelView.showOpenFileChooser(
                _desktopPresenter.getCurrentRaidFolder(),
                L10n.getString("xml_file.title"),
                L10n.getString("xml_file.description"),
                "xml"
        );
        if (selectedFile != null) {
            String filePath = selectedFile.getAbsolutePath();
            Epreuve epreuve = _epreuveList.getSelectedValue();
            try {
                // JOptionPane.showInputDialog returns null when the user cancels. The
                // courseNames[0] default requires at least one course name.
                Function<String[], String> courseSelectorDialog = courseNames -> (String) JOptionPane.showInputDialog(
                        SwingGui.getRootFrame(),
                        L10n.getString("xml_parcours_reader.circuit_chooser.message"),
                        L10n.getString("xml_parcours_reader.circuit_chooser.title"),
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        courseNames,
                        courseNames[0]);
                IofXmlReader.importEpreuve(epreuve, filePath, courseSelectorDialog);
                // The list, its first-item selection and the totals are refreshed only after a
                // successful import; an IOException goes to ERROR_145 and leaves the widgets as
                // they were.
                _baliseList.setListData(epreuve.getBaliseVector().getVector());
                _baliseList.repaint();
                _baliseList.setSelectedIndex(_baliseList.getModel().getSize() > 0 ? 0 : -1);
                _raidPanelView.setBaliseAndPointTotal(epreuve.getBalisesCount(), epreuve.getTotalPoints());
                _desktopPresenter.setModified(true);
                _raidPanelView.update(_desktopPresenter);
            } catch (IOException e) {
                ErrorPane.show(
                        ErrorCode.ERROR_145,
                        e.getClass().getName(),
                        e.getMessage()
                );
            }
        }
    }

    /**
     * Returns the last selected epreuve index, or -1 when nothing is selected. addEpreuve adds one
     * to it to get the insertion position.
     */
    private int _calculateIndexOfInsertion() {
        int[] selectedIndices = _epreuveList.getSelectedIndices();
        if (selectedIndices.length > 0) {
            return selectedIndices[(selectedIndices.length - 1)];
        }
        return -1;
    }

    /**
     * Returns the last codes.size() indices of the balise list, from the end backwards. With 10
     * balises and 3 codes it returns [9, 8, 7], which matches the new balises only if they were
     * appended at the end.
     */
    private int[] _selectMultipleItemsInAList(List<Integer> codes) {
        int[] indices = new int[codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            indices[i] = (_baliseList.getModel().getSize() - 1 - i);
        }
        return indices;
    }

    /**
     * Puts newEpreuve at the selected index of the etape. If newEpreuve is flagged as a variante
     * epreuve the variante is updated, which requires a selected variante; otherwise the parcours
     * is.
     */
    private void _replaceSelectedEpreuve(Epreuve newEpreuve) {
        final int index = _epreuveList.getSelectedIndex();
        final Etape etape = (Etape) _etapeComboBox.getSelectedItem();
        final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        final Variante variante = (Variante) _varianteComboBox.getSelectedItemValue();
        assert etape != null && parcours != null;
        final EtapeEpreuveMap etapeEpreuveMap;
        if (variante == null) {
            etapeEpreuveMap = parcours.getEtapeEpreuveMap();
        } else {
            etapeEpreuveMap = variante.getEtapeEpreuveMap();
        }
        // The displayed vector is taken from the map of the current selection, variante or
        // parcours, so the list shows what the user was looking at after the swap.
        final EpreuveVector epreuves = etapeEpreuveMap.getEpreuvesOfEtape(etape);
        if (newEpreuve.isVariante()) {
            assert variante != null;
            variante.setEpreuveToEtape(etape, newEpreuve, index);
        } else {
            parcours.setEpreuveToEtape(etape, newEpreuve, index);
        }

        _epreuveList.setListData(epreuves.getVector());
        _epreuveList.setSelectedIndex(index);
        _epreuveList.repaint();
        _desktopPresenter.setModified(true);
        _raidPanelView.update(_desktopPresenter);
    }
}
