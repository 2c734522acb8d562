/*
 * Keeps an in-memory tree of clippings for a root folder on external storage, in step with the
 * files on disk and with the records ClippingDAO persists. A static map keyed by root path holds
 * the controllers. getControlerFormPath returns the one registered for a path or builds a new one,
 * which loads the root's records, subscribes to OnClippingActionListener events through
 * DispatchListenersManager, then adds itself to the map. Clip, folder, move, rename and delete
 * events each change disk files, the DAO records and the ClippingDirectory model.
 * destroyController saves the root's file list, unsubscribes, and drops the controller from the
 * map so the next lookup builds a fresh one.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * {@link ClippingBrowserController} is responsible for the creation, edition and supression of the {@link ClippingClip} and
 * {@link ClippingDirectory}.
 * It also parse the {@link ClippingFile} and load in the given Directory.
 */
public class ClippingBrowserController implements OnClippingActionListener
{

	/**
	 * Root used when no path is given: a "Clips" folder directly under the external storage
	 * directory.
	 */
	public static final String DEFAULT_CLIPPING_PATH = Environment.getExternalStorageDirectory() + File.separator + "Clips";
	/**
	 * Registry of live controllers keyed by root path; each constructor puts itself here and
	 * destroyController removes it, so a path maps to at most one registered controller.
	 */
	public static final Map<String, ClippingBrowserController> _browserControllerByPath = new HashMap<String, ClippingBrowserController>();
	public String _clippingPath = DEFAULT_CLIPPING_PATH;
	/**
	 * Derived from the default root when the fields initialise, because field initialisers run
	 * before any constructor body sets _clippingPath.
	 */
	public String _thumbnailsPath = _clippingPath + File.separator + ".thumbClips";
	private SharedPreferences _sharedPrefs;
	ClippingDirectory _mainDirectory;
	/**
	 * Most recent clip made by any createClip overload, returned by getLastClip; it stays null
	 * until one of them succeeds.
	 */
	ClippingClip lastClip;
	Context _context;

	private ClippingBrowserController(Context context)
	{
		_context = context;
		_sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// generate data
		_mainDirectory = new ClippingDirectory(_clippingPath);
		_mainDirectory.setMainDirectory(true);
		// The model is filled before the listener is registered, so any event dispatched to this
		// controller finds the root's files already loaded.
		parseDirectory(_mainDirectory);
		initListener();

		_browserControllerByPath.put(_clippingPath, this);
	}

	private ClippingBrowserController(Context context, String clippingPath)
	{
		_context = context;
		_clippingPath = clippingPath;
		// Recomputed from the given root because the field initialiser built it from the default
		// one; for a root /x it becomes /x/.thumbClips.
		_thumbnailsPath = _clippingPath + File.separator + ".thumbClips";
		_sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// generate data
		_mainDirectory = new ClippingDirectory(_clippingPath);
		_mainDirectory.setMainDirectory(true);
		parseDirectory(_mainDirectory);
		initListener();

		// Registered under the given path, replacing any entry already stored for it.
		_browserControllerByPath.put(_clippingPath, this);
	}

	/**
	 * Returns the controller registered for the path, or builds one that registers itself, so
	 * repeated calls with one path give the same instance until destroyController runs for it.
	 */
	public static ClippingBrowserController getControlerFormPath(Context context, String clippingPath)
	{
		ClippingBrowserController browserController = _browserControllerByPath.get(clippingPath);
		if (browserController == null)
		{
			return new ClippingBrowserController(context, clippingPath);
		}
		else
		{
			return browserController;
		}
	}

	public static ClippingBrowserController getControlerFormPath(Context context)
	{
		// Same lookup as above for DEFAULT_CLIPPING_PATH, building through the path-taking
		// constructor.
		ClippingBrowserController browserController = _browserControllerByPath.get(DEFAULT_CLIPPING_PATH);
		if (browserController == null)
		{
			return new ClippingBrowserController(context, DEFAULT_CLIPPING_PATH);
		}
		else
		{
			return browserController;
		}
	}

	public static void saveAndDestroyControler(String clippingPath)
	{
		// Expects a controller to be registered for the path; it saves that controller's records
		// and unregisters it.
		_browserControllerByPath.get(clippingPath).destroyController();
	}

	protected void initListener()
	{
		// Subscribes this controller to OnClippingActionListener events, so the overrides below
		// run when those events are dispatched.
		DispatchListenersManager.getInstance().addListener(OnClippingActionListener.class, this);
	}

