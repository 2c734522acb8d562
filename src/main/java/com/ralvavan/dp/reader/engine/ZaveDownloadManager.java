/*
 * Tracks whether the pages of a document have their resources on disk while the document's parts
 * download. When the stream manager reports streaming, every page is marked available at once;
 * otherwise the constructor finds the queued task whose tag's "KeyIssueID" matches the issue,
 * moves it to the head of the task queue, attaches progress and complete listeners, and maps each
 * partId in the task's linked chain to its task. restoreState then marks parts already present on
 * disk. Progress events set page and document progress and notify UpdateListeners; complete events
 * count finished parts and mark pages whose files exist. changeCurrentPage uses the part map to
 * move a page's download to the head of the task.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.GlobalProgress;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * this manager map parts with tasks. When a task is perform, it update the Page model (status) related.
 * 
 */
public class ZaveDownloadManager
{
	private Context _context;
	private String _issueId;
	private Task<?, ?, ?> _currentTask;
	private AVEDocument _document;
	/**
	 * Maps a partId to the task that downloads it; entries are removed as parts complete or are
	 * found on disk.
	 */
	private HashMap<String, Task<?, ?, ?>> _parts = new HashMap<String, Task<?, ?, ?>>();
	/**
	 * Number of parts counted as done, from disk in restoreState and from completion events; the
	 * document is available when it equals the document's part count.
	 */
	private int _nbParts = 0;
	private List<UpdateListener> _listeners = new ArrayList<ZaveDownloadManager.UpdateListener>();

	public ZaveDownloadManager(Context context, AVEDocument document, String issueId)
	{
		this._document = document;
		this._context = context.getApplicationContext();
		this._issueId = issueId;
		boolean isStreamable = false;
		try
		{
			// If the stream manager is not initialized, isStreamable stays false and the
			// task-based path below is used.
			isStreamable = ZaveStreamManager.getInstance().isStreamable();
		} catch (NotInitializedException e)
		{
			e.printStackTrace();
		}
		if (isStreamable)
		{
			for (String page : document.getParts().keySet())
			{
				for (Page p : document.getPart(page))
				{
					p.getStatus().setResourcesAvailable(true);
				}
			}
		} else
		{
			Iterator<Task<?, ?, ?>> iterator = TasksManagerProxy.getInstance(context).getTasks();
			boolean found = false;
			Task<?, ?, ?> taskToFound = null;
			// Stops at the first task whose tag holds this issue's id under "KeyIssueID"; each
			// task's tag is expected to be a HashMap.
			while (iterator.hasNext() && found == false)
			{
				taskToFound = iterator.next();
				HashMap<String, Object> tag = (HashMap<String, Object>) taskToFound.getTag();
				String issueID = (String) tag.get("KeyIssueID");
				if (issueID.equals(_issueId))
				{
					found = true;
					_currentTask = taskToFound;
					TasksManagerProxy.getInstance(_context).putFirst(_currentTask);
				}
			}
			if (_currentTask != null)
			{
				_currentTask.removeWeakGlobalCompleteListener(_globalCompleteListener);
				_currentTask.removeWeakGlobalProgressListener(_globalProgressListener);
				_currentTask.addWeakGlobalCompleteListener(_globalCompleteListener);
				_currentTask.addWeakGlobalProgressListener(_globalProgressListener);
				mapPartsWithTasks(taskToFound);
			}
			// Runs even when no matching task was found, so files already on disk still decide
			// page availability.
			restoreState();
		}
	}

	/**
	 * Keeps only subdirectories; restoreState treats each one's name as a part id.
	 */
	FileFilter dirFilter = new FileFilter()
	{
		@Override
		public boolean accept(File file)
		{
			return file.isDirectory();
		}
	};

	/**
	 * check if the current taks is still valid.
	 * 
	 * @return true if the current task is still valid.
	 */
	public boolean isCurrentTaskValid()
	{
		return _currentTask != null;
	}

	public interface UpdateListener
	{
		public void onUpdate(String partname, double threadProgress, int globalProgress);
	}

	SimpleEvent _globalCompleteListener = new SimpleEvent()
	{
		@Override
		public void performed(Object sender)
		{
			Task<?, ?, ?> currentTask = (Task<?, ?, ?>) sender;
			HashMap<String, Object> tag = (HashMap<String, Object>) currentTask.getTag();
			if (tag != null)
			{
				// The completed task's tag names the part it downloaded under "partId".
				String partId = (String) tag.get("partId");
				_parts.remove(partId);
				_nbParts++;
				if (_document.getParts().size() == _nbParts)
				{
					_document.getDocumentStatus().setResourcesAvailable(true);
					// All parts are done, the part to task mapping is no longer needed
					_parts.clear();
				}
				List<Page> pages = _document.getPart(partId);
				if (pages != null)
				{
					for (Page p : pages)
					{
						// Only pages whose resource file exists are marked available, so a part
						// with missing files leaves those pages unavailable.
						if (new File(p.getResourcesPath()).exists())
						{
							p.getStatus().setResourcesAvailable(true);
						}
					}
				}
			}
		}
	};

