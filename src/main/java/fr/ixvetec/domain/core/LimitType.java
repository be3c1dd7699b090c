/*
 * Limit kinds, each displayed through its localization key.
 */
package fr.ixvetec.domain.core;

import fr.ixvetec.L10n;

public enum LimitType
{
    SANSLIMITE("limit_type_none"),
    AVECLIMITETEMPS("limit_type_duration"),
    AVECLIMITEHORAIRE("limit_type_time");
    
    private final String _resourceKey;
    
    private LimitType(String value)
    {
        _resourceKey = value;
    }
    
    /**
     * Display text depends on the locale; use name() for a stable identifier.
     */
    @Override
    public String toString()
    {
        return L10n.getString(_resourceKey);
    }
}
