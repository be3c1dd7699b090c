/*
 * Holds one team: its identity fields, its puce ids, its equipiers and its absent and
 * not-classified flags. Results are not stored in the team. Arrival checks, result listing and
 * result removal are all passed to the shared PuceResultVector given to the constructor, with this
 * team as the key. Puce ids can be replaced from a comma-separated string and read back joined by
 * commas. toString and toCSV build a display line and a semicolon-separated export line from the
 * same fields.
 */
package fr.ixvetec.domain.core.equipe;

import fr.ixvetec.domain.core.categorie.Categorie;
import fr.ixvetec.domain.core.etape.Etape;
import fr.ixvetec.domain.core.parcours.Parcours;
import fr.ixvetec.domain.core.puce.Puce;
import fr.ixvetec.domain.core.puce.PuceVector;
import fr.ixvetec.domain.result.puce.PuceResult;
import fr.ixvetec.domain.result.puce.PuceResultVector;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Représentation d'une équipe avec :
 *  - une liste de puces dont proviennent les résultats,
 *  - un état absent, non classé, etc..
 * Les résultats des puces se trouvent dans _puceResultVector.
 */
public final class Equipe {

    /**
     * Final and shared with other teams; each call passes this team object so the store can find
     * the results that belong to it.
     */
    private final PuceResultVector _puceResultVector;

    private EquipierVector _equipierVector;
    
    /**
     * Pucevector contient la liste des puces associées à une équipe.
     */
    private PuceVector _puceVector;

    private Categorie _categorie;

    private String _name;
    private String _dossard;
    private String _phone;
    private boolean _licensed;
    private boolean _notClassified;
    private boolean _absent;
    
    /**
     * Text fields start as empty strings, so a new team's dossard, name and phone are never null
     * for toString, toCSV or the EquipeVector dossard checks. The category stays null and all
     * flags start false.
     */
    public Equipe(PuceResultVector puceResultVector) {
        this._puceResultVector = puceResultVector;
        this._equipierVector = new EquipierVector();
        this._puceVector = new PuceVector();
        this._name = "";
        this._dossard = "";
        this._phone = "";
    }

    public boolean isAbsent() {
        return _absent;
    }

    public void setAbsent(boolean value) {
        _absent = value;
    }

    public boolean isNotClassified() {
        return _notClassified;
    }

    public void setNotClassified(boolean value) {
        _notClassified = value;
    }
    
    /**
     * The result store decides this from this team, the parcours and the etape;
     * EquipeVector.getNotArrivedEquipesCount counts teams for which it is false.
     */
    public boolean isArrived(Parcours parcours, Etape etape) {
        return _puceResultVector.isArrived(this, parcours, etape);
    }
    
    public boolean isLicensed() {
        return _licensed;
    }

    public void setLicensed(boolean value) {
        _licensed = value;
    }
    
    public int getPuceCount() {
        return _puceVector.size();
    }
    
    public EquipierVector getEquipierVector() {
        return _equipierVector;
    }

    public void setEquipierVector(EquipierVector equipierVector) {
        this._equipierVector = equipierVector;
    }

    public String getName() {
        return  _name;
    }

    public void setName(String value) {  _name = value;  }
    public String getPhone() {  return  _phone; }
    public void setPhone(String number) {  _phone = number; }
    public Categorie getCategorie() {  return  _categorie; }
    public void setCategorie(Categorie categorie) { _categorie = categorie; }
    public String getDossard() {  return  _dossard; }
    public void setDossard(String dossard) {  _dossard = dossard; }
    
    @VisibleForTesting
    public PuceResultVector getPuceResultVector() {
        return _puceResultVector;
    }
    
    @Override
    public String toString() {
        // Builds the dossard, then the category short name or four spaces when there is none, then
        // the name, the puce ids in parentheses and the NC/ABS markers. Example: dossard "12",
        // category "H", name "Lynx", puces a and b give "12  H Lynx (a,b)".
        StringBuilder string = new StringBuilder(getDossard() + " ");
        if (getCategorie() != null) {
            string.append(" ").append(getCategorie().getShortName());
        } else {
            string.append("    ");
        }
        string.append(" ").append(getName());
        string.append(" (").append(getPuceIdsAsString()).append(")");
        if (isNotClassified()) string.append(" (NC)");
        if (isAbsent()) string.append(" (ABS)");
        return string.toString();
    }

