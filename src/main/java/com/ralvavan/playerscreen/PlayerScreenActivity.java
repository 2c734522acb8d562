/*
 * Runs a full-screen comic reader for one folder. onCreate checks the folder from the intent,
 * records it and the user in AFGlobalConstantsPlayer, parses comicInfo.xml into an AveComic and
 * gives it to an AFPlayerMainFrame, which either resumes from AFPlayerState or starts at the
 * beginning. Any failure before the frame exists shows an error dialog and leaves _mainFrame null,
 * so later lifecycle, menu and key methods check it first. Pausing saves mode and position;
 * resume, low memory and destroy make the frame reload or release its pages; the menu and back key
 * switch between player and pages views.
 */
package com.ralvavan.playerscreen;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.ralvavan.playerscreen.globalization.AFLocalizedStrings;
import com.ralvavan.utils.players.PlayerSettings;
import com.ralvavan.xml.screen.AveComic;
import com.ralvavan.xml.screen.AveXMLDocumentHandler;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * The screen comics player: opens the comic of the folder given as "AvePath" (its comicInfo.xml),
 * shows it in an AFPlayerMainFrame, and keeps where the reader stopped in AFPlayerState.
 */
public class PlayerScreenActivity extends Activity
{
	private static final String TAG = "PlayerScreenActivity";

	/**
	 * Intent extra keys: AvePath is required, while a missing UserID only leaves
	 * AFGlobalConstantsPlayer.userID null.
	 */
	public static final String EXTRA_AVE_PATH = "AvePath";
	public static final String EXTRA_USER_ID = "UserID";

	private static final String COMIC_FILE = "comicInfo.xml";

	/**
	 * Menu item ids, also used by onPrepareOptionsMenu to find the items it shows or hides.
	 */
	private static final int MENU_INSTRUCTIONS = 1;
	private static final int MENU_SETTINGS = 2;
	private static final int MENU_PAGES = 3;
	private static final int MENU_PLAYER = 4;

	/**
	 * Stays null when onCreate stops on an error, which every later callback guards against.
	 */
	private AFPlayerMainFrame _mainFrame;
	private AFDialogManager _dialogManager;
	private AveComic _comic;

	/**
	 * Every error path returns before setContentView, so the activity then shows only the error
	 * dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before any content is set, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		_dialogManager = new AFDialogManager(this);

		String avePath = getIntent().getStringExtra(EXTRA_AVE_PATH);
		if (avePath == null)
		{
			_dialogManager.showErrorComicExist(this, AFLocalizedStrings.getInstance().getString(AFLocalizedStrings.error_message_param_missing_dir_comic));
			return;
		}
		// Ensures a trailing separator, for example "comics/a" becomes "comics/a/", so both global
		// paths end with one.
		String dirPath = avePath.endsWith(File.separator) ? avePath : avePath + File.separator;
		if (!new File(dirPath).isDirectory())
		{
			_dialogManager.showErrorComicExist(this, AFLocalizedStrings.getInstance().getString(AFLocalizedStrings.error_message_param_dir_release) + avePath);
			return;
		}

		// These static fields are written before the comic is parsed and the frame is built, and
		// they stay set until the next opening overwrites them.
		AFGlobalConstantsPlayer.dirPathComic = dirPath;
		AFGlobalConstantsPlayer.reelDirPathComic = dirPath;
		AFGlobalConstantsPlayer.isReleasePathComic = true;
		AFGlobalConstantsPlayer.userID = getIntent().getStringExtra(EXTRA_USER_ID);
		// nothing in a comic folder turns DRM on
		AFGlobalConstantsPlayer.isDRMActivated = false;

		_comic = readComic(new File(dirPath, COMIC_FILE));
		if (_comic == null)
		{
			_dialogManager.showErrorComicExist(this, AFLocalizedStrings.getInstance().getString(AFLocalizedStrings.error_message_decode_comic));
			return;
		}

		_mainFrame = new AFPlayerMainFrame(this);
		setContentView(_mainFrame);

		// The frame is registered and then called once directly, so it starts with the current
		// settings instead of waiting for the next change.
		PlayerSettings settings = PlayerSettings.getInstance(this);
		settings.addOnPlayerSettingsListener(_mainFrame);
		_mainFrame.onPlayerSettingsChanged(settings);

		// State is loaded by title. The frame resumes only when the saved comic name equals this
		// title and a mode was saved, so a null title always starts fresh.
		AFPlayerState state = AFPlayerState.getInstance(this);
		state.load(_comic.getComicTitle());
		if (_comic.getComicTitle() != null && _comic.getComicTitle().equals(state.getComicName()) && state.getPlayerMode() != null)
		{
			_mainFrame.resumeComic(_comic, dirPath, state.getPageIDForGuidedNavigation(), state.getSceneIDForGuidedNavigation(), state);
		}
		else
		{
			// Starts with null page and scene arguments.
			_mainFrame.startComic(_comic, dirPath, null, null);
		}
	}

	/**
	 * Parses the screen XML of the comic; null when it is missing or broken.
	 */
	static AveComic readComic(File comicFile)
	{
		if (!comicFile.exists())
		{
			Log.e(TAG, "No comic file " + comicFile);
			return null;
		}
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			try
			{
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException ignored)
			{
				// parsers without these features resolve nothing anyway
			}
			AveXMLDocumentHandler handler = new AveXMLDocumentHandler();
			reader.setContentHandler(handler);
			// The system id is a file URI of the absolute path, so the parser opens the file
			// itself.
			reader.parse(new InputSource("file://" + comicFile.getAbsolutePath()));
			return handler.getComic();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Cannot read " + comicFile + ": " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saved on every pause, so leaving the app or closing the comic keeps the reader's
		// position.
		saveState();
	}

