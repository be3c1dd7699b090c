package fr.ixvetec.domain.core.categorie;

import java.util.Objects;

/**
 * Représente une catégorie, avec un nom complet (par exemple, Sport  Hommes) et un nom court (par exemple,
 * SH).
 */
public final class Categorie
{
    /**
     * The default constructor leaves both names null, so toString, equals and the name lookups in
     * CategorieVector must allow for that.
     */
    private String _longName;
    private String _shortName;

    /**
     * Constructeur standard.
     */
    public Categorie()
    {
    }

    /**
     * Constructeur d'une catégorie à partir de ses noms long et court.
     *
     * @param longName  Le nom long de la catégorie.
     * @param shortName Le nom court de la catégorie.
     */
    public Categorie(String longName, String shortName)
    {
        _longName = longName;
        _shortName = shortName;
    }

    /**
     * Constructeur e copie d'une catégorie.
     *
     * @param categorie La catégorie à copier.
     */
    public Categorie(Categorie categorie)
    {
        // Both names are Strings, which are immutable, so the copy is independent of the original.
        _longName = categorie._longName;
        _shortName = categorie._shortName;
    }

    public String getLongName()
    {
        return _longName;
    }

    public void setLongName(String longName)
    {
        _longName = longName;
    }

    public String getShortName()
    {
        return _shortName;
    }

    public void setShortName(String shortName)
    {
        _shortName = shortName;
    }

    /**
     * Renvoie le nom de cette catégorie comme chaîne de caractères.
     * Cette chaîne de caractères est le nom long.
     *
     * @return Le nom de cette catégorie comme chaîne de caractères.
     */
    @Override
    public String toString()
    {
        return _longName;
    }

    /**
     * Dit si cette catégorie est identique à une autre quelconque.
     *
     * @param o L'autre catégorie.
     * @return Vrai si les deux catégories sont identiques, faux sinon.
     */
    @Override
    public boolean equals(Object o)
    {
        // Equality requires both names to match exactly, case included, and null is handled
        // through Objects.equals. This is stricter than CategorieVector.existsCategorie.
        if (!(o instanceof Categorie)) return false;
        Categorie categorie = (Categorie) o;
        return Objects.equals(_longName, categorie._longName) && Objects.equals(_shortName, categorie._shortName);
    }

    /**
     * Renvoie le code de hashage de cette catégorie.
     *
     * @return Le code de hashage de cette catégorie.
     */
    @Override
    public int hashCode()
    {
        // This hashes the same two fields that equals compares, so the hash stays consistent with
        // equals.
        return Objects.hash(_longName, _shortName);
    }
}
