/*
 * Shows images through Fresco, rewriting local paths into content URIs served by the nested
 * provider whenever InputStreamFactory reports isZaveCrypted. init builds the URI prefix and the
 * URL-encoded key once per view. setImageURI then sends each URI through computeImageURI and
 * getDraweeController, which hands Fresco the current controller as the old one. The provider's
 * openFile parses the file path and key back out of the URI and opens the file through
 * InputStreamFactory. When a key is present it wraps the stream with AESUtils.decryptFile, and it
 * returns the bytes through pipeFrom, where a daemon TransferThread copies them into a pipe that
 * the caller reads.
 */
package com.ralvavan.utils.crypto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.web.stream.ReadAndWriteInputStream;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

/**
 * Display an encrypted AES image on the {@link SimpleDraweeView}
 */
public class AESSimpleDraweeView extends SimpleDraweeView {

    private static final String LOG_TAG = "AESSimpleDraweeView";

    /**
     * Null until init runs with encryption on; it holds the authority and the "resources/" segment
     * that ZaveResourcesProvider registers.
     */
    protected String _contentPrefix;
    /**
     * URL-encoded so the key survives as a query value; openFile reads it back with
     * getQueryParameter, which undoes the URL encoding, and then Base64-decodes it.
     */
    protected String _urlEncodedKey;

    /**
     * Applied to every controller built after it is set; a controller already on the view keeps
     * the listener it was built with.
     */
    protected ControllerListener _controllerListener;

    public AESSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public AESSimpleDraweeView(Context context) {
        super(context);
        init();
    }

