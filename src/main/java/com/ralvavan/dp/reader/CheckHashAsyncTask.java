/*
 * Checks in the background that a document folder matches an expected hash, then reports the
 * result on the main thread. doInBackground asks generatePackageHash for two digests of the
 * folder's file contents. It salts each digest through androidHash with the app package name and
 * the issue ID, and succeeds if either result equals the expected value. onPostExecute hands the
 * boolean to the listener through performHashChecked. A path that is not a directory, or an
 * IOException while hashing, yields no digests and so false.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

final class CheckHashAsyncTask extends AsyncTask<Void, Integer, Boolean>
{

    public interface OnHashCheckedListener
    {
        public void onHashChecked(boolean isValid);
    }

    private static final String LOG_TAG = "CheckHashAsyncTask";
    /**
     * Per-file read limit of 40 * 1024 = 40960 bytes, for files whose extension is not in
     * EXTENSIONS.
     */
    private static final int MAX_SIZE = 40 * 1024;
    /**
     * Files with these extensions are always hashed in full, whatever their size.
     */
    private static final List<String> EXTENSIONS = new ArrayList<String>(Arrays.asList(new String[] { ".proj", ".xml" }));
    private Context _context;
    private OnHashCheckedListener _onHashCheckedListener;
    private String _documentPath;
    private String _issueID;
    private String _hashAndroid;

    public CheckHashAsyncTask(Context context, OnHashCheckedListener onHashCheckedListener, String documentPath, String issueID, String androidHash)
    {
        this._context = context;
        this._onHashCheckedListener = onHashCheckedListener;
        this._documentPath = documentPath;
        this._issueID = issueID;
        this._hashAndroid = androidHash;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean isValid = false;

        List<String> info = new ArrayList<String>();
        // These two names are skipped wherever they appear in the tree, because matching is by
        // file name only.
        info.add(".nomedia");
        info.add(".readerpersistence");

        List<String> hashesOldMode = generatePackageHash(_documentPath, info);

        for (String hashOldMode : hashesOldMode)
        {
            String androidHashed = androidHash(_context, _issueID, hashOldMode);

            // A match also needs a non-empty expected hash. A null expected value fails at equals
            // before length is read.
            if (androidHashed.equals(_hashAndroid) && _hashAndroid.length() > 0)
            {
                isValid = true;
            }
            else
            {
                isValid = false;
            }

            // Stops at the first matching digest, so the file-order digest is tried before the
            // sorted one.
            if (isValid)
            {
                break;
            }
        }

        return isValid;
    }

    /**
     * Returns an empty list when pathToHash is not a directory or an IOException occurs. Otherwise
     * it returns exactly two MD5 strings: one over the per-file hashes in sorted path order, and
     * one over the same hashes sorted among themselves.
     */
    private List<String> generatePackageHash(String pathToHash, List<String> filesToIgnore)
    {
        List<String> hashes = new ArrayList<String>();
        List<String> singleFileHashes = new ArrayList<String>();

        File fileToHash = new File(pathToHash);

        int size;
        InputStream inputStream = null;
        // Shared buffer used for every file of at least MAX_SIZE bytes, so each such file is
        // hashed over exactly MAX_SIZE bytes.
        byte[] bytes = new byte[MAX_SIZE];

        try
        {
            if (fileToHash.isDirectory())
            {
                List<File> files = FileUtils.listFiles(fileToHash, null, new FileFilter()
                {
                    @Override
                    public boolean accept(File pathname)
                    {
                        // The filter accepts only directories whose names do not start with a dot.
                        return pathname.isDirectory() && pathname.getName().startsWith(".") == false;
                    }
                }, true);

                // -- Sort the list by path
                Collections.sort(files);

                // Reused for every file
                StringBuilder sbSingle = new StringBuilder();
                StringBuilder fullHash = new StringBuilder();

                // For every file in that folder
                for (File file : files)
                {
                    // A null ignore list hashes every file.
                    if (filesToIgnore == null || filesToIgnore.contains(file.getName()) == false)
                    {
                        // -- Reduce the size of the stringbuilder to 0
                        sbSingle.setLength(0);

                        try
                        {
                            // -- Take The content file inside a byte[]
                            inputStream = InputStreamFactory.getInstance().createInputStream(file.getAbsolutePath());

                            byte[] fileBytes;
                            if (EXTENSIONS.contains(FileUtils.getExtension(file)))
                            {
                                fileBytes = new byte[(int) file.length()];
                                IOUtils.read(inputStream, fileBytes);
                            }
                            else
                            {
                                // -- Determine the size to read
                                size = Math.min((int) file.length(), MAX_SIZE);
                                // Example: a 100000-byte file gives size = min(100000, 40960) =
                                // 40960, which is not below MAX_SIZE, so the shared buffer is
                                // used. A 1000-byte file gets its own 1000-byte array, so no bytes
                                // left over from an earlier file enter its digest.
                                if (size < MAX_SIZE)
                                {
                                    fileBytes = new byte[size];
                                }
                                else
                                {
                                    fileBytes = bytes;
                                }

                                IOUtils.read(inputStream, fileBytes);
                            }

                            // -- Convert the content of the file to Md5
                            sbSingle.append(CryptoUtils.md5(fileBytes));

                            // Each file hash is appended to the running concatenation and also
                            // kept on its own for the sorted variant.
                            fullHash.append(sbSingle.toString());
                            singleFileHashes.add(sbSingle.toString());
                        }
                        finally
                        {
                            // Closes each file's stream even when reading throws, before the
                            // exception reaches the outer catch.
                            IOUtils.closeQuietly(inputStream);
                        }
                    }
                }

                // Sorting the hash strings makes this second digest independent of file order.
                // Both digests are offered, so either one can match.
                Collections.sort(singleFileHashes);
                StringBuilder sortedFullHash = new StringBuilder();
                for (String hash : singleFileHashes)
                {
                    sortedFullHash.append(hash);
                }

                // Md5 of the concatenated file hashes, in file order and in sorted order
                hashes.add(MD5.getHashString(fullHash.toString()));
                hashes.add(MD5.getHashString(sortedFullHash.toString()));
            }

        }
        catch (IOException e)
        {
            // Logs and falls through to return the list. Both digests are only added at the very
            // end, so the list is empty here.
            Log.e("Manifest", "Error when create Package hash : " + e.getMessage());
        }

        return hashes;
    }

    /**
     * Concatenates the package name, the issue ID and the package digest with no separator, then
     * returns the MD5 of that string. This is the value compared against the expected hash.
     */
    private String androidHash(Context context, String issueID, String packageHashOldMode)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getPackageName());
        sb.append(issueID);
        sb.append(packageHashOldMode);
        String androidHashed = MD5.getHashString(sb.toString());
        return androidHashed;
    }

    /**
     * Runs on the main thread after doInBackground, so the listener is called there.
     */
    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        performHashChecked(result);
    }

    /**
     * Can also be called directly to report a result without running the task. Does nothing when
     * no listener was given.
     */
    public void performHashChecked(boolean valid)
    {
        if (_onHashCheckedListener != null)
        {
            _onHashCheckedListener.onHashChecked(valid);
        }
    }

}
