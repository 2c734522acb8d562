/*
 * Loads the parts of a part directory as (id, path) pairs, preferring a Java-serialized cache file
 * and falling back to parsing the directory's document-info XML. getParts is the entry point. It
 * reads the cache, and when the cache is absent or unreadable it calls parsePartsDocInfo. That
 * method decrypts the XML when a base64 key string is given, collects the parts and hands them to
 * saveParts to write the cache. Both getParts and saveParts build the cache file name the same
 * way, and saveParts never overwrites an existing cache, so a changed document is not picked up
 * while the cache exists.
 */
package com.ralvavan.utils.zave;

import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.crypto.AESUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressFBWarnings("REC_CATCH_EXCEPTION")
public class ZavePartPersistor {
    
    /**
     *  Log TAG 
     */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "ZavePartPersistor";

    /**
     * Get an attribute value.<br>
     * @param node The node which contains the attribute.
     * @param name The name of the attribute.
     * @return The attribute value.
     */
    private static String attributeValue(Node node, String name) {
        // Only element nodes carry an attribute map. For text or other nodes getAttributes is
        // null, and the method returns null, as it also does when the attribute is absent.
        if (node.getAttributes() != null) {
            Node namedItem = node.getAttributes().getNamedItem(name);
            if (namedItem != null) {
                return namedItem.getNodeValue();
            }
        }
        return null;
    }

    private static int getDecryptSize(int size, String filePath) {
        return getDecryptSize(size, new File(filePath));
    }

    private static int getDecryptSize(int size, File file) {
        // Clamps the requested size to the file's length, treating a missing file as length 0:
        // size 4096 with a 1000-byte file gives 1000, and a missing file gives 0. The minimum
        // never exceeds size, so the cast back to int loses nothing.
        long decryptedSize = (file.exists()) ? file.length() : 0;
        return (int) Math.min(size, decryptedSize);
    }

    @SuppressFBWarnings(value = "RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE",
            justification = "Prefer to avoid problems on a working code...")
    private static List<ZavePart> parsePartsDocInfo(String zavePartPath, String metaInfo){
        List<ZavePart> zaveParts = new ArrayList<ZavePart>();
        // A missing directory gives null rather than an empty list, so callers must handle both.
        if (!(new File(zavePartPath).exists()))
            return null;
        
        // Get XML part
        String partFile = zavePartPath + "/documentInfo.proj";
        if (!(new File(partFile).exists())) {
            partFile = zavePartPath + "/documentInfo.xml";
            if (!(new File(partFile).exists())) {
                return null;
            }
        }
        
        InputStream parse = null;
        try{
            // With a non-empty metaInfo the file is read through AESUtils, using a key
            // base64-decoded from metaInfo; otherwise the plain file is parsed straight from disk.
            if (!TextUtils.isEmpty(metaInfo)) {
                parse = AESUtils.decryptFile(partFile, AESUtils.base64Decode(metaInfo.toCharArray()));
            } else {
                parse = new FileInputStream(partFile);
            }
            org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(parse);
            Element documentElement = document.getDocumentElement();
            // Only the first "resources" element is used, even if the document has several.
            NodeList resourceList = documentElement.getElementsByTagName("resources");
            if (null != resourceList && resourceList.getLength() > 0) {
                NodeList resources = documentElement.getElementsByTagName("resources");
                Node current = resources.item(0);

                NodeList subnodes = current.getChildNodes();
                if (null != subnodes && subnodes.getLength() > 0) { // Associate
                                                                    // PartName
                                                                    // with Id
                    for (int i = 0, size = subnodes.getLength(); i < size; i++) {

                        Node subnode = subnodes.item(i);
                        // Requiring attributes skips the whitespace text nodes between elements.
                        // An element with two or more attributes becomes a part even when id or
                        // path is missing, and that field is then null.
                        if (subnode.hasAttributes() && subnode.getAttributes().getLength() >= 2) {
                            ZavePart part = new ZavePart();
                            part.setId(attributeValue(subnode, "id"));
                            part.setPartName(attributeValue(subnode, "path"));
                            zaveParts.add(part);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.DEBUG, "Debug", "Cannot parse Parts.", e);
            // Any failure while decrypting or parsing discards the entries already collected.
            // saveParts does not cache the empty list, so the next getParts call parses again.
            zaveParts = new ArrayList<ZavePart>();
        } finally {
            if (parse != null) {
                try {
                    parse.close();
                } catch (IOException e) {

                }
            }
        }
        
        // Also reached with an empty list, in which case saveParts returns at once.
        saveParts(zavePartPath, zaveParts);
        return zaveParts;
    }

    public static void saveParts(String zavePartPath, List<ZavePart> listParts) {
        // Null or empty lists are never written, which keeps a failed parse out of the cache.
        if (null == listParts || listParts.size() <= 0)
        return;
        
        String pathSerializedFile = zavePartPath + File.separator + ".zavePartList";
        File serializedFile = new File(pathSerializedFile);
        // An existing cache is left as it is, so the first list written for a directory stays
        // until that file is deleted.
        if (serializedFile.exists()) {
            return;
        }
        
        ObjectOutputStream oos = null;
        try {
            serializedFile.createNewFile();
            oos = new ObjectOutputStream(new FileOutputStream(pathSerializedFile));
            oos.writeObject(listParts);
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ZavePartPersistor", "Error : ", e);
        } finally {
            IOUtils.closeQuietly(oos);
        }
    }

    /**
     * This method try first to open a serialized version of the List<ZavePart>, if the serialized file doesn't exist, the method will call parsePartsDocInfo().<br>
     * The List<ZavePart> will be saved as serialized.<br>
     */
    @SuppressFBWarnings(value = "OBJECT_DESERIALIZATION", justification = "")
    public static List<ZavePart> getParts(String zavePartPath, String meta){
        List<ZavePart> listParts = null;
        // Must match the name built in saveParts.
        String pathSerializedFile = zavePartPath + File.separator + ".zavePartList";
        File serializedFile = new File(pathSerializedFile);
        if (serializedFile.exists()) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(pathSerializedFile));
                // The cast is unchecked; the object is whatever saveParts wrote with writeObject.
                listParts = (List<ZavePart>) ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ZavePartPersistor", "Error : ", e);
                // The stream is closed before the cache is deleted, and the closeQuietly in
                // finally then has no further effect. When the re-parse yields parts, saveParts
                // finds no file and writes a fresh cache.
                IOUtils.closeQuietly(ois);
                serializedFile.delete();
                listParts = parsePartsDocInfo(zavePartPath, meta);
            } finally {
                IOUtils.closeQuietly(ois);
            }
        } else {
            // With no cache, the first call parses and, for a non-empty result, creates the cache.
            // The result can be null when the directory or the document-info file is missing.
            listParts = parsePartsDocInfo(zavePartPath, meta);

        }
        return listParts;
    }
}
