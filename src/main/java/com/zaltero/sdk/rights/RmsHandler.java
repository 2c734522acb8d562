/*
 * Manages one rights-protected PDF: it detects which of four handler types a document uses,
 * registers RmsCryptoCallback for that filter, and keeps the crypto session and permission bits
 * that the callback reads. A typical order is detectSecurityType, setHandlerType, loadSecurityData
 * (which opens the session through the helper), openDocument, and then saveDocument and close.
 * First-generation types reopen the wrapped content from its source at the wrapper offset. V2
 * types extract a payload to a temporary file tracked in savedPath, which close() deletes.
 * Separate openPpdfFile and commitPpdfFile paths decrypt and commit .ppdf files through the
 * helper; opening one marks the handler as loaded, which sends saveDocument down the commit path.
 */
package com.zaltero.sdk.rights;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.SettingsStore;
import com.zaltero.sdk.common.Codec;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.fxcrt.FileReaderCallback;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PayLoadData;
import com.zaltero.sdk.pdf.RMSSecurityCallback;
import com.zaltero.sdk.pdf.objects.PDFDictionary;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Handles documents protected by Zaltero RMS or Microsoft IRM services.
 */
public class RmsHandler {
    /**
     * The helper gets this handler back, and its activity result listener is registered with the
     * view so that activity results reach it.
     */
    public RmsHandler(PDFViewCtrl pdfViewCtrl) {
        helper = new RmsHelper(pdfViewCtrl.getContext(), pdfViewCtrl, this);
        pdfViewCtrl.registerActivityResultListener(helper.getActivityResultListener());
    }

    public SettingsStore getStorage() {
        return storage;
    }

    public void setStorage(SettingsStore storage) {
        this.storage = storage;
    }

    /**
     * With no storage set, the email is not kept and loadEmail returns an empty string.
     */
    protected void saveEmail(String email) {
        if (storage != null) {
            storage.setString("Settings", "RMS_EMAIL_KEY", email);
        }
    }

    protected String loadEmail() {
        if (storage == null) {
            return "";
        }
        return storage.getString("Settings", "RMS_EMAIL_KEY", "");
    }



    private SettingsStore storage;

    /**
     * Non-null only while it is registered with the library under filterName; close() unregisters
     * it.
     */
    private
            RMSSecurityCallback securityCallback = null;

    /**
     * Set by openPpdfFile once a .ppdf path is accepted; it makes saveDocument commit the file and
     * makes close() skip the status query.
     */
    private boolean loaded = false;

    /**
     * Temporary decrypted or extracted file; each resolveReadPath or resolveWritePath call
     * overwrites it, and close() deletes it when it is longer than one character.
     */
    private String savedPath = "";
    private String sourcePath = "";
    /**
     * Handler-owned PDFDoc set by setDocument and used by saveDocument; close() deletes it.
     */
    private PDFDoc workingDoc;

    public String getSavedPath() {
        return savedPath;
    }
    
    public String resolveReadPath(String path) {
        // The resolved path is stored even when empty, so a failed lookup also clears savedPath;
        // callers get null in that case instead of an empty string.
        savedPath = helper.readPath(path, true);
        if (TextUtils2.isEmpty(savedPath)) {
            return null;
        }

        return savedPath;
    }

    public String resolveWritePath(String path) {
        savedPath = helper.writePath(path, true);
        if (TextUtils2.isEmpty(savedPath)) {
            return null;
        }

        return savedPath;
    }

    public void setDocument(PDFDoc doc) {
        workingDoc = new PDFDoc(doc);
    }

    public void close() throws PDFException {
        if (securityCallback != null) {
            Library.unregisterSecurityCallback(filterName);
            securityCallback = null;
        }

        // The helper's status for the current session is queried only when no .ppdf file was
        // opened.
        if (!loaded) {
            getCryptoStatus();
        }

        if (workingDoc != null) {
            workingDoc.delete();
            workingDoc = null;
        }

        // The length check skips empty paths before the temporary file is deleted.
        if (savedPath != null && savedPath.length() > 1) {
            TextUtils2.deleteFile(savedPath);
        }
    }

    /**
     * Groups the handler types: 1 for the first-generation types, 2 for V2, and 0 for any other
     * value.
     */
    public int getCategory() {
        int category;

        if (this.handlerType == HANDLER_MICROSOFT_IRMS
                || this.handlerType == HANDLER_ZALTERO_RMS) {
            category = 1;
        } else {
            if (this.handlerType == HANDLER_ZALTERO_RMSV2
                    || this.handlerType == HANDLER_MICROSOFT_IRMSV2) {
                category = 2;
            } else {
                category = 0;
            }
        }

        return category;
    }


