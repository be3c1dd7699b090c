/*
 * Holds one team of a raid: its bib, name, phone, category, the not-classified and absent flags,
 * its puce ids and its members. Arrival checks and result removal are delegated to the
 * PuceResultVector passed at construction, which the CSV import shares across every equipe of a
 * raid. The other methods render the team as plain text, as HTML for display, or as a
 * semicolon-separated row whose column order CsvEquipeHelper reads back.
 */
package fr.ixvetec.model.equipe;

import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.puce.PuceResultVector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.VisibleForTesting;

public class Equipe
{
	//
	// ---- INTERNAL ---------------------------------------------------------------------------------------------------
	//

	private final PuceResultVector _puceResultVector;
	private final List<String> _puceIds;
	private EquipierVector _equipierVector;

	private Categorie _categorie;
	private String _name;
	private String _bib;
	private String _phone;
	private boolean _notClassified;  // Indique si l'équipe ne doit pas être classée
	private boolean _absent;  // Indique si l'équipe ne fait pas partie de ceux qui doivent arriver

	public Equipe( PuceResultVector puceResultVector )
	{
		// Strings start empty rather than null so the renderers can append them; the category
		// stays null until it is set.
		_puceIds = new ArrayList<>();
		_equipierVector = new EquipierVector();
		_name = "";
		_bib = "";
		_phone = "";
		_puceResultVector = puceResultVector;
	}

	//
	// ---- PUBLIC ----------------------------------------------------------------------------------------------------
	//

	public boolean isAbsent()
	{
		return _absent;
	}

	public void setAbsent( boolean value )
	{
		_absent = value;
	}

	public boolean isNotClassified()
	{
		return _notClassified;
	}

	public void setNotClassified( boolean notClassified )
	{
		_notClassified = notClassified;
	}

	public String getName()
	{
		return _name;
	}

	public void setName( String name )
	{
		this._name = name;
	}

	public String getPhone()
	{
		return _phone;
	}

	public void setPhone( String number )
	{
		this._phone = number;
	}

	public Categorie getCategorie()
	{
		return _categorie;
	}

	public void setCategorie( Categorie categorie )
	{
		this._categorie = categorie;
	}

	public String getBib()
	{
		return _bib;
	}

	public void setBib( String bib )
	{
		this._bib = bib;
	}

	public boolean isArrived( Parcours parcours, Etape etape )
	{
		return _puceResultVector.isArrived( this, parcours, etape );
	}

	@VisibleForTesting
	public PuceResultVector getPuceResultVector()
	{
		return _puceResultVector;
	}

	public int getPuceCount()
	{
		return _puceIds.size();
	}

	/**
	 * Returns the internal list itself, so changes made through it change this equipe's puces.
	 */
	public List<String> getPuceIds()
	{
		return _puceIds;
	}

	public void setPuceIds( String pucesIdsString )
	{
		// Arrays.asList is backed by the array, so replaceAll trims the array's elements in place
		// before they are copied in. Example: ' 12 , 34' gives the ids 12 and 34, while an empty
		// string gives one empty id.
		String[] puceIds = pucesIdsString.trim().split( "," );
		_puceIds.clear();

		// Trim each puces
		List<String> array = Arrays.asList( puceIds );
		array.replaceAll( String::trim );

		_puceIds.addAll( Arrays.asList( puceIds ) );
	}

	/**
	 * Removes the puce results in the team.
	 */
	public void removePuceResult()
	{
		_puceResultVector.removePuceResultForEquipe( this );
	}

	public String getPuceIdsAsString()
	{
		StringBuilder result = new StringBuilder();
		for ( String puceId : _puceIds )
		{
			result.append( puceId ).append( "," );
		}

		// Removes the trailing comma: the ids 12 and 34 give 12,34, and an empty list gives an
		// empty string.
		int index = result.lastIndexOf( "," );
		if ( index != -1 )
		{
			result.delete( index, index + 1 );
		}

		return result.toString();
	}

	public void addPuceId( String puceId )
	{
		_puceIds.add( puceId );
	}

	public boolean containsPuceId( String puceId )
	{
		return _puceIds.contains( puceId );
	}

	public EquipierVector getEquipierVector()
	{
		return _equipierVector;
	}

	public void setEquipierVector( EquipierVector equipierVector )
	{
		_equipierVector = equipierVector;
	}

	public String getEquipierNames()
	{
		StringBuilder text = new StringBuilder();
		List<Equipier> equipierVector = _equipierVector.getEquipierVector();

		boolean first = true;

		for ( Equipier equipier : equipierVector )
		{
			if ( !first )
			{
				text.append( ", " );
			}
			first = false;
			text.append( equipier.getLastname() );
			text.append( " " );
			text.append( equipier.getFirstname() );
		}

		return text.toString();
	}

	public boolean containsEquipier( String partOfLowercaseEquipierName )
	{
		// Only the names are lowercased, so the argument must already be lowercase to match
		// regardless of case.
		return getEquipierNames().toLowerCase().contains( partOfLowercaseEquipierName );
	}

	@Override
	public String toString()
	{
		// The bib is followed by two spaces before the short name, as in 12  SEN Team (1,2) (NC);
		// without a category, blank padding takes the place of the short name.
		StringBuilder string = new StringBuilder( getBib() + " " );

		if ( getCategorie() != null )
		{
			string.append( " " ).append( getCategorie().getShortName() );
		}
		else
		{
			string.append( "    " );
		}

		string.append( " " ).append( getName() );
		string.append( " (" ).append( getPuceIdsAsString() ).append( ")" );

		if ( isNotClassified() )
		{
			string.append( " (NC)" );
		}

		if ( isAbsent() )
		{
			string.append( " (ABS)" );
		}

		return string.toString();
	}

	public String toHtml()
	{
		// The <html> prefix is what Swing text components use to switch to HTML rendering.
		StringBuilder string = new StringBuilder( "<html>" );

		string.append( "<b>" ).append( getBib() ).append( "</b>" );

		if ( getCategorie() != null )
		{
			string.append( " <span style='font-weight:600;color:#fe7e00;'>" )
					.append( getCategorie().getShortName() )
					.append( "</span>" );
		}
		else
		{
			string.append( "  " );
		}

		string.append( " " ).append( getName() );
		string.append( " [" )
				.append( "<span style='font-family:monospace;font-size:0.9em;color'>" )
				.append( getPuceIdsAsString() )
				.append( "</span>]" );

		if ( isNotClassified() )
		{
			string.append( " (NC)" );
		}

		if ( isAbsent() )
		{
			string.append( " (ABS)" );
		}

		string.append( "</html>" );

		return string.toString();
	}

	public String toCSV( String parcoursName )
	{
		// getCategorie() must be non-null here. The columns are bib, name, comma-joined puces,
		// category short name, parcours, phone, then a lastname;firstname pair per member,
		// matching the column indices CsvEquipeHelper reads.
		final StringBuilder csvText = new StringBuilder();
		List<Equipier> equipierVector = this.getEquipierVector().getEquipierVector();

		csvText.append( this.getBib() ).append( ";" )
		       .append( this.getName() ).append( ";" )
		       .append( this.getPuceIdsAsString() ).append( ";" )
		       .append( this.getCategorie().getShortName() ).append( ";" )
		       .append( parcoursName ).append( ";" )
		       .append( this.getPhone() );

		for ( Equipier equipier : equipierVector )
		{
			csvText.append( ";" ).append( equipier.getLastname() ).append( ";" ).append( equipier.getFirstname() );
		}

		return csvText.toString();
	}
}
