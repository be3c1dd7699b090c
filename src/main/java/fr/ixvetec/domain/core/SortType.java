/*
 * Sort orders, each displayed by looking up its localization key.
 */
package fr.ixvetec.domain.core;

import fr.ixvetec.L10n;

public enum SortType
{
    DOSSARD("sort_by_dossard"),
    NOM("sort_by_name"),
    PUCE("sort_by_puce"),
    CATEGORIE("sort_by_categorie");
    
    private final String _resourceKey;
    
    private SortType(String value)
    {
        _resourceKey = value;
    }
    
    /**
     * Returns localized text rather than the constant name, so the result varies with the locale.
     */
    @Override
    public String toString()
    {
        return L10n.getString(_resourceKey);
    }
}