    public PDFDoc openDocument(PDFDoc doc, String srcPath, byte[] srcBuffer,
                               FileReaderCallback srcCallback) throws PDFException {
        PDFDoc newDoc = null;
        // Needs the source document and at least one way to reread its bytes; otherwise it returns
        // null.
        if (doc == null
                || (srcPath == null && srcBuffer == null && srcCallback == null)) {
            return null;
        }

        setDocument(doc);

        // Permissions are taken from the source document before it is reopened, so that
        // saveDocument can reapply them to a wrapper file.
        userPermissions = doc.getUserPermissions();
        // The value 0 is HANDLER_MICROSOFT_IRMS, so both first-generation types reopen the wrapped
        // content. A callback source is preferred over a buffer, and a buffer over a path.
        if (this.handlerType == HANDLER_ZALTERO_RMS
                || this.handlerType == 0) {
            if (srcCallback != null) {
                newDoc = new PDFDoc(srcCallback, false);
            } else {
                DataSource src = null;
                // DataSource starts reading at the wrapper offset, so the new document is the
                // content embedded inside the wrapper.
                int offset = doc.getWrapperOffset();
                if (srcBuffer != null) {
                    src = new DataSource(srcBuffer, offset);
                } else if (srcPath != null) {
                    src = new DataSource(srcPath, offset);
                }

                newDoc = new PDFDoc(src, false);
            }
        } else {

            if (this.handlerType == HANDLER_ZALTERO_RMSV2
                    || this.handlerType == HANDLER_MICROSOFT_IRMSV2) {
                String decodedPath = "";
                // Buffer and callback sources have no file name, so a random UUID name is resolved
                // as a write location; a path source is mapped to its read location.
                if (srcBuffer != null || srcCallback != null) {
                    String randomName = UUID.randomUUID().toString() + ".pdf";
                    decodedPath = resolveWritePath(randomName);
                } else {
                    if (srcPath != null) {
                        decodedPath = resolveReadPath(srcPath);
                    }
                }

                PayloadWriter writeCallback = new PayloadWriter(decodedPath);
                Progressive progressive = doc.startGetPayloadFile(writeCallback, null);
                // Progressive state 1 means more work remains and 0 means failure, which is thrown
                // as error 6; any other value is taken as done, and the extracted file is opened.
                int state = 1;
                while (state == 1) {
                    state = progressive.resume();
                }

                if (state == 0) {
                    throw new PDFException(6);
                }

                savedPath = decodedPath;
                newDoc = new PDFDoc(decodedPath); // open the extracted payload document
            }
        }

        // Null for handler types outside the four constants.
        return newDoc;
    }





    /**
     * Library filter name that the callback is registered under; setHandlerType sets it together
     * with dataEntryName.
     */
    private String filterName;
    /**
     * Name of the encryption-dictionary entry that holds the license data read by
     * loadSecurityData.
     */
    private String dataEntryName;

    private int handlerType;


    /**
     * Permission bits from the helper's session result, read by getUserPermissions and isOwner.
     */
    private int permissions;
    private int secondaryFlags;
    /**
     * The source document's own permission value, reused when saving a wrapper file.
     */
    private int userPermissions;

    /**
     * Session identifier from helper.initSession, passed to every encrypt, decrypt and status
     * call.
     */
    private int cryptoId;

    public void setHandlerType(int type) {
        this.handlerType = type;
        // V1 and V2 of each vendor share one filter name and data entry; a value outside the
        // constants leaves both unchanged.
        switch (type) {
            case HANDLER_ZALTERO_RMS:
            case HANDLER_ZALTERO_RMSV2:
                this.filterName = FILTER_ZALTERO_RMS;
                this.dataEntryName = "ZalteroRMSData";
                break;

            case HANDLER_MICROSOFT_IRMS:
            case HANDLER_MICROSOFT_IRMSV2:
                this.filterName = FILTER_MICROSOFT_IRMS;
                this.dataEntryName = "PublishingLicense";
                break;
        }

        // Any callback left under this filter is removed so that loadSecurityData can register a
        // fresh one; failures to unregister are ignored.
        try {
            // Ensure there is no registered security callback
            //
            Library.unregisterSecurityCallback(this.filterName);
        } catch (PDFException e) {
        }
    }

    public int getHandlerType() {
        return this.handlerType;
    }

