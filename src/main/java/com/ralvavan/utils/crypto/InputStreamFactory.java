/*
 * Opens input streams for a document's files and decrypts them with an AES key when a key was
 * given. One shared instance is made through getInstance. Its constructor base64-decodes the key
 * into a static byte array, then reads the encrypted trailer.key from the document folder into a
 * map keyed by relative path. createInputStream chooses the route for each file: a plain disk
 * read, the ZaveStreamManager stream when the file is not on disk, full decryption for .xml, .proj
 * and .key files, or decryption of only the leading 528 bytes for other files. The PDF helpers
 * read offsets and sizes from the trailer map, or fall back to 528.
 */
package com.ralvavan.utils.crypto;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.web.stream.ReadAndWriteInputStream;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.io.IOUtils;

@SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
public class InputStreamFactory {

    /**
     * Set true only when the constructor got a non-empty key. Every decrypting path checks it
     * first.
     */
    private boolean _crypted;

    /**
     * Static, so it outlives the instance that set it. getInstance(path, key) checks it to decide
     * whether to rebuild.
     */
    private static byte[] _aesKey;

    /**
     * Filled from trailer.key lines. Index 0 is the offset used for skipping, index 1 is passed to
     * the cipher's getOutputSize, and index 2 is the byte count handed to decryptFile.
     */
    private Map<String, int[]> _pdfDecryptDetails;

    private String _documentPath;
    private String _key;

    /**
     * Created lazily by getInstance and cleared by release.
     */
    private static InputStreamFactory _sinstance = null;

    private static final String ERROR_MESSAGE = "Error : ";
    private static final String LOG_TAG = InputStreamFactory.class.getSimpleName();

    /**
     * Get an instance of the inputStreamFactory.
     *
     * @return an inputStreamFactory
     */
    public static InputStreamFactory getInstance() {
        // With no instance yet, this builds one with null path and key, so _crypted is false and
        // no trailer is read.
        if (_sinstance == null) {
            _sinstance = new InputStreamFactory(null, null);
        }

        return _sinstance;
    }


    /**
     * Get an instance of the inputStreamFactory.
     *
     * @param documentPath path of the current document
     * @param key          key to decode datas
     * @return an inputStreamFactory
     */
    public static InputStreamFactory getInstance(String documentPath, String key) {
        // Rebuilds in three cases: no instance exists; the instance has no path and a non-empty
        // path is given; or no key has been decoded and a non-empty key is given. Otherwise the
        // current instance is returned even when the arguments differ, so a call for a second
        // document returns the first one's instance.
        if (_sinstance == null || (_sinstance._documentPath == null && !TextUtils.isEmpty(documentPath))
                || (_aesKey == null && !TextUtils.isEmpty(key))) {

            _sinstance = new InputStreamFactory(documentPath, key);
        }

        return _sinstance;
    }


    /**
     * getDecryptSize only if the file exists
     *
     * @return the size of the file to decrypt or none
     */
    private static int getDecryptSize(int decryptSize, File file) {
        // A missing file gives 0. With decryptSize 528, a 300-byte file gives 300 and a 2000-byte
        // file gives 528. The cast cannot overflow because the result is at most decryptSize.
        return (int) Math.min(decryptSize, file.exists() ? file.length() : 0);
    }

    /**
     * getDecryptSize protected file for exceptions
     *
     * @param decryptSize size of the file to decrypt
     * @param filePath    path of the file to decrypt
     * @return the size of the file to decrypt
     */
    public static int getDecryptSize(int decryptSize, String filePath) {
        return getDecryptSize(decryptSize, new File(filePath));
    }

    /**
     * getDecryptSize protected file for exceptions
     *
     * @param decryptSize size of the file to decrypt
     * @param bufferSize  size of the current buffer
     * @return the size of the file to decrypt
     */
    public static int getDecryptSize(int decryptSize, int bufferSize) {
        // Same capping rule as the file version, applied to a length already known, such as a
        // streamed file's length.
        return Math.min(decryptSize, bufferSize);
    }

    /**
     * Release the inputStreamFactory instance.
     */
    public static void release() {
        // Only drops the reference, so the next getInstance call builds a fresh instance. The
        // static key is replaced only when that constructor runs with a key.
        _sinstance = null;
    }

