/*
 * Reads certificate XML with SAX and fills one CertificateInfo, which getCertificateInfo returns
 * after parseDocument has run. startElement sets boolean flags that record which enclosing
 * elements are open, and endElement clears them again. A single StringBuilder collects character
 * data between those events. It is emptied at the start and end of each recognised element, so at
 * a leaf's end tag it holds just that leaf's text, which is copied into whichever object is being
 * built. Application details, licences and assets are created when their start tag opens and
 * attached to their parent when their end tag closes, so the document must nest them in that
 * order.
 */
package com.ralvavan.dp.connection.parser;

import com.ralvavan.dp.connection.model.certificate.ApplicationDetailsInfo;
import com.ralvavan.dp.connection.model.certificate.ApplicationLicenceInfo;
import com.ralvavan.dp.connection.model.certificate.AssetInfo;
import com.ralvavan.dp.connection.model.certificate.CertificateInfo;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressFBWarnings("OBL_UNSATISFIED_OBLIGATION")
public final class CertificateParser extends DefaultHandler {

	/**
	 * Tag passed to the shared Logger for every error this parser reports.
	 */
	private static final String LOG_TAG = "CertificateParser";

	/**
	 * File read by the no-argument parseDocument; null when the no-argument constructor was used.
	 */
	private String _filePath;
	/**
	 * Result of parsing, created once per parser instance, so parsing a second document with the
	 * same instance adds to this same object.
	 */
	private CertificateInfo _certificateInfo;
	/**
	 * Text gathered since the last reset; it also picks up text from unrecognised child elements,
	 * because only recognised elements reset it.
	 */
	private StringBuilder _currentValueBuilder;
	/**
	 * Objects under construction: each is non-null only between its element's start and end tags
	 * and is set back to null once attached to its parent.
	 */
	private ApplicationDetailsInfo _currentApplicationDetailsInfo;
	private AssetInfo _currentAssetInfo;
	private ApplicationLicenceInfo _currentApplicationLicenceInfo;

	/**
	 * Nesting flags, one per container element; they are plain booleans rather than a stack, so a
	 * container nested inside one of the same name clears the flag at the inner end tag.
	 */
	private boolean _isRootParsing;
	private boolean _isAccessParsing;
	private boolean _isApplicationDetailsParsing;
	private boolean _isApplicationLicencesParsing;
	private boolean _isApplicationLicenceParsing;
	private boolean _isAssetsParsing;
	private boolean _isAssetParsing;

	/**
	 * Leaves _filePath null, so input has to come through parseDocument(InputStream).
	 */
	public CertificateParser() {
		this(null);
	}

	/**
	 * Starts with an empty result and every nesting flag cleared; nothing is read until a
	 * parseDocument method is called.
	 */
	public CertificateParser(String filePath) {
		_filePath = filePath;
		_certificateInfo = new CertificateInfo();

		_currentValueBuilder = new StringBuilder();
		_isRootParsing = false;

		_isAccessParsing = false;

		_isApplicationDetailsParsing = false;

		_isApplicationLicencesParsing = false;
		_isApplicationLicenceParsing = false;

		_isAssetsParsing = false;
		_isAssetParsing = false;
	}

	public CertificateInfo getCertificateInfo() {
		return _certificateInfo;
	}

