/*
 * Lookup of localized text by key, for the current locale or a given one, with optional positional
 * or named parameters.
 */
package gui.language;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public interface I18n 
{
    Iterator<String> keys();

    static String getText(String key)
    {
        return null;
    }
    
    String getText(String key, Object... params);
    
    String getText1(String key, Map<String, Object> params);
    
    String getText(String key, Locale locale);
    
    String getText(String key, Locale locale, Object... params);
    
    String getText1(String key, Locale locale, Map<String, Object> params); 
}