    @SuppressFBWarnings(value = "DM_DEFAULT_ENCODING")
    protected void decryptTrailerFile() {
        // trailer.key sits directly inside the document folder. trailerKeyExists checks the same
        // location.
        File trailer = new File(_documentPath + File.separator + "trailer.key");
        BufferedReader br = null;
        String str;

        try {
            // open decrypted stream in reading mode
            br = new BufferedReader(new InputStreamReader(createInputStream(trailer)));

            // Each decrypted line reads name;n;n;… For example, "a.pdf;128;400;528" stores {128,
            // 400, 528} under "a.pdf". A line with no ';' stores an empty array, and a repeated
            // name replaces the earlier entry.
            while ((str = br.readLine()) != null) {
                String[] content = str.split(";");
                int[] data = new int[content.length - 1];
                for (int i = 0; i < data.length; i++) {
                    data[i] = Integer.parseInt(content[i + 1]);
                }
                _pdfDecryptDetails.put(content[0], data);
            }
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        } catch (NumberFormatException e) {
            // Non-numeric fields are reported as a decryption failure. The message carries only
            // the MD5 hash of the key, not the key itself.
            throw new DecryptionException("Could not decrypt trailer.key with MD5 key: " + MD5.getHashString(_key));
        } finally {
            IOUtils.closeQuietly(br);
        }
    }

