/*
 * Shows the results area as one tab holding a ResultClassificationView and forwards every
 * IResultPanelView call to that inner view. The caller's parcours, etape and categorie combo boxes
 * and epreuve list are shared with the inner view, so selections made elsewhere drive the results
 * shown here. The constructor creates its own ResultPanelPresenter, passing this view, and the
 * inner view talks to that same presenter. A hidden icon button sits beside the tab row. When
 * clicked, it asks the presenter for the list of equipes that have not arrived on the current
 * parcours and etape.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.IDesktopView;
import fr.ixvetec.desktop.swing_ext.ErrorCode;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.epreuve.Epreuve;
import fr.ixvetec.domain.core.equipe.Equipe;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

@ExcludeFromJacocoGeneratedReport
public final class ResultPanelView extends JPanel implements IResultPanelView
{
	private final transient IDesktopView _desktopView;
	private final transient ResultPanelPresenter _presenter;
	private final JComboBox<Categorie> _categoriesComboBox;
	private final JComboBox<Etape> _etapesComboBox;
	private final JComboBox<Parcours> _parcoursComboBox;
	private final JList<Epreuve> _epreuvesList;
	private final ResultClassificationView _resultClassificationView;

	public ResultPanelView( final IDesktopView parent, final DesktopPresenter desktopPresenter, final JComboBox<Parcours> parcoursComboBox, final JList<Epreuve> epreuvesList,
		final JComboBox<Etape> etapesComboBox, final JComboBox<Categorie> categoriesComboBox )
	{
		super( new BorderLayout() );
		_desktopView = parent;
		// The presenter receives this view before the UI is built. If it called back into the view
		// during construction, the forwarding methods would find _resultClassificationView still
		// null, since it is set only after _initializeUI returns.
		_presenter = new ResultPanelPresenter( desktopPresenter, this );
		_parcoursComboBox = parcoursComboBox;
		_epreuvesList = epreuvesList;
		_etapesComboBox = etapesComboBox;
		_categoriesComboBox = categoriesComboBox;

		// This must come after the field assignments above, because _initializeUI reads the
		// presenter, the combo boxes and the list.
		_resultClassificationView = _initializeUI();
	}

	@Override
	public void update( final DesktopPresenter presenter )
	{
		_resultClassificationView.update( presenter );
	}

	public void refreshResultTable()
	{
		_resultClassificationView.refreshResultTable();
	}

	public void cleanTable()
	{
		_resultClassificationView.cleanTable();
	}

	@Override
	public void fillCategorieComboBox()
	{
		_resultClassificationView.fillCategoriesComboBox();
	}

	@Override
	public int getPublishingFrequencyInS()
	{
		return _resultClassificationView.getPublishingFrequencyInS();
	}

	@Override
	public void showInformationMessage( final Object message )
	{
		JOptionPane.showMessageDialog( this, message, L10n.getString( "information" ), JOptionPane.INFORMATION_MESSAGE );
	}

	@Override
	public void showErrorMessage( final ErrorCode errorCode, final Object... arguments )
	{
		ErrorPane.show( errorCode, arguments );
	}

	@Override
	public void selectEquipe( final Equipe equipe )
	{
		// A negative index means the equipe is not in the current table, so the existing row
		// selection is left as it is.
		final int index = _resultClassificationView.getIndexOfEquipe( equipe );

		if ( index >= 0 )
		{
			_resultClassificationView.selectRow( index );
		}
	}

	@Override
	public List<String> getDossards()
	{
		return _resultClassificationView.getDossards();
	}

	@Override
	public void selectRow( final int index )
	{
		_resultClassificationView.selectRow( index );
	}

	@Override
	public void setExportSuccess()
	{
		_resultClassificationView.setExportSuccess();
	}

	@Override
	public void setExportFailure()
	{
		_resultClassificationView.setExportFailure();
	}

	@Override
	public void setExportNormal()
	{
		_resultClassificationView.setExportNormal();
	}

	@Override
	public boolean saveAndPublishResultsOfAllParcours()
	{
		return _resultClassificationView.saveAndPublishResultsOfAllParcours();
	}

	private ResultClassificationView _initializeUI()
	{
		final var equipeArrivalStateLabel = _createEquipeArrivalStateLabel();

		// The arrival-state button is created first so that the inner view and the trailing panel
		// below share the same instance.
		final var resultClassificationView = new ResultClassificationView( _desktopView, equipeArrivalStateLabel, _presenter, _parcoursComboBox, _epreuvesList, _etapesComboBox,
			_categoriesComboBox );
		final var tabbedPane = new JTabbedPane( JTabbedPane.TOP );

		tabbedPane.addTab( L10n.getString( "result_view.tab1.title1" ), resultClassificationView );

		final var trailingPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );
		{
			trailingPanel.setOpaque( false );
			trailingPanel.add( equipeArrivalStateLabel );
		}
		// The installed look and feel reads this client property key and places the panel after
		// the tabs, on the same row, instead of inside the tab content.
		tabbedPane.putClientProperty( "JTabbedPane.trailingComponent", trailingPanel );

		this.add( tabbedPane, BorderLayout.CENTER );

		return resultClassificationView;
	}

	private JButton _createEquipeArrivalStateLabel()
	{
		// The icon is loaded from the classpath at this path, so the image must be packaged with
		// the application.
		final var icon = new ImageIcon( IResultPanelView.class.getClassLoader().getResource( "fr/ixvetec/icon/info-24.png" ) );

		final var courseStateButton = new JButton( null, icon );
		{
			courseStateButton.setForeground( Color.WHITE );
			// The selections are read when the button is clicked, not when it is created. If
			// nothing is selected, the presenter receives null for that argument.
			courseStateButton.addActionListener( event -> _presenter.displayDialogWithListOfNotArrivedEquipes( (Parcours)_parcoursComboBox.getSelectedItem(),
				(Etape)_etapesComboBox.getSelectedItem() ) );
			courseStateButton.setVisible( false );
		}

		return courseStateButton;
	}
}
