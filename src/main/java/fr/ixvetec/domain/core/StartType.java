/*
 * Start modes, each displayed through its localization key.
 */
package fr.ixvetec.domain.core;

import fr.ixvetec.L10n;

public enum StartType
{
    GROUPE("start_all_together"),
    BOITIER("start_with_puce");
    
    private final String _resourceKey;
    
    private StartType(String value)
    {
        _resourceKey = value;
    }
    
    /**
     * Returns localized text from L10n, so the result depends on the locale.
     */
    @Override
    public String toString()
    {
        return L10n.getString(_resourceKey);
    }
}
