/*
 * Plays a comic folder in an on-demand GLSurfaceView. onCreate reads the intent extras, records
 * the screen size in AFAveDevice and the static resolution class, and loads the description and
 * cinematic. Only when a cinematic with pages is found does buildUI stack the views, so later
 * handlers check for a missing controller. Touches that no overlay consumes reach onTouchEvent,
 * where the gesture and scale detectors write flags into the shared AFAvePlayerControlLayout and a
 * frame is requested so the renderer reads them. Overlays such as the article viewer, the end
 * selection and the dialogs give focus and a redraw back to the GL view when they close, and
 * onDestroy clears the static handler and spinner.
 */
package com.ralvavan.playeranime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralvavan.playeranime.globalization.AFLocalizedStrings;
import com.ralvavan.playeranime.textmode.AFAveArticleViewer;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.xml.zave.AFAveArticle;
import com.ralvavan.xml.zave.AFAveCinematic;
import com.ralvavan.xml.zave.AFAveComic;
import com.ralvavan.xml.zave.AFAveDevice;
import com.ralvavan.xml.zave.AFAveXMLReader;

import java.io.File;
import java.util.Enumeration;

/**
 * The GL comics player: reads the comic of the folder given as "AvePath" (its comicInfo.xml or
 * comicInfo.proj), picks the cinematic of the screen's device, and plays it in a GLSurfaceView
 * drawn by AFAvePlayerRenderer. Touches become the gesture flags of the AFAvePlayerControlLayout
 * that the renderer reads on each frame; articles, the in-player selection and the menus sit on
 * top of the GL view.
 */
public class MainPlayerGL extends Activity
{
	private static final String TAG = "MainPlayerGL";

	/**
	 * Intent extra keys; onCreate reads these two as strings, and a missing extra leaves the field
	 * null.
	 */
	public static final String EXTRA_AVE_PATH = "AvePath";
	public static final String EXTRA_USER_ID = "UserID";
	/** Player mode: 1 shows the preview selection with its buy button at the end of the comic. */
	public static final String EXTRA_PLAYER_MODE = "PlayerMode";
	/** AFAvePlayerComic shown by the in-player selection at the end of the comic. */
	public static final String EXTRA_PLAYER_COMIC = "PlayerComic";

	/**
	 * Item ids of the options menu, shared by onCreateOptionsMenu, onPrepareOptionsMenu's findItem
	 * calls and the switch in onOptionsItemSelected.
	 */
	private static final int MENU_PAGES = 1;
	private static final int MENU_SCENES = 2;
	private static final int MENU_GO_TO = 3;
	private static final int MENU_SETTINGS = 4;

	/** Texture size class of the screen: 1 small, 2 medium, 3 large (2048 textures allowed). */
	public static int CURRENT_RESOLUTION = 2;

	/** Handler of the UI thread while a player is open, null otherwise. */
	public static Handler _myHandler;
	/**
	 * Static so that showSpinner can reuse a dialog that is still showing; onDestroy dismisses it
	 * and sets it back to null.
	 */
	public static ProgressDialog _mySpinner;

	public GLSurfaceView _GLSurfaceView;
	public AFAvePlayerRenderer _myRenderer;
	/**
	 * Shared gesture and navigation state: the listeners below write its flags and events on the
	 * UI thread, and the renderer reads them on its next frame.
	 */
	public AFAvePlayerControlLayout playerController;
	public ImageButton _zoomButton;
	public PopupDialog _myPopup;
	public AFAveArticleViewer _articleViewer;
	/**
	 * Non-null with at least one page whenever the UI is built, because onCreate stops before
	 * buildUI otherwise; goTo and the go-to dialog rely on this.
	 */
	public AFAveCinematic _cinematic;
	public DisplayMetrics displayMetrics;
	public String avePath;
	/**
	 * 0 when the intent has no PlayerMode extra.
	 */
	public int currentPlayerMode = 0;

	private AFAveComic _comic;
	private String _userID;
	private FrameLayout _rootLayout;
	/**
	 * Built on the first end of comic that has a comic to show, then reused.
	 */
	private AFAveInPlayerSelection _selection;
	private GestureDetector _gestureDetector;
	private ScaleGestureDetector _scaleDetector;
	private String _backToLibraryComicId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which only runs later in buildUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Created on the UI thread, so anything posted to it runs there.
		_myHandler = new Handler();