    /**
     * The id is stored as given, with no trimming, unlike setPuceIds.
     */
    public void addPuceId(String puceId) {
        _puceVector.add(new Puce(puceId));
    }

    public void removePuceId(String puceId) {
        Puce puce = _puceVector.getPuce(puceId);
        _puceVector.remove(puce);
    }

    public List<String> getPuceIds() {
        return _puceVector.stream().map(Puce::getId).collect(Collectors.toList());
    }
    
    /**
     * Replaces every puce. Example: " a , b," is trimmed, then split to "a " and " b" (split drops
     * the trailing empty piece), then each piece is trimmed, giving ids "a" and "b". An empty
     * string still yields one puce with an empty id, because split returns one empty element.
     */
    public void setPuceIds(String pucesIdsString) {
        String[] puceIds = pucesIdsString.trim().split(",");
        List<String> array = Arrays.asList(puceIds);
        // Arrays.asList is fixed-size but allows replacing elements, so replaceAll works here
        // where add or remove would throw.
        array.replaceAll(String::trim);
        _puceVector.clear();
        for (final String s : array) {
            _puceVector.add(new Puce(s));
        }
    }
    
    public String getPuceIdsAsString() {
        StringBuilder result = new StringBuilder();
        for (Puce puce : _puceVector) {
            result.append(puce.getId() ).append(",");
        }
        
        // Only the comma after the last id is removed: "a,b," becomes "a,b". With no puces nothing
        // was appended, the index is -1 and the result is empty.
        int index = result.lastIndexOf(",");
        if (index != -1) {
            result.delete(index, index + 1);                 
        }
        
        return result.toString();
    }
    
    public PuceVector getPuceVector() {
        return _puceVector;
    }
    
    public void setPuceVector(PuceVector puceVector) {
        _puceVector = puceVector;
    }
    
    /**
     * True when getPuce finds a puce for this exact id; EquipeVector.getEquipeFromPuceId trims the
     * id before calling.
     */
    public boolean containsPuceId(String puceId) {
        Puce puce = _puceVector.getPuce(puceId);
        return puce != null;
    }
    
    /**
     * Each equipier appears as "Lastname Firstname", and entries are joined by ", ". The first
     * flag keeps a separator from appearing before the first name.
     */
    public String getEquipierNamesAsString() {
        StringBuilder text = new StringBuilder();
        boolean first = true;
        for (Equipier equipier : _equipierVector) {
            if (!first) text.append(", ");
            first = false;
            text.append(equipier.getLastname());
            text.append(" ");
            text.append(equipier.getFirstname());
        }
        return text.toString();
    }
    
    public List<PuceResult> getAllPuceResults() {
        return _puceResultVector.getAllPuceResults(this);
    }
    
    /*package*/ void removePuceResults() {
        // Called by EquipeVector.removeEquipe before the team leaves the list, so results keyed on
        // this team are dropped from the shared store.
        _puceResultVector.removePuceResultsForEquipe(this);
    }
    
    /*package*/ boolean containsEquipier(String partOfLowercaseEquipierName) {
        // Only the names are lowercased here, so the caller must pass a fragment that is already
        // lowercase for a case-insensitive match.
        return getEquipierNamesAsString().toLowerCase().contains(partOfLowercaseEquipierName);
    }

    /*package*/ String toCSV(String parcoursName) {
        StringBuilder csvText = new StringBuilder();
        // Fixed fields in order: dossard;name;puce ids joined by commas;category short name or
        // empty;parcours;phone;1 or 0 for licensed. Then one lastname;firstname pair is added for
        // each equipier, so the number of fields grows with the team size.
        csvText.append(getDossard()).append(";").append(getName()).append(";").append(getPuceIdsAsString()).append(";").append(getCategorie() != null ? getCategorie().getShortName() : "").append(";").append(parcoursName).append(";").append(getPhone()).append(";").append(isLicensed() ? "1" : "0") ;

        for (Equipier equipier : _equipierVector) {
            csvText.append(";").append(equipier.getLastname()).append(";").append(equipier.getFirstname());
        }

        return csvText.toString();
    }
}