	/**
	 * Create an empty certificate info
	 * @return a new, empty certificate info
	 */
	public CertificateInfo createEmptyCertificateInfo() {
		// Returns a fresh object, unrelated to the one this parser fills.
		return new CertificateInfo();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Elements are matched on localName alone, and a leaf only counts when every container
		// above it is flagged; for example, a mode tag outside access matches nothing and its text
		// is discarded at the next reset.
		if (localName.equals("root")) {
			_isRootParsing = true;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("portal") && _isRootParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("access") && _isRootParsing) {
			_isAccessParsing = true;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("mode") && _isRootParsing && _isAccessParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("coreUrl") && _isRootParsing && _isAccessParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("kyashuUrl") && _isRootParsing && _isAccessParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("mediaUrl") && _isRootParsing && _isAccessParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("portalUrl") && _isRootParsing && _isAccessParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("searchUrl") && _isRootParsing && _isAccessParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("serverKey") && _isRootParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("applicationKey") && _isRootParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("applicationDetails") && _isRootParsing) {
			_isApplicationDetailsParsing = true;
			// One details object per applicationDetails element; its bundleId, name, iconUrl,
			// licences and assets are filled before the end tag adds it to the certificate.
			_currentApplicationDetailsInfo = new ApplicationDetailsInfo();
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("bundleId") && _isRootParsing && _isApplicationDetailsParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("name") && _isRootParsing && _isApplicationDetailsParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("iconUrl") && _isRootParsing && _isApplicationDetailsParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("appLicenses") && _isRootParsing && _isApplicationDetailsParsing) {
			_isApplicationLicencesParsing = true;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("appLicense") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing) {
			_isApplicationLicenceParsing = true;
			_currentApplicationLicenceInfo = new ApplicationLicenceInfo();
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("sku") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("startDate") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("assets") && _isRootParsing && _isApplicationDetailsParsing) {
			_isAssetsParsing = true;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("asset") && _isRootParsing && _isApplicationDetailsParsing && _isAssetsParsing) {
			_isAssetParsing = true;
			_currentAssetInfo = new AssetInfo();
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("sku") && _isRootParsing && _isApplicationDetailsParsing && _isAssetsParsing && _isAssetParsing) {
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("expirationDate") && _isRootParsing && _isApplicationDetailsParsing && _isAssetsParsing && _isAssetParsing) {
			_currentValueBuilder.setLength(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Closing root clears its flag, so every branch below stops matching and any trailing
		// elements are ignored.
		if (localName.equals("root")) {
			_isRootParsing = false;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("portal") && _isRootParsing) {
			// At this point the builder holds only the text since the portal start tag, because
			// that tag reset it; leading or trailing whitespace inside the element is kept as is.
			_certificateInfo.setPortal(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("access") && _isRootParsing) {
			_isAccessParsing = false;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("mode") && _isRootParsing && _isAccessParsing) {
			_certificateInfo.setAccessMode(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("coreUrl") && _isRootParsing && _isAccessParsing) {
			_certificateInfo.setAccessCoreUrl(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("kyashuUrl") && _isRootParsing && _isAccessParsing) {
			// The kyashuUrl value is stored with setKyashuMediaUrl, not with a setter of the same
			// name.
			_certificateInfo.setKyashuMediaUrl(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("mediaUrl") && _isRootParsing && _isAccessParsing) {
			_certificateInfo.setAccessMediaUrl(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("portalUrl") && _isRootParsing && _isAccessParsing) {
			_certificateInfo.setAccessPortalUrl(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("searchUrl") && _isRootParsing && _isAccessParsing) {
			_certificateInfo.setAccessSearchUrl(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("serverKey") && _isRootParsing) {
			_certificateInfo.setServerKey(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("applicationKey") && _isRootParsing) {
			_certificateInfo.setApplicationKey(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("applicationDetails") && _isRootParsing) {
			_isApplicationDetailsParsing = false;
			// The finished details object is attached first and the field nulled after, so a later
			// applicationDetails element starts from a new object.
			_certificateInfo.addApplicationDetailInfo(_currentApplicationDetailsInfo);
			_currentApplicationDetailsInfo = null;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("bundleId") && _isRootParsing && _isApplicationDetailsParsing) {
			_currentApplicationDetailsInfo.setBundleId(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("name") && _isRootParsing && _isApplicationDetailsParsing) {
			_currentApplicationDetailsInfo.setName(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("iconUrl") && _isRootParsing && _isApplicationDetailsParsing) {
			_currentApplicationDetailsInfo.setIconUrl(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("appLicenses") && _isRootParsing && _isApplicationDetailsParsing) {
			_isApplicationLicencesParsing = false;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("appLicense") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing) {
			_isApplicationLicenceParsing = false;
			// The licence is added to the details object that is still open, which is why
			// appLicense is only matched while _isApplicationDetailsParsing is true.
			_currentApplicationDetailsInfo.addApplicationLicencesInfo(_currentApplicationLicenceInfo);
			_currentApplicationLicenceInfo = null;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("sku") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing) {
			// If an asset element sat inside an appLicense, both flags would be set and a sku
			// there would go to the licence, since this branch is tested first.
			_currentApplicationLicenceInfo.setSku(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("startDate") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing) {
			_currentApplicationLicenceInfo.setStartDate(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("startDate") && _isRootParsing && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing) {
			_currentApplicationLicenceInfo.setStartDate(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("assets") && _isRootParsing && _isApplicationDetailsParsing) {
			_isAssetsParsing = false;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("asset") && _isRootParsing && _isApplicationDetailsParsing && _isAssetsParsing) {
			_isAssetParsing = false;
			// Assets are attached the same way as licences: to the open details object when the
			// asset closes.
			_currentApplicationDetailsInfo.addAssetsInfo(_currentAssetInfo);
			_currentAssetInfo = null;
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("sku") && _isRootParsing && _isApplicationDetailsParsing && _isAssetsParsing && _isAssetParsing) {
			_currentAssetInfo.setSku(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		} else if (localName.equals("expirationDate") && _isRootParsing && _isApplicationDetailsParsing && _isAssetsParsing && _isAssetParsing) {
			_currentAssetInfo.setExpirationDate(_currentValueBuilder.toString());
			_currentValueBuilder.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one text node in several calls, so pieces are appended rather than
		// assigned; a value such as "abc" split into "ab" and "c" still ends up whole.
		_currentValueBuilder.append(ch, start, length);
	}

	public void parseDocument() {
		try {
			// Opens the file at _filePath and hands the stream to the overload below; a missing
			// file is only logged, and the result keeps its earlier contents.
			parseDocument(new FileInputStream(_filePath));
		} catch (FileNotFoundException e) {
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "FileNotFoundException : " + _filePath, e);
		}
	}

	public void parseDocument(InputStream fis) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Matching uses localName, which is only filled in when the parser is namespace aware
		spf.setNamespaceAware(true);
		try {
			// Refuse external entities; factories lacking these features keep their defaults
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser saxParser = spf.newSAXParser();
			// The parser reports each event to this handler's callbacks, so the result is filled
			// as a side effect of this call.
			saxParser.parse(fis, this);
		} catch (Exception e) {
			// Parse and configuration failures are logged and not rethrown; the certificate info
			// keeps whatever was set before the failing element.
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Can't find the certificate or Parse error :" + e.getMessage(), e);
		}
	}

}
