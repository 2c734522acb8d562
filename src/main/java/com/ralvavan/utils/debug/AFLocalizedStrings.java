/*
 * Holds one shared table of French and English texts for an error-report mail and returns the text
 * for a key in the current language. The language starts from the default locale and can be
 * changed later through setLanguage, which affects every caller because the instance is shared.
 */
package com.ralvavan.utils.debug;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AFLocalizedStrings {
    private static AFLocalizedStrings _instance;
    
    public final static String FR = "FR";
    public final static String EN = "EN";
    
    public final static String debugtools_mail_subject = "debugtools_mail_subject";
    public final static String debugtools_mail_header = "debugtools_mail_header";
    
    private Map<String, String> _resourcesFR;
    private Map<String, String> _resourcesEN;
    
    private String _currentLanguage;
    
    /**
     * Locale equality compares language and country, so only exactly fr_FR or bare fr select
     * French; fr_CA, for example, falls back to English.
     */
    private AFLocalizedStrings(){
        if(Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.FRENCH)){
            _currentLanguage = FR;
        } else {
            _currentLanguage = EN;
        }
        initialize();
    }
    
    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static AFLocalizedStrings getInstance() {
        if (_instance == null) {
            _instance = new AFLocalizedStrings();
        }
        return _instance;
    }
    
    private void initialize() {
        _resourcesFR = new HashMap<String, String>();
        _resourcesFR.put(debugtools_mail_subject, "Rapport d'Erreur, -appName- Android");
        _resourcesFR.put(debugtools_mail_header, "Une erreur est survenue lors de votre dernière utilisation de -appName-, cliquez sur 'Envoyer' pour nous permettre de corriger cette erreur.");
        
        _resourcesEN = new HashMap<String, String>();
        _resourcesEN.put(debugtools_mail_subject, "Error Report, -appName- Android");
        _resourcesEN.put(debugtools_mail_header, "An error occured in your last session with -appName-, please click 'Send' to help us fixing this problem.");
    }
    
    /**
     * Accepts only the exact codes "FR" or "EN"; anything else, including null or "fr", leaves the
     * language unchanged and returns false.
     */
    public boolean setLanguage(String language) {
        if (language != null && (language.equals(FR) || language.equals(EN))) {
            _currentLanguage = language;
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * Returns null for a key absent from the selected map, and the -appName- placeholder comes
     * back unreplaced.
     */
    public String getString(String key) {
        String result = "";
        
        if (_currentLanguage.equals(FR)) {
            result = _resourcesFR.get(key);
        } else if (_currentLanguage.equals(EN)) {
            result = _resourcesEN.get(key);
        }
        return result;
    }
    
}
