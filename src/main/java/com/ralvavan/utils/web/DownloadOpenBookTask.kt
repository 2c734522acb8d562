/*
 * Downloads an online book's files into a temporary folder next to the destination and then
 * renames that folder into place. process checks connectivity, opens a session through
 * OpenBookDownloader, fetches the book manifest and downloads every listed entry. It then fetches
 * a fixed set of asset and cover files and strips an absolute host from index.html. Progress comes
 * from _accTotalBytesDownloaded and _totalBytesAllFiles, which the listeners on each downloader
 * from createDownloader update. Failures are collected and rethrown only after the
 * temporary-folder cleanup has run.
 */
package com.ralvavan.utils.web

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.ralvavan.exceptions.NoActiveNetworkException
import com.ralvavan.exceptions.NoNetworkException
import com.ralvavan.framework.R
import com.ralvavan.framework.utils.io.FileUtils
import com.ralvavan.framework.utils.net.IHttpDownloadUtils
import com.ralvavan.framework.utils.net.OkHttpDownloadUtils
import com.ralvavan.framework.utils.net.exceptions.HttpException
import com.ralvavan.io.FileExt
import com.ralvavan.tasks.Debug
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.Logger
import com.ralvavan.utils.LoggerInterface
import com.ralvavan.utils.net.ConnectionType
import com.ralvavan.utils.net.NetworkUtils
import com.ralvavan.utils.web.openbook.OpenBook
import com.ralvavan.utils.web.openbook.OpenBookDownloader
import com.ralvavan.utils.web.openbook.UrlEntry
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.util.EnumSet