	GenericEvent<GlobalProgress> _globalProgressListener = new GenericEvent<GlobalProgress>()
	{
		@Override
		public void performed(Object sender, EventArgs<GlobalProgress> e)
		{
			GlobalProgress globalProgress = e.getValue1();
			Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
			int globalProgressPercent = getGlobalProgress(task, globalProgress);
			// Only SimpleProgress values are forwarded; other progress types update nothing.
			if (globalProgress.getProgress() instanceof SimpleProgress)
			{
				Integer progressInteger = ((SimpleProgress) globalProgress.getProgress()).getProgress();
				double progress = progressInteger;
				HashMap<String, Object> tag = ((HashMap<String, Object>) task.getTag());
				if (tag != null)
				{
					String partid = (String) tag.get("partId");
					updateProgress(partid, progress);
					_document.getDocumentStatus().setResourcesProgress(globalProgressPercent);
					for (UpdateListener updateListener : _listeners)
					{
						updateListener.onUpdate(partid, progress, globalProgressPercent);
					}
				}
			}
		}
	};

	/**
	 * Sets the same progress on every page of the part; an empty part id or an unknown part
	 * changes nothing, and the cast truncates, so 42.9 becomes 42.
	 */
	public void updateProgress(String partnumber, double progress)
	{
		if (!TextUtils.isEmpty(partnumber))
		{
			List<Page> pages = _document.getPart(partnumber);
			if (pages != null)
			{
				for (Page p : pages)
				{
					p.getStatus().setResourcesProgress((int) progress);
				}
			}
		}
	}

	/**
	 * Returns -1 when the task is cancelled or the progress is not a SimpleProgress. Otherwise,
	 * for example, progress 40, weight 1, size 4 and global progress 2 give 40 * 1 / 4 = 10 plus 2
	 * * (100 / 4) = 50, plus .5, so 60.5 becomes 60; results above 100 are capped at 100.
	 */
	public int getGlobalProgress(Task<?, ?, ?> task, GlobalProgress globalProgress)
	{
		int result = -1;
		if (!task.isCancelled() && globalProgress.getProgress() instanceof SimpleProgress)
		{
			Integer progressInteger = ((SimpleProgress) globalProgress.getProgress()).getProgress();
			result = (int) Math.min(100, (progressInteger * task.getProgressWeight()) / (globalProgress.size())
					+ globalProgress.getGlobalProgress() * (100 / globalProgress.size()) + .5);
		}
		return result;
	}

	/**
	 * change the current Page: the download of its part is moved to the head of the current task.
	 * 
	 * @param page
	 *            Page
	 */
	public void changeCurrentPage(Page page)
	{
		if (page != null)
		{
			String partId = page.getResourceName();
			// Nothing moves when the page is already available, there is no current task or the
			// page has no resource name; a part missing from _parts, such as one already
			// completed, is also skipped.
			if (!page.getStatus().isResourcesAvailable() && _currentTask != null && !TextUtils.isEmpty(partId))
			{
				DownloadUrlTask task = (DownloadUrlTask) _parts.get(partId);
				if (task != null)
				{
					_currentTask.setPlayBackHead(task);
				}
			}
		}
	}

	/**
	 * Follows the getLinkedTask chain from the given task; tasks with no tag or no partId are
	 * skipped, and a repeated partId keeps the later task.
	 */
	private void mapPartsWithTasks(Task<?, ?, ?> task)
	{
		while (task != null)
		{
			HashMap<String, Object> tag = (HashMap<String, Object>) task.getTag();
			if (tag != null)
			{
				String partid = (String) tag.get("partId");
				if (!TextUtils.isEmpty(partid))
				{
					_parts.put(partid, task);
				}
			}
			task = task.getLinkedTask();
		}
	}

	/**
	 * The document is first marked available and set back to unavailable only when the folder
	 * exists and fewer parts were counted than the document has; if the part folder does not
	 * exist, it stays marked available.
	 */
	private void restoreState()
	{
		String issuePath = com.ralvavan.utils.zave.ZaveDownloadManager.createZavePartFolder(_document.getDocumentPath());
		File issueFolderFile = new File(issuePath);
		_document.getDocumentStatus().setResourcesAvailable(true);
		if (issueFolderFile.exists())
		{
			File[] listFile = issueFolderFile.listFiles(dirFilter);
			for (File directory : listFile)
			{
				String childName = directory.getName();
				List<Page> pages = _document.getPart(childName);
				if (pages != null)
				{
					boolean partFound = false;
					for (Page p : pages)
					{
						if (new File(p.getResourcesPath()).exists())
						{
							p.getStatus().setResourcesAvailable(true);
							_parts.remove(childName);
							partFound = true;
						}
					}
					// Counts a part folder only when at least one of its page files exists, so an
					// unfinished part is counted once, when its task completes.
					if (partFound)
					{
						_nbParts++;
					}
				}
			}
			if (_document.getParts().size() != _nbParts)
			{
				_document.getDocumentStatus().setResourcesAvailable(false);
			}
		}
	}

	/**
	 * Listeners are called in the order they were added, on each SimpleProgress event that has a
	 * tagged part; the same listener can be added more than once.
	 */
	public void addUpdateListener(@NonNull UpdateListener listener)
	{
		_listeners.add(listener);
	}

	public void removeUpdateListener(@NonNull UpdateListener listener)
	{
		_listeners.remove(listener);
	}
}
