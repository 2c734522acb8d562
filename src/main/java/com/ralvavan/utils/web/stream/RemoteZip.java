package com.ralvavan.utils.web.stream;

import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.debug.DebugUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.web.stream.exception.ZipException;
import com.ralvavan.utils.web.stream.model.EndCentralDirRecord;
import com.ralvavan.utils.web.stream.model.FileHeader;
import com.ralvavan.utils.web.stream.model.HeaderByteReader;
import com.ralvavan.utils.web.stream.model.ZipModel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * Gives access to the entries of a zip file on a remote server through HTTP range requests.
 */
@SuppressFBWarnings("REC_CATCH_EXCEPTION")
public class RemoteZip extends Observable {

    private static final String LOG_TAG = "RemoteZip";
    int[] _fetchBytesSize = {256, 1024, 65536};
    private static OkHttpClient _okHttpClient;
    private String _url;
    private String _zaveId;
    private Observer _obs;
    private long _fileLength = 0;
    private ZipModel _zipModel = null;
    private String _zaveDestination;
    private String _centralDirectoryPath;

    public RemoteZip(String url, String zaveId, @NonNull String zaveDestination) {
        _zaveId = zaveId;
        _url = url;
        _zaveDestination = zaveDestination;
        _centralDirectoryPath = _zaveDestination + "/.centralDirectory";
    }

