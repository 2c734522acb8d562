/*
 * Reads a manifest XML file into an immutable DPManifest. parse builds a DOM tree and walks only
 * the direct element children of the document's first node. It takes text values from the first
 * child of the hash, publisher, issueName, author, aveVersion and date elements, and two
 * attributes from application. When a tag appears more than once, the last one wins. When the path
 * is null or empty, the file does not exist, or parsing fails, parse returns null, logging only in
 * the failure case. DPManifest also offers androidHash, a separate helper that computes an MD5
 * hash from the app's package name and two strings.
 */
package com.ralvavan.dp.connection.parser;

import android.content.Context;
import android.util.Log;

import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ManifestParser {

    /**
     * Element names compared exactly and case-sensitively against getTagName; the factory is left
     * at its default setting, which is not namespace aware, so a prefixed tag such as x:hash would
     * not match.
     */
    private static final String HASH_TAG = "hash";
    private static final String APPLICATION_TAG = "application";
    /**
     * Attribute names read only from the application element.
     */
    private static final String NAME_ATTR = "name";
    private static final String PLUGIN_VERSION_ATTR = "pluginVersion";
    private static final String PUBLISHER_TAG = "publisher";
    private static final String ISSUE_NAME_TAG = "issueName";
    private static final String AUTHOR_TAG = "author";
    private static final String AVE_VERSION_TAG = "aveVersion";
    private static final String DATE_TAG = "date";
    
    /**
     * Value holder filled once through the constructor; any field can be null when its tag or
     * attribute was absent or empty.
     */
    public static class DPManifest {
    	
    	private String _manifestPath;
    	private String _hash;
    	private String _application;
    	private String _pluginVersion;
    	private String _publisher;
    	private String _issueName;
    	private String _author;
    	private String _aveVersion;
    	private String _date;
    	
    	public DPManifest(String manifestPath, 
    			 String hash, 
    	   		 String application, 
    	   		 String pluginVersion, 
    	   		 String publisher, 
    	   		 String issueName, 
    	   		 String author, 
    	   		 String aveVersion, 
    	   		 String date) {
    		
    		_manifestPath = manifestPath;
    		_hash = hash;
    		_application = application;
    		_pluginVersion = pluginVersion;
    		_publisher = publisher;
    		_issueName = issueName;
    		_author = author;
    		_aveVersion = aveVersion;
    		_date = date;
    	}
    	
    	/**
    	 * Joins the package name, hyperlinks and activationCode with no separator and hashes the
    	 * result with MD5. For example, "com.x", "1" and "AB" hash the string "com.x1AB", and
    	 * "com.x", "1A" and "B" hash the same input. A null string argument is appended as the
    	 * text "null".
    	 */
    	public static String androidHash(Context context, String hyperlinks, String activationCode) {
    		StringBuilder hashSrc = new StringBuilder()
    		.append(context.getPackageName())
    		.append(hyperlinks)
    		.append(activationCode);
    		return MD5.getHashString(hashSrc.toString());
    	}

		public String getManifestPath() {
			return _manifestPath;
		}

		public String getHash() {
			return _hash;
		}

		public String getApplication() {
			return _application;
		}

		public String getPluginVersion() {
			return _pluginVersion;
		}

		public String getPublisher() {
			return _publisher;
		}

		public String getIssueName() {
			return _issueName;
		}

		public String getAuthor() {
			return _author;
		}

		public String getAveVersion() {
			return _aveVersion;
		}

		public String getDate() {
			return _date;
		}
    }

    /**
     * Returns null for a null or empty path, a missing file, or a parse error; otherwise it always
     * returns a manifest, even one whose values are all null.
     */
    public static DPManifest parse(String filePath) {
        String hash = null;
        
        String application = null;
        String pluginVersion = null;
        
        String publisher = null;
        String issueName = null;
        String author = null;
        
        String aveVersion = null;
        String date = null;
    	
        if (filePath != null && !filePath.equals("")) {
            try {
                File file = new File(filePath);
                // A path naming no file falls through to the final return null without any log
                // entry.
                if (file.exists()) {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    // Refuse external entities; factories lacking these features keep their defaults
                    try {
                        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(file);

                    // Normalising merges adjacent text nodes, so for plain text content the first
                    // child holds the element's whole text instead of a fragment.
                    doc.getDocumentElement().normalize();
                    // Only one level is scanned: the children of the document's first child node,
                    // and not the elements nested deeper.
                    NodeList childNodes = doc.getFirstChild().getChildNodes();

                    int childNodesSize = childNodes.getLength();
                    for (int i = 0; i < childNodesSize; i++) {
                        Node node = childNodes.item(i);
                        // Whitespace, text and comment nodes between elements are skipped; only
                        // element nodes are checked against the tag names.
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) node;

                            if (eElement.getTagName().equals(HASH_TAG)) {
                                // An empty element such as <hash/> has no children and leaves the
                                // value null; when the element has children, the value is taken
                                // from the first of them only.
                                if (eElement.hasChildNodes()) {
                                    hash = eElement.getFirstChild().getNodeValue();
                                }
                            }
                            else if (eElement.getTagName().equals(APPLICATION_TAG)) {
                            	// A missing attribute leaves the value null, while an attribute
                            	// present but empty gives an empty string.
                            	Attr appName = eElement.getAttributeNode(NAME_ATTR);
								if (appName != null) {
									application = appName.getValue();
								}
                            	Attr appVersion = eElement.getAttributeNode(PLUGIN_VERSION_ATTR);
								if (appVersion != null) {
									pluginVersion = appVersion.getValue();
								}
                            }
                            else if (eElement.getTagName().equals(PUBLISHER_TAG)) {
                            	if (eElement.hasChildNodes()) {
                            		publisher = eElement.getFirstChild().getNodeValue();
                                }
                            }
                            else if (eElement.getTagName().equals(ISSUE_NAME_TAG)) {
                            	if (eElement.hasChildNodes()) {
                            		issueName = eElement.getFirstChild().getNodeValue();
                                }
                            }
                            else if (eElement.getTagName().equals(AUTHOR_TAG)) {
                            	if (eElement.hasChildNodes()) {
                            		author = eElement.getFirstChild().getNodeValue();
                                }                            	
                            }
                            else if (eElement.getTagName().equals(AVE_VERSION_TAG)) {
                            	if (eElement.hasChildNodes()) {
                            		aveVersion = eElement.getFirstChild().getNodeValue();
                                }
                            }
                            else if (eElement.getTagName().equals(DATE_TAG)) {
                            	if (eElement.hasChildNodes()) {
                            		date = eElement.getFirstChild().getNodeValue();
                            	}
                            }
                        }
                    }

                    // The manifest records the path it was read from alongside the values
                    // collected in the loop.
                    return new DPManifest(filePath, hash, application, pluginVersion, publisher, issueName, author, aveVersion, date);
                }
            }
            catch (ParserConfigurationException e) {
                // Each failure is logged with its message and then falls through to the final
                // return null.
                Log.e("ManifestParser", "Can not parse manifest: " + e.getMessage());
            }
            catch (SAXException e) {
                Log.e("ManifestParser", "Can not parse manifest: " + e.getMessage());
            }
            catch (IOException e) {
                Log.e("ManifestParser", "Can not parse manifest: " + e.getMessage());
            }
        }
        return null;
    }

}