	public void parseDirectory(ClippingDirectory clippingDirectory)
	{
		// Sets the directory's child list to the records ClippingDAO has persisted for the
		// directory's path.
		List<ClippingFile> readFiles = ClippingDAO.readPersistance(_context, clippingDirectory.getFilePath());
		clippingDirectory.setFiles(readFiles);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ralvavan.dp.kioskwidgets.clippings.OnClippingActionListener#addFile(com.ralvavan.dp.kioskwidgets.clippings.
	 * ClippingFile, com.ralvavan.dp.kioskwidgets.clippings.ClippingDirectory, boolean)
	 */
	@Override
	public void addFile(ClippingFile clippingFile, ClippingDirectory clippingDirectory, boolean isPersistenteFile)
	{
		// Only persistent files get a DAO record; the model is updated in both cases.
		if (isPersistenteFile)
		{
			ClippingDAO.saveFile(_context, clippingFile, clippingDirectory.getFilePath());
		}
		clippingDirectory.addFile(clippingFile);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ralvavan.dp.kioskwidgets.clippings.OnClippingActionListener#removeFile(com.ralvavan.dp.kioskwidgets.clippings
	 * .ClippingFile, com.ralvavan.dp.kioskwidgets.clippings.ClippingDirectory, boolean)
	 */
	@Override
	public void removeFile(ClippingFile clippingFile, ClippingDirectory clippingDirectory, boolean isPersistenteFile)
	{
		// The DAO record is dropped first when the file is persistent, then the file leaves the
		// disk, then the model.
		if (isPersistenteFile)
		{
			ClippingDAO.removeFile(_context, clippingFile, clippingDirectory.getFilePath());
		}
		File deletedFile = new File(clippingFile.getFilePath());
		// Plain files are deleted directly and directories through FileUtils.deleteDirectory; a
		// path that no longer exists on disk is skipped and only the model entry is removed.
		if (deletedFile.exists() && !deletedFile.isDirectory())
		{
			deletedFile.delete();
		}
		else if (deletedFile.exists())
		{
			FileUtils.deleteDirectory(deletedFile.getAbsolutePath());
		}
		clippingDirectory.removeFile(clippingFile);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ralvavan.dp.kioskwidgets.clippings.OnClippingActionListener#moveFileTo(com.ralvavan.dp.kioskwidgets.clippings
	 * .ClippingFile, com.ralvavan.dp.kioskwidgets.clippings.ClippingDirectory,
	 * com.ralvavan.dp.kioskwidgets.clippings.ClippingDirectory)
	 */
	@Override
	public void moveFileTo(ClippingFile clippingFile, ClippingDirectory fromDirectory, ClippingDirectory toDirectory)
	{
		// Only the name part is reused, so a clip at /a/c.jpg moved into folder /b gets the path
		// /b/c.jpg.
		File oldFile = new File(clippingFile.getFilePath());
		// moveFile copies on a background thread and returns at once, so the model updates below
		// run without waiting for the copy to finish.
		moveFile(fromDirectory.getFilePath(), oldFile.getName(), toDirectory.getFilePath());
		clippingFile.setFilePath(toDirectory.getFilePath() + File.separator + oldFile.getName());
		fromDirectory.removeFile(clippingFile);
		toDirectory.addFile(clippingFile);
	}

	/**
	 * Copies inputPath/inputFile into outputPath in 1024-byte chunks, creating outputPath and its
	 * parents if needed, then deletes the source; errors are only logged.
	 */
	private void moveFile(final String inputPath, final String inputFile, final String outputPath)
	{
		Thread thread = new Thread(new Runnable()
		{

			public void run()
			{
				InputStream in = null;
				OutputStream out = null;
				try
				{

					// create output directory if it doesn't exist
					File dir = new File(outputPath);
					if (!dir.exists())
					{
						dir.mkdirs();
					}

					in = new FileInputStream(inputPath + File.separator + inputFile);
					out = new FileOutputStream(outputPath + File.separator + inputFile);

					byte[] buffer = new byte[1024];
					int read;
					while ((read = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, read);
					}
					in.close();
					in = null;
					// write the output file (You have now copied the file)
					out.flush();
					out.close();
					out = null;

					// delete the original file
					new File(inputPath + File.separator + inputFile).delete();

				}
				catch (FileNotFoundException fnfe1)
				{
					// The source file is deleted only after a full copy, so it stays in place when
					// opening either stream fails.
					Log.e("tag", fnfe1.getMessage());
				}
				catch (Exception e)
				{
					Log.e("tag", String.valueOf(e.getMessage()));
				}
			}
		});
		thread.start();
	}