class DownloadOpenBookTask @JvmOverloads @Throws(MalformedURLException::class) constructor(context: Context, url: String, destPath: String, downloadImpl: IHttpDownloadUtils? = null) :
	Task<String, SimpleProgress, String>() {
	private var _defaultHttpDownloader: IHttpDownloadUtils
	private var _destPath: String
	/**
	 * Bytes of finished files, plus bytes already on disk when resuming; listeners add the
	 * in-flight bytes to this for display.
	 */
	private var _accTotalBytesDownloaded: Long = 0
	private var _totalBytesAllFiles: Long = 0
	private val openBookDownloader: OpenBookDownloader
	var url: String
		private set

	private var _context: Context
	/**
	 * Connection types that checkConnection accepts.
	 */
	private var _type = EnumSet.of(ConnectionType.WIFI, ConnectionType.MOBILE, ConnectionType.ETHERNET, ConnectionType.WIMAX)

	/**
	 * Asset paths relative to the book URL; downloadMandatoryFiles appends four cover icons to
	 * this list on each call.
	 */
	private val mandatoryFiles = mutableListOf<UrlEntry>()

	init {
		_defaultHttpDownloader = OkHttpDownloadUtils()

		_destPath = destPath

		openBookDownloader = OpenBookDownloader(context, url)

		this.url = url
		_context = context.applicationContext

		mandatoryFiles.add(UrlEntry("_d/assets/locales/read/en/", "default.json"))
		mandatoryFiles.add(UrlEntry("_d/assets/locales/read/es/", "default.json"))
		mandatoryFiles.add(UrlEntry("_d/assets/locales/read/ja/", "default.json"))
		mandatoryFiles.add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "bitter-bold.ttf"))
		mandatoryFiles.add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "bitter-bold.woff"))
		mandatoryFiles.add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "bitter-regular.ttf"))
		mandatoryFiles.add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "bitter-regular.woff"))
		mandatoryFiles.add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "open-dyslexic.ttf"))
		mandatoryFiles.add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "open-dyslexic.woff"))
	}


	@Throws(Exception::class)
	override fun process(param: String?): String? {
		val start = SystemClock.uptimeMillis()

		checkConnection()

		var error: Throwable? = null

		// For example "/data/book" uses "/data/book_tmp", so a partial download never replaces the
		// destination.
		val tmpPath = "${_destPath}_tmp"

		var needRemove = false


		try {


			openBookDownloader.openSession()

			val openBook = openBookDownloader.fetchOpenBook()
			_totalBytesAllFiles = openBook.totalBytes

			val tmpDirectory = File(tmpPath)

			if (tmpDirectory.exists()) {
				_accTotalBytesDownloaded = computeBytesDownloaded(openBook, tmpPath)
				// Percentage of the manifest total already present, e.g. 250 of 1000 bytes gives
				// 25; a zero total throws here and is caught below.
				publishProgress(SimpleProgress(_context.getString(R.string.download_task_label_downloading), "", (_accTotalBytesDownloaded * 100 / openBook.totalBytes).toInt()))
				// Only set when resuming from an existing temporary folder
				needRemove = true
			} else {
				tmpDirectory.mkdir()

				publishProgress(SimpleProgress(_context.getString(R.string.download_task_label_downloading), "", 0))

			}

			try {
				_isIndeterminateProgress = false

				downloadOpenBookFiles(openBook, tmpPath)

				downloadMandatoryFiles(tmpPath, openBook)

				fixIndexHtml(tmpPath)

				// The old destination is replaced only when not cancelled; a failed rename becomes
				// an IOException that the inner catch records.
				if (!isCancelled) {
					File(_destPath).deleteRecursively()
					if (!tmpDirectory.renameTo(File(_destPath))) {
						throw IOException("Cannot move $tmpPath to $_destPath")
					}
				}

			} catch (ex: IHttpDownloadUtils.NotEnoughSpaceDiskException) {
				// The inner catches record the failure so the cleanup and rethrow below still run.
				error = ex
			} catch (e: HttpException) {
				error = httpError(e)
			} catch (e: Exception) {
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DownloadOpenBookTask", "Error", e)
				error = e
			} catch (throwable: Throwable) {
				error = throwable
			}

		} catch (ex: IHttpDownloadUtils.NotEnoughSpaceDiskException) {
			error = ex
		} catch (e: HttpException) {
			error = httpError(e)

		} catch (e: Exception) {
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DownloadOpenBookTask", "Error", e)
			error = e
		} catch (throwable: Throwable) {
			error = throwable
		}

		if (isCancelled || needRemove) {
			File(_destPath).delete()
			File(tmpPath).delete()
		}

		_isIndeterminateProgress = false

		// Rethrown after cleanup so the caller sees the original failure or the converted HTTP
		// message.
		if (error != null) {
			throw error
		}

		if (Debug.LOGENABLED) {
			Log.e("DownloadUrlTask", "Time : " + (SystemClock.uptimeMillis() - start).toFloat() / 1000f)
		}

		return _destPath

	}


	@Throws(Exception::class)
	private fun httpError(e: HttpException): Exception {
		var msg = _context.getString(R.string.download_error)
		val responseCode = e.statusCode
		// E.g. 404 gives the base message plus "HTTP Response Error : 404"; codes outside 300..600
		// add nothing.
		if (responseCode in 300..600) {
			msg += "\nHTTP Response Error : $responseCode"
		}
		return Exception(msg)
	}

	private fun downloadOpenBookFiles(openBook: OpenBook, tmpPath: String) {
		 for (openBookData in openBook.openBookDataList) {
			 for (entry in openBookData.entries) {

				 if (isCancelled) {
					 // Only leaves the inner loop; each later data list breaks again on its first
					 // entry.
					 break
				 }

				// A fresh downloader per entry lets cancel() reach the current request and gives
				// each file its own one-shot listener.
				_defaultHttpDownloader = createDownloader()

				val downloadDir = File("$tmpPath/${entry.folder}")
				val target = if (entry.name.isNotEmpty()) File(downloadDir, entry.name) else downloadDir
				// Canonical containment check rejects entries whose folder or name would resolve
				// outside tmpPath.
				if (!isInside(File(tmpPath), downloadDir) || !isInside(File(tmpPath), target)) {
					throw IOException("Invalid entry path: ${entry.folder}/${entry.name}")
				}
				downloadDir.mkdirs()

				val file = FileExt(downloadDir.path + "/" +entry.name)
				// Named files already present are skipped when resuming; entries with an empty
				// name are always fetched.
				if (entry.name.isEmpty() || !file.exists()) {
					try {
						_defaultHttpDownloader.downloadFile(entry.url, downloadDir.path, entry.name.takeIf { it.isNotEmpty() })
					} catch (ex: HttpException) {
						// A 500 response counts the entry's bytes as done so progress still
						// reaches the total; other HTTP errors abort.
						if (ex.statusCode == 500) {
							_accTotalBytesDownloaded += entry.bytes
						} else {
							throw ex
						}
					}
				}
			}
		}
	}

	private fun downloadMandatoryFiles(tmpPath: String, openBook: OpenBook) {

		// Last dash-separated part of the first data id, e.g. "abc-123" gives "123"; an empty list
		// yields null and the path "buid/null/".
		val buid = openBook.openBookDataList.getOrNull(0)?.id?.split('-')?.last()

		val readRessourcePath = "_d/cover/buid/$buid/"

		mandatoryFiles.add(UrlEntry(readRessourcePath, "icon-128.jpg"))
		mandatoryFiles.add(UrlEntry(readRessourcePath, "icon-192.jpg"))
		mandatoryFiles.add(UrlEntry(readRessourcePath, "icon-128.png"))
		mandatoryFiles.add(UrlEntry(readRessourcePath, "icon-192.png"))
		for (entry in mandatoryFiles) {
			if (!isInside(File(tmpPath), File("$tmpPath/${entry.folder}", entry.name))) {
				continue
			}
			File("$tmpPath/${entry.folder}").mkdirs()
			val file = FileExt("$tmpPath/${entry.url}")
			if (!file.exists()) {
				try {

					_defaultHttpDownloader.downloadFile("${url.substringBefore("?")}/${entry.url}", "$tmpPath/${entry.folder}", entry.name)
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}

		}
	}

	private fun isInside(base: File, target: File): Boolean {
		val basePath = base.canonicalPath
		val targetPath = target.canonicalPath
		// Adding the separator stops "/a/tmp2" from counting as inside "/a/tmp".
		return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
	}

	/**
	 * Sums the sizes of files present in manifest order and stops a data list at its first missing
	 * file, e.g. 100 and 200 present with the third missing gives 300.
	 */
	private fun computeBytesDownloaded(openBook: OpenBook, tmpPath: String): Long {
		var accSize: Long = 0
		 for (openBookData in openBook.openBookDataList) {
			 for (entry in openBookData.entries) {
				val file = FileExt("$tmpPath/${entry.folder}/${entry.name}")
				if (file.exists()) {
					accSize += file.length()
				} else {
					break
				}

			}
		}
		return accSize
	}

	private fun fixIndexHtml(tmpPath: String) {
		val file = File("$tmpPath/index.html")
		var string = file.readText(Charsets.UTF_8)

		// Removes that host prefix so the page's links point at the local copy; a missing
		// index.html throws and process reports it.
		string = string.replace("https://bflat.ralvavan-readiverse.com", "")
		file.writeText(string)
	}

	private fun createDownloader(): OkHttpDownloadUtils {
		// Reuses openBookDownloader's HTTP client and keeps archives unextracted so files are
		// stored as fetched.
		val downloadUtils = OkHttpDownloadUtils(openBookDownloader.httpClient)
		downloadUtils.setAutomaticallyExtractZIP(false)
		downloadUtils.addProgressListener(object : IHttpDownloadUtils.ProgressListener {
			override fun onStart(fileSize: Long) {

			}

			override fun onProgress(bytesDownloaded: Int, totalBytes: Int, percentProgress: Float) {
				// E.g. 4000 finished bytes plus 500 in flight against 9000 gives 50 percent.
				val total = _accTotalBytesDownloaded + bytesDownloaded
				publishProgress(SimpleProgress(_context.getString(R.string.download_task_label_downloading),
					"${FileUtils.byteCountToDisplaySize(total)} / ${FileUtils.byteCountToDisplaySize(_totalBytesAllFiles)}",
					(total * 100 / _totalBytesAllFiles).toInt()))
			}

			override fun onFinish(bytesDownloaded: Int, totalBytes: Int, complete: Boolean) {
				// Bytes are added only when neither the downloader nor the task was cancelled; the
				// listener then removes itself so it fires once.
				if (!_defaultHttpDownloader.isCanceled() && !isCancelled) {
					_accTotalBytesDownloaded += bytesDownloaded
					publishProgress(SimpleProgress("",
						"",
						(_accTotalBytesDownloaded * 100 / _totalBytesAllFiles).toInt()))
				}
				downloadUtils.removeProgressListener(this)
			}
		})
		return downloadUtils
	}

	private fun checkConnection() {
		val connectionList = NetworkUtils.getAvailableConnection(_context)

		if (connectionList.size == 0) {
			throw NoNetworkException(_context)
		}

		// Keeps only accepted types, giving a separate error for "no network" and "no accepted
		// network".
		connectionList.retainAll(_type)

		if (connectionList.size == 0) {
			throw NoActiveNetworkException(_context)
		}
	}

	override fun cancel(interrupt: Boolean) {
		super.cancel(interrupt)
		// Also stops the downloader of the entry in progress, not just the task flag.
		_defaultHttpDownloader.cancel()
	}

	override fun toString(): String {
		return "[downloadUrlTask baseUrl:" + url + " destPath:" + _destPath + " id:" + id + " + tag:" + tag + "]"
	}

	fun setFileSize(fileSize: Long) {

	}
}
