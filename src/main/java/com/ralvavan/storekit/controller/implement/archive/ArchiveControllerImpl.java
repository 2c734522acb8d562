/*
 * Counts and deletes the zave entries stored under the issues folder. The constructor resolves
 * that folder once and takes the zave memory manager from the StoreKit singleton's manager
 * factory, so both methods list the same directory through the same manager. onArchiveClick does
 * its work in an AsyncTask: for each entry it looks up the download task bound to the entry's file
 * name, cancels that task and deletes the zave. It then tells the optional listener on the main
 * thread.
 */
package com.ralvavan.storekit.controller.implement.archive;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveMemoryManagerInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.archive.ArchiveControllerInterface;
import com.ralvavan.storekit.controller.listener.archive.ArchiveListener;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link com.ralvavan.storekit.controller.interfaces.archive.ArchiveControllerInterface} implementation.
 */
public class ArchiveControllerImpl implements ArchiveControllerInterface {

    private Context _context;

    private File _dirPath;

    private ZaveMemoryManagerInterface _zaveMemoryManagerInterface;

    /**
     * Create an instance of {@link ArchiveControllerImpl}
     *
     * @param context
     */
    public ArchiveControllerImpl(@Nonnull Context context) {
        super();

        this._context = context;
        // The path is fixed here, so a later change to the issues folder is not seen by this
        // instance.
        this._dirPath = new File(KioskConstants.getIssuesFolderPath(_context));
        this._zaveMemoryManagerInterface = StoreKit.getInstance().getKioskKitManagerFactory().getZaveMemoryManager(null);
    }

    @Override
    public boolean hasContentToArchive() {
        // The directory is listed again on every call, so the answer reflects the folder as it is
        // now. An empty folder gives false.
        return (_zaveMemoryManagerInterface.getZaveList(_dirPath).size() > 0);
    }

    @Override
    public void onArchiveClick(@Nullable final ArchiveListener listener) {

        // Deletion happens off the main thread. The listener is called from onPostExecute, on the
        // main thread, only after every entry has been handled.
        AsyncTask<Void, Void, Void> archiveTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The folder is listed again inside the task, so the entries deleted are those
                // present when the task runs, not when the click happened.
                List<File> listFilesAndFolders = _zaveMemoryManagerInterface.getZaveList(_dirPath);

                for (File file : listFilesAndFolders) {
                    long downloadTaskIdForZaveId = ZaveDownloadManager.getInstance(_context).getDownloadTaskIdForZaveId(file.getName());
                    // The download for this entry is cancelled before its files are deleted, so a
                    // download still in progress is stopped first.
                    TasksManagerProxy.getInstance(_context).cancel(downloadTaskIdForZaveId);
                    _zaveMemoryManagerInterface.deleteZave(file.getAbsolutePath());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // A null listener is allowed: the archive still runs, and nobody is notified.
                if (listener != null) {
                    listener.onArchiveFinished();
                }
            }
        };
        archiveTask.execute(null, null, null);

    }

}
