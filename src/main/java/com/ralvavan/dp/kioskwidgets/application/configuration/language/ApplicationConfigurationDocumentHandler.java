/*
 * Collects the text of each language element nested inside a languages element, and records the
 * one whose default attribute is "true" as the default. Boolean flags track which element is open,
 * so characters() buffers only language text. A closing languages tag marks parsing as finished,
 * which tells the caller that a complete block was read.
 */
package com.ralvavan.dp.kioskwidgets.application.configuration.language;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ApplicationConfigurationDocumentHandler extends DefaultHandler {

    private boolean _isLanguagesNodeParsing;
    private boolean _isLanguagesAuthorizedNodeParsing;
    /**
     * Set from a language element's default attribute, and cleared once that element's text has
     * been stored as the default.
     */
    private boolean _isDefaultLanguageParsing;
    /**
     * Becomes true only when a closing languages tag is seen, so a document without one leaves it
     * false.
     */
    private boolean _isParsingFinished;

    private StringBuilder _xmlStringBuilder;

    private String _defaultLanguage;
    private List<String> _languagesAuthorized;

    public ApplicationConfigurationDocumentHandler() {

        _isLanguagesNodeParsing = false;
        _isLanguagesAuthorizedNodeParsing = false;
        _isDefaultLanguageParsing = false;
        _isParsingFinished = false;

        _xmlStringBuilder = new StringBuilder();

        // Stays empty until a language marked default="true" is closed; if several are marked, the
        // last one closed wins.
        _defaultLanguage = "";
        _languagesAuthorized = new ArrayList<String>();
    }

    public String getLanguageDefault() {
        return _defaultLanguage;
    }

    public List<String> getLanguagesAuthorized() {
        return _languagesAuthorized;
    }

    public boolean isParsingFinished() {
        return _isParsingFinished;
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {

        if (localName.contentEquals("languages")) {
            _isLanguagesNodeParsing = true;
        } else if (_isLanguagesNodeParsing && localName.contentEquals("language")) {
            _isLanguagesAuthorizedNodeParsing = true;

            String defaultLanguage = attributes.getValue("default");
            if (defaultLanguage != null)
                _isDefaultLanguageParsing = defaultLanguage.equals("true");

            // The buffer is reset for each language element because characters() may deliver one
            // element's text in several calls, which are appended here.
            _xmlStringBuilder.setLength(0);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if (localName.contentEquals("languages")) {
            _isLanguagesNodeParsing = false;

            _isParsingFinished = true;
        } else if (_isLanguagesNodeParsing && localName.contentEquals("language")) {
            _isLanguagesAuthorizedNodeParsing = false;

            // The text is stored as read, without trimming, so any whitespace inside the element
            // becomes part of the locale string.
            String localeString = _xmlStringBuilder.toString();
            _languagesAuthorized.add(localeString);

            // check if the current language is the default one
            if (_isDefaultLanguageParsing) {
                _defaultLanguage = localeString;
                _isDefaultLanguageParsing = false;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // check if should append the content of the node
        if (_isLanguagesAuthorizedNodeParsing)
            _xmlStringBuilder.append(ch, start, length);

    }


}
