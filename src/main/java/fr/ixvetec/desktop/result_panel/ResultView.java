/*
 * A tabbed panel whose only tab is a DetailedResultView, which receives nearly every call
 * forwarded here. The view builds its own ResultPresenter from itself and the desktop presenter,
 * and that presenter calls back into the package-private methods for export status and bulk
 * publishing. One notification label is shared between the detailed view and a JLayer decorating
 * the tab pane, so the detailed view can update text that the layer draws over the tabs.
 */
package fr.ixvetec.desktop.result_panel;

import com.formdev.flatlaf.ui.FlatLineBorder;

import fr.ixvetec.L10n;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Result view.
 */
@ExcludeFromJacocoGeneratedReport
public final class ResultView extends JPanel implements StatefulComponent {

    private final DesktopView _desktopView;
    /**
     * Transient keeps the presenter out of Java serialization of this Swing panel.
     */
    private final transient ResultPresenter _presenter;
    private final JComboBox<Categorie> _categoriesComboBox;
    private final JComboBox<Etape> _etapesComboBox;
    private final JComboBox<Parcours> _parcoursComboBox;
    private final JList<Epreuve> _epreuvesList;
    /**
     * Assigned in _initializeUI during construction; every delegating method relies on it being
     * non-null afterwards.
     */
    private DetailedResultView _detailedResultView;


    public ResultView(final DesktopView parent, final DesktopPresenter desktopPresenter, JComboBox<Parcours> parcoursComboBox, JList<Epreuve> epreuvesList, JComboBox<Etape> etapesComboBox, JComboBox<Categorie> categoriesComboBox) {
        super(new BorderLayout());
        _desktopView = parent;
        _presenter = new ResultPresenter(desktopPresenter, this);
        _parcoursComboBox = parcoursComboBox;
        _epreuvesList = epreuvesList;
        _etapesComboBox = etapesComboBox;
        _categoriesComboBox = categoriesComboBox;

        // Must run after the fields above are assigned, because the detailed view is built from
        // the combo boxes, list and presenter.
        _initializeUI();
    }


    @Override
    public void update(final DesktopPresenter presenter) {
        _detailedResultView.update(presenter);
    }


    public void refreshResultTable() {
        _detailedResultView.refreshResultTable();
    }


    public void cleanTable() {
        _detailedResultView.cleanTable();
    }


    public void fillCategoryComboBox() {
        _detailedResultView.fillCategoriesComboBox();
    }


    /**
     * Returns an int, which ResultPresenter widens to long.
     */
    public int getPublishingFrequencyInS() {
        return _detailedResultView.getPublishingFrequencyInS();
    }


    public boolean isCumulativePenalites() {
        return _detailedResultView.isCumulativePenalitesCheckBoxSelected();
    }


    void setExportSuccess() {
        _detailedResultView.setExportSuccess();
    }


    void setExportFailure() {
        _detailedResultView.setExportFailure();
    }


    void setExportNormal() {
        _detailedResultView.setExportNormal();
    }


    boolean saveAndPublishResultsOfAllParcours() {
        return _detailedResultView.saveAndPublishResultsOfAllParcours();
    }


    private void _initializeUI() {

        final JLabel equipeArrivalStateLabel = _createEquipeArrivalStateLabel();

        _detailedResultView = new DetailedResultView(_desktopView, equipeArrivalStateLabel, _presenter, _parcoursComboBox, _epreuvesList, _etapesComboBox, _categoriesComboBox);

        final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.addTab(L10n.getString("result_view.tab1.title1"), _detailedResultView);

        final JPanel equipeArrivalStatus = new JPanel(new BorderLayout());
        // The label is passed both to the detailed view and to the layer UI, so both refer to the
        // same instance.
        equipeArrivalStatus.add(new JLayer<>(tabbedPane, new NotificationLabelLayerUI(equipeArrivalStateLabel)), BorderLayout.CENTER);

        add(equipeArrivalStatus);
    }


    private static JLabel _createEquipeArrivalStateLabel() {

        final ImageIcon icon = new ImageIcon(ResultView.class.getClassLoader().getResource("fr/ixvetec/icon/info-24.png"));
        final JLabel courseStateLabel = new JLabel(" ", icon, JLabel.LEFT);
        // Insets of 5 by 10 pixels with zero line thickness and a corner arc of 15, paired with
        // white text.
        courseStateLabel.setBorder(new FlatLineBorder(new Insets(5, 10, 5, 10), Color.WHITE, 0, 15));
        courseStateLabel.setForeground(Color.WHITE);

        return courseStateLabel;
    }
}
