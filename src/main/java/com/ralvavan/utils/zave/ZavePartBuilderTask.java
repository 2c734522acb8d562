/*
 * Downloads the missing parts of a zave into its part folder and writes a completion marker once
 * every part is present. Each public method first runs parseParts, which loads the part list from
 * ZavePartPersistor when none was set and otherwise saves the given list. process compares the
 * part ids with the file names in the part folder. For each missing part it queues a
 * DownloadUrlTask tagged with the part id and URL. These downloads are chained one after another,
 * starting from this task. Parts already on disk add their share to the global progress straight
 * away. Progress shares come from the part size over the whole zave size, or from an even split of
 * _totalProgress when sizes are unknown.
 */
package com.ralvavan.utils.zave;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.zip.UnzipTask;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZavePartBuilderTask extends Task<String, SimpleProgress, String> {

    /**
     * Null until setParts is called or parseParts loads a persisted list.
     */
    private List<ZavePart> _parts;

    private String _firstPart;
    private String _zavePath;
    private String _drm;
    private String _downloadUrl;
    /**
     * Tail of the download chain; the next queued download is linked after it, and it is kept
     * across process calls.
     */
    private DownloadUrlTask _lastDownloadTask;
    private Context _context;

    /**
     * Split evenly across parts whose sizes are not known.
     */
    private int _totalProgress;

    class Part {
        String _id;
        String _partName;
    }

    /**
     * On failure, removes what the failed unzip or download left behind. For a download the path
     * is built from the part id stored in the task tag.
     */
    GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {
        @Override
        public void performed(Object sender, EventArgs<Exception> arg) {
            try {
                if (sender instanceof UnzipTask) {
                    String unzipPath = ((UnzipTask) sender).getTargetPath();
                    File unzipDir = new File(unzipPath);
                    unzipDir.delete();
                }

                if (sender instanceof DownloadUrlTask) {
                    // The download's tag is cast to a map; process stores the part id under
                    // "partId" in that map.
                    Object partId = ((Map<?, ?>) ((DownloadUrlTask) sender).getTag()).get("partId");
                    String downloadPath = getZavePartsFolderPath(_zavePath) + File.separator + partId;
                    File downloadFile = new File(downloadPath);
                    downloadFile.delete();
                }

            } catch (Exception e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ZavePartBuilderTask", "Error : ", e);
            }
        }
    };
    FileFilter _dirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

    public ZavePartBuilderTask(Context context, String zavePath, String downloadUrl, String drm, Task<String[], ?, ?> downloadTask) {
        _context = context;
        _zavePath = zavePath;
        Uri uri = Uri.parse(downloadUrl);
        _drm = drm;
        if (!TextUtils.isEmpty(downloadUrl)) {
            // Keeps the URL up to the start of its last path segment, so a URL ending in
            // "/dir/main.zip" becomes the same URL cut right after "/dir/". Part names are
            // appended to this base later on.
            _downloadUrl = downloadUrl.substring(0, downloadUrl.lastIndexOf(uri.getLastPathSegment()));
        }
    }

    public ZavePartBuilderTask(Context context, String zavePath, String downloadUrl, String drm) {
        this(context, zavePath, downloadUrl, drm, null);
    }

    /**
     * Compared with part ids in process; the matching download is passed to setPlayBackHead.
     */
    public void setFirstDownloadedPart(String firstPart) {
        _firstPart = firstPart;
    }

    /**
     * A list given through setParts is saved again on every call, not only once.
     */
    private void parseParts() {
        if (_parts == null) {
            _parts = ZavePartPersistor.getParts(_zavePath, _drm);
        } else {
            ZavePartPersistor.saveParts(_zavePath, _parts);
        }
    }

    public void setParts(List<ZavePart> parts) {
        this._parts = parts;
    }

    protected String getZavePartsFolderPath(String zavePath) {
        return ZaveDownloadManager.createZavePartFolder(zavePath);
    }

    /**
     * Counts every entry in the folder, not only entries matching part ids. For example, three
     * parts with two files present returns true, and so does a missing folder or a null part list.
     */
    public boolean hasPendingTask() {
        parseParts();
        String zavePartFolder = getZavePartsFolderPath(_zavePath);
        File zavePartFolderStorage = new File(zavePartFolder);
        if (!zavePartFolderStorage.exists() || _parts == null || new ArrayList<String>(Arrays.asList(zavePartFolderStorage.list())).size() != _parts.size()) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the zave path is empty or the part folder is missing. On an exception it logs
     * the error and returns the sum reached so far.
     */
    public float getCompletionPercent() {
        parseParts();
        float tmpProgress = 0;
        try {
            ArrayList<String> zavePartsDownloaded = new ArrayList<>();

            if (TextUtils.isEmpty(_zavePath)) {
                return tmpProgress;
            }
            String zavePartFolder = getZavePartsFolderPath(_zavePath);

            File zavePartFolderStorage = new File(zavePartFolder);
            if (zavePartFolderStorage.exists() && zavePartFolderStorage.list() != null) {
                zavePartsDownloaded = new ArrayList<>(Arrays.asList(zavePartFolderStorage.list()));
            } else {
                return tmpProgress;
            }

            if (_parts != null && _parts.size() > 0) {
                for (ZavePart current : _parts) {
                    if (zavePartsDownloaded.contains(current.getId())) {
                        if (current.getZaveSize() > 0) {
                            // Each part adds its share of the whole size as a percentage. For
                            // example, 25 out of 100 bytes adds 25.
                            tmpProgress += (current.getZavePartSize() * 100) / (current.getZaveSize() * 1f);
                        } else {
                            // Without sizes, each present part adds an equal share, so
                            // _totalProgress 100 with 4 parts adds 25 per part.
                            tmpProgress += _totalProgress / (_parts.size() * 1f);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ZavePartBuilderTask", "Error : ", e);
        }
        return tmpProgress;
    }

    @Override
    protected String process(String s) throws Exception {
        parseParts();

        if (_parts != null) {

            int nbZavePartDownloaded = 0;

            // Default weight per part; it is overwritten by the size-based share whenever a part's
            // zave size is known.
            double currentProgression = (_totalProgress) / Double.valueOf(_parts.size() * 1.0);

            String zavePartFolder = getZavePartsFolderPath(_zavePath);
            File zavePartFolderStorage = new File(zavePartFolder);
            List<String> zavePartsDownloaded = null;
            // With no folder the list stays null and every part is treated as missing.
            if(zavePartFolderStorage.exists()) {
                zavePartsDownloaded = new ArrayList<>(Arrays.asList(zavePartFolderStorage.list()));
            }

            DownloadUrlTask firstDownloadTask = null;
            for (final ZavePart current : _parts) {
                if (current.getZaveSize() > 0) {
                    currentProgression = (current.getZavePartSize() * 100) / (current.getZaveSize() * 1f);
                }
                final String currentZavePartId = current.getId();
                if (zavePartsDownloaded == null || !zavePartsDownloaded.contains(currentZavePartId)) {
                    String currentZavePartName = current.getPartName();
                    String currentZavePartUrl;

                    if (!TextUtils.isEmpty(current.getZavePartSrc())) {
                        currentZavePartUrl = current.getZavePartSrc();
                    } else {
                        // Without an explicit source, the URL is the base cut in the constructor
                        // plus the part name.
                        currentZavePartUrl = _downloadUrl + "" + currentZavePartName;
                    }


                    String currentZavePartPath = zavePartFolder + File.separator + currentZavePartId;
                    File currentZavePart = new File(currentZavePartPath);
                    // Canonical paths resolve "..", so an id such as "../other" lands outside the
                    // folder; it is logged and skipped.
                    if (!isInsideFolder(zavePartFolderStorage, currentZavePart)) {
                        Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ZavePartBuilderTask", "Invalid part id : " + currentZavePartId);
                        continue;
                    }
                    // check if the file exists
                    if (!currentZavePart.exists() ) {
                        final DownloadUrlTask downloadTask = new DownloadUrlTask(_context, currentZavePartUrl, currentZavePartPath);
                        downloadTask.setFileSize(current.getZavePartSize());
                        downloadTask.setProgressWeight(currentProgression);


                        // Starts from any map the download already carries, so existing entries
                        // are kept.
                        HashMap<String, Object> zavePartInfo = (HashMap<String, Object>) downloadTask.getTag();
                        if (zavePartInfo == null) {
                            zavePartInfo = new HashMap<>();
                            downloadTask.setTag(zavePartInfo);
                        }

                        // This task's tag must be a non-null map, or the cast or putAll throws.
                        zavePartInfo.putAll((Map<String, Object>) getTag());
                        zavePartInfo.put("partId", currentZavePartId);
                        zavePartInfo.put("urlPath", currentZavePartUrl);

                        // Save the first download for later.
                        if (!TextUtils.isEmpty(_firstPart) && _firstPart.equals(currentZavePartId)){
                            firstDownloadTask = downloadTask;
                        }

                        // Chain the download after the previous one
                        SafeHandler.getInstance().postAndWait(new Runnable() {
                            @Override
                            public void run() {
                                if (_lastDownloadTask == null) {
                                    ZavePartBuilderTask.this.linkedTo(downloadTask);
                                }else {
                                    _lastDownloadTask.linkedTo(downloadTask);
                                }

                                _lastDownloadTask = downloadTask;
                            }
                        });
                    }

                    // Runs on every missing part once a matching first part has been found, so
                    // setPlayBackHead may be called several times with the same task.
                    if (firstDownloadTask != null){
                        setPlayBackHead(firstDownloadTask);
                    }

                } else {
                    // Parts already on disk count as done and add their weight at once.
                    ++nbZavePartDownloaded;
                    getGlobalProgress().addGlobalProgress(currentProgression);
                }
            }

            // Only parts present when this run started are counted, so the marker is written only
            // when nothing had to be downloaded. Its path matches the ".downloaded" file
            // ZaveMemoryService checks.
            if (nbZavePartDownloaded > 0 && _parts != null && nbZavePartDownloaded == _parts.size()) {
                File downloadFlag = new File(_zavePath + File.separator + ".downloaded");
                if (!downloadFlag.exists()) {
                    downloadFlag.createNewFile();
                }
            }
        }

        return null;
    }

    public void setTotalProgress(int progress) {
        _totalProgress = progress;
    }

    /**
     * Appending the separator stops a sibling such as "partsX" from matching a folder named
     * "parts". For example, "/a/partsX/f" does not start with "/a/parts/".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
