/*
 * Decides which locale the app should run in. loadConfigurationFromFile parses a languages XML
 * file on a background AsyncTask using ApplicationConfigurationDocumentHandler, then turns the
 * default and authorized tags into Locale objects. Afterwards, on the UI thread, it picks the
 * device locale if its language is authorized, or the configured default otherwise, and notifies
 * the listener. applyApprovedLanguage writes that chosen locale into a Context's resource
 * configuration, so it is meant to run after initialization; before then it applies English.
 */
package com.ralvavan.dp.kioskwidgets.application.configuration.language;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.ralvavan.utils.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.LocaleUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LanguagesManager {

    private final String DEBUG_TAG = getClass().getName();

    private Context _context;
    /**
     * Set only in onPostExecute. After that, loadConfigurationFromFile skips parsing and calls the
     * listener at once; calls made before the first task finishes each start their own task.
     */
    private boolean _isParsed;

    /**
     * The locale that applyApprovedLanguage applies; it stays English until loadAppLanguageToSet
     * runs after parsing.
     */
    private Locale _appLocaleToSet;
    private Locale _defaultLocale;
    private List<Locale> _authorizedLocales;

    public interface LanguagesInitializationListener {

        void onLanguagesInitialized();

    }

    public LanguagesManager(Context context) {
        _isParsed = false;

        _context = context;
        _appLocaleToSet = Locale.ENGLISH;
        _defaultLocale = Locale.ENGLISH;
        _authorizedLocales = new ArrayList<Locale>();
    }

    public void loadConfigurationFromFile(String languagesXmlPath, LanguagesInitializationListener languagesInitializationListener) {
        if (_isParsed) {
            if (languagesInitializationListener != null)
                languagesInitializationListener.onLanguagesInitialized();
        } else {
            ParseSettingsXmlTask task = new ParseSettingsXmlTask();
            task.setLanguagesInitializationListener(languagesInitializationListener);
            task.execute(languagesXmlPath);
        }
    }

    public void loadConfigurationFromFile(String languagesXmlPath) {
        loadConfigurationFromFile(languagesXmlPath, null);
    }

    private void loadConfiguration(String languageDefault, List<String> languagesAuthorized) {
        // Get the default language
        setDefaultLanguage(languageDefault);

        // Get the all languages authorized
        setAuthorizedLanguages(languagesAuthorized);
    }

    /**
     * LocaleUtils.toLocale expects underscore forms such as "fr" or "fr_FR". A tag it rejects is
     * printed and leaves locale null, which setDefaultLocale turns into English.
     */
    public void setDefaultLanguage(String tag) {
        Locale locale = null;
        try {
            locale = LocaleUtils.toLocale(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setDefaultLocale(locale);
    }

    /**
     * Unparseable tags are skipped one by one, so a bad entry does not drop the others. An empty
     * result leaves no language authorized, and the device locale then always gives way to the
     * default.
     */
    public void setAuthorizedLanguages(List<String> tags) {
        List<Locale> locales = new ArrayList<Locale>();
        for (String tag : tags) {
            try {
                Locale locale = LocaleUtils.toLocale(tag);
                if (locale != null)
                    locales.add(locale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setAuthorizedLocales(locales);
    }

    public void setDefaultLocale(Locale defaultLocale) {
        // Set default locale if exists
        _defaultLocale = defaultLocale;

        // Set a default english otherwise
        if (_defaultLocale == null)
            _defaultLocale = Locale.ENGLISH;
    }

    public void setAuthorizedLocales(List<Locale> authorizedLocales) {
        // Copies into the existing list instead of keeping the caller's list object.
        _authorizedLocales.clear();
        _authorizedLocales.addAll(authorizedLocales);
    }

    /**
     * API 17 and later use setLocale, while older versions assign the public locale field;
     * updateConfiguration then pushes the change into the given context's Resources.
     */
    public void applyApprovedLanguage(Context context) {
        // Get the default configuration
        Configuration config = context.getResources().getConfiguration();

        // Define new locale
        if (Build.VERSION.SDK_INT >= 17)
            config.setLocale(_appLocaleToSet);
        else
            config.locale = _appLocaleToSet;

        // Update the configuration
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * @return true if the locale language is declared in the {@link #_authorizedLocales}
     */
    private boolean isLanguageAuthorized() {
        // Compares language codes only and ignores the country. For example, with "fr" authorized,
        // a device set to fr_CA matches and keeps its full fr_CA locale in loadAppLanguageToSet.
        for (Locale locale : _authorizedLocales) {
            if (locale.getLanguage().equals(Locale.getDefault().getLanguage()))
                return true;
        }

        return false;
    }

    private void loadAppLanguageToSet() {
        if (isLanguageAuthorized())
            _appLocaleToSet = Locale.getDefault();
        else
            _appLocaleToSet = _defaultLocale;
    }

    private class ParseSettingsXmlTask extends AsyncTask<String, Void, Void> {

        private LanguagesInitializationListener _languagesInitializationListener = null;

        public ParseSettingsXmlTask() {
        }

        public void setLanguagesInitializationListener(LanguagesInitializationListener languagesInitializationListener) {
            _languagesInitializationListener = languagesInitializationListener;
        }

        private void performLanguagesInitialized() {
            if (_languagesInitializationListener != null)
                _languagesInitializationListener.onLanguagesInitialized();
        }

        @Override
        protected Void doInBackground(String... params) {
            // A missing argument becomes an empty path, which is still passed to ResourceUtils.
            String path = params.length > 0 ? params[0] : "";

            // Get settings file
            InputStream is = ResourceUtils.getInputStream(_context, this.getClass(), path);
            // With no stream, the manager keeps English as the default and has no authorized
            // locales, so onPostExecute picks English.
            if (is == null) {
                Log.d(DEBUG_TAG, "No default locale set");
            } else {
                // Parsing the file
                ApplicationConfigurationDocumentHandler handler = new ApplicationConfigurationDocumentHandler();

                // Parser errors are only printed, and the handler keeps whatever it had gathered
                // up to the failure.
                try {
                    // Create a new SAX parser
                    SAXParser parser = SAXParserFactory.newInstance().newSAXParser();

                    // Define the parser's content handler
                    XMLReader reader = parser.getXMLReader();
                    reader.setContentHandler(handler);

                    // Parse the file
                    reader.parse(new InputSource(is));

                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }

                // Check if the parsing is finished
                if (handler.isParsingFinished()) {
                    // This runs on the background thread and fills fields that onPostExecute later
                    // reads on the UI thread.
                    loadConfiguration(handler.getLanguageDefault(),
                            handler.getLanguagesAuthorized());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground whether or not parsing succeeded, so the
            // listener is notified even for a missing or broken file.
            _isParsed = true;
            loadAppLanguageToSet();
            performLanguagesInitialized();
        }


    }


}