		avePath = getIntent().getStringExtra(EXTRA_AVE_PATH);
		_userID = getIntent().getStringExtra(EXTRA_USER_ID);
		currentPlayerMode = getIntent().getIntExtra(EXTRA_PLAYER_MODE, 0);

		displayMetrics = new DisplayMetrics();
		// Read once here and refreshed in onConfigurationChanged.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AFAveDevice.initialize();
		AFAveDevice.setScreenWidth(displayMetrics.widthPixels);
		AFAveDevice.setScreenHeight(displayMetrics.heightPixels);
		// For example 1920x1080 gives 3, 1280x720 gives 2, and 800x480 gives 1, because only a
		// longest side above 800 reaches 2.
		CURRENT_RESOLUTION = resolutionFor(displayMetrics.widthPixels, displayMetrics.heightPixels);

		// Each step turns a failure into null: no path, no description file, or no usable device
		// all end in the error branch below.
		_comic = avePath == null ? null : readComic(avePath);
		// Width equal to height counts as landscape.
		String device = _comic == null ? null : chooseDevice(_comic, displayMetrics.widthPixels >= displayMetrics.heightPixels);
		_cinematic = device == null ? null : _comic.cinematicForDevice(device);
		// A cinematic with zero pages counts as unplayable too.
		if (_cinematic == null || _cinematic.pageCount() == 0)
		{
			Log.e(TAG, "No playable comic in " + avePath);
			showErrorAndFinish();
			// Returning before buildUI leaves playerController and _GLSurfaceView null; the null
			// checks in the touch, key, menu and lifecycle handlers cover this state.
			return;
		}
		// Set only once a playable cinematic is confirmed for this device.
		AFAveDevice.deviceID = device;