    public void loadSecurityData(PDFDoc doc) throws PDFException {
        // setHandlerType must run first to choose the filter.
        if (this.filterName == null) {
            throw new PDFException(6);
        }

        // The callback is registered before the session exists; it reaches the session later
        // through this handler's cryptoId.
        securityCallback = new RmsCryptoCallback(this);
        Library.registerSecurityCallback(this.filterName, securityCallback);

        // read the security data from the encryption dictionary
        //
        PDFDictionary encryptDict = doc.getEncryptDict();
        String field = encryptDict.getElement(this.dataEntryName).getString();
        byte[] buffer = null;
        try {
            // V2 data is passed as the raw UTF-8 bytes of the entry; first-generation data is
            // base64-decoded and then inflated.
            if (this.handlerType == HANDLER_MICROSOFT_IRMSV2
                    || this.handlerType == HANDLER_ZALTERO_RMSV2) {
                buffer = field.getBytes("UTF-8");
            } else {
                buffer = field.getBytes("UTF-8");
                buffer = Codec.base64Decode(buffer);
                buffer = Codec.flateDecompress(buffer);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // do not allow interaction
        //
        int error = this.initEncryption(false, buffer);

        // initEncryption returns only 0 or 6, so a failure becomes a PDFException with code 6.
        if (error != 0) {
            throw new PDFException(error);
        }
    }

    /**
     * A positive session from the helper counts as success, and the results are stored only then,
     * so a failed call leaves the previous session and permissions in place.
     */
    public int initEncryption(boolean allowInteraction, byte[] buffer) {
        InitResult result = new InitResult();

        int session = helper.initSession(allowInteraction, buffer, result);

        if (session > 0) {
            // save data for later retrieval
            //
            permissions = result.permissions;
            secondaryFlags = result.secondaryFlags;
            cryptoId = session;

            return 0;
        }

        return 6;
    }

    // interface for C&C++ layer callback
    public byte[] decryptBytes(byte[] encryped) {
        byte[] decrypted = null;
        // Null or empty input returns null without calling the helper, and finishDecryptor treats
        // that null as no output.
        if (encryped != null && encryped.length > 0) {
            decrypted = helper.decryptWith(cryptoId, encryped);
        }
        return decrypted;
    }

    // interface for C&C++ layer callback
    public byte[] encryptBytes(byte[] plain) {
        byte[] encrypted = null;
        if (plain != null && plain.length > 0) {
            encrypted = helper.encryptWith(cryptoId, plain);
        }
        return encrypted;
    }

    /**
     * Reports the helper's status for the current session id.
     */
    public int getCryptoStatus() {
        return helper.getStatus(cryptoId);
    }

    public int getPermissions() {
        return permissions;
    }

    /**
     * Maps session rights to a permission mask. Bit 1 means owner and yields -1; a value of
     * exactly 2 yields 0; bits 8, 0x10 and 4 add further bits to the low 16 bits of permissions.
     * Example: permissions 0x14 gives perm 0x210 | 0x804 = 0xA14, and 0x14 | 0xA14 = 0xA14.
     */
    public int getUserPermissions() {

        int perm = 0;

        if ((permissions & 1) != 0) {
            // owner has all permissions
            return -1;
        }

        if (permissions == 2) {
            return 0;
        }

        // extend the granted rights with the permission bits they imply
        if ((permissions & 8) != 0) {
            // Assigned rather than ORed because perm is still 0 at this point.
            perm = 1320;
        }

        if ((permissions & 0x10) != 0) {
            perm |= 0x210;
        }

        if ((permissions & 4) != 0) {
            perm |= 0x804;
        }

        return (permissions & 0xffff) | perm;
    }

    public boolean isOwner() {
        if ((permissions & 1) != 0) {
            return true;
        }

        return false;
    }

    /**
     * Only paths with a .ppdf extension, in any case, are handled. loaded is set before the cache
     * lookup, so even a failed lookup or decryption switches saveDocument to the commit path.
     */
    public void openPpdfFile(final String path) {
        // Only process PPDF files
        //
        if (!"PPDF".equalsIgnoreCase(TextUtils2.getFileExtension(path))) {
            return;
        }

        loaded = true;
        final String cached = helper.readPath(path, true);

        if (TextUtils2.isEmpty(cached)) {
            return;
        }

        try {
            // On success the integer passed to the callback becomes the permission bits and the
            // cached decrypted path is remembered; on failure the helper is reset.
            helper.decryptFile(path, cached, "", new ResultCallback<Integer, Void, Void>() {
                @Override
                public void onResult(boolean success, Integer opt_rsrc, Void p1, Void p2) {
                    if (success) {
                        // Success - save the result
                        //
                        savedPath = cached;
                        sourcePath = path;
                        permissions = opt_rsrc;
                    } else {
                        // Failure
                        //
                        helper.reset();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the helper to commit the decrypted cache file for encPath; the cache file is deleted
     * afterwards whether or not the commit succeeded.
     */
    public void commitPpdfFile(final String encPath) {
        final String decPath = TextUtils2.toCachePath(encPath);
        final File fDecPath = new File(decPath);

        helper.commitFile(encPath, fDecPath.getPath(), new ResultCallback<Void, Void, Void>() {
            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            public void onResult(boolean success, Void p0, Void p1, Void p2) {
                if (success) {
                    String orgPath = TextUtils2.replaceSuffix(encPath, ".ppdf");

                    File f1 = new File(orgPath);
                    File f2 = f1;

                    if (f2.exists()) {
                        // When orgPath already exists, the result goes to its cache path instead,
                        // so the existing file is not overwritten.
                        f2 = new File(TextUtils2.toCachePath(orgPath));
                    }

                    if (TextUtils2.copyFile(fDecPath, f2)) {
                        // If source was PDF file then delete
                        //
                        if (!orgPath.equals(encPath)) {
                            TextUtils2.deleteFile(encPath);
                        }
                    }
                }
                fDecPath.delete();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }


    private RmsHelper helper;

    public static final String FILTER_MICROSOFT_IRMS = "MicrosoftIRMServices";
    public static final String FILTER_ZALTERO_RMS = "ZalteroRMS";
    public static final String FILTER_ZALTERO_RMSV2 = "ZalteroRMSV2";

    public static final int HANDLER_MICROSOFT_IRMS = 0;
    public static final int HANDLER_ZALTERO_RMS = 1;
    public static final int HANDLER_MICROSOFT_IRMSV2 = 2;
    public static final int HANDLER_ZALTERO_RMSV2 = 3;


    /**
     * Returns one of the HANDLER_ constants, or -1 when nothing matches or reading throws. Wrapper
     * type 2, an encrypted payload, maps only to V2 types, and type 1, a wrapper, only to
     * first-generation types, whichever vendor filter name is found. Other documents are
     * classified by the filter and version in the encryption dictionary.
     */
    public static int detectSecurityType(PDFDoc doc) {
        int result = -1;
        try {
            int type = doc.getWrapperType();
            // Document with an encrypted payload
            //
            if (type == 2) {
                PayLoadData payLoad = doc.getPayLoadData();
                String filter = payLoad.getCrypto_filter();
                if (filter.equalsIgnoreCase(RmsHandler.FILTER_MICROSOFT_IRMS)) {
                    result = RmsHandler.HANDLER_MICROSOFT_IRMSV2;
                } else if (filter.equalsIgnoreCase(RmsHandler.FILTER_ZALTERO_RMS)
                        || filter.equalsIgnoreCase(FILTER_ZALTERO_RMSV2)) {
                    result = RmsHandler.HANDLER_ZALTERO_RMSV2;
                }
            }

            // Wrapped document
            //
            else if (type == 1) {
                String filter = doc.getWrapperData().getType();
                if (filter.equalsIgnoreCase(FILTER_MICROSOFT_IRMS)) {
                    result = RmsHandler.HANDLER_MICROSOFT_IRMS;
                } else if (filter.equalsIgnoreCase(FILTER_ZALTERO_RMS)
                        || filter.equalsIgnoreCase(FILTER_ZALTERO_RMSV2)) {
                    result = RmsHandler.HANDLER_ZALTERO_RMS;
                }
            }

            else {
                // If not a recognized wrapped then check the encryption filters in the trailer
                //
                if (matchesZalteroRms(doc, null)) {
                    // Zaltero version 4 or higher counts as V2, while Microsoft needs version 2 or
                    // higher.
                    if (getRmsVersion(doc) >= 4) {
                        result = RmsHandler.HANDLER_ZALTERO_RMSV2;
                    } else {
                        result = RmsHandler.HANDLER_ZALTERO_RMS;
                    }
                } else if (matchesMicrosoftIrms(doc, null)) {
                    if (getRmsVersion(doc) >= 2) {
                        result = RmsHandler.HANDLER_MICROSOFT_IRMSV2;
                    } else {
                        result = RmsHandler.HANDLER_MICROSOFT_IRMS;
                    }
                }
            }

        } catch (PDFException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True when the encryption dictionary's Filter is ZalteroRMS in any case and, if subFilter is
     * given, SubFilter matches it case-insensitively; a missing dictionary or a PDFException gives
     * false.
     */
    protected static boolean matchesZalteroRms(PDFDoc doc, String subFilter) {
        try {
            PDFDictionary encryptDict = doc.getEncryptDict();

            if (encryptDict == null) {
                return false;
            }

            // Check if ZalteroRMS filter is specified
            //
            String filter = encryptDict.getElement("Filter").getString();

            if (!filter.equalsIgnoreCase(RmsHandler.FILTER_ZALTERO_RMS)) {
                return false;
            }

            // No sub filter requested
            //
            else if (subFilter == null) {
                return true;
            }

            String typ = encryptDict.getElement("SubFilter").getString();

            return typ.equalsIgnoreCase(subFilter);
        } catch (PDFException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same check as matchesZalteroRms, applied to the MicrosoftIRMServices filter.
     */
    protected static boolean matchesMicrosoftIrms(PDFDoc doc, String subFilter) {
        try {
            PDFDictionary encryptDict = doc.getEncryptDict();

            if (encryptDict == null) {
                return false;
            }

            // Check if MicrosoftIRMServices filter is specified
            //
            String filter = encryptDict.getElement("Filter").getString();

            if (!filter.equalsIgnoreCase(RmsHandler.FILTER_MICROSOFT_IRMS)) {
                return false;
            }

            // No sub filter requested
            //
            else if (subFilter == null) {
                return true;
            }

            String typ = encryptDict.getElement("SubFilter").getString();

            return typ.equalsIgnoreCase(subFilter);
        } catch (PDFException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads the version entry named for the document's filter; returns 0 when there is no
     * encryption dictionary, the filter is neither vendor's, or reading fails.
     */
    protected static int getRmsVersion(PDFDoc doc) {
        try {
            PDFDictionary encryptDict = doc.getEncryptDict();

            if (encryptDict == null) {
                return 0;
            }

            // Read the version entry that belongs to the filter
            //
            String filter = encryptDict.getElement("Filter").getString();

            if (filter.equalsIgnoreCase(RmsHandler.FILTER_MICROSOFT_IRMS)) {
                return encryptDict.getElement("MicrosoftIRMVersion").getInteger();
            } else if (filter.equalsIgnoreCase(RmsHandler.FILTER_ZALTERO_RMS)) {
                return encryptDict.getElement("ZalteroIRMVersion").getInteger();
            }
        } catch (PDFException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * A loaded .ppdf file is committed, and true is returned whatever the commit's callback later
     * reports. Otherwise the handler type chooses between a wrapper save and a payload save.
     */
    public boolean saveDocument(final String path, int flags) throws PDFException {
        boolean result = true;

        // if a rms handled ppdf file then save
        if (isLoaded()) {
            commitPpdfFile(path);

        } else if (this.handlerType == HANDLER_ZALTERO_RMS
                || this.handlerType == HANDLER_MICROSOFT_IRMS) {
            // With no working document there is nothing to save, and this counts as success.
            if (workingDoc == null)
                return true;

            // The wrapper file reuses the document's own wrapper data and the permissions captured
            // in openDocument.
            result = workingDoc.saveAsWrapperFile(path,
                    workingDoc.getWrapperData(), userPermissions, null);
        } else if (this.handlerType == HANDLER_ZALTERO_RMSV2
                || this.handlerType == HANDLER_MICROSOFT_IRMSV2) {
            if (workingDoc == null) {
                return true;
            }

            PayLoadData originalPayLoad = workingDoc.getPayLoadData();
            // The payload is first written to a temporary location resolved from the target path,
            // then copied over path and removed.
            String decodedPath = resolveReadPath(path);
            File f = new File(decodedPath);
            String type = originalPayLoad.getCrypto_filter();
            String version = originalPayLoad.getVersion();
            String description = originalPayLoad.getDescription();
            Progressive progressive = workingDoc.startSaveAsPayloadFile(
                    decodedPath, path, type, description, version, flags,
                    null);
            int state = 1;
            while (state == 1) {
                state = progressive.resume();
            }

            // Only progressive state 2 counts as a completed save, and the copy to path runs only
            // then.
            result = (state == 2);
            if (result) {
                result = TextUtils2.copyFile(f, new File(path));
            }

            if (f.exists()) {
                f.delete();
            }
        } else {
            // Handler types outside the four constants cannot be saved.
            result = false;
        }

        return result;
    }

}