    /**
     * Return the httpClient
     *
     * @return okHttpClient
     */
    public static OkHttpClient getOkHttpClient() {
        if (_okHttpClient == null) {
            if (DebugUtils.STREAMING_EMULATE_ENABLE) {
                _okHttpClient = new OkHttpClient().newBuilder()
                        .readTimeout(DebugUtils.STREAMING_ERROR_TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(DebugUtils.STREAMING_ERROR_TIMEOUT, TimeUnit.MILLISECONDS)
                        .connectTimeout(DebugUtils.STREAMING_ERROR_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();

            } else {
                _okHttpClient = new OkHttpClient();
            }
        }
        return _okHttpClient;
    }

    /**
     * Return the content-length of the url
     *
     * @return zipContentLenght
     * @throws IOException
     */
    private long getContentLength() throws IOException {
        long result = 0;
        Request request = new Request.Builder()
                .url(_url)
                .head()
                .build();
        Response response = null;
        try {
            response = getOkHttpClient().newCall(request).execute();
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
            // A missing content-length header parses as 0 and is rejected just below, as is any
            // negative value.
            result = Long.parseLong(response.header("content-length", "0"));
            if (result <= 0) {
                throw new ZipException("Invalid File");
            }
        } finally {
            // The HEAD response is closed even when the status check or the parse throws.
            IOUtils.closeQuietly(response);
        }
        return result;
    }

    /**
     * Find the central directory of the remote zip
     *
     * @return a ZipModel
     * @throws IOException
     */
    public ZipModel findCentralDirectory() throws IOException {
        // A model saved by an earlier run is used first; the network is only reached when no
        // cached file exists or it cannot be read.
        ZipModel zipModel = loadZipModel();
        if (zipModel == null) {
            _fileLength = getContentLength();

            //Define our file position
            long startPosition = _fileLength - _fetchBytesSize[0] - 22;
            long endPosition = _fileLength;
            int fetchBytesSizeIndex = 0;

            EndCentralDirRecord endCentralDirRecord = null;
            byte[] previousBuffer = null;
            byte[] currentBuffer;
            boolean shouldLoop = true;
            while (shouldLoop) {
                Request request = new Request.Builder()
                        .url(_url)
                        .header("Range", "bytes=" + startPosition + "-" + endPosition)
                        .build();

                Response response = null;
                ByteArrayOutputStream byteStream = null;
                try {
                    response = getOkHttpClient().newCall(request).execute();
                    currentBuffer = response.body().bytes();
                    byteStream = new ByteArrayOutputStream();
                    // New bytes are written before the older ones, so previousBuffer always holds
                    // one contiguous run from startPosition to the end of the file.
                    byteStream.write(currentBuffer);
                    if (previousBuffer != null) {
                        byteStream.write(previousBuffer);
                    }
                    previousBuffer = byteStream.toByteArray();
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(previousBuffer);
                    // HeaderByteReader is given the total file length as well as the buffer
                    // length, so it can place the buffer at the end of the file.
                    endCentralDirRecord = new HeaderByteReader(inputStream, previousBuffer.length, _fileLength).readEndOfCentralDirectoryRecord();
                    shouldLoop = false;
                } catch (ZipException e) {
                    //Only error code 7 lets the search go on, any other is thrown
                    if (e.getCode() != 7) {
                        Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RemoteZip", "Error : ", e);
                        throw e;
                    } else {
                        // Fetch sizes grow 256, 1024, 65536 and then stay at 65536 for every
                        // further step back.
                        if (++fetchBytesSizeIndex >= _fetchBytesSize.length) {
                            fetchBytesSizeIndex--;
                        }
                        if (startPosition <= 0) {
                            throw e;
                        }
                        //The next range ends just before the bytes already fetched
                        endPosition = startPosition - 1;
                        //and goes further back with a bigger fetch size.
                        startPosition = Math.max(0, endPosition - _fetchBytesSize[fetchBytesSizeIndex]);
                    }
                } finally {
                    IOUtils.closeQuietly(byteStream);
                    IOUtils.closeQuietly(response);
                }
            }

            //Get to central directory bytes, if needed.
            byte[] cDirectoryAllBetween;
            ByteArrayInputStream inputStream = null;

            long offsetCentralDir = endCentralDirRecord.getOffsetOfStartOfCentralDir();

            ByteArrayOutputStream outputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                // When the central directory starts before the bytes already fetched, only the gap
                // from its offset to startPosition - 1 is requested and placed in front of the
                // buffer.
                if (offsetCentralDir < startPosition) {
                    //Need to make another request :(
                    Request request = new Request.Builder()
                            .url(_url)
                            .header("Range", "bytes=" + offsetCentralDir + "-" + (startPosition - 1))
                            .build();

                    Response response = null;
                    try {
                        response = getOkHttpClient().newCall(request).execute();
                        outputStream.write(response.body().bytes());
                        if (previousBuffer != null) {
                            outputStream.write(previousBuffer);
                        }
                    } finally {
                        IOUtils.closeQuietly(response);
                        IOUtils.closeQuietly(outputStream);
                    }
                } else {
                    // Otherwise the central directory already sits inside previousBuffer. With
                    // startPosition 9722 and an offset of 9800, reading starts 78 bytes in.
                    int relativeOffset = (int) (offsetCentralDir - startPosition);
                    outputStream.write(previousBuffer, relativeOffset, previousBuffer.length - relativeOffset);
                }

                cDirectoryAllBetween = outputStream.toByteArray();
                inputStream = new ByteArrayInputStream(cDirectoryAllBetween);
                zipModel = new HeaderByteReader(inputStream, cDirectoryAllBetween.length, _fileLength).readAllHeaders();

            } finally {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);
            }

            // The model is cached on disk so later instances for the same destination skip every
            // range request.
            saveZipModel(zipModel);
        }
        return zipModel;
    }

