package fr.ixvetec.domain.core.categorie;

import java.util.Iterator;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

/**
 * A list of categories in which add() rejects any name clash. addAll() and the copy constructor
 * skip that check.
 */
public final class CategorieVector implements Iterable<Categorie>
{
    private final Vector<Categorie> _items = new Vector<>();

    public CategorieVector()
    {
    }

    public CategorieVector(CategorieVector categorieVector)
    {
        // The Categorie instances are shared, not copied, so editing one shows in both lists.
        _items.addAll(categorieVector._items);
    }

    /**
     * Renvoie l'objet Catégorie identifié par son nom court, ou null si elle n'existe pas.
     *
     * @param shortName Le nom court de la catégorie recherchée.
     * @return L'objet Catégorie identifié par son nom court, ou null si elle n'existe pas.
     */
    public Categorie getCategorieFromShortName(String shortName)
    {
        for (Categorie categorie : _items) {
            // The match is exact and case-sensitive. Every stored category must have a non-null
            // short name here.
            if (categorie.getShortName().equals(shortName)) return categorie;
        }
        return null;
    }

    /**
     * Ajoute une nouvelle catégorie.
     *
     * @param categorie L'objet Categorie à ajouter
     */
    public void add(Categorie categorie)
    {
        // The category is silently ignored if its long or short name already exists, ignoring
        // case. For example, with ("Sport Hommes","SH") stored, ("Mixte","sh") is rejected.
        if (!existsCategorie(categorie.getLongName(), categorie.getShortName()))
            _items.add(categorie);
    }

    public String[][] getData() {
        // One row per category in stored order: column 0 is the long name, column 1 the short
        // name.
        String[][] data = new String[_items.size()][2];
        for (int i = 0; i < _items.size(); i++) {
            Categorie categorie = _items.get(i);
            data[i][0] = categorie.getLongName();
            data[i][1] = categorie.getShortName();
        }
        return data;
    }

    /**
     * Supprime une catégorie à partir de son nom court.
     *
     * @param shortName Le nom court de la catégorie e supprimer.
     */
    public void removeCategorieWithShortName(String shortName)
    {
        for (int i = 0; i < _items.size(); i++) {
            // Only the first match is removed. The argument must not be null, but stored null
            // short names are tolerated.
            if (shortName.equals(_items.get(i).getShortName())) {
                _items.remove(_items.get(i));
                return;
            }
        }
    }

    /**
     * Verifie si une catégorie avec un nom donné existe déja.
     * Les deux noms associés à la catégorie e rechercher (noms court et long)
     * sont vérifiés dans la liste des catégories existantes.
     *
     * @param longName  Le nom long de la catégorie e chercher.
     * @param shortName Le nom court de la catégorie e chercher.
     * @return true si la catégorie existe déja, fakse sinon.
     */
    public boolean existsCategorie(String longName, String shortName)
    {

        // Both arguments and every stored name must be non-null. Lowercasing uses the default
        // locale.
        longName = longName.toLowerCase();
        shortName = shortName.toLowerCase();

        for (Categorie categorie: _items) {

            String tempLongName = categorie.getLongName().toLowerCase();
            String tempShortName = categorie.getShortName().toLowerCase();

            // A match on either name is enough.
            if (longName.equals(tempLongName) || shortName.equals(tempShortName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public @NotNull Iterator<Categorie> iterator()
    {
        return _items.iterator();
    }

    public int size()
    {
        return _items.size();
    }

    public Categorie get(int index)
    {
        return _items.get(index);
    }

    public Vector<Categorie> getVector()
    {
        return _items;
    }

    public boolean isNotEmpty()
    {
        return !_items.isEmpty();
    }

    public void remove(Categorie categorie)
    {
        _items.remove(categorie);
    }

    public void addAll(CategorieVector categorieVector)
    {
        // No duplicate check here, unlike add().
        _items.addAll(categorieVector._items);
    }

    public void clear()
    {
        _items.clear();
    }

    public boolean notContains(Categorie categorie)
    {
        // This uses Categorie.equals (both names, case-sensitive), so it can report "not
        // contained" when existsCategorie would report a clash.
        return !_items.contains(categorie);
    }

}