    @SuppressWarnings({"SameParameterValue", "unused"})
    @SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE",
                        justification = "File trailerFile = new File... is working, don't want to break anything")
    private InputStreamFactory(String documentPath, String key) {
        _key = key;
        _documentPath = documentPath;

        File trailerFile = new File(_documentPath + File.separator + "trailer.key");

        byte[] md5Key;
        try {
            // If NotInitializedException is raised here, the key setup below is skipped, leaving
            // _crypted false and _pdfDecryptDetails null.
            ZaveStreamManager.getInstance();
            if (key == null || key.equals("")) {
                _aesKey = null;
                _pdfDecryptDetails = new HashMap<String, int[]>();
                _crypted = false;
            } else {
                // The key arrives as base64 text. _aesKey and the map must be set before
                // decryptTrailerFile runs, because that call decrypts with the key and fills the
                // map.
                md5Key = AESUtils.base64Decode(key.toCharArray());
                _aesKey = md5Key;
                _pdfDecryptDetails = new HashMap<String, int[]>();
                _crypted = true;
                decryptTrailerFile();
            }
        } catch ( NotInitializedException e ){
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        }

    }

    /**
     * Create an input stream without any decryption.
     *
     * @param file file from which created the input stream
     * @return an input stream of the raw content
     */
    public InputStream createInputStreamWithoutDecryption(File file) {
        InputStream in = null;
        try {
            // Reads from disk when the file exists, otherwise from the stream manager when it is
            // streamable. In every other case, including an exception, the method returns null.
            if (file.exists()) {
                in = new FileInputStream(file);
            } else {
                ZaveStreamManager zaveStreamManager;
                if ((zaveStreamManager = ZaveStreamManager.getInstance()).isStreamable()) {
                    in = zaveStreamManager.getFile(file.getPath());
                }
            }
        } catch (FileNotFoundException | NotInitializedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        }

        return in;
    }

    /**
     * Create an input stream from the file given in parameter. If it's a Zave document, decrypt
     * the input stream before return it, or extract the zip item
     *
     * @param file file from which created the input stream
     * @return an input stream of the content, or null if it can't be opened
     */
    public InputStream createInputStream(File file) {
        InputStream in = null;
        try {
            // Paths ending in .json or containing .previews are never decrypted, even in an
            // encrypted document. For example, "meta.json" is read plainly while "page.xml" is
            // decrypted.
            boolean isZaveDecrypted =
                    _crypted && !file.getAbsolutePath().endsWith(".json") && !file.getAbsolutePath().contains(".previews");
            // Unencrypted files missing from disk come from the stream manager. Encrypted files
            // are decrypted whether they are on disk or streamed. Remaining files are opened
            // directly.
            if (isZaveDecrypted || !file.exists()) {
                ZaveStreamManager zaveStreamManager;
                if (!isZaveDecrypted) {
                    if ((zaveStreamManager = ZaveStreamManager.getInstance()).isStreamable()) {
                        in = zaveStreamManager.getFile(file.getPath());
                    }
                } else {
                    // Text-like files (.xml, .proj, .key) are decrypted whole. Any other extension
                    // gets only its leading part decrypted.
                    if (file.getAbsolutePath().endsWith(".xml") || file.getAbsolutePath().endsWith(
                                    ".proj") || file.getAbsolutePath()
                                    .endsWith(".key")) {
                        in = createDecryptedFileInputStream(file);
                    } else {
                        in = createDecryptedImageInputStream(file);
                    }
                }
            } else {
                in = new FileInputStream(file);
            }
        } catch (FileNotFoundException | NotInitializedException e) {
            // Failures are only logged, so callers must handle a null stream.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);

        }

        return in;
    }

    public InputStream createInputStream(InputStream in) {
        // Without a key the stream is returned unchanged. With a key the whole stream is wrapped
        // for decryption.
        if (_crypted) {
            in = AESUtils.decryptFile(in, _aesKey);
        }

        return in;
    }

    public InputStream createInputStream(String path) {
        File file = new File(path);

        return createInputStream(file);
    }

    /**
     * True only when the document is encrypted and trailer.key listed this file's relative path.
     */
    public boolean isCrypted(String path) {
        boolean isCrypted = false;
        // 1/ check relative path
        // 2/ check _pdfDecryptDetails for key
        if (_crypted) {
            String relativePath = getRelativePath(path);
            if (_pdfDecryptDetails != null && _pdfDecryptDetails.containsKey(relativePath)) {
                isCrypted = true;
            }
        }

        return isCrypted;
    }

    private InputStream createDecryptedImageInputStream(File file) {
        InputStream in = null;
        try {
            if (_crypted) {
                // Decrypts from position 0 for up to 528 bytes, capped by the file length. For a
                // streamed file the cap comes from the ReadAndWriteInputStream length, so the
                // manager's stream must be of that type.
                if (file.exists()) {
                    in = AESUtils.decryptFile(file, 0, getDecryptSize(528, file), _aesKey);
                } else if (ZaveStreamManager.getInstance().isStreamable()) {
                    in = ZaveStreamManager.getInstance().getFile(file);
                    in = AESUtils
                            .decryptFile(in, 0, getDecryptSize(528, (int) ((ReadAndWriteInputStream) in).getLength()),
                                    _aesKey);
                }
            }
        } catch (NotInitializedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        }

        return in;
    }

    private InputStream createDecryptedFileInputStream(File file) {
        InputStream in = null;
        try {
            if (_crypted) {
                // Decrypts the whole content, either from disk or from the streamed copy.
                if (file.exists()) {
                    in = AESUtils.decryptFile(file, _aesKey);
                } else if (ZaveStreamManager.getInstance().isStreamable()) {
                    in = ZaveStreamManager.getInstance().getFile(file);
                    in = AESUtils.decryptFile(in, _aesKey);
                }
            }
        } catch (NotInitializedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        }

        return in;
    }

    /**
     * Returns the decrypted region of an encrypted PDF, or null when the document has no key. The
     * region comes from the trailer entry; without one it defaults to {0, 0, min(528, file
     * length)}.
     */
    @SuppressFBWarnings(value = {"PZLA_PREFER_ZERO_LENGTH_ARRAYS", "RR_NOT_CHECKED"},
            justification = "Prefer to avoid problems on a working code...")
    public byte[] getPdfDecryptedData(String path) {

        if (_crypted) {
            File file = new File(path);

            String relativePath = getRelativePath(path);
            Cipher c;
            // The path taken from the file's Uri is what decryptFile opens.
            String pathWithoutExtension = Uri.fromFile(file).getPath();

            c = AESUtils.getCipherOfKey(_aesKey);
            int decryptSize = InputStreamFactory.getDecryptSize(528, path);
            int[] offsetSizeData = new int[]{0, 0, decryptSize};
            if (_pdfDecryptDetails.containsKey(relativePath)) {
                offsetSizeData = _pdfDecryptDetails.get(relativePath);
            }

            // The buffer size comes from the cipher for entry[1]. Bytes the read does not reach
            // stay zero.
            int outputSize = c.getOutputSize(offsetSizeData[1]);
            byte[] result = new byte[outputSize];

            InputStream decryptedInStream = null;
            if (file.exists()) {
                try {
                    decryptedInStream = AESUtils
                            .decryptFile(pathWithoutExtension, offsetSizeData[0], offsetSizeData[2], _aesKey);
                    // The decrypted stream is advanced by the stored offset before filling the
                    // buffer.
                    if (offsetSizeData[0] > 0) {
                        decryptedInStream.skip(offsetSizeData[0]);
                    }
                    // Reads repeatedly until outputSize bytes are read or the stream ends.
                    IOUtils.read(decryptedInStream, result, 0, outputSize);
                } catch (IOException e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
                } finally {
                    IOUtils.closeQuietly(decryptedInStream);
                }
            } else {
                try {
                    if (ZaveStreamManager.getInstance().isStreamable()) {
                        try {
                            // The raw bytes come from the stream manager through
                            // createInputStreamWithoutDecryption, then are decrypted with the same
                            // offset and size as the disk route.
                            decryptedInStream = AESUtils
                                    .decryptFile(createInputStreamWithoutDecryption(file), offsetSizeData[0], offsetSizeData[2], _aesKey);
                            if (offsetSizeData[0] > 0) {
                                decryptedInStream.skip(offsetSizeData[0]);
                            }
                            IOUtils.read(decryptedInStream, result, 0, outputSize);
                        } catch (IOException e) {
                            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
                        } finally {
                            IOUtils.closeQuietly(decryptedInStream);
                        }
                    }
                } catch (NotInitializedException e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
                }
            }
            // Returned even after a logged read failure, in which case some or all of it may still
            // be zeros.
            return result;
        }

        return null;
    }

    /*
    ** get current offset for the file
    */
    public int getPdfOffsetCrypted(String path) {
        // Entry index 0, or 0 when there is no key or no trailer entry.
        int offset = 0;
        if (_crypted) {
            String relativePath = getRelativePath(path);
            if (_pdfDecryptDetails.containsKey(relativePath)) {
                offset = _pdfDecryptDetails.get(relativePath)[0];
            }
        }

        return offset;
    }

    public int getSizeCryptedOf(String path) {
        int sizeCrypted = 0;
        // Entry index 2 when listed, otherwise 528, the same default cap that getDecryptSize
        // applies. Gives 0 when the document has no key.
        if (_crypted) {
            String relativePath = getRelativePath(path);
            if (_pdfDecryptDetails.containsKey(relativePath)) {
                sizeCrypted = _pdfDecryptDetails.get(relativePath)[2];
            } else {
                sizeCrypted = 528;
            }
        }

        return sizeCrypted;
    }

    @NonNull
    private String getRelativePath(String path) {
        // With _documentPath as an existing directory "/d/book", the path
        // "/d/book/.zavePart1/x/img/a.png" relativizes to ".zavePart1/x/img/a.png", which the
        // trimming below turns into "img/a.png". A path outside the folder keeps its absolute
        // path.
        File zaveDoc = new File(_documentPath);

        File file = new File(path);
        String relativePath = zaveDoc.toURI().relativize(file.toURI()).getPath();

        if (relativePath.startsWith(".zavePart")) {
            // Each step drops one leading segment. When no '/' remains, indexOf gives -1, so
            // substring(0) leaves the string unchanged.
            relativePath = relativePath.substring(relativePath.indexOf('/') + 1);
            relativePath = relativePath.substring(relativePath.indexOf('/') + 1);
        }

        return relativePath;
    }

    public boolean isZaveCrypted() {
        return _crypted;
    }

    public String getKey() {
        return _key;
    }

    public String getDocumentPath() {
        return _documentPath;
    }

    public static boolean trailerKeyExists(String documentPath) {
        // Checks only that the file exists. Its contents are not opened or validated.
        return !TextUtils.isEmpty(documentPath) && new File(documentPath + File.separator + "trailer.key").exists();
    }
}