    /**
     * Load the central directory from local file
     *
     * @return the zipModel
     * @throws IOException
     */
    @SuppressFBWarnings("OBJECT_DESERIALIZATION")
    private ZipModel loadZipModel() throws IOException {
        File file = new File(_centralDirectoryPath);
        // Returns null when the cache file is missing, cannot be read or holds an unknown class.
        if (file.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                return (ZipModel) in.readObject();
            } catch (ClassNotFoundException ex) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RemoteZip", "Error : ", ex);
            } catch (IOException ex) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RemoteZip", "Error : ", ex);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
        return null;
    }

    /**
     * Save the central directory on local file
     *
     * @param zipModel
     * @throws IOException
     */
    private void saveZipModel(ZipModel zipModel) throws IOException {
        ObjectOutputStream out = null;
        try {
            // The destination folder is created first so the cache file can be opened inside it.
            File file = new File(_zaveDestination);
            if (!file.exists()) {
                file.mkdirs();
            }
            out = new ObjectOutputStream(new FileOutputStream(_centralDirectoryPath));
            out.writeObject(zipModel);

        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Extract the header
     *
     * @param filterName The name of the file which you want extract
     * @param outputPath     the path to save the extracted file
     * @param callback      a simple callback
     */
    public void extract(String filterName, String outputPath, final ExtractCallback callback) {
        try {
            getZipModel();
            // getZipModel fills _zipModel, which is read directly here and by the header overload
            // of extract.
            if (_zipModel == null || _zipModel.getCentralDirectory() == null) {
                throw new ZipException("Invalid Zip");
            }

            for (FileHeader fileHeader : _zipModel.getCentralDirectory().getFileHeaders()) {
                //Unzip if filter is empty or equals
                boolean shouldUnzip = TextUtils.isEmpty(filterName) || fileHeader.getFileName().equals(filterName);
                if (shouldUnzip) extract(fileHeader, outputPath, callback);
            }
        } catch (Exception e) {
            if (callback != null) callback.onFailure(e);
        }
    }

    /**
     * Extract the header
     *
     * @param fileHeader The extracted header
     * @param outputPath     the path to save the extracted file
     * @param callback      a simple callback
     */
    public void extract(FileHeader fileHeader, String outputPath, final ExtractCallback callback) {
        try {
            unzip(_zipModel, fileHeader, outputPath, callback);
        } catch (Exception e) {
            if (callback != null) callback.onFailure(e);
        }
    }

    /**
     * Extract all the header
     *
     * @param outputPath     the path to save the extracted file
     * @param callback      a simple callback
     */
    public void extractAll(String outputPath, final ExtractCallback callback) {
        extract((String) null, outputPath, callback);
    }

    /**
     * @param zipModel       The zipModel
     * @param fileHeader     The extracted header
     * @param outputPath The folder into which extract the file
     * @param callback   a simple callback
     * @throws IOException
     * @throws ZipException
     */
    public void unzip(ZipModel zipModel, final FileHeader fileHeader,
                      final String outputPath, final ExtractCallback callback) throws IOException, ZipException {
        if (fileHeader.isDirectory()) {
            String directoryName = fileHeader.getFileName();
            if (TextUtils.isEmpty(directoryName)) return;
            // Directory names are checked against the output folder before anything is created on
            // disk.
            checkInsideOutput(outputPath, directoryName);
            String path = outputPath + "/" + directoryName;
            File fol = new File(path);
            if (!fol.exists()) fol.mkdirs();
        } else {
            final long startPosition = fileHeader.getOffsetLocalHeader();
            Request request = new Request.Builder()
                    .url(_url)
                    .header("Range", "bytes=" + startPosition + "-")
                    .build();
            // File entries are fetched asynchronously, so this method returns before the file is
            // written and the callback may run on another thread, once per file.
            getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("Debug", "onFailure: " + e.getMessage());
                    if (callback != null) callback.onFailure(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        InputStream is = response.body().byteStream();
                        ZipInputStream zipin = new ZipInputStream(is);
                        ZipEntry entry = zipin.getNextEntry();
                        String zipName = entry.getName();
                        // The name read from the local header is checked again, since it is used
                        // to build the output path.
                        checkInsideOutput(outputPath, zipName);

                        File output = new File(outputPath + "/" + zipName);
                        File parent = new File(output.getParent());
                        if (!parent.exists() && !parent.mkdirs()) {
                            throw new FileNotFoundException("Directory not found: " + parent.getAbsolutePath());
                        }

                        // The entry data is read from the stream positioned by getNextEntry, which
                        // stops at the end of that entry.
                        writeFile(zipin, outputPath + "/" + zipName);
                        if (callback != null) callback.onSuccess(output.getAbsolutePath());
                    } catch (Exception e) {
                        if (callback != null) callback.onFailure(e);
                    } finally {
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        IOUtils.closeQuietly(response);
                        Log.d("Debug", "Close: " + fileHeader.getFileName() + " " + (SystemClock.currentThreadTimeMillis() - currentThreadTimeMillis));
                    }
                }
            });
        }
    }


    /**
     * Check that an entry name resolves to a location inside the output folder
     *
     * @param outputPath the output folder
     * @param entryName  the entry name
     * @throws IOException if the entry resolves outside the output folder
     */
    private static void checkInsideOutput(String outputPath, String entryName) throws IOException {
        // Both paths are made canonical so segments such as ".." and symbolic links are resolved
        // before the prefix check.
        String basePath = new File(outputPath + "/").getCanonicalPath();
        String targetPath = new File(outputPath + "/" + entryName).getCanonicalPath();
        // A trailing separator is added so a sibling folder whose name merely starts with the base
        // name does not pass.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the output folder: " + entryName);
        }
    }

    /**
     * Return all files header
     *
     * @return the all files header list
     */
    public List<FileHeader> getAllFilesHeader() {
        final ArrayList<FileHeader> fileList = new ArrayList<>();
        // The model is loaded on a separate thread and joined, so the network work stays off the
        // calling thread even though this call blocks.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fileList.addAll(getZipModel().getCentralDirectory().getFileHeaders());
                } catch (IOException ex) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RemoteZip", "Error : ", ex);
                }
            }
        });
        thread.start();

        try {
            thread.join();
        } catch (InterruptedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RemoteZip", "Error : ", e);
        }
        // On failure or interruption the list is returned empty or partly filled rather than
        // throwing.
        return fileList;
    }

    /**
     * Return the map of all the filesheaders
     *
     * @return the map (fileName -> fileHeader)
     */
    public Map<String, FileHeader> getMappedFilesHeader() {
        Map<String, FileHeader> mappedFileHeaders = Collections.emptyMap();
        try {
            mappedFileHeaders = getZipModel().getMappedFileHeaders();
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RemoteZip", "Error : ", e);
        }
        // Returns an empty map when the model cannot be loaded.
        return mappedFileHeaders;
    }

    /**
     * Return the zip model, finding the central directory on the first call
     *
     * @return
     * @throws IOException
     */
    public ZipModel getZipModel() throws IOException {
        // The central directory is looked up once per instance and reused afterwards.
        if (_zipModel == null) {
            _zipModel = findCentralDirectory();
        }
        return _zipModel;
    }

    /**
     * Return a stream of the file "file" in the remote Zip
     *
     * @param file
     * @param listener
     * @return
     * @throws IOException
     */
    public ReadAndWriteInputStream getStream(File file, ZaveStreamManager.StreamProgressListener listener) throws IOException {
        return getStream(file.getPath(), listener);
    }

    /**
     * Return a stream of the file "pathFile"
     *
     * @param pathFile
     * @param listener
     * @return
     * @throws IOException
     */
    public ReadAndWriteInputStream getStream(String pathFile, ZaveStreamManager.StreamProgressListener listener) throws IOException {

        // The observer gets false before the stream is opened and true once the attempt is over.
        if (_obs != null) _obs.update(this, false);

        // On the main thread, network work is moved to a worker thread and joined, so the caller
        // still receives a stream synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            //Call callInputStream in new thread and join all
            StreamThread streamThread = new StreamThread(pathFile, listener);
            streamThread.start();

            try {
                streamThread.join();
            } catch (InterruptedException ex) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RemoteZip", "Error : ", ex);
            }

            if (_obs != null) _obs.update(this, true);

            ReadAndWriteInputStream inputStream = streamThread.getInputStream();
            // A missing entry and a failed request both end here as the same IOException.
            if (inputStream == null) {
                throw new IOException("Stream remote zip request error");
            }
            return inputStream;
        } else {
            if (_obs != null) _obs.update(this, true);
            //Not in other thread, just call
            return callInputStream(pathFile, listener);
        }
    }

    /**
     * Return a stream of all the zip or a specific offset
     *
     * @param startOffset
     * @param endOffset
     * @return
     * @throws IOException
     */
    public ZipInputStream getStream(long startOffset, long endOffset) throws IOException {
        ZipInputStream outputStream = null;
        if (DebugUtils.STREAMING_EMULATE_ENABLE && DebugUtils.isStreamingRandom()) {
            throw new IOException("Emulated random error form debugActivity");
        }
        // A zero or negative end offset leaves the range open, reading up to the end of the file.
        String end = endOffset > 0 ? "" + endOffset : "";
        Request request = new Request.Builder()
                .url(_url)
                .header("Range", "bytes=" + startOffset + "-" + end)
                .build();

        try {
            Response response = getOkHttpClient().newCall(request).execute();
            if (DebugUtils.STREAMING_EMULATE_ENABLE) {
                Thread.sleep(DebugUtils.STREAMING_EMULATE_DELAY);
            }
            InputStream inputStream = response.body().byteStream();
            outputStream = new ZipInputStream(inputStream);
            //Step to the first header, so we can have access to other headers
            outputStream.getNextEntry();
        } catch (InterruptedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RemoteZip", "Error : ", e);
        }

        return outputStream;
    }

    /**
     * Return a stream of a file between to specific offset
     *
     * @param fileHeaderStart
     * @param fileHeaderEnd
     * @return
     * @throws IOException
     */
    public ZipInputStream getStream(FileHeader fileHeaderStart, FileHeader fileHeaderEnd) throws IOException {
        ZipInputStream outputStream = null;
        if (DebugUtils.STREAMING_EMULATE_ENABLE && DebugUtils.isStreamingRandom()) {
            throw new IOException("Emulated random error form debugActivity");
        }
        // With no end header the range runs to the end of the file; otherwise it stops at the next
        // entry's local header.
        String end = fileHeaderEnd != null ? "" + fileHeaderEnd.getOffsetLocalHeader() : "";
        Request request = new Request.Builder()
                .url(_url)
                .header("Range", "bytes=" + fileHeaderStart.getOffsetLocalHeader() + "-" + end)
                .build();

        try {
            Response response = getOkHttpClient().newCall(request).execute();
            if (DebugUtils.STREAMING_EMULATE_ENABLE) {
                Thread.sleep(DebugUtils.STREAMING_EMULATE_DELAY);
            }
            InputStream inputStream = response.body().byteStream();
            outputStream = new ZipInputStream(inputStream);
            //Step to the first header, so we can have access to other headers
            outputStream.getNextEntry();
        } catch (InterruptedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RemoteZip", "Error : ", e);
        }
        return outputStream;
    }

    /**
     * Check if "url" file exist on the remote Zip
     *
     * @param url
     * @return
     */
    public boolean fileExists(String url) {
        final String path = buildFileName(url);
        Map<String, FileHeader> mappedFileHeader = getMappedFilesHeader();
        // Directory entries are stored with a trailing separator, so both forms of the name are
        // tried.
        return mappedFileHeader.keySet().contains(path) || mappedFileHeader.keySet().contains(path + File.separator);
    }

    /**
     * Check if "url" file is a directory on the remote Zip
     *
     * @param url
     * @return
     */
    public boolean isDirectory(String url) {

        String path = buildFileName(url);

        Map<String, FileHeader> mappedFileHeader = getMappedFilesHeader();
        FileHeader headerFile = mappedFileHeader.get(path);
        if (headerFile == null) {
            // Falls back to the directory form of the name, as in fileExists.
            headerFile = mappedFileHeader.get(path + File.separator);
        }

        return headerFile != null && headerFile.isDirectory();
    }

    /**
     * Check the "url" file length on the remote Zip
     *
     * @param url
     * @return the file length
     */
    public long fileLength(String url) {
        final String path = buildFileName(url);
        Map<String, FileHeader> mappedFileHeader = getMappedFilesHeader();
        FileHeader header = mappedFileHeader.get(path);
        if (header == null) {
            header = mappedFileHeader.get(path + File.separator);
        }

        return header != null ? header.getUncompressedSize() : 0;
    }

    /**
     * Write the "inputStream" to the file "fileName"
     *
     * @param inputStream
     * @param fileName
     * @throws IOException
     */
    public void writeFile(InputStream inputStream, String fileName) throws IOException {
        BufferedOutputStream outputStream = null;
        // Data goes to a temporary file first and takes the final name only after the whole stream
        // is copied.
        File file = new File(fileName + "_tmp");
        try {
            byte[] buffer = new byte[4096];
            outputStream = new BufferedOutputStream(new FileOutputStream(file));

            int readBytes = 0;
            // read returns -1 at end of stream; a read of 0 bytes is written and the loop goes on.
            while ((readBytes = inputStream.read(buffer)) > -1) {
                outputStream.write(buffer, 0, readBytes);
            }
            file.renameTo(new File(fileName));
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * @param path
     * @return File Name
     */
    private String buildFileName(String path) {
        // Only the part of the path after the segment equal to the zave id is kept, joined with
        // the separator.
        String[] arrayPaths = TextUtils.split(path, File.separator);
        // When no segment matches, the index stays 0 and only the first segment is dropped. For
        // "a/b/c" with no match the result is "b/c".
        int indexOfZaveId = 0;
        for (int i = 0; i < arrayPaths.length; i++) {
            String splitUrl = arrayPaths[i].trim();
            if (splitUrl.equals(_zaveId)) {
                indexOfZaveId = i;
                break;
            }
        }
        String returnString = "";
        for (int i = indexOfZaveId + 1; i < arrayPaths.length; i++) {
            if (!returnString.isEmpty()) {
                returnString += File.separator;
            }
            returnString += arrayPaths[i];
        }
        return returnString;
    }

    /**
     * @return _url
     */
    public String getUrl() {
        return _url;
    }

    /**
     * @param pObs
     */
    public void setObserver(Observer pObs) {
        _obs = pObs;
    }

    /**
     * Return the stream of the file "url" in the remote Zip
     *
     * @param url
     * @param listener
     * @return
     * @throws IOException
     */
    private ReadAndWriteInputStream callInputStream(String url, ZaveStreamManager.StreamProgressListener listener) throws IOException {
        ReadAndWriteInputStream inputStream = null;
        try {
            final String headerFileName = buildFileName(url);

            getZipModel();
            if (_zipModel == null || _zipModel.getCentralDirectory() == null) {
                throw new ZipException("Invalid Zip");
            }

            FileHeader header = getMappedFilesHeader().get(headerFileName);
            if (header != null) {
                // The range covers just this entry, from its local header to its end offset.
                ZipInputStream zipInputStream = getStream(header.getOffsetLocalHeader(), header.getEndOffsetLocalHeader());
                inputStream = new ReadAndWriteInputStream(zipInputStream, url);
                // The listener is told the compressed size, the number of bytes this range will
                // download.
                listener.onFileDownload(header.getCompressedSize());
            }
        } catch (ZipException ex) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RemoteZip", "Error : ", ex);
            throw ex;
        } catch (FileNotFoundException ex) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RemoteZip", "Error : ", ex);
        }

        return inputStream;
    }

    /**
     * Return the total compressed size of all the files in the Zip, directory entries included
     *
     * @return totalSize
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (FileHeader fileHeader : getAllFilesHeader()) {
            // Directory entries are counted too; their compressed size adds to the total like any
            // file.
            totalSize+=fileHeader.getCompressedSize();
        }
        return totalSize;
    }

    public interface ExtractCallback {
        void onSuccess(String filePath);

        void onFailure(Exception e);
    }

    /**
     * A thread that opens the stream of a file in the remote Zip
     */
    private class StreamThread extends Thread {
        private String _pathFile;
        private ReadAndWriteInputStream _inputStream = null;
        private ZaveStreamManager.StreamProgressListener _listener;

        public StreamThread(String pathFile, ZaveStreamManager.StreamProgressListener listener) {
            super();
            _pathFile = pathFile;
            _listener = listener;
        }

        @Override
        public void run() {
            try {
                // An IOException leaves the stream null, which getStream turns into its own
                // IOException.
                _inputStream = callInputStream(_pathFile, _listener);
            } catch (IOException e) {
                _inputStream = null;
            }
        }

        /**
         * @return _inputStream
         */
        public ReadAndWriteInputStream getInputStream() {
            return _inputStream;
        }

    }
}