		buildUI(device);
	}

	/**
	 * Reads the comic description of a comic folder; null when there is none.
	 */
	static AFAveComic readComic(String comicPath)
	{
		// comicInfo.xml wins; comicInfo.proj is only looked for when the xml file is absent.
		File xml = new File(comicPath, "comicInfo.xml");
		if (!xml.exists())
		{
			xml = new File(comicPath, "comicInfo.proj");
		}
		if (!xml.exists())
		{
			return null;
		}
		AFAveXMLReader reader = new AFAveXMLReader();
		reader.readXMLAtPath(xml.getAbsolutePath());
		// Only the first comic the reader returns is used; a null or empty list gives null.
		return reader.getComic() == null || reader.getComic().isEmpty() ? null : reader.getComic().get(0);
	}

	/**
	 * The comic's cinematic for this screen: the Android one of the orientation, then the phone
	 * one, then any other than "Screen".
	 */
	static String chooseDevice(AFAveComic comic, boolean landscape)
	{
		// Order is the screen's orientation first (Android, then iPhone), then the other
		// orientation; a portrait screen with a comic that has only iPhoneLandscape gets it as its
		// fourth choice.
		String[] preferred = landscape
				? new String[] { AFAveDevice.AFAveDeviceID_AndroidLandscape, AFAveDevice.AFAveDeviceID_iPhoneLandscape, AFAveDevice.AFAveDeviceID_AndroidPortrait, AFAveDevice.AFAveDeviceID_iPhonePortrait }
				: new String[] { AFAveDevice.AFAveDeviceID_AndroidPortrait, AFAveDevice.AFAveDeviceID_iPhonePortrait, AFAveDevice.AFAveDeviceID_AndroidLandscape, AFAveDevice.AFAveDeviceID_iPhoneLandscape };
		for (String device : preferred)
		{
			if (comic.hasCinematicForDevice(device))
			{
				return device;
			}
		}
		// Fallback takes the first key other than "Screen" in the enumeration's order, which
		// decides the choice when several remain.
		if (comic.cinematics != null)
		{
			for (Enumeration<String> keys = comic.cinematics.keys(); keys.hasMoreElements(); )
			{
				String device = keys.nextElement();
				if (!"Screen".equals(device))
				{
					return device;
				}
			}
		}
		// Reached when the comic has no cinematics or only "Screen".
		return null;
	}

	static int resolutionFor(int width, int height)
	{
		// The longest side is used, so the result is the same in both orientations.
		int longest = Math.max(width, height);
		if (longest > 1280)
		{
			return 3;
		}
		return longest > 800 ? 2 : 1;
	}

	private void buildUI(String device)
	{
		// FrameLayout draws its children in add order: GL view at the bottom, then the bar, zoom
		// button and popup; the selection and the article viewer are added later and sit above
		// them all.
		_rootLayout = new FrameLayout(this);

		playerController = new AFAvePlayerControlLayout(this);
		// The renderer gets the same controller the gesture listeners write to.
		_myRenderer = new AFAvePlayerRenderer(this, _comic, playerController, device, _userID);
		_myRenderer.setOnComicEndRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				onComicEnd();
			}
		});

		_GLSurfaceView = new GLSurfaceView(this);
		_GLSurfaceView.setRenderer(_myRenderer);
		// Frames are drawn only on requestRender, which is why touches, goTo, leavePageMode and
		// closing overlays each request one.
		_GLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		_GLSurfaceView.setFocusableInTouchMode(true);
		_rootLayout.addView(_GLSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_rootLayout.addView(playerController, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		_zoomButton = new ImageButton(this);
		_zoomButton.setBackgroundColor(0);
		_zoomButton.setImageDrawable(ResourceUtils.getDrawable(this, getClass(), "com/ralvavan/playeranime/ressources/loupeplus.png", 0.0f));
		// Hidden until something else shows it.
		_zoomButton.setVisibility(View.GONE);
		_rootLayout.addView(_zoomButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		_myPopup = new PopupDialog(this);
		_rootLayout.addView(_myPopup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		setContentView(_rootLayout);

		// Built only here, so onTouchEvent uses them only after its playerController null check
		// has passed.
		_gestureDetector = new GestureDetector(this, new PlayerGestureListener());
		_scaleDetector = new ScaleGestureDetector(this, new PlayerScaleListener());
		_GLSurfaceView.requestFocus();
	}

	/**
	 * At the end of the comic: the in-player selection when the library gave a comic to show,
	 * else back to the library.
	 */
	void onComicEnd()
	{
		// Read from the starting intent each time the comic ends.
		Object comic = getIntent().getSerializableExtra(EXTRA_PLAYER_COMIC);
		if (comic instanceof AFAvePlayerComic)
		{
			if (_selection == null)
			{
				_selection = new AFAveInPlayerSelection(this);
				_rootLayout.addView(_selection, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// The selection gets the display language of the current locale.
			_selection.setSelection((AFAvePlayerComic) comic, getResources().getConfiguration().locale.getDisplayLanguage());
			_selection.setVisibility(View.VISIBLE);
			// When the selection reports nothing to display, it is hidden again straight away.
			if (!_selection.displaySelection())
			{
				hideSelection();
			}
		}
		else
		{
			// Without a selection comic the player stays open and only the keep-screen-on flag is
			// cleared.
			wakeUnlockScreen();
		}
	}

	public void hideSelection()
	{
		// Hides the end selection, then hands focus and a fresh frame back to the GL view, since
		// nothing redraws it on its own.
		if (_selection != null)
		{
			_selection.setVisibility(View.GONE);
		}
		if (_GLSurfaceView != null)
		{
			_GLSurfaceView.requestFocus();
			_GLSurfaceView.requestRender();
		}
	}

	/**
	 * Leaves the player for the library; the caller has set the result code, the comic is the one
	 * the library should show next.
	 */
	public void backToLibrary(String comicId)
	{
		// Kept in a field just before the activity finishes.
		_backToLibraryComicId = comicId;
		finish();
	}

	public void showArticle(AFAveArticle article)
	{
		// A null article, or the one already on screen, changes nothing, so playback is not paused
		// again.
		if (article == null || (_articleViewer != null && _articleViewer.isShown(article)))
		{
			return;
		}
		if (_articleViewer == null)
		{
			// built on the first article: it starts its appear animation as soon as it is laid out;
			// it takes its drm flag and user as the image viewer it holds
			_articleViewer = new AFAveArticleViewer(this, new Runnable()
			{
				@Override
				public void run()
				{
					hideArticle();
				}
			}, playerController.zaveIsDRMised, _userID);
			_rootLayout.addView(_articleViewer);
		}
		// Playback is paused before the article appears.
		playerController.pausePlayer();
		_articleViewer.setArticle(article);
		// Keeps the viewer above the selection if that was added after it.
		_articleViewer.bringToFront();
		// showHide toggles visibility, so it is only called when the viewer is not visible yet;
		// hideArticle makes the mirror check.
		if (_articleViewer.getVisibility() != View.VISIBLE)
		{
			_articleViewer.showHide();
		}
	}

	public void hideArticle()
	{
		if (_articleViewer != null && _articleViewer.getVisibility() == View.VISIBLE)
		{
			_articleViewer.showHide();
		}
		if (_GLSurfaceView != null)
		{
			_GLSurfaceView.requestFocus();
			_GLSurfaceView.requestRender();
		}
	}

	public void showSpinner(String message, boolean cancelable, DialogInterface.OnCancelListener onCancel)
	{
		// While a spinner shows, a second call only changes its message; its cancelable flag and
		// cancel listener are ignored.
		if (_mySpinner != null && _mySpinner.isShowing())
		{
			_mySpinner.setMessage(message);
			return;
		}
		// Indeterminate progress with an empty title.
		_mySpinner = ProgressDialog.show(this, "", message, true, cancelable, onCancel);
	}

	/**
	 * Keeps the screen on while the comic plays; callable from the GL thread.
	 */
	public void wakeLockScreen()
	{
		// Window flags are changed on the UI thread because this may be called from the GL thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public void wakeUnlockScreen()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Before buildUI, or after a failed load, touches get default handling.
		if (playerController == null)
		{
			return super.onTouchEvent(event);
		}
		// The scale detector runs first, so zoomEventInProgress is already set when onScroll and
		// onFling check it for the same event.
		_scaleDetector.onTouchEvent(event);
		_gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// The end of a gesture raises upEventOccurs and resets the pinch scale to 1 for the next
		// pinch.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			playerController.upEventOccurs = true;
			playerController.scaleFactor = 1f;
		}
		_GLSurfaceView.requestRender();
		// Returning true keeps the move and up events of this gesture coming.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// touches on the GL view go to the player; the bar, the article and the selection keep theirs
		boolean handled = super.dispatchTouchEvent(event);
		// Only an event that no view in the hierarchy consumed is passed to the player's gesture
		// handling.
		if (!handled && playerController != null)
		{
			return onTouchEvent(event);
		}
		return handled;
	}

	/**
	 * Turns touches into the controller's gesture flags, read by the renderer on its next frame.
	 */
	private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// A copy is stored because the renderer reads it on a later frame, after the framework
			// has reused the original event.
			playerController.touchDownEvent = MotionEvent.obtain(e);
			playerController.downEventOccurs = true;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// During a pinch, scroll positions are not recorded, so zooming does not also pan.
			if (!playerController.zoomEventInProgress)
			{
				playerController.touchCurrentEvent = MotionEvent.obtain(e2);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if (playerController.zoomEventInProgress)
			{
				return false;
			}
			playerController.touchXspeed = velocityX;
			playerController.touchYspeed = velocityY;
			// maxXSpeed keeps the largest horizontal fling speed seen so far, as an absolute
			// value.
			if (Math.abs(velocityX) > playerController.maxXSpeed)
			{
				playerController.maxXSpeed = Math.abs(velocityX);
			}
			// outside manual and page modes a horizontal swipe goes to the next or previous zone
			if (!playerController.modeManuel && !playerController.pageMode && Math.abs(velocityX) > Math.abs(velocityY))
			{
				// Negative X velocity is a right-to-left swipe; velocityX -2000 with velocityY 300
				// is mostly horizontal and goes to the next zone.
				if (velocityX < 0)
				{
					playerController.nextZone(false);
				}
				else
				{
					playerController.previousZone(false);
				}
			}
			playerController.touchFlingEvent = MotionEvent.obtain(e2);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// tapEvent is raised in both cases: the tap closes an open article, or else toggles
			// the menu.
			playerController.tapEvent = true;
			if (_articleViewer != null && _articleViewer.isShown())
			{
				_articleViewer.attemptToClose();
			}
			else
			{
				playerController.showHideMenu();
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			playerController.doubleTapEvent = true;
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			// The framework ignores a return value here, so only the flag is raised.
			playerController.longPressOccurs = true;
		}
	}

	private class PlayerScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			playerController.zoomEventInProgress = true;
			// The factor restarts at 1 for each pinch, and onScale multiplies it up, so steps of
			// 1.1 then 1.2 give 1.32.
			playerController.scaleFactor = 1f;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			playerController.scaleFactor *= detector.getScaleFactor();
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes overlays in order: the article (through its own back history, hidden when
		// that is empty), then the selection; otherwise the key goes on to the controller and then
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (_articleViewer != null && _articleViewer.isShown())
			{
				if (!_articleViewer.back())
				{
					hideArticle();
				}
				return true;
			}
			if (_selection != null && _selection.getVisibility() == View.VISIBLE)
			{
				hideSelection();
				return true;
			}
		}
		// Every other key, and back with no overlay open, is offered to the controller first.
		if (playerController != null && playerController.onKeyDown(keyCode, event))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		AFLocalizedStrings strings = AFLocalizedStrings.getInstance();
		AFPlayerResources icons = AFPlayerResources.getInstance(this);
		// The order values 0 to 3 fix the item order whatever the add order.
		menu.add(0, MENU_PAGES, 0, strings.getString("menu_pages")).setIcon(ResourceUtils.getDrawable(this, getClass(), icons.getPathIconPages(), 0.0f));
		menu.add(0, MENU_SCENES, 1, strings.getString("menu_scenes")).setIcon(ResourceUtils.getDrawable(this, getClass(), icons.getPathIconScene(), 0.0f));
		menu.add(0, MENU_GO_TO, 2, strings.getString("menu_go_to")).setIcon(ResourceUtils.getDrawable(this, getClass(), icons.getPathIconGoTo(), 0.0f));
		menu.add(0, MENU_SETTINGS, 3, strings.getString("menu_settings")).setIcon(ResourceUtils.getDrawable(this, getClass(), icons.getPathIconSettings(), 0.0f));
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Pages and Scenes are never shown together; without a controller only Settings stays
		// visible.
		boolean pageMode = playerController != null && playerController.pageMode;
		menu.findItem(MENU_PAGES).setVisible(playerController != null && !pageMode);
		menu.findItem(MENU_SCENES).setVisible(pageMode);
		menu.findItem(MENU_GO_TO).setVisible(playerController != null);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_PAGES:
				playerController.switchPageScene();
				return true;
			case MENU_SCENES:
				leavePageMode();
				return true;
			case MENU_GO_TO:
				showGoToDialog();
				return true;
			case MENU_SETTINGS:
				showSettingsDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	void leavePageMode()
	{
		// Does nothing outside page mode; the back-from-page-mode flag is set before the mode is
		// cleared and the scene mode confirmed, then playback is paused and a frame drawn.
		if (playerController.pageMode)
		{
			playerController._backFromPageMode = true;
			playerController.pageMode = false;
			playerController.confirmSceneMode();
			playerController.pausePlayer();
			_GLSurfaceView.requestRender();
		}
	}

	/**
	 * Jumps to a page and scene of the cinematic, as the renderer does for the bar's go-to.
	 */
	void goTo(int pageIndex, int sceneIndex)
	{
		// A page index for which pageAtIndex returns null is ignored.
		if (_cinematic.pageAtIndex(pageIndex) == null)
		{
			return;
		}
		int sceneCount = _cinematic.pageAtIndex(pageIndex).sceneCount();
		playerController.currentPageNumber = pageIndex;
		// The scene is clamped into the page: scene 7 on a page with 3 scenes becomes 2, and a
		// page with no scenes gives max(0, -1) = 0.
		playerController.currentSceneNumber = Math.max(0, Math.min(sceneIndex, sceneCount - 1));
		playerController.goToBarEvent = true;
		playerController.pause = true;
		// Wakes a waiting renderer so the jump is drawn now.
		if (playerController.rendererIsWaiting)
		{
			_myRenderer.stopWaiting();
		}
		_GLSurfaceView.requestRender();
	}

	private void showGoToDialog()
	{
		final AFLocalizedStrings strings = AFLocalizedStrings.getInstance();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		final NumberPicker pagePicker = new NumberPicker(this);
		pagePicker.setMinValue(1);
		// Pickers count from 1; onClick subtracts 1 before calling goTo.
		pagePicker.setMaxValue(_cinematic.pageCount());
		pagePicker.setValue(playerController.currentPageNumber + 1);
		final NumberPicker scenePicker = new NumberPicker(this);
		scenePicker.setMinValue(1);
		// The scene range is the largest scene count over all pages, not the current page's; with
		// pages of 3 and 8 scenes, choosing scene 8 on the first page lands on index 2 through
		// goTo's clamp.
		scenePicker.setMaxValue(Math.max(1, maxSceneCount()));
		scenePicker.setValue(playerController.currentSceneNumber + 1);
		TextView pageLabel = new TextView(this);
		pageLabel.setText(strings.getString("dialog_page"));
		TextView sceneLabel = new TextView(this);
		sceneLabel.setText(strings.getString("dialog_scene"));
		layout.addView(pageLabel);
		layout.addView(pagePicker);
		layout.addView(sceneLabel);
		layout.addView(scenePicker);
		new AlertDialog.Builder(this)
				.setTitle(strings.getString("menu_go_to"))
				.setView(layout)
				.setPositiveButton(strings.getString("dialog_button_ok"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						goTo(pagePicker.getValue() - 1, scenePicker.getValue() - 1);
					}
				})
				.setNegativeButton(strings.getString("dialog_button_cancel"), null)
				.show();
	}

	private int maxSceneCount()
	{
		// Pages that return null are skipped; the result is 0 when no page has scenes, which the
		// caller raises to 1.
		int max = 0;
		for (int i = 0; i < _cinematic.pageCount(); i++)
		{
			if (_cinematic.pageAtIndex(i) != null)
			{
				max = Math.max(max, _cinematic.pageAtIndex(i).sceneCount());
			}
		}
		return max;
	}

	private void showSettingsDialog()
	{
		final AFLocalizedStrings strings = AFLocalizedStrings.getInstance();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final CheckBox swapToAnim = new CheckBox(this);
		swapToAnim.setText(strings.getString("prefs_swap_to_anim"));
		swapToAnim.setChecked(AFAvePlayerControlLayout.swapToAnimate);
		final CheckBox useTrackball = new CheckBox(this);
		useTrackball.setText(strings.getString("prefs_use_trackball"));
		useTrackball.setChecked(AFAvePlayerControlLayout.useTrackBall);
		layout.addView(swapToAnim);
		layout.addView(useTrackball);
		new AlertDialog.Builder(this)
				.setTitle(strings.getString("menu_settings"))
				.setView(layout)
				.setPositiveButton(strings.getString("dialog_button_ok"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The static preferences change only on OK; Cancel leaves them as they
						// were.
						AFAvePlayerControlLayout.swapToAnimate = swapToAnim.isChecked();
						AFAvePlayerControlLayout.useTrackBall = useTrackball.isChecked();
					}
				})
				.setNegativeButton(strings.getString("dialog_button_cancel"), null)
				.show();
	}

	private void showErrorAndFinish()
	{
		AFLocalizedStrings strings = AFLocalizedStrings.getInstance();
		new AlertDialog.Builder(this)
				.setMessage(strings.getString("loading_comic_data") + " : " + avePath)
				.setCancelable(false)
				.setPositiveButton(strings.getString("dialog_button_ok"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				})
				.show();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses GL drawing and playback and lets the screen sleep again.
		if (_GLSurfaceView != null)
		{
			_GLSurfaceView.onPause();
		}
		if (playerController != null)
		{
			playerController.pausePlayer();
		}
		wakeUnlockScreen();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (_GLSurfaceView != null)
		{
			// Only the GL view resumes; playback stays paused until the controller restarts it.
			_GLSurfaceView.onResume();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Screen size is refreshed, but CURRENT_RESOLUTION and the chosen device stay as onCreate
		// set them.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AFAveDevice.setScreenWidth(displayMetrics.widthPixels);
		AFAveDevice.setScreenHeight(displayMetrics.heightPixels);
	}

	@Override
	protected void onDestroy()
	{
		// Dismissed before the static reference is dropped.
		if (_mySpinner != null && _mySpinner.isShowing())
		{
			_mySpinner.dismiss();
		}
		_mySpinner = null;
		if (_myRenderer != null)
		{
			// Stops the renderer's texture manager, then cancels the queued work and clears the
			// queue's shared instance before the activity goes.
			_myRenderer._mytextManager.interrupt();
		}
		AFAveWorkQueue.getInstance().cancelAll();
		AFAveWorkQueue.clearInstance();
		// A null handler marks that no player is open.
		_myHandler = null;
		super.onDestroy();
	}
}