    public AESSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AESSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * initialise and compute some data to configure the {@link AESSimpleDraweeView}
     */
    public void init(){
        // The null check means the prefix and key are computed at most once per view, and they are
        // never set while encryption is off.
        if (_contentPrefix == null && InputStreamFactory.getInstance().isZaveCrypted()) {
            _contentPrefix = "content://" + getContext().getApplicationContext().getPackageName() + ".resources_provider/resources/";
            try {
                _urlEncodedKey = URLEncoder.encode(InputStreamFactory.getInstance().getKey(), "UTF-8");
            } catch (Exception e) {
                // On failure the error is only logged and _urlEncodedKey keeps whatever value it
                // had.
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "An error occurred", e);
            }
        }
    }

    /**
     * Set the controllerListener used for the next controllers
     * @param controllerListener
     */
    public void setListener(ControllerListener controllerListener) {
        _controllerListener = controllerListener;
    }

    /**
     * Compute the new ImageUri
     * @param imageUri
     * @return
     */
    protected Uri computeImageURI(Uri imageUri) {
        if (!TextUtils.isEmpty(imageUri.getPath()) && InputStreamFactory.getInstance().isZaveCrypted()) {
            imageUri = Uri.parse(_contentPrefix + imageUri.getPath() + "?key=" + _urlEncodedKey);
        }

        return imageUri;
    }
    /**
     * Configure the {@link PipelineDraweeControllerBuilder}
     * @param imageUri
     * @param callerContext
     * @param controllerListener
     * @return
     */
    protected DraweeController getDraweeController(Uri imageUri, final @Nullable Object callerContext, ControllerListener controllerListener) {
        // A new controller is built on every call, which is why a later setListener only affects
        // images set after it.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setCallerContext(callerContext);

        return controllerBuilder.setUri(imageUri)
                .setOldController(getController())
                .build();
    }

    /**
     * Override the setImageUri method
     * @param imageUri
     * @param callerContext
     */
    @Override
    public void setImageURI(Uri imageUri, final @Nullable Object callerContext) {
        // A null URI clears the image through a controller built with a null URI; a non-null URI
        // with an empty path is ignored, so the current image stays.
        if (imageUri == null || !TextUtils.isEmpty(imageUri.getPath())) {
            try {
                final Uri newUri = imageUri == null ? null : computeImageURI(imageUri);
                DraweeController draweeController = getDraweeController(newUri, callerContext, _controllerListener);
                setController(draweeController);
            } catch (Exception e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "An error occurred", e);
            }
        }
    }

    /**
     * This class can be extended if you want to provide a specific content provider for your encrypted image
     */
    public static class ZaveResourcesProvider extends ContentProvider {

        private static final int IMAGE_PATH = 1;

        private final UriMatcher _uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        private String _providerName;

        @Override
        public boolean onCreate() {
            // Must equal the authority that init builds in _contentPrefix, since only URIs under
            // it are matched.
            _providerName = getContext().getApplicationContext().getPackageName() + ".resources_provider";
            _uriMatcher.addURI(_providerName, "resources/*", IMAGE_PATH);
            return true;
        }

        @Nullable
        @Override
        @SuppressFBWarnings(value = "DM_DEFAULT_ENCODING")
        public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
            // Only read mode is served; any other mode gets null instead of a descriptor.
            if (!mode.equals("r")) {
                return null;
            }

            try {
                // Removes the leading "/resources" from the URI path, and the rest is used as the
                // file path on disk.
                String filepath = uri.getPath().substring("/resources".length());
                // The query key is Base64 text, and its decoded bytes are the key handed to
                // AESUtils.decryptFile.
                byte[] key = Base64.decode(uri.getQueryParameter("key").getBytes(), Base64.NO_WRAP);
                File fileImage = new File(filepath);
                InputStream inputStream;
                // A key that decodes to zero bytes means the file is streamed exactly as stored,
                // without decryption.
                if(key.length == 0){
                    inputStream = InputStreamFactory.getInstance().createInputStream(fileImage);
                }
                else {
                    InputStream cryptedInputStream = InputStreamFactory.getInstance().createInputStream(fileImage);
                    // Decryption starts at offset 0 and covers the length returned by
                    // getDecryptSize. The total length comes from getLength for a
                    // ReadAndWriteInputStream and from available() for any other stream.
                    inputStream = AESUtils.decryptFile(
                            cryptedInputStream,
                            0,
                            InputStreamFactory.getDecryptSize(
                                    528,
                                    cryptedInputStream instanceof ReadAndWriteInputStream ? (int)((ReadAndWriteInputStream) cryptedInputStream).getLength() : cryptedInputStream.available()),
                            key
                    );
                }
                // openFile returns the read end at once while TransferThread fills the pipe in the
                // background.
                return pipeFrom(inputStream, null);
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), "Exception opening pipe", e);
                // IOExceptions are turned into FileNotFoundException, the only checked exception
                // this override may throw.
                throw new FileNotFoundException("Could not open pipe for: " + uri.toString());
            }
        }

        @Nullable
        @Override
        public String getType(@NonNull Uri uri) {
            switch (_uriMatcher.match(uri)) {
                case IMAGE_PATH:
                    return "vnd.android.cursor.item/vnd.com.ralvavan.resources_provider.resource";
            }

            return "";
        }

        @Nullable
        @Override
        public Cursor query(@NonNull Uri uri,
                            String[] projection,
                            String selection,
                            String[] selectionArgs,
                            String sortOrder) {
            // The provider only serves files through openFile, so cursor queries and all writes
            // throw.
            throw new UnsupportedOperationException("not implemented, meant to be used by Fresco only");
        }

        @Nullable
        @Override
        public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
            throw new UnsupportedOperationException("read only");
        }

        @Override
        public int delete(@NonNull Uri uri, String s, String[] strings) {
            throw new UnsupportedOperationException("read only");
        }

        @Override
        public int update(@NonNull Uri uri, ContentValues contentValues, String s, String[] strings) {
            throw new UnsupportedOperationException("read only");
        }
    }

    public interface IThreadListener {
        void onThreadFinished(@NonNull TransferThread thread);
    }

    /**
     * The caller owns the returned read end and must close it. The write end is wrapped in
     * AutoCloseOutputStream, so when TransferThread closes its output the descriptor closes too,
     * and the reader sees end of file.
     */
    public static ParcelFileDescriptor pipeFrom(InputStream inputStream, IThreadListener threadFinishedListener) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        ParcelFileDescriptor readSide = pipe[0];
        ParcelFileDescriptor writeSide = pipe[1];

        // start the transfer thread
        new TransferThread(inputStream, new ParcelFileDescriptor.AutoCloseOutputStream(writeSide), threadFinishedListener).start();

        return readSide;
    }

    static class TransferThread extends Thread {
        final InputStream _in;
        final OutputStream _out;
        final IThreadListener _listener;

        TransferThread(InputStream in, OutputStream out, IThreadListener listener) {
            super("ParcelFileDescriptor Transfer Thread");
            _in = in;
            _out = out;
            _listener = listener;
            // Being a daemon, a copy that stalls does not keep the JVM alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            int len;
            try {
                if (_in != null && _out != null) {
                    // The loop also ends on a read that returns 0, not only on -1.
                    while ((len = _in.read(buf)) > 0) {
                        _out.write(buf, 0, len);
                    }
                    _out.flush();
                }
            } catch (Exception e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "TransferThread - writing failed", e);
            } finally {
                // Both streams are closed whether or not the copy succeeded, so the reader always
                // reaches end of stream; after a failure partway through, the reader just gets
                // fewer bytes.
                IOUtils.closeQuietly(_in);
                IOUtils.closeQuietly(_out);
            }

            // The listener runs on this transfer thread after both streams are closed, even when
            // the copy failed.
            if (_listener != null) {
                _listener.onThreadFinished(this);
            }
        }
    }
}
