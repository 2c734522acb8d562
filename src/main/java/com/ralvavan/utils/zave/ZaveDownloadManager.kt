package com.ralvavan.utils.zave

import android.content.Context

import com.ralvavan.events.EventArgs
import com.ralvavan.events.GenericEvent
import com.ralvavan.events.SimpleEvent
import com.ralvavan.io.FileExt
import com.ralvavan.tasks.GlobalProgress
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.tasks.TaskInfo
import com.ralvavan.tasks.TasksManagerNotifView
import com.ralvavan.tasks.TasksManagerProxy
import com.ralvavan.utils.zave.configuration.TaskConfiguratorFactory

import java.io.File
import java.net.MalformedURLException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.min

/**
 * ZaveDownloadManager is an intermediary class between [TasksManagerProxy] and the caller. It specialises the generic
 * tasks manager to allow the easy creation and retrieval of Zave downloads.
 *
 *
 * A Zave being downloaded can be of different types, consisting of one or more parts.
 */
class ZaveDownloadManager private constructor(
        context: Context,
        pathBuilder: ZaveDestinationPathBuilder?
) {

    // Builds a 'Zave' path from an identifier (in general, an issue ID).
    private var _pathBuilder: ZaveDestinationPathBuilder? = pathBuilder

    // Fields
    private val _idToFirstLinkedTasksRunning: HashMap<String, Task<*, *, *>> = HashMap()

    // Listeners
    private val _cancelListener = object : SimpleEvent {
        override fun performed(o: Any?) {
            val task = o as Task<*, *, *>
            with(TaskTags(task.headTags())) {
                // Dropping the entry makes a later getZave for this id create a fresh task instead
                // of reprioritising the cancelled one.
                _idToFirstLinkedTasksRunning.remove(KeyId)
                performCanceled(KeyId, KeyMatadatas)
            }
        }
    }

    private val _exceptionListener = object : GenericEvent<Exception> {
        override fun performed(o: Any?, args: EventArgs<Exception>) {
            val task = o as Task<*, *, *>
            with(TaskTags(task.headTags())) {
                _idToFirstLinkedTasksRunning.remove(KeyId)
                performException(KeyId, KeyMatadatas, args.value1)
            }
        }
    }

    private val _globalProgressListener = object : GenericEvent<GlobalProgress> {
        override fun performed(o: Any?, args: EventArgs<GlobalProgress>) {
            val globalProgress = args.value1
            val task = o as Task<*, *, *>
            // -1 is the sentinel for a cancelled task or a non-simple progress. Those events are
            // dropped and listeners are not notified.
            getGlobalProgress(task, globalProgress).takeIf { it != -1 }?.also { globalProgressId ->
                with(TaskTags(task.headTags())) {
                    // These writes go through the delegated map properties into the head task's
                    // tag map. The last values therefore persist and getGlobalProgress(id) can
                    // read them later.
                    KeyGlobalProgressID = globalProgressId
                    KeyFirstPartProgressID = getFirstPartProgress(task, globalProgress)
                    performProgress(KeyId, KeyMatadatas, KeyGlobalProgressID, KeyFirstPartProgressID)
                }
            }
        }
    }

    private val _allTasksCompletedListener = object : SimpleEvent {
        override fun performed(o: Any?) {
            val task = o as Task<*, *, *>
            with(TaskTags(task.headTags())) {
                _idToFirstLinkedTasksRunning.remove(KeyId)

                performCompleted(KeyId, KeyMatadatas)
            }
        }
    }

    // Task Manager proxy
    private val _taskManagerProxy: TasksManagerProxy
    private val _context: Context
    private val _listeners = CopyOnWriteArrayList<ZaveDownloadManagerListener>()

    val tasks: Iterator<Task<*, *, *>>
        get() = _taskManagerProxy.tasks

    /**
     * Custom task tags used for a cleaner interactions
     */
    data class TaskTags(val map: MutableMap<String, Any> = HashMap()) {
        var KeyId: String by map
        var KeyIssueID: String by map
        var KeyMatadatas: HashMap<String, Any> by map
        var KeyGlobalProgressID: Int by map
        var KeyFirstPartProgressID: Int by map
        var KeyIsReadable: Boolean by map
    }

    init {
        // cacheDir is shared through the companion and is set only the first time.
        // externalCacheDir may be null when external storage is unavailable.
        if (cacheDir == null) {
            cacheDir = context.applicationContext.externalCacheDir
        }
        // The application context is kept so the singleton does not hold on to an Activity.
        this._context = context.applicationContext
        this._taskManagerProxy = TasksManagerProxy.getInstance(context)
    }

    /**
     * Assumes every task head carries a HashMap tag. Any other tag throws ClassCastException.
     */
    fun Task<*, *, *>.headTags(): HashMap<String, Any> = head().tag as HashMap<String, Any>

    fun setZaveDestinationPathBuilder(builder: ZaveDestinationPathBuilder) {
        _pathBuilder = builder
    }

    fun setTasksManagerNotifView(notifView: TasksManagerNotifView) {
        _taskManagerProxy.setNotifView(notifView)
    }

    fun addListener(zaveDownloadManagerListener: ZaveDownloadManagerListener) {
        // Duplicates are ignored, so each listener is notified once per event. The copy-on-write
        // list allows changes while a notification is iterating.
        if (!_listeners.contains(zaveDownloadManagerListener))
            _listeners.add(zaveDownloadManagerListener)
    }

    fun removeListener(zaveDownloadManagerListener: ZaveDownloadManagerListener) {
        if (_listeners.contains(zaveDownloadManagerListener))
            _listeners.remove(zaveDownloadManagerListener)
    }

    private fun getTotalSize(parts: List<ZavePart>): Long = parts.map { it.zavePartSize }.sum()

    private fun createNewTask(downloadRequest: DownloadRequest) {
        val issueId = downloadRequest.zaveId
        val issuePath = getFinalDestPath(issueId)
        val zaveType = transformToStreamableZaveType(downloadRequest.zaveType, downloadRequest.streamable)
        try {
            // An unknown type gives null, which silently creates no task and notifies no listener.
            TaskConfiguratorFactory.get(zaveType)?.apply {
                firstPartCompleted = { id, tags, hasMultipleParts -> performFirstPartCompleted(id, tags, hasMultipleParts) }
                completed = { id, tags -> performCompleted(id, tags) }
                createDownloadTask(_context, issuePath, downloadRequest)?.let {
                    with(it) {
                        bindTask(this)
                        _idToFirstLinkedTasksRunning[downloadRequest.zaveId] = this
                        // Registered in the map before posting, so progress and completion
                        // callbacks can find and remove it by KeyId. putFirst then moves it to the
                        // front of the queue.
                        _taskManagerProxy.postSerial(this)
                        _taskManagerProxy.putFirst(this)
                    }
                }
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            performException(downloadRequest.zaveId, downloadRequest.tags, e)
        } catch (e: Exception) {
            e.printStackTrace()
            performException(downloadRequest.zaveId, downloadRequest.tags, e)
        }
    }

    private fun bindTask(task: Task<*, *, *>) {
        with(task.head()) {
            // Removing before adding keeps the listeners from being registered twice when the same
            // task is bound again.
            removeWeakCancelListener(_cancelListener)
            removeWeakExceptionListener(_exceptionListener)
            removeWeakGlobalProgressListener(_globalProgressListener)
            removeWeakAllTasksCompleteListener(_allTasksCompletedListener)
            addWeakCancelListener(_cancelListener)
            addWeakExceptionListener(_exceptionListener)
            addWeakGlobalProgressListener(_globalProgressListener)
            addWeakAllTasksCompleteListener(_allTasksCompletedListener)
        }
    }

    /**
     * Get a list of all downloaded zaves
     *
     * @param path the path of the directory containing all downloaded zaves
     */
    fun getDownloadedZaves(path: String): List<String> {

        if (path.isNotEmpty()) {

            val dir = FileExt(path)
            if (dir.exists()) {

                // list() returns null on an I/O error or when the path is not a directory. That
                // falls through to the empty list.
                dir.list()?.let { names ->
                    return names
                            .filter {
                                ZaveFile("$path${File.separator}$it").let {
                                    it.isDownloaded()
                                }
                            }
                }
            }
        }
        return emptyList()
    }


    fun getZaveFile(zaveId: String): ZaveFile {
        return ZaveFile(getFinalDestPath(zaveId))
    }

    fun getSize(zaveId: String): Long {
        return getZaveFile(zaveId).size
    }

    fun isValid(zaveId: String): Boolean {
        return getZaveFile(zaveId).isValid()
    }

    fun isFirstPartDownloaded(zaveId: String): Boolean {
        return getZaveFile(zaveId).isFirstPartDownloaded()
    }

    @JvmOverloads
    fun isDownloaded(zaveId: String, path: String = getFinalDestPath(zaveId), drm: String?): Boolean {
        if (path.isEmpty() || zaveId.isEmpty()) return false

        return ZaveFile(path, drm).isDownloaded()
    }

    fun getZave(downloadRequest: DownloadRequest) {
        // An id that already has a running task is only moved to the front. The new request's tags
        // and type are then ignored.
        getTaskFromZaveId(downloadRequest.zaveId)?.also {
            _taskManagerProxy.putFirst(it)
        } ?: createNewTask(downloadRequest)
    }

    /**
     * Returns the zaveType to use according to what we download:
     * a single-part Zave flagged as streamable is handled as a Streamed Zave by the tasks.
     */
    private fun transformToStreamableZaveType(zaveType: ZaveType, streamable: Boolean): ZaveType {
        return if (zaveType == ZaveType.SINGLEPART && streamable) {
            ZaveType.STREAMED
        } else {
            zaveType
        }
    }

    fun getDownloadTaskIdForZaveId(zaveId: String): Long {
        // -1 means no running task is registered for this id.
        return _idToFirstLinkedTasksRunning[zaveId]?.id ?: -1L
    }

    private fun getGlobalProgress(task: Task<*, *, *>, globalProgress: GlobalProgress): Int {
        val progress = globalProgress.progress

        return if (!task.isCancelled && progress is SimpleProgress) {

            val progressValue = progress.progress!!

            // Integer division: 100 / size() truncates, so with 3 parts each finished part adds
            // 33, not 33.33. The current part adds progress * progressWeight / size. The 0.5
            // rounds before toInt, and the min caps the result at 100. Example: progress 50,
            // weight 1, size 2, globalProgress 1 gives 25 + 50 + 0.5, which becomes 75.
            val completionPercent = min(100.0,
                    (progressValue.toDouble() * task.progressWeight) / globalProgress.size().toDouble() +
                            (globalProgress.globalProgress * (100 / globalProgress.size())) + 0.5f)

            completionPercent.toInt()
        } else {
            -1
        }
    }

    private fun getFirstPartProgress(task: Task<*, *, *>, globalProgress: GlobalProgress): Int {
        val progress = globalProgress.progress

        return if (!task.isCancelled && progress is SimpleProgress) {
            // position 1 means the reported task is the first part, so its own progress is passed
            // through. Any later position means the first part already finished, so 100 is
            // reported.
            min(100, if (task.position - 1 == 0) progress.progress as Int else 100)
        } else {
            -1
        }
    }

    fun getTaskFromZaveId(zaveId: String) = _idToFirstLinkedTasksRunning[zaveId]

    private fun performException(zaveId: String, tags: HashMap<String, Any>, e: Exception?) {
        _listeners.forEach {
            it.onExceptionOccurred(zaveId, tags, e)
        }

        e?.printStackTrace()
    }

    private fun performCanceled(zaveId: String, tags: HashMap<String, Any>) {
        _listeners.forEach {
            it.onCanceled(zaveId, tags)
        }
    }

    private fun performProgress(zaveId: String, tags: HashMap<String, Any>, globalProgress: Int, firstPartProgress: Int) {
        _listeners.forEach {
            it.onProgressChanged(zaveId, tags, globalProgress, firstPartProgress)
        }
    }

    private fun performFirstPartCompleted(zaveId: String, tags: HashMap<String, Any>, hasMultiplePart: Boolean) {
        _listeners.forEach {
            it.onFirstPartCompleted(zaveId, tags, hasMultiplePart)
        }
    }

    private fun performCompleted(zaveId: String, tags: HashMap<String, Any>) {
        _listeners.forEach {
            it.onCompleted(zaveId, tags)
        }
    }

    fun getGlobalProgress(id: String): Int {
        return _idToFirstLinkedTasksRunning[id]?.let {
            // withDefault covers a task that has not reported progress yet, so reading
            // KeyGlobalProgressID does not throw on a missing key. A stored -1 is mapped to 0.
            val taskTags = TaskTags(it.headTags().withDefault(MissingGlobalProgressDefault))
            taskTags.KeyGlobalProgressID.takeIf { it != -1 } ?: 0
        }
                ?: getZaveFile(id).listOfParts?.let { parts ->
                    val (spareProgress, progress) = if (parts.any()) {
                        // Share of the whole Zave, as a percent, taken up by the listed parts
                        // relative to parts[0].zaveSize. The remainder becomes the fixed head
                        // start added below. Example: parts totalling 60 out of 200 gives 30, so
                        // spare is 70.
                        val realRepartition = (getTotalSize(parts) * 100).toFloat() / (parts[0].zaveSize * 1.0f)
                        100.0 - realRepartition to realRepartition.toDouble()
                    } else {
                        // An empty part list falls back to a fixed split: 15 percent already
                        // counted and 85 percent left for part building.
                        15.0 to 85.0
                    }

                    ZavePartBuilderTask(null, getFinalDestPath(id), "", null)
                            .apply {
                                setTotalProgress(progress.toInt())
                            }.run {
                                (spareProgress + completionPercent + 0.5).toInt()
                            }
                }
                ?: 0
    }

    fun getFirstPartProgress(zaveId: String): Int {
        return _idToFirstLinkedTasksRunning[zaveId]?.let {
            // Same default handling as getGlobalProgress. Before any progress event the tag map
            // has no first-part key.
            val taskTags = TaskTags(it.headTags().withDefault(MissingFirstPartProgressDefault))
            taskTags.KeyFirstPartProgressID.takeIf { it != -1 } ?: 0
        }
                ?: if (File(getFinalDestPath(zaveId)).exists()) 100 else 0
    }

    fun getFinalDestPath(zaveId: String): String {
        // Throws if no path builder is set. Every public lookup by id goes through here.
        return _pathBuilder!!.buildPathFromId(_context, zaveId)
    }

    /**
     * Builds a 'Zave' path from an identifier (in general, an issue ID).
     */
    interface ZaveDestinationPathBuilder {
        fun buildPathFromId(context: Context, id: String): String
    }

    /**
     * Different types of Zaves.
     */
    enum class ZaveType {
        SINGLEPART,
        MULTIPART,
        STREAMED,
        OPENBOOK
    }

    /**
     * Observer for the [ZaveDownloadManager].
     */
    interface ZaveDownloadManagerListener {
        /**
         * Triggered when the first part is completed. Ideally this one should be used instead of [onCompleted]
         * in case when multiparts are still being downloaded and we need to notify that the first part
         * is in fact, available.
         * Cases where its useful :
         * - when we want to store a zave as readable while other parts are still downloading
         * -  when event tracking is for first part. (Ex : clicking on a streaming article from push)
         *
         * @param zaveId
         * @param tags
         * @param hasMultiplePart
         * Indicates whether the Zave has more than one part.
         */
        fun onFirstPartCompleted(zaveId: String, tags: HashMap<String, Any>, hasMultiplePart: Boolean) {}

        /**
         * Triggered when everything has been downloaded.
         *
         * @param zaveId ID of the Zave.
         * @param tags   Tags associated with the Zave.
         */
        fun onCompleted(zaveId: String, tags: HashMap<String, Any>) {}

        /**
         * Triggered when an exception occurred during the download of the Zave.
         *
         * @param zaveId    ID of the Zave.
         * @param tags      Tags associated with the Zave.
         * @param exception The Exception that occurred.
         */
        fun onExceptionOccurred(zaveId: String, tags: HashMap<String, Any>, exception: Exception?) {}

        /**
         * Triggered when a progress about the download occurred.
         *
         * @param zaveId        ID of the Zave.
         * @param tags          Tags associated with the Zave.
         * @param globalProgress The global progress value (which relate the progress of all parts).
         * @param firstPartProgress The progress value of the first part (important for streaming zaves).
         */
        fun onProgressChanged(zaveId: String, tags: HashMap<String, Any>, globalProgress: Int, firstPartProgress: Int) {}

        /**
         * Triggered when the Zave download has been canceled.
         *
         * @param zaveId ID of the Zave.
         * @param tags   Tags associated with the Zave.
         */
        fun onCanceled(zaveId: String, tags: HashMap<String, Any>) {}
    }

    companion object {

        @JvmField
        val TAG_KEY_TASK_INFO = TaskInfo::class.java.name

        const val PROGRESS_REFRESH_MIN_DELAY = 500
        private var instance: ZaveDownloadManager? = null

        internal var cacheDir: File? = null

        @JvmStatic
        fun getInstance(context: Context): ZaveDownloadManager {
            // Not synchronised: concurrent first calls may each build a manager, and the last one
            // assigned wins.
            return instance ?: ZaveDownloadManager(context, ZaveCacheDirPathBuilder()).also {
                instance = it
            }
        }

        /**
         * Retrocompatible function to support old ".zavepart" folders and the new ".zavePart" ones
         * transform the folder from ".zavepart" to ".zavePart"
         * @param sourceDir : the directory containing the ".zavePart" folder.
         * @return the absolute path of this folder
         */
        @JvmStatic
        fun createZavePartFolder(sourceDir: String): String {

            val fileZaveparts = File(sourceDir + File.separator + ".zavepart" + File.separator)
            val fileZavePart = File(sourceDir + File.separator + ".zavePart" + File.separator)

            // An old lowercase folder is renamed only when the new one is absent. If both exist,
            // the old one is left untouched.
            if (fileZaveparts.exists() && !fileZavePart.exists()) {
                fileZaveparts.renameTo(fileZavePart)
            }

            if (!fileZavePart.exists()) {
                fileZavePart.mkdir()
            }

            return fileZavePart.absolutePath
        }
    }

}