	/**
	 * Counter kept in shared preferences so clip numbers keep growing across restarts: an absent
	 * key reads as -1, so the first call returns 0, the next 1; commit writes synchronously before
	 * the number is returned.
	 */
	public int getAndSetClippingNum()
	{
		int lastClippingNum = _sharedPrefs.getInt("clippingNumber", -1);
		int newClippingNum = lastClippingNum + 1;
		SharedPreferences.Editor editor = _sharedPrefs.edit();
		editor.putInt("clippingNumber", newClippingNum);
		editor.commit();
		return newClippingNum;
	}

	/**
	 * Same scheme as getAndSetClippingNum under its own key, so folder numbers count separately
	 * from clip numbers.
	 */
	public int getAndSetDirectoryNum()
	{
		int lastDirectoryNum = _sharedPrefs.getInt("directoryNumber", -1);
		int newDirectoryNum = lastDirectoryNum + 1;
		SharedPreferences.Editor editor = _sharedPrefs.edit();
		editor.putInt("directoryNumber", newDirectoryNum);
		editor.commit();
		return newDirectoryNum;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvavan.dp.kioskwidgets.clippings.OnClippingActionListener#createClip(android.graphics.Bitmap)
	 */
	@Override
	public void createClip(Bitmap sourceBitmap)
	{
		try
		{
			// The number is claimed before anything is written, so a failure later in this method
			// still consumes it.
			int clipping_number = getAndSetClippingNum();

			// Make thumb from snapshot
			Bitmap thumb = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 2,
					sourceBitmap.getHeight() / 2, false);

			// Save thumb in /.thumbClips folder
			createThumbnailDirectory();
			// The thumbnail is half size in each dimension with integer division, so 801x600 gives
			// 400x300; for clip number 7 it is saved as clipthumb7.jpg here and the full image as
			// clipping-7.jpg in the root.
			File thumbFile = new File(_thumbnailsPath, "clipthumb" + clipping_number + ".jpg");
			FileOutputStream fileOutputStream = new FileOutputStream(thumbFile);
			// JPEG at quality 90; the stream is closed quietly, so a failure on close is not
			// reported.
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			IOUtils.closeQuietly(fileOutputStream);

			// Generate snapshot name and save in the main directory
			String clipName = "clipping-" + clipping_number;
			String filename = clipName + ".jpg";
			File file = new File(_mainDirectory.getFilePath(), filename);
			FileOutputStream outStream = new FileOutputStream(file);
			sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
			IOUtils.closeQuietly(outStream);

			ClippingClip mClip = new ClippingClip(file);

			mClip.setThumbnailPath(thumbFile.getAbsolutePath());
			mClip.setFileName(clipName);

			// Clips made here are persisted against the root and added to the root directory, not
			// to a subfolder.
			ClippingDAO.saveFile(_context, mClip, _mainDirectory.getFilePath());
			_mainDirectory.addFile(mClip);

			lastClip = mClip;

		}
		catch (Exception e)
		{
			// Any failure is only logged and printed; the method returns normally and lastClip
			// keeps its previous value.
			Log.d("SanomaClippingActivity", "Error while saving snapshot: " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void createClip(File clip, Bitmap thumbnail)
	{
		try
		{
			// Make thumb from snapshot
			Bitmap thumb = Bitmap.createScaledBitmap(thumbnail, thumbnail.getWidth() / 2,
					thumbnail.getHeight() / 2, false);

			// Save thumb next to the clip file
			createThumbnailDirectory();
			// Here the thumbnail sits next to the clip, named by prefixing the clip's full file
			// name: /d/a.jpg gives /d/clipthumba.jpg.
			File thumbFile = new File(clip.getParent(), "clipthumb" + clip.getName());
			FileOutputStream fileOutputStream = new FileOutputStream(thumbFile);
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			IOUtils.closeQuietly(fileOutputStream);

			ClippingClip mClip = new ClippingClip(clip);
			mClip.setThumbnailPath(thumbFile.getAbsolutePath());
			// The display name drops the extension, so a.jpg is shown as a.
			mClip.setFileName(FilenameUtils.removeExtension(clip.getName()));

			// Persisted against the root and added to the root, whatever folder the clip file
			// lives in.
			ClippingDAO.saveFile(_context, mClip, _mainDirectory.getFilePath());
			_mainDirectory.addFile(mClip);

			lastClip = mClip;

		}
		catch (Exception e)
		{
			Log.d("SanomaClippingActivity", "Error while saving snapshot: " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void createClip(File clip, Bitmap thumbnail, String titleId, String issueId, int articleIndex, int spreadIndex, int pageIndex)
	{
		try
		{
			// Make thumb from snapshot
			Bitmap thumb = Bitmap.createScaledBitmap(thumbnail, thumbnail.getWidth() / 2,
					thumbnail.getHeight() / 2, false);

			// Save thumb next to the clip file
			createThumbnailDirectory();
			File thumbFile = new File(clip.getParent(), "clipthumb" + clip.getName());
			FileOutputStream fileOutputStream = new FileOutputStream(thumbFile);
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			IOUtils.closeQuietly(fileOutputStream);

			ClippingClip mClip = new ClippingClip(clip);
			// Beyond the steps of the two-argument overload, records where the clip came from:
			// title and issue ids plus article, spread and page indexes.
			mClip.setTitleId(titleId);
			mClip.setIssueId(issueId);
			mClip.setArticleIndex(articleIndex);
			mClip.setSpreadIndex(spreadIndex);
			mClip.setPageIndex(pageIndex);
			mClip.setThumbnailPath(thumbFile.getAbsolutePath());
			mClip.setFileName(FilenameUtils.removeExtension(clip.getName()));

			ClippingDAO.saveFile(_context, mClip, _mainDirectory.getFilePath());
			_mainDirectory.addFile(mClip);

			lastClip = mClip;

		}
		catch (Exception e)
		{
			Log.d("SanomaClippingActivity", "Error while saving snapshot: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public ClippingClip getLastClip()
	{
		return lastClip;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ralvavan.dp.kioskwidgets.clippings.OnClippingActionListener#createDirectory(com.ralvavan.dp.kioskwidgets.
	 * clippings.ClippingDirectory, java.lang.String)
	 */
	@Override
	public ClippingDirectory createDirectory(ClippingDirectory parentDirectory, String filename)
	{
		// Builds the model for parent/filename; when that directory already exists on disk null is
		// returned and the parent is left unchanged, otherwise it is created with mkdirs and added
		// to the parent model.
		ClippingDirectory cd = new ClippingDirectory(parentDirectory.getFilePath() + File.separator + filename);
		cd.setFileName(filename);
		File dossier = new File(cd.getFilePath());
		boolean res = true;
		if (dossier.exists() && dossier.isDirectory())
		{
			res = false;
		}
		else
		{
			dossier.mkdirs();
			parentDirectory.addFile(cd);
		}
		if (res == false)
		{
			cd = null;
		}
		return cd;
	}

	public void refreshDataPersistance()
	{
		// Writes the root's current child list through ClippingDAO under the root path.
		ClippingDAO.saveFiles(_context, _mainDirectory.getFiles(), _mainDirectory.getFilePath());
	}

	public void refreshModel()
	{
		// Reloads the root's children from the persisted records.
		parseDirectory(_mainDirectory);
	}

	private void createThumbnailDirectory()
	{
		File thumbnailDirectory = new File(_thumbnailsPath);
		// Creates _thumbnailsPath with any missing parents when it is absent or not a directory.
		if (!thumbnailDirectory.exists() || !thumbnailDirectory.isDirectory())
		{
			thumbnailDirectory.mkdirs();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ralvavan.dp.kioskwidgets.clippings.OnClippingActionListener#renameFileTo(com.ralvavan.dp.kioskwidgets.clippings
	 * .ClippingFile, java.lang.String)
	 */
	@Override
	public boolean renameFileTo(ClippingFile clippingFile, String newName)
	{
		boolean rename = false;
		File oldFile = new File(clippingFile.getFilePath());
		File newFile;

		// Clips are stored as .jpg files, so the extension is appended only for them: renaming a
		// clip to "trip" targets trip.jpg in the same folder, while a directory keeps the bare
		// name.
		if (clippingFile.getFileType().equals(ClippingFile.ClippingFileType.FILETYPE_CLIP))
		{
			newFile = new File(oldFile.getParentFile().getAbsolutePath(), newName + ".jpg");
		}
		else
		{
			newFile = new File(oldFile.getParentFile().getAbsolutePath(), newName);
		}

		// Nothing changes and false is returned when the source is gone or the target name is
		// taken; otherwise the model gets the bare name and the new absolute path.
		if (oldFile.exists() && !newFile.exists())
		{
			oldFile.renameTo(newFile);
			clippingFile.setFileName(newName);
			clippingFile.setFilePath(newFile.getAbsolutePath());
			rename = true;
		}
		return rename;
	}

	public ClippingDirectory getMainDirectory()
	{
		return _mainDirectory;
	}

	public void destroyController()
	{
		// Saving comes before unregistering so the persisted records match the model at teardown;
		// removing the map entry makes the next getControlerFormPath build a new controller.
		refreshDataPersistance();

		DispatchListenersManager.getInstance().removeListener(OnClippingActionListener.class, this);
		_browserControllerByPath.remove(_clippingPath);
	}

}
