/*
 * Serves localized strings from the "lang" resource bundle through one shared DefaultProvider. The
 * locale is resolved lazily from the "Language" setting, defaulting to English, and cached in
 * mLocale until setLocale replaces it. Every overload ends in getText(key, locale), which
 * DefaultProvider implements. The parameter variants then fill in positional MessageFormat slots
 * or named {key} placeholders.
 */
package gui.language;

import gui.GUITools;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class I18nProvider implements I18n
{
	/**
	 * Built when the class loads, so the DefaultProvider constructor reads the language setting
	 * and loads the bundle at that moment.
	 */
	private static I18nProvider instance = new DefaultProvider();
	
	protected Locale mLocale;

    public String getText(String key)
    {
        return getText(key, getLocale());
    }
    
    @Override
    public String getText1(String key, Map<String, Object> params)
    {
        return getText1(key, getLocale(), params);
    }

    @Override
    public String getText(String key, Object... params)
    {
        return getText(key, getLocale(), params);
    }
    
    @Override
    public String getText(String key, Locale locale, Object... params) 
    {
        String value = getText(key, locale);
        
        // With no params the raw text is returned unformatted, so MessageFormat quoting rules such
        // as doubled apostrophes apply only when arguments are given.
        if(params != null && params.length > 0)
        {
            MessageFormat format = new MessageFormat(value);
            value = format.format(params);
        }
        
        return value;
    }

    @Override
    public String getText1(String key, Locale locale, Map<String, Object> params) 
    {
        String value = getText(key, locale);
        
        if(params != null && !params.isEmpty())
        {
            for(Map.Entry<String, Object> entry : params.entrySet())
            {
                // Each name is replaced literally, e.g. count=3 turns "Found {count}" into "Found
                // 3"; a null value becomes the text "null".
                String placeholder = "{" + entry.getKey() + "}";
                
                value = StringUtils.replace(value, placeholder, String.valueOf(entry.getValue()));
            }
        }
        
        return value;
    }
    
    public void setLocale(Locale locale)
    {
    	mLocale = locale;
    }
    
    public static Map<String, Locale> getSupportedLanguages() 
    {
    	Map<String, Locale> map = new LinkedHashMap<String, Locale>();
    	
        for(String lang : new String[]{"en", "zh_CN"}) // hard code
        {
            Locale loc = LocaleUtils.toLocale(lang);
            
            map.put(lang, loc); 
        }
        
        return map;
    }
    
    public Locale getLocale()
    {
    	if (mLocale == null)
    	{
    		String lang = GUITools.readLanguageCfg("Language");
            
            if(StringUtils.isNotBlank(lang)) 
            {
                try
                {
                    // Only "English" and "Chinese" are recognized; any other or blank value leaves
                    // mLocale null and falls back to English below.
                    if(lang.equals("English"))
                        mLocale = LocaleUtils.toLocale("en");
                    else if(lang.equals("Chinese"))
                        mLocale = LocaleUtils.toLocale("zh_CN");
                }
                catch(Exception e)
                {
                    // ignore
                }
            }
            
            if(mLocale == null)
                mLocale = LocaleUtils.toLocale("en");
    	}
        
        return mLocale;
    }
    
    public static I18nProvider getInstance()
    {
        return instance;
    }
    
    private static class DefaultProvider extends I18nProvider
    {
        private final String NAME = "lang";
        
        private ResourceBundle bundle;

        public DefaultProvider() 
        {
            // Sets the JVM-wide default locale, which ResourceBundle also falls back to when no
            // bundle matches the requested locale.
            Locale.setDefault(LocaleUtils.toLocale("en")); // hard code
            bundle = ResourceBundle.getBundle(NAME, getLocale());
        }
        
        @Override
        public String getText(String key, Locale locale)
        {
            if(locale == null)
                locale = getLocale();
            
            // Any other locale is served by a bundle lookup on every call, without replacing the
            // cached bundle; getString throws MissingResourceException for an unknown key.
            if(!bundle.getLocale().equals(locale))
            {
                ResourceBundle b = ResourceBundle.getBundle(NAME, locale);
                
                return b.getString(key);
            }
            else
                return bundle.getString(key);
        }
        
        @Override
        public void setLocale(Locale loc)
        {
            // Null or unchanged locales are ignored, so the bundle is reloaded only on a real
            // change.
            if((loc != null) && !loc.equals(this.mLocale))
            {
                synchronized (this) 
                {
                    super.setLocale(loc);
                    this.bundle = ResourceBundle.getBundle(NAME, loc);
                }
            }
        }
        
		public Iterator<String> keys()
		{
			// The key set also includes keys inherited from parent bundles.
			return bundle.keySet().iterator();
		}
    }
}