	/**
	 * Keeps the mode and the position of the reader for the next opening of this comic.
	 */
	void saveState()
	{
		// Skipped while the frame is missing or not ready, so a half-built player never overwrites
		// a good saved state.
		if (_mainFrame == null || !_mainFrame.isPlayerReady())
		{
			return;
		}
		AFPlayerState state = AFPlayerState.getInstance(this);
		String title = _mainFrame.getCurrentComicTitle();
		AFPlayerState.PlayerScreenMode mode = _mainFrame.getPlayerState();
		if (mode == AFPlayerState.PlayerScreenMode.Pages)
		{
			state.setPlayerPagesMode(title, _mainFrame.getCurrentPageID());
		}
		else if (mode == AFPlayerState.PlayerScreenMode.FreeNavigation)
		{
			state.setPlayerFreeNavigationMode(title, _mainFrame.getXInFreeNavigation(), _mainFrame.getYInFreeNavigation(), _mainFrame.getZoomInFreeNavigation());
		}
		else
		{
			state.setPlayerGuidedNavigationMode(title, _mainFrame.getCurrentPageID(), _mainFrame.getCurrentSceneID());
		}
		state.save();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (_mainFrame != null)
		{
			// Lets the frame reload its page after memory was freed while the activity was away.
			_mainFrame.loadPageIfFreeMemory();
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		if (_mainFrame != null)
		{
			_mainFrame.freeMemory();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (_mainFrame != null)
		{
			// Removes the listener added in onCreate so settings changes no longer reach a
			// destroyed frame.
			PlayerSettings.getInstance(this).removeOnPlayerSettingsListener(_mainFrame);
			_mainFrame.freeMemory();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		AFPlayerRessources resources = AFPlayerRessources.getInstance(this);
		AFLocalizedStrings strings = AFLocalizedStrings.getInstance();
		// The order values 0 to 3 keep the menu in this order.
		menu.add(0, MENU_INSTRUCTIONS, 0, strings.getString(AFLocalizedStrings.instructions_title)).setIcon(resources.ic_menu_instructions);
		menu.add(0, MENU_SETTINGS, 1, strings.getString(AFLocalizedStrings.dialog_settings_title)).setIcon(resources.ic_menu_settings);
		menu.add(0, MENU_PAGES, 2, strings.getString(AFLocalizedStrings.mode_pages_title)).setIcon(resources.ic_menu_pages);
		menu.add(0, MENU_PLAYER, 3, strings.getString(AFLocalizedStrings.mode_player_title)).setIcon(resources.ic_menu_backplayer);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// With the pages view shown, Pages is hidden and Player shown. Without a frame both are
		// hidden, so their handlers below only run with a frame.
		boolean pagesShown = _mainFrame != null && _mainFrame.IsViewPagesActivated();
		menu.findItem(MENU_PAGES).setVisible(_mainFrame != null && !pagesShown);
		menu.findItem(MENU_PLAYER).setVisible(pagesShown);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_INSTRUCTIONS:
				_dialogManager.showInstructionsDialog();
				return true;
			case MENU_SETTINGS:
				_dialogManager.showSettingDialog();
				return true;
			case MENU_PAGES:
				// Opens the pages grid at the page the player is on.
				_mainFrame.showViewerPages(_mainFrame.getCurrentPageID());
				return true;
			case MENU_PLAYER:
				_mainFrame.showViewerPlayer();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// back from the pages grid goes back to the player, not out of the comic
		if (keyCode == KeyEvent.KEYCODE_BACK && _mainFrame != null && _mainFrame.IsViewPagesActivated())
		{
			_mainFrame.showViewerPlayer();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
