/*
 * Plays a comic with OpenGL ES as a GLSurfaceView renderer: each onDrawFrame reads the touch and
 * navigation flags left on the shared AFAvePlayerControlLayout, advances either scene mode (the
 * camera eased shot by shot, with animated transitions between scenes) or page mode (a swipeable
 * strip of pages), then draws. _SceneRends and _pageRends are sliding windows of
 * AFAveSceneRenderer around the current scene and page. The inner TexturesManager thread requests
 * picture bytes through AFAveWorkQueue, and the GL thread later binds them as textures in
 * createBitmap. Effects come as init/anim pairs: the init method sets totals and a flag, and the
 * anim method steps a count each frame until it clears that flag.
 */
package com.ralvavan.playeranime;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.playeranime.globalization.AFLocalizedStrings;
import com.ralvavan.xml.zave.AFAveArticle;
import com.ralvavan.xml.zave.AFAveCinematic;
import com.ralvavan.xml.zave.AFAveComic;
import com.ralvavan.xml.zave.AFAveDevice;
import com.ralvavan.xml.zave.AFAvePage;
import com.ralvavan.xml.zave.AFAveScene;
import com.ralvavan.xml.zave.AFAveSceneShot;
import com.ralvavan.xml.zave.AFAveSceneTransition;
import com.ralvavan.xml.zave.AFAveSceneTransitionGroup;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class AFAvePlayerRenderer implements GLSurfaceView.Renderer {

	private static final boolean DEBUG_MODE = false;

	/**
	 * Sent with every picture request that loadPicture makes, together with the controller's
	 * zaveIsDRMised flag and MainPlayerGL's avePath.
	 */
	private String userLogin;
	
	/**
	 * Source of page sizes, page ids and renderer data. Page and scene navigation goes through
	 * _currentCinematic instead, the cinematic the constructor picks for the device string.
	 */
	private AFAveComic _comic;
	private AFAveCinematic _currentCinematic;
	
	private final Context mContext;
	/**
	 * Set in onSurfaceCreated and used by drawPages, drawScenes and the texture manager's bind and
	 * erase methods, so those run only after the surface exists and only on the GL thread.
	 */
	private GL11 _gl = null;

	/**
	 * Position in the comic: a page index into _currentCinematic, a scene index into that page and
	 * a shot index into that scene. Page and scene are copied back into the controller's
	 * currentPageNumber and currentSceneNumber on most moves so its UI follows.
	 */
	private int _currentPageIndex = 0;
	private int _currentSceneIndex = 0;
	private int _currentShotIndex = 0;

	/**
	 * Scene ids of the outgoing and incoming scene of the running transition. Joined as id1;id2
	 * they form the key passed to transitionGroupForTargets.
	 */
	private String _transition1ID = "";
	private String _transition2ID = "";

	/**
	 * Frame clock in milliseconds. _elapsedTime is the gap since the previous frame, and
	 * animations subtract elapsed/duration from their count each frame. With 20 ms frames a 1000
	 * ms move drops its count by 0.02 per frame and ends after 50 frames, whatever the frame rate.
	 */
	private long _previous_frame_tick = 0;
	private long _current_frame_tick = System.currentTimeMillis();
	private float _elapsedTime = 0;
	/**
	 * Durations in milliseconds read from the current shot or transition. _moveTime2 times the
	 * incoming scene in grouped transitions, and _waitTime is the pause after a shot before
	 * reading speed is applied.
	 */
	private float _zoomTime = 0;
	private float _moveTime = 0;
	private float _moveTime2 = 0;
	private float _waitTime = 0;

	/**
	 * When set, the next animShotTransition zeroes both counts so the shot jumps to its end
	 * instead of easing there. It is set after moving back, when a page-mode fly-in ends and on
	 * return from page mode.
	 */
	private boolean _previousEventOccurs = false;
	/**
	 * Set when a next swipe arrives during a scene transition. The next animTransition call then
	 * takes its final branch, and the flag is cleared at the end of that call.
	 */
	private boolean _nextEventOccurs =false;
	
	/**
	 * Start or target point of whichever animation is running. initShot stores the shot's camera
	 * target, the page release and page-change inits store the starting x, and initTransition
	 * stores the start positions of the offsets.
	 */
	private float _currentX = 0;
	private float _currentY = 0;
	private float _currentZ = 0;

	/**
	 * Offset captured when a finger goes down or a fling stops. Drags and pinch zooms are applied
	 * relative to it rather than added up frame by frame.
	 */
	private float _previousTransX;
	private float _previousTransY;
	private float _previousTransZ;

	/**
	 * Camera eye passed to gluLookAt each frame. It looks straight at (x, y, 0), so a larger Z
	 * puts the camera further from the plane z = 0.
	 */
	private float _translateX = 0;
	private float _translateY = 0;
	private float _translateZ = 0;

	/**
	 * Start point and distance of the incoming scene's offset (_sceneTranslate2) in grouped
	 * transitions, the counterparts of _currentX/Y and _totalX/Y for the outgoing scene.
	 */
	private float _currentX2;
	private float _currentY2;

	private float _moveCount2;
	private float _totalX2;
	private float _totalY2;
	
	/**
	 * Distance the running animation covers on each axis. Shot moves store the target minus the
	 * previous shot, and page changes store the x still to travel.
	 */
	private float _totalZ = 0;
	private float _totalX = 0;
	private float _totalY = 0;

	/**
	 * Progress counts. Shot, transition, back-to-shot and release counts run from 1 down to 0; the
	 * bounce and page-change counts run from 0 up.
	 */
	private float _moveCount = 1;
	private float _zoomCount = 1;

	/**
	 * Set by stopWaitingPictures so that the next frame only draws the current state, skipping all
	 * input handling and animation steps.
	 */
	private boolean _onlyRedraw = false;
	/**
	 * False means the current shot has not been prepared, so scene mode calls initShot before
	 * animating it. Every change of shot, scene or page clears it.
	 */
	private boolean _flagInit = false;
	private boolean _initTransition = false;
	/**
	 * True while moving between scenes. It starts out true, so the first scene-mode frame runs
	 * initTransition and the opening transition before any shot plays.
	 */
	private boolean _animSceneTransition = true;
	/**
	 * Lets the appear transition of a group keyed by the outgoing id alone be chosen only once, on
	 * the first transition.
	 */
	boolean _firstTransition = true;
	
	/**
	 * _currentTrans belongs to the outgoing scene, or is the only transition when no group exists;
	 * _currentTrans2 is the incoming scene's appear transition. _Alpha and _Alpha2 are the
	 * opacities drawScenes gives slot 0 and slot 1 during a transition.
	 */
	private AFAveSceneTransition _currentTrans = null;
	private AFAveSceneTransition _currentTrans2 = null;
	private float _Alpha = 1;
	private float _Alpha2 = 1;
	
	/**
	 * Cleared on every scene-mode frame, so each entry into page mode runs pageViewInit once and
	 * recentres the camera on the current page.
	 */
	private boolean _pageViewInit = false;
	/**
	 * True while animSceneView flies the camera from page view into a tapped shot. Page mode keeps
	 * calling animSceneView while it is set.
	 */
	private boolean _initSceneView = false;
	private int _onAnOtherPage = 0;
	
	/**
	 * When true, drawScenes stops drawing the outgoing scene. It is set in the second phase of
	 * sequential grouped transitions and by instant appear or disappear types there.
	 */
	private boolean _scene1gotToDisappear = false;
	
	private AFAvePage _currentPage;
	private AFAveScene _currentScene;
	/**
	 * _bounceEffect, _backToShotEffect, _animPageChange and _animPageRelease mark running effects:
	 * each is set by its init method and cleared by its anim method when the count runs out.
	 * _canIgnoreNextFrame limits onDrawFrame to one extra pass.
	 */
	private boolean _bounceEffect = false;
	private boolean _backToShotEffect = false;
	private boolean _canIgnoreNextFrame = true;
	private boolean _animPageChange = false;
	private boolean _animPageRelease = false;
	private AFAveSceneTransitionGroup _currentTransGroup;
	/**
	 * Set by initScene when no page with scenes remains, and scene animation stops while it holds.
	 * A previous-shot swipe or previousPage clears it.
	 */
	public boolean _endReached = false;
	public Handler _myHandler = new Handler();
	
	/**
	 * When true, onDrawFrame still clears the screen and binds decoded pictures, but returns
	 * before any input handling or drawing.
	 */
	public boolean _videoMode = false;
	/**
	 * -1 means no forced zoom-out. Any other value makes the bounce ease Z to the widest view and,
	 * when the bounce ends, reset the camera to the scene's first shot.
	 */
	private float _hasToDezoomTo = -1;
	
	private AFAvePlayerControlLayout _playerController;
	/**
	 * Background colours as RGB floats in 0..1. onDrawFrame clears with _currentColor, and
	 * transitions set it by blending _previousColor into _nextColor.
	 */
	private float[] _previousColor = new float[3];
	private float[] _currentColor = new float[3];
	private float[] _nextColor = new float[3];
	/**
	 * Posted through MainPlayerGL._myHandler when initScene finds no further page; when null,
	 * nothing is posted.
	 */
	private Runnable onComicEndRunnable = null;
	
	TexturesManager _mytextManager;
	/**
	 * Scene window: slot 0 holds the previous scene, 1 the current, 2 the next and 3 the one
	 * after, or null where no such scene exists. Moving backwards shifts the slots up, and
	 * transitions shift them down.
	 */
	private AFAveSceneRenderer _SceneRends[];;
	/**
	 * Page window: slot 2 holds the current page, slots 0 and 1 the two before it, and slots 3 and
	 * 4 the two after it, with null past either end.
	 */
	private AFAveSceneRenderer[] _pageRends;
	/**
	 * Set whenever the windows are rebuilt. While it holds, each frame calls waitForPictures, and
	 * only stopWaitingPictures clears it.
	 */
	public boolean _hasToWaitPictures;
	/**
	 * Offsets drawn on top of the camera. In manual mode _sceneTranslate is the user's pan and
	 * zoom; in transitions it places the outgoing scene and _sceneTranslate2 places the incoming
	 * one. _camCoord keeps the last shot coordinate computed.
	 */
	private AFAveCamCoord  _sceneTranslate, _sceneTranslate2,_camCoord;
	/**
	 * Progress of animSceneView from 0 to 1. It rises by 0.03 each frame, so the fly-in lasts
	 * about 34 frames.
	 */
	public float count = 0;
	/**
	 * Alpha handed to glClearColor together with _currentColor.
	 */
	float _backgroundAlpha = 1;
	
	/**
	 * Article found for the scene by tryToShowArticle. The posted runnable reads this field only
	 * when it runs.
	 */
	AFAveArticle _currentArticle;
	
	
	/**
	 * Reads the starting page and scene from the controller, builds both texture windows around
	 * them and queues every slot's picture. The loader thread starts here, but textures are bound
	 * only later, on the GL thread, once the bytes arrive. The comic needs a cinematic for the
	 * device.
	 */
	public AFAvePlayerRenderer(Context context,AFAveComic comic, AFAvePlayerControlLayout _layout, String device, String user) {
		mContext = context;
		_playerController = _layout;
		_comic = comic;
		_currentCinematic = comic.cinematicForDevice(device);
		userLogin = user;
		
		// The loader runs at priority 4, just below Thread.NORM_PRIORITY. It starts before
		// anything is queued and sleeps until addPictureToQueue notifies it.
		_mytextManager = new TexturesManager();
		_mytextManager.setPriority(4);
		_mytextManager.start();
		
		_SceneRends = new AFAveSceneRenderer[4];
		_currentPageIndex = _playerController.currentPageNumber;
		_currentSceneIndex = _playerController.currentSceneNumber;
		_currentShotIndex = 0;

		//if reading the first page, the currentSceneIndex is 0
		if(_currentPageIndex!=0 || _currentSceneIndex!=0){
			// Outside page 0 scene 0, the requested scene number is taken as one past the scene to
			// load. On scene 0 of a later page this gives -1, and when that lookup finds no scene
			// the check below falls back to scene 0.
			_currentSceneIndex --;	
		}

		_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);
		// Skips null pages and pages with no scenes. The loop has no upper bound, so a page with
		// scenes must exist at or after the start index.
		while (!(_currentPage != null && _currentPage.sceneCount() != 0) ) {
			_currentPageIndex++;
			_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);	
		}
		
		_currentScene = _currentPage.sceneAtIndex(_currentSceneIndex);
		// When the lookup finds no scene, scene 0 of the page is used and the controller is
		// updated so its scene number matches.
		if(_currentScene==null) {
			//si on commence par la dernière case d'une page? (rare)
			_currentSceneIndex = 0;
			_playerController.currentSceneNumber=_currentSceneIndex;
			_currentScene = _currentPage.sceneAtIndex(_currentSceneIndex);
		}
		
		if (_currentScene != null) {
			_currentColor = _currentScene.getBackgroundColor();
		} else {
			_currentColor[0] = _currentColor[1] = _currentColor[2] = 0f;
		}
		// All three colour fields share one array here, so the first transition starts and ends on
		// the same colour until initScene assigns a new _nextColor.
		_nextColor = _previousColor =_currentColor;
		
		//game
		if (_currentSceneIndex - 1 >= 0) {
			// Slot 0 is the previous scene: the one before it on the same page, else the last
			// scene of the previous page, else null at the very first scene.
			_SceneRends[0] = new AFAveSceneRenderer(_comic,_currentPageIndex, _currentSceneIndex - 1);
			_mytextManager.addPictureToQueue(_SceneRends[0],false);
		} else if (_currentPageIndex - 1 >= 0) {
			_SceneRends[0] = new AFAveSceneRenderer(_comic,_currentPageIndex - 1,_currentCinematic.pageAtIndex(_currentPageIndex - 1).sceneCount() - 1);
			_mytextManager.addPictureToQueue(_SceneRends[0],false);
		} else
			_SceneRends[0] = null;

		// The current scene is queued unconditionally. The next two are kept only when isValid()
		// reports true, so slots 2 and 3 become null near the comic's end.
		_SceneRends[1] = new AFAveSceneRenderer(comic,_currentPageIndex, _currentSceneIndex);
		_mytextManager.addPictureToQueue(_SceneRends[1],false);
		
		_SceneRends[2] = new AFAveSceneRenderer(comic,_currentPageIndex, _currentSceneIndex + 1);
		if (_SceneRends[2].isValid())
			_mytextManager.addPictureToQueue(_SceneRends[2],false);
		else
			_SceneRends[2] = null;

		_SceneRends[3] = new AFAveSceneRenderer(comic,_currentPageIndex, _currentSceneIndex + 2);
		if (_SceneRends[3].isValid())
			_mytextManager.addPictureToQueue(_SceneRends[3],false);
		else
			_SceneRends[3] = null;
		
		_sceneTranslate = new AFAveCamCoord(0, 0, 0);
		_sceneTranslate2 = new AFAveCamCoord(0, 0, 0);

		// Book view init
		_pageRends = new AFAveSceneRenderer[5];
		// One-argument renderers draw a whole page. Earlier pages only need a non-negative index,
		// while later pages are checked against the comic's page count.
		_pageRends[2] = new AFAveSceneRenderer(_comic,_currentPageIndex);
		_mytextManager.addPictureToQueue(_pageRends[2],false);

		if (_currentPageIndex - 2 >= 0) {
			_pageRends[0] = new AFAveSceneRenderer(_comic,_currentPageIndex - 2);
			_mytextManager.addPictureToQueue(_pageRends[0],false);
		} else
			_pageRends[0] = null;

		if (_currentPageIndex - 1 >= 0) {
			_pageRends[1] = new AFAveSceneRenderer(_comic,_currentPageIndex - 1);
			_mytextManager.addPictureToQueue(_pageRends[1],false);
		} else
			_pageRends[1] = null;

		if (_comic.getPages().size() > _currentPageIndex + 1) {
			_pageRends[3] = new AFAveSceneRenderer(_comic,_currentPageIndex + 1);
			_mytextManager.addPictureToQueue(_pageRends[3],false);
		} else 
			_pageRends[3] = null;
		
		if (_comic.getPages().size() > _currentPageIndex + 2) {
			_pageRends[4] = new AFAveSceneRenderer(_comic,_currentPageIndex + 2);
			_mytextManager.addPictureToQueue(_pageRends[4],false);
		} else 
			_pageRends[4] = null;
		
		// Makes the first frames call waitForPictures, so playback pauses behind a spinner until
		// the scene textures are bound.
		_hasToWaitPictures = true;
	}

	/**
	 * Converts a hex colour to three floats in 0..1. A value without # is left-padded with zeros
	 * to six digits and prefixed with #; a value with # and fewer than six digits is padded the
	 * same way. For example, ff becomes #0000ff and returns {0, 0, 1}, and #8000 becomes #008000
	 * and returns {0, 0.502, 0}. An empty string throws from substring, and non-hex digits make
	 * parseInt throw NumberFormatException.
	 */
	public static float[] hexaTofloatColor(String pHexaColor) {
		String tTmpString = null;
	
		if (pHexaColor.substring(0, 1).equals("#") == false) {
			tTmpString = "#";
			for (int i = 0; i < 6 - pHexaColor.length(); i++) {
				tTmpString += "0";
			}
			pHexaColor = tTmpString + pHexaColor;
	
		} else if (pHexaColor.length() < 7) {
			//color are written like #00 or #0
			tTmpString = pHexaColor.substring(1);
			pHexaColor = "#";
			for (int i = 0; i < 6 - tTmpString.length(); i++) {
				pHexaColor += "0";
			}
			pHexaColor += tTmpString;
			tTmpString = null;
		}
	
		float[] tColor = new float[3];
	
		/*
		 * ONLY HEXA COLOR #RRGGBB
		 */
		if(pHexaColor.equals("#0") || pHexaColor.equals("#00")||pHexaColor.equals("#000000")){
			tColor[0] = 0;
			tColor[1] = 0;
			tColor[2] = 0;
		}else{
			// The pairs of hex digits after # give red, green and blue. Each byte is divided by
			// 255, so 80 becomes 128/255, about 0.502.
			tColor[0] = (float) Integer.parseInt(pHexaColor.substring(1, 3), 16) / 255;
			tColor[1] = (float) Integer.parseInt(pHexaColor.substring(3, 5), 16) / 255;
			try{
				tColor[2] = (float) Integer.parseInt(pHexaColor.substring(5, 7), 16) / 255;
			}catch (StringIndexOutOfBoundsException e) {
				Log.e("", " error : "+e.toString());
				Log.e("", " color was : "+pHexaColor);
				e.printStackTrace();
				tColor[2] = 0;
			}
		}
		return tColor;
	}

	/** Used when switching between modes, reset the coordinates */
	public void reInit(int newPageIndex,int newSceneIndex){
		// Rebuilds both texture windows around the given page and scene. It first recycles the old
		// previous and current scene textures and all page textures, then clears the shot and
		// transition flags so the next scene-mode frame prepares the shot at the new position
		// without playing a transition. Unlike the constructor, it uses the scene index as given.
		_flagInit = false;
		_initTransition = false;
		_animSceneTransition = false;

		_currentPageIndex = newPageIndex;
		_currentSceneIndex = newSceneIndex;
		_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);
		// Skips pages without scenes, and stops at a null page rather than looping on.
		while (_currentPage != null && _currentPage.sceneCount() == 0) { 
			_currentPageIndex++;
			_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);	
		}
		// When the scene index finds no scene, getBackgroundColor throws NullPointerException, and
		// the catch falls back to scene 0 of the page and its colour.
		try{
		_currentScene = _currentPage.sceneAtIndex(_currentSceneIndex);
		_currentColor = _currentScene.getBackgroundColor();
		_nextColor = _previousColor = _currentColor; 
		}catch (NullPointerException e) {			
			if(_currentScene==null){
				Log.e("reinit", "currentScene = null");
				_currentScene = _currentPage.sceneAtIndex(0);
				_currentSceneIndex = 0;
				_currentColor = _currentScene.getBackgroundColor();
				_nextColor = _previousColor = _currentColor; 
			}else{
				Log.e("reinit", "currentScene != null");
				e.printStackTrace();
			}
		}
		
		if(_SceneRends[0] != null)
			_SceneRends[0].recycleTexture(_mytextManager);
		
		if (_currentSceneIndex - 1 >= 0) {
			_SceneRends[0] = new AFAveSceneRenderer(_comic,_currentPageIndex, _currentSceneIndex - 1);
			_mytextManager.addPictureToQueue(_SceneRends[0],false);
		} else if (_currentPageIndex - 1 >= 0) {
			_SceneRends[0] = new AFAveSceneRenderer(_comic,_currentPageIndex - 1,_currentCinematic.pageAtIndex(_currentPageIndex - 1).sceneCount() - 1);
			_mytextManager.addPictureToQueue(_SceneRends[0],false);
		} else
			_SceneRends[0] = null;
		
		if(_SceneRends[1] != null)
			_SceneRends[1].recycleTexture(_mytextManager);
		_SceneRends[1] = new AFAveSceneRenderer(_comic,_currentPageIndex, _currentSceneIndex);
		_mytextManager.addPictureToQueue(_SceneRends[1],false);
		_SceneRends[2] = new AFAveSceneRenderer(_comic,_currentPageIndex, _currentSceneIndex + 1);
		if (_SceneRends[2].isValid())
			_mytextManager.addPictureToQueue(_SceneRends[2],false);
		else
			_SceneRends[2] = null;
		
		_SceneRends[3] = new AFAveSceneRenderer(_comic,_currentPageIndex, _currentSceneIndex + 2);
		if (_SceneRends[3].isValid())
			_mytextManager.addPictureToQueue(_SceneRends[3],false);
		else
			_SceneRends[3] = null;
		
		// Manual pan and zoom offsets are discarded, so the new position is shown unshifted.
		_sceneTranslate = new AFAveCamCoord(0, 0, 0);
		_sceneTranslate2 = new AFAveCamCoord(0, 0, 0);
		
		// Every page texture is handed back before the page window is rebuilt from scratch.
		for (int i = 0; i < 5; i++) {
			if(_pageRends[i] != null)
				_pageRends[i].recycleTexture(_mytextManager);
		}
		
		_pageRends = new AFAveSceneRenderer[5];
		_pageRends[2] = new AFAveSceneRenderer(_comic,_currentPageIndex);
		_mytextManager.addPictureToQueue(_pageRends[2],false);
		if (_currentPageIndex - 1 >= 0) {
			_pageRends[1] = new AFAveSceneRenderer(_comic,_currentPageIndex - 1);
			_mytextManager.addPictureToQueue(_pageRends[1],false);
		} else
			_pageRends[1] = null;
		
		if (_comic.getPages().size() > _currentPageIndex + 1) {
			_pageRends[3] = new AFAveSceneRenderer(_comic,_currentPageIndex + 1);
			_mytextManager.addPictureToQueue(_pageRends[3],false);
		} else 
			_pageRends[3] = null;
		
		if (_comic.getPages().size() > _currentPageIndex + 2) {
			_pageRends[4] = new AFAveSceneRenderer(_comic,_currentPageIndex + 2);
			_mytextManager.addPictureToQueue(_pageRends[4],false);
		} else 
			_pageRends[4] = null;
		
		if (_currentPageIndex - 2 >= 0) {
			_pageRends[0] = new AFAveSceneRenderer(_comic,_currentPageIndex - 2);
			_mytextManager.addPictureToQueue(_pageRends[0],false);
		} else
			_pageRends[0] = null;

		_hasToWaitPictures = true;
	}
	
	/**
	 * Builds an EGL attribute list, ended by EGL_NONE, that asks for a zero-size depth buffer and
	 * leaves the colour sizes unspecified.
	 */
	public int[] getConfigSpec() {
		// No depth buffer, don't care about the
		// details of the color buffer.
		int[] configSpec = { EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };
		return configSpec;
	}

	/**
	 * Runs on the GL thread when the surface is created. Keeps the GL object as GL11, then sets up
	 * flat 2D drawing: no dithering and no depth test, textures on, and blending by source alpha,
	 * which is what lets drawTextured fade scenes with an alpha value.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		_gl = (GL11) gl;
		_gl.glDisable(GL10.GL_DITHER);
		
		_gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		_gl.glDisable(GL10.GL_DEPTH_TEST);
		
		_gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    _gl.glEnable(GL10.GL_BLEND);
	    _gl.glEnable(GL10.GL_TEXTURE_2D);
	    
	}

	/**
	 * Runs once per frame on the GL thread. In order it updates the frame clock, serves a pending
	 * shot pause or picture wait, clears the screen and places the camera, binds decoded pictures,
	 * then handles input and animation for scene or page mode and draws. Touch and navigation
	 * flags are read from the controller and reset here once consumed.
	 */
	public void onDrawFrame(GL10 gl) {

		_previous_frame_tick = _current_frame_tick;
		_current_frame_tick = System.currentTimeMillis();
		// Milliseconds since the previous frame, for example 16 at 60 frames per second.
		// Animations divide it by their duration.
		_elapsedTime = _current_frame_tick - _previous_frame_tick;

		// animShotTransition only arms the pause when a shot ends. So the frame with the shot's
		// final position is drawn first, and this call then blocks the GL thread for the wait
		// time.
		if (_waitOnNextFrame) {
			waitTime();
		} else if (_hasToWaitPictures) {
			waitForPictures();
		}

		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// glClear uses the colour set before it, so the colour passed here takes effect on the
		// next frame.
		gl.glClearColor(_currentColor[0], _currentColor[1], _currentColor[2],_backgroundAlpha);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glLoadIdentity();
		// Eye at the camera point, looking at the same x and y on the plane z = 0, with Y up.
		GLU.gluLookAt(gl, _translateX, _translateY, _translateZ, _translateX,_translateY, 0f, 0f, 1.0f, 0.0f);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);
		
		//INIT TEXTURE WITH BITMAP IF THE BMP HAS BEEN LOADED
		if (!_mytextManager._toBindDictionary.isEmpty()) {
			// Pictures decoded by the loader become textures here because GL calls must run on
			// this thread. A render is then requested so the new textures show.
			for (int i = 0; i < _mytextManager._toBindDictionary.size(); i++) {
				_mytextManager.createBitmap(_mytextManager._toBindDictionary.remove(i));
			}
			if(((MainPlayerGL) mContext)._GLSurfaceView!=null){
				((MainPlayerGL) mContext)._GLSurfaceView
						.requestRender();
			}
		}

		if (_videoMode)
			return;

		/***
		 * RE-DRAW METHOD USED
		 */		
		if (_onlyRedraw) {
			redraw();
			_onlyRedraw = false;
			return;
		}


		if (!_playerController.pageMode) { //************************************************************************************************************SCENE MODE

			_pageViewInit = false;

			// Set by animSceneView when a page-mode tap finishes flying into a scene. The windows
			// are rebuilt, the camera is put on the scene's first shot, and _previousEventOccurs
			// makes the first animation step jump to its end.
			if (_playerController._backFromPageMode) {
				reInit(_currentPageIndex, _currentSceneIndex);
				_translateX = _currentScene.firstShot().getCamCoord(
						_currentScene.getSceneRect(),
						_comic.getPages().get("" + _currentPageIndex)).getX();
				_translateY = _currentScene.firstShot().getCamCoord(
						_currentScene.getSceneRect(),
						_comic.getPages().get("" + _currentPageIndex)).getY();
				_translateZ = _currentScene.firstShot().getCamCoord(
						_currentScene.getSceneRect(),
						_comic.getPages().get("" + _currentPageIndex)).getZ();
				_mytextManager.checkScenes();
				_flagInit = false;
				_previousEventOccurs = true;
				
				((MainPlayerGL) mContext).wakeLockScreen();
			}

			// Manual mode: the user pans, flings and pinches the current scene while playback is
			// paused. Navigation gestures instead bring the view back to the shot.
			if (_playerController.modeManuel) {
				
				// A new touch stops any fling and records the offset that drags and pinches will
				// start from.
				if(_playerController.downEventOccurs){
					_playerController.touchYspeed=0;
					_playerController.touchFlingEvent=null;
					_previousTransX = _sceneTranslate.getX();
					_previousTransY = _sceneTranslate.getY();
					_previousTransZ = _sceneTranslate.getZ();
					_playerController.downEventOccurs = false;
					if(((MainPlayerGL) mContext)._GLSurfaceView!=null)
						((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
				}

				//fling event is used for both swipes and flingEvents
				/**
				 * FLING ANIM 
				 */	
				if(_playerController.touchFlingEvent!=null){
					
					// A fling that arrives while the bounce runs is dropped, so the two do not
					// both drive the offset.
					if(_bounceEffect){
						_playerController.touchFlingEvent=null;
					}else{
						// Combined camera distance. getMaxX and getMaxY give the allowed extent at
						// that distance.
						float finalZoom = _sceneTranslate.getZ() + _translateZ;
						
						if (Math.abs(_playerController.touchYspeed) > Math.abs(_playerController.touchYspeed) * 0.03f  ) {
							// Each frame moves the offset by speed/70 scaled by the camera
							// distance, so the same flick travels further when zoomed out. With
							// speed 700 and a combined Z of 100, the Y offset changes by 700/70 ×
							// (100/100 × -0.8) = -8.
							_sceneTranslate.setY(_sceneTranslate.getY() +(_playerController.touchYspeed/70)*((_translateZ + _sceneTranslate.getZ()) / 100 * -0.8f));
							// border checking
							if (Math.abs(_sceneTranslate.getY() + _translateY+ _SceneRends[1].getHeight() / 2) >  _SceneRends[1].getMaxY(finalZoom)) {
								// Past the scene's edge the speed keeps 10% and reverses, so 500
								// becomes -50 and the view rebounds. Friction then keeps 95% of
								// the speed each frame, turning -50 into -47.5.
								_playerController.touchYspeed -= _playerController.touchYspeed * 0.9f;
								_playerController.touchYspeed = -_playerController.touchYspeed;
							}
							// friction
							_playerController.touchYspeed -= _playerController.touchYspeed * 0.05f;
						}
						if (Math.abs(_playerController.touchXspeed) > Math.abs(_playerController.touchXspeed) * 0.03f ) {
							_sceneTranslate.setX(_sceneTranslate.getX() + (_playerController.touchXspeed/70)*((_translateZ + _sceneTranslate.getZ()) / 100 * -0.8f));
						
							// border checking
							if (Math.abs(_sceneTranslate.getX() + _translateX+ _SceneRends[1].getWidth() / 2) >  _SceneRends[1].getMaxX(finalZoom)) {
									_playerController.touchXspeed -= _playerController.touchXspeed * 0.9f;
									_playerController.touchXspeed = -_playerController.touchXspeed;
							}
							// friction
							_playerController.touchXspeed -= _playerController.touchXspeed * 0.05f;
						}
						// Once slow enough, the fling ends and the offset it reached becomes the
						// start point for the next drag.
						if(Math.abs(_playerController.touchYspeed) <=  (_playerController.touchYspeed * 0.03f) && Math.abs(_playerController.touchXspeed) <=  (Math.abs(_playerController.touchYspeed) * 0.03f)){
							_playerController.touchYspeed=0;
							_playerController.touchXspeed=0;
							_playerController.touchFlingEvent=null;
							_previousTransX = _sceneTranslate.getX();
							_previousTransY = _sceneTranslate.getY();
						}
						
						if(((MainPlayerGL) mContext)._GLSurfaceView!=null)
							((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
					}
					
				}
				/**
				 * ZOOM  
				 */	
				
				if (_playerController.scaleFactor != 1.0f && _playerController.pause) {
					try{
						// Pinch zoom works only while paused. The offset Z is the Z at touch down
						// plus (scale − 1) × 20, so a scale of 1.5 adds 10.
						_sceneTranslate.setZ(_previousTransZ + (_playerController.scaleFactor - 1) * 20f);
					}catch (Exception e) {
						Log.e("zoom Event"," events modified due to multithread process");
						e.printStackTrace();
					}
					
					// Keeps the combined Z in bounds. Above -1 the offset is pulled back; below
					// -getMaxZ() it is set so the combined Z equals -getMaxZ() exactly.
					if(_sceneTranslate.getZ() + _translateZ > -1){
						_sceneTranslate.setZ(Math.abs(_translateZ) - 1);
					}else if(_sceneTranslate.getZ() + _translateZ < -_SceneRends[1].getMaxZ()){
						_sceneTranslate.setZ(-_SceneRends[1].getMaxZ() -_translateZ );
					}
					
					if(((MainPlayerGL) mContext)._GLSurfaceView != null)
						((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
				} else if(_playerController.touchCurrentEvent != null && _playerController.touchDownEvent  != null && _playerController.pause){
					try{
						_sceneTranslate.setY(_previousTransY - ( _playerController.touchCurrentEvent.getY() - _playerController.touchDownEvent.getY() ) * (( _translateZ + _sceneTranslate.getZ())* 0.8f / 200));
						_sceneTranslate.setX(_previousTransX - ( _playerController.touchCurrentEvent.getX() - _playerController.touchDownEvent.getX() ) * (( _translateZ + _sceneTranslate.getZ())* 0.8f / 200));
					}catch (NullPointerException e) {
						Log.e("scroll Event"," events modified due to multithread process");
						e.printStackTrace();
					}
					if(((MainPlayerGL) mContext)._GLSurfaceView != null)
						((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
				}

				/*
				 * contrôle scroll/zoom border (throw bounceEffect)
				 */
				if (_playerController.upEventOccurs
						&& _playerController.modeManuel && _sceneTranslate!=null && _SceneRends[1]!=null) {
					// On finger up, the first failing check among X too high, X too low, Y too
					// high and Y too low starts the bounce back inside the scene. The gesture
					// state is cleared whether or not a bounce began.
					if (_sceneTranslate.getX() + _translateX > -_SceneRends[1].getWidth() / 2 + _SceneRends[1].getMaxX(_sceneTranslate.getZ() + _translateZ)) {
						// doit initialiser le bounce
						initBounceEffect();
						if(((MainPlayerGL) mContext)._GLSurfaceView != null)
							((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
					} else if (_sceneTranslate.getX() + _translateX < -_SceneRends[1].getWidth() / 2 - _SceneRends[1].getMaxX(_sceneTranslate.getZ() + _translateZ)) {
						// doit initialiser le bounce
						initBounceEffect();
						if(((MainPlayerGL) mContext)._GLSurfaceView != null)
							((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
					} else if (_sceneTranslate.getY() + _translateY > -_SceneRends[1].getHeight() / 2 + _SceneRends[1].getMaxY(_sceneTranslate.getZ() + _translateZ)) {
						// doit initialiser le bounce
						initBounceEffect();
						if(((MainPlayerGL) mContext)._GLSurfaceView != null) {
							((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
						}
					} else if (_sceneTranslate.getY() + _translateY < -_SceneRends[1].getHeight() / 2 - _SceneRends[1].getMaxY(_sceneTranslate.getZ() + _translateZ)) {
						// doit initialiser le bounce
						initBounceEffect();
						if(((MainPlayerGL) mContext)._GLSurfaceView != null)
							((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
					}
					_playerController.zoomEventInProgress = false;
					_playerController.touchCurrentEvent = null;
					_playerController.touchDownEvent = null;
					_playerController.upEventOccurs = false;
				}

				//POPUP doReadAuto 
				if(_playerController.backToReadAuto){
					// A request to resume automatic reading and any navigation gesture both start
					// the animation back to the shot. The navigation flags are consumed here, so
					// they do not also move between shots.
					initBackToShot();
					_playerController.backToReadAuto=false;
				}else
				//mini-map click
				if (_playerController.goToEvent != null || _playerController.goToNextEvent || _playerController.goToPreviousEvent) {
					initBackToShot();
					_playerController.goToPreviousEvent = false;
					_playerController.goToNextEvent = false;
					_playerController.goToEvent = null;
				}

				// animation retour au cadre
				if (_backToShotEffect) {
					animBackToShot();					
				}

				// animation bounce
				if (_bounceEffect) {
					animBounceEffect();
				}
			} else { 
				// Automatic mode: during a scene transition, drags and double taps are discarded.
				// Otherwise a double tap clears all offsets and switches the controller to manual
				// mode through MainPlayerGL._myHandler.
				if (_animSceneTransition) {
					//EN TRANSITION
					_playerController.touchCurrentEvent = null;
					_playerController.doubleTapEvent = false;
				} else if (!_animSceneTransition) {
					if (_playerController.doubleTapEvent) {
						_sceneTranslate.setZ(0);
						_sceneTranslate.setX(0);
						_sceneTranslate.setY(0);
						_previousTransX = 0;
						_previousTransY = 0;
						_previousTransZ = 0;
						_playerController.upEventOccurs = false;
						if(MainPlayerGL._myHandler!=null){
						MainPlayerGL._myHandler.post(new Runnable() {
							@Override
							public void run() {
								_playerController.modeManuelON();
							}
						});
						}
						_playerController.doubleTapEvent = false;
					}
				}
			}

			//swipe -> previous shot
			if ( _playerController.goToPreviousEvent && !_playerController.modeManuel) {
				// Previous shot, outside manual mode. This is an earlier shot in this scene, else
				// the last shot of the previous scene, else the last shot of the previous page's
				// last scene. Crossing a scene shifts the scene window up one slot and queues a
				// new slot 0; crossing a page shifts the page window as well.
				_previousEventOccurs = true; 
				if (_currentShotIndex == 0) {
					if (_currentSceneIndex == 0) {
						if (_currentPageIndex != 0) {
							_currentPageIndex--;
							_playerController.currentPageNumber = _currentPageIndex;
							_currentSceneIndex = _currentCinematic.pageAtIndex(_currentPageIndex).sceneCount() - 1;
							//game
							if (_SceneRends[3] != null){
								_SceneRends[3].recycleTexture(_mytextManager);
								}
							_SceneRends[3] = _SceneRends[2];
							_SceneRends[2] = _SceneRends[1];
							_SceneRends[1] = _SceneRends[0];
							if (_currentSceneIndex - 1 >= 0) {
								_SceneRends[0] = new AFAveSceneRenderer(_comic,_currentPageIndex, _currentSceneIndex - 1);
							} else if (_currentPageIndex - 1 >= 0) {
								_SceneRends[0] = new AFAveSceneRenderer(_comic,_currentPageIndex - 1,_currentCinematic.pageAtIndex(_currentPageIndex - 1).sceneCount() - 1);
							}
							_mytextManager.addPictureToQueue(_SceneRends[0],false);
							
							if (_pageRends[4] != null)
								_pageRends[4].recycleTexture(_mytextManager);
							_pageRends[4] = _pageRends[3];
							_pageRends[3] = _pageRends[2];
							_pageRends[2] = _pageRends[1];
							_pageRends[1] = _pageRends[0];
							if (_currentPageIndex - 2 >= 0){
								_pageRends[0] = new AFAveSceneRenderer(_comic,_currentPageIndex - 2);
								_mytextManager.addPictureToQueue(_pageRends[0],false);
							}
							else
								_pageRends[0] = null;
							_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);
							while (_currentPage.sceneCount() == 0) {
								_currentPageIndex++;
								_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);
							}
							
							_currentSceneIndex = _currentCinematic.pageAtIndex(_currentPageIndex).sceneCount() - 1;
							_currentScene = _currentPage.sceneAtIndex(_currentSceneIndex);
							_currentShotIndex = _currentScene.shotCount() - 1;
							_playerController.currentSceneNumber = _currentSceneIndex;
							_flagInit = false;
						}

						// Reached on every move back from scene 0, including at page 0, where no
						// position changes; the manual offset is cleared either way.
						_sceneTranslate = new AFAveCamCoord(0, 0, 0);

					} else {
						_currentSceneIndex--;
						_currentScene = _currentPage.sceneAtIndex(_currentSceneIndex);
						_currentShotIndex = _currentScene.shotCount() - 1;
						//game	
						if (_SceneRends[3] != null){
							_SceneRends[3].recycleTexture(_mytextManager);
						}
						_SceneRends[3] = _SceneRends[2];
						_SceneRends[2] = _SceneRends[1];
						_SceneRends[1] = _SceneRends[0];
						if (_currentSceneIndex - 1 >= 0) {
							
							_SceneRends[0] = new AFAveSceneRenderer(_comic,_currentPageIndex, _currentSceneIndex - 1);
						} else if (_currentPageIndex - 1 >= 0) {
							_SceneRends[0] = new AFAveSceneRenderer(_comic,_currentPageIndex - 1,_currentCinematic.pageAtIndex(_currentPageIndex - 1).sceneCount() - 1);
						}
						_mytextManager.addPictureToQueue(_SceneRends[0],false);
						_playerController.currentSceneNumber = _currentSceneIndex;

						_flagInit = false;
					}
				} else {
					// An earlier shot in the same scene. _previousEventOccurs, set above, makes it
					// appear at once instead of animating.
					_currentShotIndex--;
					_flagInit = false;
				}
				_playerController.goToPreviousEvent = false;
				_endReached = false;// TOUT LES FLAGS D'ARRET DE LECTURE
									// DISPARAISSENT
				if(((MainPlayerGL) mContext)._GLSurfaceView != null)
					((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
				
				// Asks onDrawFrame to run once more at its end, so the new position shows without
				// waiting for another frame.
				_playerController.ignoreFrame = true;
			} else if (_playerController.modeManuel) {
				_playerController.goToPreviousEvent = false;
			}
			//Next Shot Event
			if (_playerController.goToNextEvent && !_endReached && !_playerController.modeManuel && !_animSceneTransition ) {		
				// Outside a transition the next shot starts at once. Resetting the clock gives its
				// first step zero elapsed time.
				_playerController.goToNextEvent = false;
				_currentShotIndex++;
				_current_frame_tick = System.currentTimeMillis();
				_elapsedTime = 0;
				_flagInit = false;
				
			} else if (_playerController.goToNextEvent && !_endReached && !_playerController.modeManuel && _animSceneTransition ) {		
				// During a transition the swipe only sets _nextEventOccurs, which ends the
				// transition on the next animTransition call.
				_nextEventOccurs = true;
				_playerController.goToNextEvent = false;
				
			} else if (_playerController.modeManuel) {
				_playerController.goToNextEvent = false;
			}
			
			//MACRO LEVEL RESET
			if (_playerController.goToBarEvent) {
				// Jumps to the page and scene the controller holds, starting from the first shot.
				reInit(_playerController.currentPageNumber,_playerController.currentSceneNumber);
				_currentShotIndex = 0;
				_flagInit = false;
				_playerController.goToBarEvent = false;
			}
			
			//* ANIM
			if (!_endReached && !_playerController.modeManuel && !_playerController._backFromPageMode) {
				// Playback advances only when the comic is not finished, manual mode is off, and
				// this is not the frame returning from page mode, which only places the camera.
				if (!_animSceneTransition) {
					if (!_flagInit) {
						initShot();
					}					
					// If initShot ran past the last shot, it called initScene, which sets
					// _animSceneTransition. These checks then skip the shot, and the block below
					// starts the transition in the same frame.
					if (_currentShotIndex < _currentScene.shotCount() && !_animSceneTransition && !_endReached) {
						animShotTransition();
					}
				}
				if (_animSceneTransition && !_endReached) {
					if (!_initTransition) {
						initTransition();
					}
					animTransition();
				}
			}
			// The return from page mode lasts one frame.
			_playerController._backFromPageMode = false;
			drawScenes();


		} else {

		/********************************* PAGE MODE ***********************************************/
			
			_flagInit = false;

			// Page mode. Button or swipe page changes are ignored while a fling runs, and the
			// flags are consumed either way; the first and last pages do not move further.
			if (_playerController.goToPreviousEvent && _playerController.touchFlingEvent==null) {
				_playerController.goToPreviousEvent = false;
				if (_currentPageIndex != 0) {
					initAnimPreviousPage();
				}
			} else if (_playerController.goToPreviousEvent && _playerController.touchFlingEvent!=null) {
				_playerController.goToPreviousEvent = false;
			}
			if (_playerController.goToNextEvent && _playerController.touchFlingEvent==null) {
				_playerController.goToNextEvent = false;
				if (_currentPageIndex != (_currentCinematic.pageCount() - 1)) {
					initAnimNextPage();
				}

			} else if (_playerController.goToNextEvent && _playerController.touchFlingEvent!=null) {
				_playerController.goToNextEvent = false;
			}
			
			// Jump from the controller's bar: the windows are rebuilt, missing textures are
			// queued, and _animSceneTransition is set so scene mode opens with a transition.
			if (_playerController.goToBarEvent && _playerController.touchFlingEvent==null) {
				_currentShotIndex=0;
				reInit(_playerController.currentPageNumber,_playerController.currentSceneNumber);
				_mytextManager.checkScenes();
				_mytextManager.checkPages();
				_flagInit = false;
				_animSceneTransition = true;
				_playerController.goToBarEvent = false;
			}else if (_playerController.goToBarEvent && _playerController.touchFlingEvent!=null){
				_playerController.goToBarEvent = false;
			}
			
			if (_playerController.goToEvent != null && _playerController.touchFlingEvent==null) {
				// A tap is mapped to a point relative to a page. Pages are drawn screen-high, so a
				// page is ratio × screenHeight pixels wide and centred. On a 1280×720 screen with
				// ratio 0.7 the page is 504 wide with its left edge at (1280 − 504)/2 = 388, and a
				// tap at x 640 gives relativeX 252/504 = 0.5.
				if(_playerController.touchFlingEvent==null && !_animPageChange && _currentCinematic.pageAtIndex(_currentPageIndex)!=null){
					int prevPageWidth,nextPageWidth,currentPageWidth;
					int onPageX ;
					float relativeX,relativeY;
					boolean ok=false;
					
					relativeY = (_playerController.goToEvent.getY()*1f/AFAveDevice.screenHeight);
					
					currentPageWidth = (int) (_currentCinematic.pageAtIndex(_currentPageIndex).getRatio()*AFAveDevice.screenHeight);
					if(_currentPageIndex>0 && _currentCinematic.pageAtIndex(_currentPageIndex-1)!=null){
						prevPageWidth = (int) (_currentCinematic.pageAtIndex(_currentPageIndex-1).getRatio()*AFAveDevice.screenHeight);
					}else{
						prevPageWidth = -1;
					}
					if(_currentPageIndex<_currentCinematic.pageCount()-1 && _currentCinematic.pageAtIndex(_currentPageIndex+1)!=null){
						nextPageWidth = (int) (_currentCinematic.pageAtIndex(_currentPageIndex+1).getRatio()*AFAveDevice.screenHeight);
					}else{
						nextPageWidth = -1;
					}
					
					onPageX=(AFAveDevice.screenWidth-currentPageWidth)/2;
	
					// The tap is inside the current page when it is less than half a page width
					// from the screen centre.
					if(Math.abs(_playerController.goToEvent.getX()-AFAveDevice.screenWidth/2)< currentPageWidth/2){
						//showing on a page, want to access a scene
						ok = true;
						relativeX = (_playerController.goToEvent.getX()-onPageX)*1f/currentPageWidth;
					}else{
						//outside of the current page, want to access a neighbour page
						if(_currentPageIndex>0 && ( (_playerController.goToEvent.getX()-AFAveDevice.screenWidth/2) < -currentPageWidth/2 -(prevPageWidth+currentPageWidth)*0.07f/2) && (_currentCinematic.pageAtIndex(_currentPageIndex-1)!=null)){
							//on précédente page
							ok =true;
							_onAnOtherPage = -1;
							// Left edge of the previous page: screen centre − half the current
							// width − half the gap of 7% of both widths − the previous width.
							// relativeX is the tap's distance from there divided by that width.
							relativeX =  (_playerController.goToEvent.getX()-((int)(AFAveDevice.screenWidth/2f - currentPageWidth/2 - (prevPageWidth+currentPageWidth)*0.07f/2 -prevPageWidth))) / (prevPageWidth*1f);
						}else if(_currentPageIndex<_currentCinematic.pageCount()-1 && ( (_playerController.goToEvent.getX()-AFAveDevice.screenWidth/2) > currentPageWidth/2 + (prevPageWidth + nextPageWidth)*0.07f/2) && (_currentCinematic.pageAtIndex(_currentPageIndex+1)!=null)){
							//on suivante page
							ok=true;
							_onAnOtherPage = +1;
							// Left edge of the next page: screen centre + half the current width +
							// half the gap of 7% of both widths.
							relativeX = (_playerController.goToEvent.getX()-((int)(AFAveDevice.screenWidth/2f + currentPageWidth/2 + (nextPageWidth + currentPageWidth)*0.07f/2))) / (nextPageWidth*1f);
						}else{
							//can't go to a scene/page
							relativeX = 0.5f;
						}
						
					}
	
					if(ok){
						// _onAnOtherPage chooses the page to query: −1, 0 or +1. It stays set
						// until animSceneView finishes, which then moves the page index by it,
						// or until the tap hits no scene.
						int[] tmp = _currentCinematic.pageAtIndex(_currentPageIndex +_onAnOtherPage).getSceneShotIndexForPoint(relativeX, relativeY);
						// The page answers with a scene index and a shot index, and -1 in either
						// means the point hit no scene or no shot.
						_currentSceneIndex = tmp[0];
						_currentShotIndex  = tmp[1];
						// A tap on a blank area clears the indices and the page offset and plays
						// no animation. The tap is consumed either way.
						if(_currentSceneIndex==-1){
							//clicked on a white zone
							_currentSceneIndex=0;
							_currentShotIndex=0;
							_onAnOtherPage=0;
						}else{
							if(_currentShotIndex==-1){
								_currentShotIndex=0;
							}
							// Starts the fly-in to the tapped shot; later frames continue it
							// through _initSceneView.
							animSceneView();
						}
						_playerController.currentSceneNumber=_currentSceneIndex;
						_playerController.goToEvent = null;
					}
				}
			} else if (_playerController.goToEvent != null && _playerController.touchFlingEvent!=null){
				//cancel click event if flingEvent in progress
				_playerController.goToEvent = null;
			}
			
			if (!_pageViewInit) {
				pageViewInit();
			}

			if (_animPageChange) {
				animPageChange();
			}

			if (_animPageRelease) {
				animPageRelease();
			}

			// animPageRelease divides _currentX by its absolute value, which gives NaN when
			// _currentX is 0. Such a value is reset here.
			if (Float.isNaN(_translateX))
				_translateX = 0;
			//DOWN event (down / up) case
			if (_playerController.downEventOccurs) {
				// A new touch stops the fling and keeps the strip's position as the drag start.
				_playerController.touchYspeed=0;
				_playerController.touchFlingEvent=null;
				_previousTransX = _translateX;
				_playerController.downEventOccurs = false;
			}
			
			//fling event is used for both swipes and flingEvents
			if(_playerController.touchFlingEvent!=null){
				_playerController.touchCurrentEvent =null;
				_playerController.upEventOccurs=false;
				
				// At the last page, with x beyond half the page width and a negative speed, or at
				// the first page, with x beyond minus half and a positive speed, the fling is
				// cancelled. Speed and position are zeroed and the release animation starts.
				if (( _playerController.touchXspeed < 0  && _translateX > _pageRends[2].getWidth()/2 && _currentPageIndex == _currentCinematic.pageCount()-1) // Scrolling to the right => right scroll = negative speed
					|| ( _playerController.touchXspeed > 0  && _translateX < - _pageRends[2].getWidth()/2 && _currentPageIndex == 0)) { // Scrolling to the left => right scroll = negative speed
					
					_playerController.touchXspeed = 0;
					_translateX = 0;
					_playerController.touchFlingEvent=null;
					
					_playerController.currentPageNumber= _currentPageIndex;
					_currentSceneIndex = _playerController.currentSceneNumber = 0;
					initPageRelease();
					
				}else {
					// friction
					if (Math.abs(_playerController.touchXspeed) > 30 ) {
						// FLick X speed
						_translateX -= ( _playerController.touchXspeed / 70) * ((_translateZ + _sceneTranslate.getZ()) / 200);
					} else {
						// Below a speed of 30 the fling only steps the release animation. Faster
						// flings move the strip by speed/70 × combined Z/200 per frame.
						animPageRelease();
					}

					// Passing the spacing between the centres of this page and the next (half of
					// each width plus 7% of each) switches to the next page. The remainder keeps
					// the strip moving from the new centre: with both widths 60 the spacing is
					// int(30 + 30 + 4.2 + 4.2) = 68, so x 70 becomes 2.
					if (_pageRends[3] != null && _translateX > (int) ((_pageRends[2].getWidth() / 2) + (_pageRends[3].getWidth() / 2) + ((_pageRends[2].getWidth() * 7f / 100) + (_pageRends[3].getWidth()) * 7f / 100))) {
						// Border Right
						_translateX %= (int) ((_pageRends[2].getWidth() / 2) + (_pageRends[3].getWidth() / 2) + ((_pageRends[2].getWidth() * 7f / 100) + (_pageRends[3].getWidth()) * 7f/ 100));
						nextPage();
						if (_currentPageIndex >= _currentCinematic.pageCount()) {
							_currentPageIndex = _currentCinematic.pageCount() - 1;
						}
						_currentSceneIndex = 0;
						_playerController.ignoreFrame = true;
						_playerController.touchXspeed = 0;
						_playerController.touchFlingEvent=null;
						
					} else if (_pageRends[1] != null && _translateX < - (int) ((_pageRends[2].getWidth() / 2) + (_pageRends[1].getWidth() / 2) + ((_pageRends[2].getWidth() * 7f / 100) + (_pageRends[1].getWidth()) * 7f / 100))) {
						// Border Left
						_translateX = -(_translateX % (int) ((_pageRends[2].getWidth() / 2) + (_pageRends[1].getWidth() / 2) + ((_pageRends[2].getWidth() * 7f / 100) + (_pageRends[1].getWidth()) * 7f/ 100)));
						previousPage();
						if (_currentPageIndex < 0) {
							_currentPageIndex = 0;
						}
						_currentSceneIndex = 0;
						_playerController.ignoreFrame = true;
						_playerController.touchXspeed = 0;
						_playerController.touchFlingEvent=null;					
					}
					if(((MainPlayerGL) mContext)._GLSurfaceView != null)
						((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
				}
			}
			
			// Drag: x = start − finger travel × Z/200 × 0.8. Dragging 100 pixels left at Z 40
			// raises x by 16.
			if (_playerController.touchCurrentEvent != null  && _playerController.touchDownEvent != null) {
				_translateX = _previousTransX
						- ((_playerController.touchCurrentEvent.getX() - _playerController.touchDownEvent.getX()) * ((_translateZ / 200) * 0.8f));
			}

			//UP event land here...
			if (_playerController.upEventOccurs) {
				// On release, more than a quarter of the page width towards a neighbour pages
				// there; otherwise the strip slides back to centre.
				if (_translateX > _pageRends[2].getWidth() / 4 && _currentPageIndex != (_currentCinematic.pageCount() - 1)) {
					initAnimNextPage();
				} else if (_translateX < -_pageRends[2].getWidth() / 4 && _currentPageIndex != 0) {
					initAnimPreviousPage();
				} else {
					initPageRelease();
				}				
				_playerController.touchCurrentEvent = null;
				_playerController.touchXspeed=0;
				_playerController.touchFlingEvent=null;
				_playerController.upEventOccurs = false;
			}
	
			// Continues a running fly-in; the controller can also ask for one through
			// _hasToAnimSceneView.
			if (_initSceneView || _playerController._hasToAnimSceneView) {
				animSceneView();
			}
			
			drawPages();
		} 

		/** IGNORING FRAMEs **/
		if (_playerController.ignoreFrame && _canIgnoreNextFrame) {//render cycle can be unstable...not all frames are considered as has to be ignored
			// When a frame asks to be ignored, onDrawFrame runs again at once. The nested call
			// finds _canIgnoreNextFrame false and sets it back to true, so there is at most one
			// extra pass per frame.
			_playerController.ignoreFrame = false;
			_canIgnoreNextFrame = false;
			onDrawFrame(gl);
		} else {
			_canIgnoreNextFrame = true;
		}
			
	}

	/** When this methode is called the matrixes are lost and the translations too,
	 * So those function performs all the translations.
	 * Use this method when a render mode changes is needed (for exemple the tranition betwenn
	 * scene and page view modes uses this method)
	 */
	private void redraw() {
		if(_playerController.pageMode){
			//PAGE MODE
			drawPages();
		}else{
			//SCENE MODE
			drawScenes();
		}
	}

	/**
	 * this methode assumes that the translations are already doen
	 * it draws the comic pages
	 */
	private void drawPages() {
		// Neighbour pages are placed at their centre spacing, half of each width plus 7% of each:
		// widths 60 and 40 give int(30 + 20 + 4.2 + 2.8) = 57. Each translate is undone right
		// after its draw, so the matrix ends as it started. A draw that returns false queues the
		// page's picture again.
		if (_pageRends[1] != null && _currentPageIndex - 1 >= 0) {
			int wTranslate =  (int) ((_pageRends[2].getWidth() / 2) + (_pageRends[1].getWidth() / 2) + ((_pageRends[2].getWidth() * 7f / 100) +(_pageRends[1].getWidth()) * 7f / 100));
			_gl.glTranslatef(-wTranslate, 0, 0);
			if(_pageRends[0]!= null && _currentPageIndex - 2 >= 0){
				int wTranslate2 =  (int) ((_pageRends[1].getWidth() / 2) + (_pageRends[0].getWidth() / 2) + ((_pageRends[1].getWidth() * 7f / 100) + (_pageRends[0].getWidth()) * 7f / 100));
				_gl.glTranslatef(-wTranslate2, 0, 0);
				if (!_pageRends[0].drawTextured(_gl, 1)) {
					_mytextManager.addPictureToQueue(_pageRends[0],false);
				}
				_gl.glTranslatef(wTranslate2, 0, 0);
			}
			if (!_pageRends[1].drawTextured(_gl, 1)) {
				_mytextManager.addPictureToQueue(_pageRends[1],false);
			}
			_gl.glTranslatef(wTranslate, 0, 0);
		}
	
		// Only the current page takes the vertical offset.
		_gl.glTranslatef(0, _sceneTranslate.getY(), 0);
		if (!_pageRends[2].drawTextured(_gl, 1)) {
			_mytextManager.addPictureToQueue(_pageRends[2],false);
		}
		_gl.glTranslatef(0, -_sceneTranslate.getY(), 0);
	
		if (_pageRends[3] != null && _currentPageIndex + 1 < _currentCinematic.pageCount()) {
			int wTranslate = (int) ((_pageRends[2].getWidth() / 2) + (_pageRends[3].getWidth() / 2) + ((_pageRends[2].getWidth() * 7f / 100) + (_pageRends[3].getWidth()) * 7f / 100));
			_gl.glTranslatef(wTranslate, 0, 0);
			if(_pageRends[4]!= null && _currentPageIndex + 2 < _currentCinematic.pageCount()){
				int wTranslate2 =  (int) ((_pageRends[3].getWidth() / 2) + (_pageRends[4].getWidth() / 2) + ((_pageRends[3].getWidth() * 7f / 100) + (_pageRends[4].getWidth()) * 7f / 100));
				_gl.glTranslatef(wTranslate2, 0, 0);
				if (!_pageRends[4].drawTextured(_gl, 1)) {
					_mytextManager.addPictureToQueue(_pageRends[4],false);
				}
				_gl.glTranslatef(-wTranslate2, 0, 0);
			}
			if (!_pageRends[3].drawTextured(_gl, 1)) {
				_mytextManager.addPictureToQueue(_pageRends[3],false);
			}
			_gl.glTranslatef(-wTranslate, 0, 0);
		}
	}
	
	/**
	 * this methode assumes that the translations are already doen
	 * it draws the comic scenes (can handles transitions)
	 */
	private void drawScenes() {
		// During an automatic transition, slot 0 (outgoing) is drawn at _sceneTranslate with
		// _Alpha, and slot 1 (incoming) at _sceneTranslate2 with _Alpha2. Manual mode draws slot 1
		// shifted by the negated offset, and plain playback draws slot 1 unshifted at full
		// opacity.
		if(_animSceneTransition && !_playerController.modeManuel){
			// No outgoing scene is drawn at the comic's very first scene, nor once it has been
			// told to disappear.
			if ((_currentSceneIndex != 0 || _currentPageIndex != 0) && !_scene1gotToDisappear) {
				if(_SceneRends[0]!=null){
					_gl.glTranslatef(_sceneTranslate.getX(),_sceneTranslate.getY(), _sceneTranslate.getZ());
					if(_SceneRends[0].isValid()){
						if (!_SceneRends[0].drawTextured(_gl, _Alpha)) {
							_mytextManager.addPictureToQueue(_SceneRends[0],false);
						}						
					}
					_gl.glTranslatef(-_sceneTranslate.getX(),-_sceneTranslate.getY(),-_sceneTranslate.getZ());
				}
			}
			
			_gl.glTranslatef(_sceneTranslate2.getX(),_sceneTranslate2.getY(), _sceneTranslate2.getZ());
			// A null slot 1 raises a NullPointerException that the empty catch absorbs, so only
			// the outgoing scene is drawn.
			try{	
				float tmp = _Alpha2;
				if(_SceneRends[1].isValid()){
					if(!_SceneRends[1].drawTextured(_gl, _Alpha2)) {
						_mytextManager.addPictureToQueue(_SceneRends[1],false);
					}
				}
				_Alpha2 = tmp;
			}catch (NullPointerException e) {
			}
			_gl.glTranslatef(-_sceneTranslate2.getX(),-_sceneTranslate2.getY(), -_sceneTranslate2.getZ());
			
		}else{
			if(_playerController.modeManuel){
				if(_SceneRends[1] != null && _sceneTranslate!=null){
					_gl.glTranslatef(-_sceneTranslate.getX(),-_sceneTranslate.getY(), -_sceneTranslate.getZ());
					if(_SceneRends[1].isValid() ){
						if (!_SceneRends[1].drawTextured(_gl, 1)) {
							_mytextManager.addPictureToQueue(_SceneRends[1],false);
						}
							
					}
					_gl.glTranslatef(_sceneTranslate.getX(),_sceneTranslate.getY(), _sceneTranslate.getZ());
				}else{
					Log.e("drawManuel", "sceneRends[1] || translate =null");
				}
			}else{
				if(_SceneRends[1] != null) {
					try{
						if(_SceneRends[1].isValid() ){
							if (!_SceneRends[1].drawTextured(_gl, 1)) {
								_mytextManager.addPictureToQueue(_SceneRends[1],false);
							}
						}else if(!_SceneRends[1].isValid()){
							// A current slot that is not valid shows the scene's article, if the
							// cinematic has one.
							tryToShowArticle();
						}
					}catch (NullPointerException e) {
					}
				}else {
					// With no current slot yet, another pass is requested through ignoreFrame.
					_playerController.ignoreFrame = true;
				}
			}
		}
	}
	
	/******************* Effects **********************/
	private void initBackToShot() {
		// Starts the return from manual pan and zoom to the shot: the current offset is the start,
		// and the count runs down from 1.
		_Alpha = 1;
		_backToShotEffect = true;
		_totalX = _sceneTranslate.getX();
		_totalY = _sceneTranslate.getY();
		_totalZ = _sceneTranslate.getZ();
		_moveCount = 1;
	}
	
	/**
	 * Eases the offset from its start back to zero in about ten frames, 0.1 per frame, with _Alpha
	 * following the count. At the end it leaves manual mode: when resuming reading it unpauses
	 * playback and calls wakeLockScreen; otherwise it tells the controller through
	 * MainPlayerGL._myHandler.
	 */
	private void animBackToShot() {
		if (!_backToShotEffect) 
			initBackToShot();
		
        if(_moveCount>0){
        	_sceneTranslate.setX(AFAveEquationStore.easeInOutSine(_moveCount, 0, _totalX, 1));
    		_sceneTranslate.setY(AFAveEquationStore.easeInOutSine(_moveCount, 0, _totalY, 1));
    		_sceneTranslate.setZ(AFAveEquationStore.easeInOutSine(_moveCount, 0, _totalZ, 1));
        	_moveCount-= 0.1f;
        	_Alpha=_moveCount;         	
        }else{
        	_sceneTranslate.setZ(0);
    		_sceneTranslate.setX(0);
    		_sceneTranslate.setY(0);
    		_Alpha=1;
    		_backToShotEffect = false;
    		_playerController.modeManuel=false;
    		if(_playerController.backToReadAuto){
    			_playerController.pause=false;
    			((MainPlayerGL) mContext).wakeLockScreen();
    		}else if(MainPlayerGL._myHandler!=null){
            	MainPlayerGL._myHandler.post(new Runnable() {
    				@Override
    				public void run() {
    		        	_playerController.modeManuelOFF();
    				}
    			});
            }
        }  
        if(((MainPlayerGL) mContext)._GLSurfaceView != null)
        	((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
		}

	/**
	 * Starts the ease back inside the scene from the current X and Y offsets. With a forced
	 * zoom-out pending, it also records the Z start and takes the widest allowed Z as the target.
	 */
	private void initBounceEffect() {
		_bounceEffect = true;
		_totalX = _sceneTranslate.getX();
		_totalY = _sceneTranslate.getY();
		if (_hasToDezoomTo != -1){
			_totalZ = -_SceneRends[1].getMaxZ() - _translateZ;
			_currentZ = _sceneTranslate.getZ();
		}
		_moveCount = 0;
		_playerController.touchFlingEvent=null;
	}

	/**
	 * Over about ten frames, 0.1 per frame, each axis lying outside the scene is pulled towards
	 * its nearest edge; the target is −half size ± max extent − camera coordinate. Axes already
	 * inside are left alone. When the count reaches 1 and a zoom-out was asked for, the camera
	 * snaps to the scene's first shot, with offsets that centre the whole scene at the widest Z.
	 */
	private void animBounceEffect() {
		if (!_bounceEffect) 
			initBounceEffect();
		
	    if (_moveCount < 1) {
	        if (_sceneTranslate.getX() + _translateX > - _SceneRends[1].getWidth() / 2 + _SceneRends[1].getMaxX(_sceneTranslate.getZ() + _translateZ)) {
        		_sceneTranslate.setX(AFAveEquationStore.easeOutExpo(_moveCount, _totalX,(-_SceneRends[1].getWidth() / 2 + _SceneRends[1].getMaxX(_sceneTranslate.getZ() + _translateZ))-_translateX-_totalX, 1));			            		
        	} else if (_sceneTranslate.getX() + _translateX < - _SceneRends[1].getWidth() / 2 - _SceneRends[1].getMaxX(_sceneTranslate.getZ() + _translateZ)) {
        		_sceneTranslate.setX(AFAveEquationStore.easeOutExpo(_moveCount, _totalX,(-_SceneRends[1].getWidth() / 2 - _SceneRends[1].getMaxX(_sceneTranslate.getZ() + _translateZ))-_translateX-_totalX, 1));
        	} 
	        if (_sceneTranslate.getY() + _translateY > - _SceneRends[1].getHeight() / 2 + _SceneRends[1].getMaxY(_sceneTranslate.getZ() + _translateZ)) {
	        	_sceneTranslate.setY(AFAveEquationStore.easeOutExpo(_moveCount, _totalY,(-_SceneRends[1].getHeight() / 2 + _SceneRends[1].getMaxY(_sceneTranslate.getZ() + _translateZ))-_translateY-_totalY, 1));
	        } else if (_sceneTranslate.getY() + _translateY < - _SceneRends[1].getHeight() / 2 - _SceneRends[1].getMaxY(_sceneTranslate.getZ() + _translateZ)) {
	        	_sceneTranslate.setY(AFAveEquationStore.easeOutExpo(_moveCount, _totalY,(-_SceneRends[1].getHeight() / 2 - _SceneRends[1].getMaxY(_sceneTranslate.getZ() + _translateZ))-_translateY-_totalY, 1));
	        }
	
	        _moveCount+= 0.1f;
			if (_hasToDezoomTo != -1) {
				_sceneTranslate.setZ(AFAveEquationStore.easeOutExpo(_moveCount,_totalZ, _currentZ, 1));
			}
		} else {
			_bounceEffect = false;
			if (_hasToDezoomTo != -1) {
				_currentShotIndex = 0;
				_camCoord = _currentScene.firstShot().getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
				_translateX = _currentX = _camCoord.getX();
				_translateY = _currentY = _camCoord.getY();
				_translateZ =_currentZ= _camCoord.getZ();
				_sceneTranslate.setZ(-_SceneRends[1].getMaxZ() - _translateZ);
				_sceneTranslate.setX(-_SceneRends[1].getWidth() / 2 - _translateX);
				_sceneTranslate.setY(-_SceneRends[1].getHeight() / 2 - _translateY);
				_playerController.ignoreFrame=true;
				_hasToDezoomTo = -1;
			}
		}
		
		if(((MainPlayerGL) mContext)._GLSurfaceView != null)
			((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
	}

	/**
	 * Sets a perspective frustum whose x spans ±aspect ratio at the near plane 1, with a far plane
	 * at 1500; a 1280×720 surface gives ±1.78. Content more than 1500 units from the camera is
	 * clipped.
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);

		float ratio = (float) w / h;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-ratio, ratio, -1.0f, 1.0f, 1f, 1500f);
	}

	/******************* Modes **********************/
	
	private void sceneViewInit() {
		// Computes the fly-in from page view to the tapped shot. Shot coordinates from the page
		// are scaled by 1/10 with Y negated, and the Z target is kept relative to the current
		// camera distance. A shot on a neighbour page adds or subtracts the centre spacing: widths
		// 600 and 600 give tmpw 120 and a shift of (120 + 8.4)/2 = 64.2.
		float[] tmp ;
		count = 0;
		_translateX=0;
		_translateY=0;
		tmp = new float[]{0,0,0};
		if(_onAnOtherPage == 1 ){
			tmp =_currentCinematic.pageAtIndex(_currentPageIndex+1).getShotCoords(_currentSceneIndex, _currentShotIndex);
			_totalX = tmp[0]*(1/10f);
			_totalY = -tmp[1]*(1/10f);
			_totalZ = tmp[2]*(1/10f) - _translateZ;
			float tmpw  =(_currentCinematic.pageAtIndex(_currentPageIndex)._width + _currentCinematic.pageAtIndex(_currentPageIndex+1)._width)*(1/10f);
			_totalX += (tmpw + (0.07f*tmpw))/2;
		}else if(_onAnOtherPage == -1){
			tmp =_currentCinematic.pageAtIndex(_currentPageIndex-1).getShotCoords(_currentSceneIndex, _currentShotIndex);
			_totalX = tmp[0]*(1/10f);
			_totalY = -tmp[1]*(1/10f);
			_totalZ = tmp[2]*(1/10f) - _translateZ;
			float tmpw  =(_currentCinematic.pageAtIndex(_currentPageIndex)._width + _currentCinematic.pageAtIndex(_currentPageIndex-1)._width)*(1/10f);
			_totalX -= (tmpw + (0.07f*tmpw))/2;
		}else{
			tmp =_currentCinematic.pageAtIndex(_currentPageIndex).getShotCoords(_currentSceneIndex, _currentShotIndex);
			_totalX = tmp[0]*(1/10f);
			_totalY = -tmp[1]*(1/10f);
			_totalZ = tmp[2]*(1/10f) - _translateZ;
		}
		_currentZ = _translateZ;
		_initSceneView = true;
		_playerController._hasToAnimSceneView = false;
	}
	
	/**
	 * Eases X, Y and Z towards their targets as count rises by 0.03 per frame. When count reaches
	 * 1 it switches the controller to scene mode with _backFromPageMode, applies _onAnOtherPage to
	 * the page index, queues missing scene textures, unpauses and posts confirmSceneMode through
	 * MainPlayerGL._myHandler.
	 */
	private void animSceneView() {
		if(!_initSceneView)
			sceneViewInit();	
			
			if(count < 1){
				count += 0.03f;
				_translateX = AFAveEquationStore.easeInOutQuart(count, 0, _totalX, 1);
				_translateY = AFAveEquationStore.easeInOutQuart(count, 0, _totalY, 1);
				_translateZ = _currentZ + AFAveEquationStore.easeInOutQuart(count, 0, _totalZ, 1);
			}else{//DONE
				count = 1;
				_initSceneView = false;
				_translateX = _totalX;
				_translateY = _totalY;
				_translateZ = _totalZ;
				_playerController.pageMode = false;
				_playerController._backFromPageMode = true;
				_currentPageIndex += _onAnOtherPage;
				_onAnOtherPage=0;
				_mytextManager.checkScenes();
				_flagInit = false;
				_previousEventOccurs = true;
				_playerController.pause = false;
				((MainPlayerGL) mContext).wakeLockScreen();								
				if(MainPlayerGL._myHandler!=null){
						MainPlayerGL._myHandler.post(new Runnable() {
							@Override
							public void run() {
								_playerController.confirmSceneMode();
							}
						});
				}
			}
		if(((MainPlayerGL) mContext)._GLSurfaceView != null)
			((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
	}
	
	/**
	 * get the coords of the current page
	 */
	private void pageViewInit() {

		// Clamps the page index, zeroes all offsets and sets the camera distance from the page
		// size. When screenRatio is below the page's height/width, the distance is 5% of the
		// height, so a page 1500 high gives 75; otherwise it is 8% of the width. Running page
		// animations are cancelled and missing page textures are queued.
		if (_currentPageIndex > _currentCinematic.pageCount() -1) {
			_currentPageIndex = _currentCinematic.pageCount() -1;
		}

		float pageHeight = _comic._pagesRef.get(""+_currentPageIndex).getPageSize().getHeight();

		float pageWidth = _comic._pagesRef.get(""+_currentPageIndex).getPageSize().getWidth();
		
		// book view
		_translateX = 0;
		_translateY = 0;
		_sceneTranslate.setY(0);
		_sceneTranslate.setX(0);
		_sceneTranslate.setZ(0);

		if (AFAveDevice.screenRatio < pageHeight / pageWidth) {
			//phone page
			_translateZ = pageHeight * 0.05f;
			
		} else {
			//tablet page
			_translateZ = 0.08f * pageWidth;//bigger is zoomed out
		}
		

		_pageViewInit = true;
		_animPageChange = false;
		_animPageRelease = false;
		_mytextManager.checkPages();
		if(((MainPlayerGL) mContext)._GLSurfaceView != null)
			((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
	}

	/**
	 * load when current page ++;
	 */
	public void initnewPage() {
		// Shifts the page window down one slot after _currentPageIndex has already moved forward.
		// Slot 0 is recycled, and the page two ahead is queued when there is one.
		if ( _pageRends[0]!= null)
			_pageRends[0].recycleTexture(_mytextManager);
		_pageRends[0] = _pageRends[1];
		_pageRends[1] = _pageRends[2];
		_pageRends[2] = _pageRends[3];
		_pageRends[3] = _pageRends[4];
		if(_currentPageIndex + 2 < _currentCinematic.pageCount()){
			_pageRends[4] = new AFAveSceneRenderer(_comic, _currentPageIndex + 2);
			_mytextManager.addPictureToQueue(_pageRends[4],false);
		}
	}
	
	/**
	 * load when current page --;
	 */
	public void initPreviousPage() {
		// Mirror of initnewPage for a page index that has already moved back: slot 4 is recycled
		// and the page two before is queued.
		if ( _pageRends[4]!= null)
			_pageRends[4].recycleTexture(_mytextManager);
		_pageRends[4] = _pageRends[3];
		_pageRends[3] = _pageRends[2];
		_pageRends[2] = _pageRends[1];
		_pageRends[1] = _pageRends[0];
		if (_currentPageIndex - 2 >= 0) {
			_pageRends[0] = new AFAveSceneRenderer(_comic, _currentPageIndex - 2);
			_mytextManager.addPictureToQueue(_pageRends[0],false);
		}
	}

	/**
	 * Starts sliding the page strip back to centre from its current x, with the count running down
	 * from 1.
	 */
	public void initPageRelease() {
		_totalX = 0;
		_animPageRelease = true;
		_moveCount = 1;
		_currentX =  _translateX;
		if(((MainPlayerGL) mContext)._GLSurfaceView != null)
			((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
	}

	/**
	 * Each call lowers the count by 0.1 and sets x to sign(start) × the eased magnitude. A strip
	 * released at −30 therefore returns towards 0 from the negative side in about ten steps.
	 */
	public void animPageRelease() {
		_moveCount -= 0.1;

		if(_moveCount>0){	        	
			_translateX = _currentX/Math.abs(_currentX)*AFAveEquationStore.easeInOutSine(_moveCount, 0, Math.abs(_currentX), 1);
        }else{
        	_moveCount = 0;
    		_animPageRelease = false;
        }	
		
		if(((MainPlayerGL) mContext)._GLSurfaceView != null)
			((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
	}

	/**
	 * Targets the previous page's centre: total = −(centre spacing + current x), so spacing 68.4
	 * and x 10 give −78.4. A zero start is nudged below zero because animPageChange picks
	 * previousPage from the sign of the start.
	 */
	public void initAnimPreviousPage() {
		_animPageChange = true;
		_moveCount = 0;
		_totalX = -((_pageRends[2].getWidth() / 2) + (_pageRends[1].getWidth() / 2) + (_pageRends[2].getWidth() * 7f / 100) + (_pageRends[1].getWidth()) * 7f / 100 + _translateX);
		_currentX = _translateX;
		if (_translateX == 0) {
			_currentX = -0.0001f;
		}
		if(((MainPlayerGL) mContext)._GLSurfaceView != null)
			((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
	}

	/**
	 * Targets the next page's centre: total = centre spacing − current x, so with spacing 68.4 and
	 * x 10 the strip travels 58.4.
	 */
	public void initAnimNextPage() {
		_animPageChange = true;
		_moveCount = 0;
		_totalX =  (_pageRends[2].getWidth() / 2) + (_pageRends[3].getWidth() / 2) + (_pageRends[2].getWidth() * 7f / 100) + (_pageRends[3].getWidth()) * 7f / 100 - _translateX;
		_currentX = _translateX;
		if(((MainPlayerGL) mContext)._GLSurfaceView != null)
			((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
	}

	/**
	 * Raises the count by 0.1 per frame and moves x from its start by the eased share of the
	 * total. When the count reaches 1.1 the strip is recentred and the page index changes, to the
	 * previous page for a negative start and to the next otherwise. An extra pass is requested so
	 * the new page shows at once.
	 */
	public void animPageChange() {		
		_moveCount += 0.1;		
		
		if (_totalX < 0) {
			_translateX = _currentX - AFAveEquationStore.easeInOutSine(_moveCount, 0, Math.abs(_totalX), 1);
		} else {
			_translateX = _currentX + AFAveEquationStore.easeInOutSine(_moveCount, 0, _totalX, 1);
		}

		if (_moveCount >= 1.1f) {
			_playerController.ignoreFrame = true;
			_animPageChange = false;
			_moveCount = 0;
			_translateX = 0;
			_sceneTranslate.setY(0);
			if (_currentX < 0) {
				previousPage();
			} else {
				nextPage();
			}
			_totalX = 0;
		}
		if(((MainPlayerGL) mContext)._GLSurfaceView != null)
			((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
	}
	
	/**
	 * Moves back one page unless already on the first. It shifts the page window up, recycling
	 * slot 4 and queuing the page two before, resets scene and shot, and clears the end flag.
	 */
	public void previousPage() {
		if (_currentPageIndex != 0) {
			_currentPageIndex--;
			_playerController.currentPageNumber = _currentPageIndex;
			_playerController.currentSceneNumber= _currentSceneIndex;
			_currentSceneIndex = 0;
			_currentShotIndex = 0;
			if( _pageRends[4] != null)
				_pageRends[4].recycleTexture(_mytextManager);
			_pageRends[4] = _pageRends[3];
			_pageRends[3] = _pageRends[2];
			_pageRends[2] = _pageRends[1];
			_pageRends[1] = _pageRends[0];
			if (_currentPageIndex -2 >= 0){
				_pageRends[0] = new AFAveSceneRenderer(_comic, _currentPageIndex - 2);
				_mytextManager.addPictureToQueue(_pageRends[0],false);
			}
			else
				_pageRends[0] = null;
			_flagInit = false;
			_endReached = false;// TOUT LES FLAGS D'ARRET DE LECTURE
								// DISPARAISSENT
		}
	}

	/**
	 * Moves forward one page unless already on the last. It shifts the page window down, recycling
	 * slot 0 and queuing the page two ahead, and resets scene and shot.
	 */
	public void nextPage() {
		if (_currentPageIndex < (_currentCinematic.pageCount() - 1)) {
			_currentPageIndex++;
			_playerController.currentPageNumber = _currentPageIndex;
			_currentSceneIndex = 0;
			_currentShotIndex = 0;
			_playerController.currentSceneNumber= _currentSceneIndex;
			if ( _pageRends[0]!= null)
				_pageRends[0].recycleTexture(_mytextManager);
			_pageRends[0] = _pageRends[1];
			_pageRends[1] = _pageRends[2];
			_pageRends[2] = _pageRends[3];
			_pageRends[3] = _pageRends[4];
			if(_currentPageIndex + 2 < _currentCinematic.pageCount()){
				_pageRends[4] = new AFAveSceneRenderer(_comic, _currentPageIndex + 2);
				_mytextManager.addPictureToQueue(_pageRends[4],false);
			}
			else
				_pageRends[4] = null;
			_flagInit = false;
		}
	}

	/**
	 * load when next shot = end reached;
	 */
	public void initScene() {
		// Advances to the next scene and starts a transition to it, blending the background from
		// the current colour to the new scene's colour. Past the page's last scene it moves to the
		// next page with scenes. With none left it posts onComicEndRunnable, parks on the last
		// shot and sets _endReached.
		_currentSceneIndex++;
		_currentShotIndex = 0;

		_playerController.ignoreFrame = true;

		if (_currentSceneIndex >= _currentPage.sceneCount()) {
			int lastPageIndex = _currentPageIndex;
			_currentPageIndex++;
			// No next page: the page index goes to the cinematic's last page, and the scene and
			// shot indices to the last ones of the current page and scene.
			if (_currentPageIndex >= _currentCinematic.pageCount()	|| (_currentCinematic.pageAtIndex(_currentPageIndex) == null)) {
				Log.i("initScene", "fin de la bd");
				if (onComicEndRunnable != null) MainPlayerGL._myHandler.post(onComicEndRunnable);
				_currentPageIndex = _currentCinematic.pageCount() - 1;
				_currentSceneIndex = _currentPage.sceneCount() - 1;
				_currentShotIndex = _currentScene.shotCount() - 1;
				_endReached = true;
				return;
			}
			// first game DISAPPEAR
			initnewPage();

			// The page window shifts once for the page after the old one, before any empty pages
			// are skipped.
			_playerController.currentPageNumber++;
			_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);
			if(_currentPage==null){
				Log.e("","PAGE NULL ! ");
			}
			while (_currentPage!=null && _currentPage.sceneCount() == 0) {
				_currentPageIndex++;
				_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);	
			}
			_currentSceneIndex = 0;
			// Every page after the old one was empty, so the page and its window are moved back
			// and the position parks on its last shot.
			if (_currentPage == null) {
				Log.i("initScene", "fin de la bd");
				if (onComicEndRunnable != null) MainPlayerGL._myHandler.post(onComicEndRunnable);
				_currentPageIndex = lastPageIndex;
				initPreviousPage();
				_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);
				_currentSceneIndex = _currentPage.sceneCount() - 1;
				_currentShotIndex = _currentScene.shotCount() - 1;
				_playerController.currentPageNumber = _currentPageIndex;
				_endReached = true;
				return;
			}
		}
		_currentScene = _currentPage.sceneAtIndex(_currentSceneIndex);
		_previousColor = _currentColor;
		_nextColor = _currentScene.getBackgroundColor();
		_animSceneTransition = true;
		_playerController.currentSceneNumber= _currentSceneIndex;
		_playerController.currentPageNumber= _currentPageIndex;
		// Scenes that contain a text shot also offer their article.
		if(_currentScene.hasTextShot()){
			tryToShowArticle();
		}
	}

	/**
	 * Looks up the article by scene id. When one exists, MainPlayerGL is asked to show it through
	 * its handler instead of from the GL thread.
	 */
	private void tryToShowArticle() {
		_currentArticle = _currentCinematic.getArticleForSceneId(_currentScene.getSceneId());
		if(_currentArticle!=null){
			MainPlayerGL._myHandler.post(new Runnable() {				
				@Override
				public void run() {
					((MainPlayerGL)mContext).showArticle(_currentArticle);				
				}
			});
		}		
		
	}

	/**
	 * Prepares the current shot. The camera is placed at the shot's target at once, and the counts
	 * start at 1. animShotTransition then eases back from the difference to the previous shot, so
	 * the move appears to come from the previous shot. Moves and zooms are measured from the
	 * previous shot; the first shot has none, so it measures from its own target.
	 */
	public void initShot() {

		// In render-when-dirty mode frames come only from requestRender, so each animation step
		// asks for the next frame itself.
		if(((MainPlayerGL) mContext)._GLSurfaceView != null){
			((MainPlayerGL) mContext)._GLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
		}
		AFAveCamCoord tmpCoord = null;
		_moveCount = 1;
		_zoomCount = 1;

		// Past the last shot the scene is finished, and initScene moves on.
		if (_currentShotIndex < _currentScene.shotCount()) {

			if (_currentShotIndex != 0) {
				tmpCoord = _currentScene.shots.get(_currentShotIndex - 1).getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
			}
			_camCoord = _currentScene.shots.get(_currentShotIndex).getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
			if (tmpCoord == null) tmpCoord = _camCoord;
			_currentX = _translateX = _camCoord.getX();
			_currentY = _translateY = _camCoord.getY();

			// The Z offset keeps the gap between the previous camera distance and the new one.
			_sceneTranslate.setZ((_translateZ - _camCoord.getZ()));// dezoom
			_currentZ = (_translateZ = _camCoord.getZ());
			// Pause after the shot, in milliseconds before reading speed is applied; waitTime
			// divides it by readingSpeed.
			_waitTime = _currentScene.shots.get(_currentShotIndex).getWaitTime();

			// Move shots set only the X and Y totals, zoom shots only Z, combined shots all three,
			// and wait shots none. A previous shot at x 10 and this one at 30 give _totalX 20.
			if (_currentScene.shots.get(_currentShotIndex).getTransitionType() == AFAveSceneShot.AFAveSceneShotMove) {
				_moveTime = _currentScene.shots.get(_currentShotIndex).getMoveTime();
				_totalX = _camCoord.getX() - tmpCoord.getX();
				_totalY = _camCoord.getY() - tmpCoord.getY();
			} else if (_currentScene.shots.get(_currentShotIndex).getTransitionType() == AFAveSceneShot.AFAveSceneShotZoom) {
				_zoomTime = _currentScene.shots.get(_currentShotIndex).getZoomTime();
				_totalZ = _camCoord.getZ() - tmpCoord.getZ();
			} else if (_currentScene.shots.get(_currentShotIndex).getTransitionType()== AFAveSceneShot.AFAveSceneShotParallel || _currentScene.shots.get(_currentShotIndex).getTransitionType() == AFAveSceneShot.AFAveSceneShotMoveAndZoom || _currentScene.shots.get(_currentShotIndex).getTransitionType() == AFAveSceneShot.AFAveSceneShotZoomAndMove) {
				_zoomTime = _currentScene.shots.get(_currentShotIndex).getZoomTime();
				_moveTime = _currentScene.shots.get(_currentShotIndex).getMoveTime();
				_totalZ = _camCoord.getZ() - tmpCoord.getZ();
				_totalX = _camCoord.getX() - tmpCoord.getX();
				_totalY = _camCoord.getY() - tmpCoord.getY();
			}
			_flagInit = true;
		} else {
			initScene();
		}
	}

	/**
	 * Steps the current shot. Counts fall by elapsed/duration, and the easing function receives
	 * the target as base, −total as change and the count. When motion ends the camera snaps to the
	 * target, the pause is armed and the next shot is flagged. While paused, nothing advances and
	 * no further frame is requested. Shares the renderer's monitor with waitTime and stopWaiting.
	 */
	public synchronized void animShotTransition() {
		boolean needRendering = true;
		if (_previousEventOccurs) {
			_moveCount = 0;
			_zoomCount = 0;
			_previousEventOccurs = false;
		}
		switch (_currentScene.shots.get(_currentShotIndex).getTransitionType()) {

		// Move and zoom run together, each on its own duration and easing. Both counts are floored
		// at 0, and the shot ends when both reach it. A 16 ms frame with a 400 ms move lowers its
		// count by 0.04.
		case AFAveSceneShot.AFAveSceneShotParallel: // ZoomMove
			
			if (Math.max(_moveCount, _zoomCount) > 0) {
				_moveCount -= (float) (_elapsedTime * 1.0 / _moveTime);
				_zoomCount -= (float) (_elapsedTime * 1.0 / _zoomTime);
				if (_moveCount < 0)
					_moveCount = 0;
				if (_zoomCount < 0)
					_zoomCount = 0;

				_translateX = AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getMoveEasing(), _moveCount, _currentX,-_totalX, 1);
				_translateY =  AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getMoveEasing(), _moveCount, _currentY, -_totalY, 1);
				_translateZ = AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getZoomEasing(), _zoomCount, _currentZ, -_totalZ, 1);

			} else {
				_translateX = _currentX;
				_translateY = _currentY;
				_translateZ = _currentZ;
				if(!_playerController.pause)
					waitTime();
				if(!_playerController.pause){
					_currentShotIndex++;
					_flagInit = false;
				}else
					needRendering=false;
			}
			break;
			
		// Moves only X and Y; Z stays where initShot put it.
		case AFAveSceneShot.AFAveSceneShotMove: // Move
			if (_moveCount > 0) {
				_moveCount -= (float) (_elapsedTime * 1.0 / _moveTime);
				_translateX = AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getMoveEasing(), _moveCount, _currentX,-_totalX, 1);
				_translateY =  AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getMoveEasing(), _moveCount, _currentY, -_totalY, 1);
			} else {
				_translateX = _currentX;
				_translateY = _currentY;
				if(!_playerController.pause)
					waitTime();
				if(!_playerController.pause){
					_currentShotIndex++;
					_flagInit = false;
				}else
					needRendering=false;
			}
			break;

		// Changes only Z.
		case AFAveSceneShot.AFAveSceneShotZoom: // zoom
			if (_zoomCount > 0) {
				_zoomCount -= (float) (_elapsedTime * 1.0 / _zoomTime);
				_translateZ = AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getMoveEasing(), _zoomCount, _currentZ, -_totalZ, 1);		
			} else {
				_translateZ = _currentZ;
				if(!_playerController.pause)
					waitTime();
				if(!_playerController.pause){
					_currentShotIndex++;
					_flagInit = false;
				}else
					needRendering=false;
			}			
			break;

		// A wait shot has no motion: the pause is armed on its first frame, and the shot ends
		// unless playback is paused.
		case AFAveSceneShot.AFAveSceneShotWait: // swipe

			if(!_playerController.pause)
				waitTime();
		
			if(!_playerController.pause){
				_currentShotIndex++;
				_flagInit = false;
			}else
				needRendering=false;
			
			break;
			
		// Zoom first, then move, with Z held on the target while the move runs.
		case AFAveSceneShot.AFAveSceneShotZoomAndMove:
			//zoom then translate
			
			if (_zoomCount > 0) {
				_zoomCount -= (float) (_elapsedTime * 1.0 / _zoomTime);
				_translateZ = AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getZoomEasing(), _zoomCount, _currentZ, -_totalZ, 1);
				
			} else {
				if (_moveCount > 0) {
					_translateZ = _currentZ;
					_moveCount -= (float) (_elapsedTime * 1.0 / _moveTime);
					_translateX = AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getMoveEasing(), _moveCount, _currentX,-_totalX, 1);
					_translateY =  AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getMoveEasing(), _moveCount, _currentY, -_totalY, 1);
				} else {
					_translateX = _currentX;
					_translateY = _currentY;
					_translateZ = _currentZ;
					if(!_playerController.pause)
						waitTime();
					if(!_playerController.pause){
						_currentShotIndex++;
						_flagInit = false;
					}else
						needRendering=false;
				}
			}
			
			break;
			
		// Move first, then zoom, with X and Y held on the target while the zoom runs.
		case AFAveSceneShot.AFAveSceneShotMoveAndZoom:
			//translate then zoom
			
			if (_moveCount > 0) {
				_moveCount -= (float) (_elapsedTime * 1.0 / _moveTime);
				_translateX = AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getMoveEasing(), _moveCount, _currentX,-_totalX, 1);
				_translateY =  AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getMoveEasing(), _moveCount, _currentY, -_totalY, 1);
				
			} else {
				if (_zoomCount > 0) {
					_translateX = _currentX;
					_translateY = _currentY;
					_zoomCount -= (float) (_elapsedTime * 1.0 / _zoomTime);
					_translateZ = AFAveEquationStore.getEquationResultforCode(_currentScene.shots.get(_currentShotIndex).getZoomEasing(), _zoomCount, _currentZ, -_totalZ, 1);		
				} else {
					_translateX = _currentX;
					_translateY = _currentY;
					_translateZ = _currentZ;
					if(!_playerController.pause)
						waitTime();
					if(!_playerController.pause){
						_currentShotIndex++;
						_flagInit = false;
					}else
						needRendering=false;
				}
			}
			
			break;

		// An unknown type logs and stays on the same shot, so the warning repeats each frame.
		default: //DEFAULT TRANSITION TYPE	
			Log.w("AnimShotTransition", "unknown transition type : "+_currentScene.shots.get(_currentShotIndex).getTransitionType());
			break;
		}
		
		// Exceptions from asking the surface for a frame are logged, not rethrown.
		try{
			if(needRendering && ((MainPlayerGL) mContext)._GLSurfaceView!=null){
				((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
			}
		}catch(Exception e) {//handle a GLSURFACEVIEW crash
			Log.e("AnimShotTransition", "player interuption : back to the library. error:"+e.toString());
		}
	}
	
	/**
	 * Two-step pause flag: the first waitTime call sets it, and the second performs the wait and
	 * clears it.
	 */
	private boolean _waitOnNextFrame;
	/**
	 * The first call only arms the pause and returns false. The next call blocks the calling
	 * thread in Object.wait for waitTime/readingSpeed milliseconds, for example 2000/2 = 1000.
	 * wait releases the monitor, so stopWaiting can wake it early. Afterwards the clock is reset
	 * so the pause does not count as elapsed animation time. Returns true after a wait, false on
	 * interruption.
	 */
	private synchronized boolean waitTime() {
		if(!_waitOnNextFrame){
			_waitOnNextFrame = true;
			return false;
		}else{
			_playerController.rendererIsWaiting =true;
			try {
				long tWait = (long) (_waitTime/AFAvePlayerControlLayout.readingSpeed);
				if (tWait > 0)
					wait(tWait);
			} catch (InterruptedException e) {
				e.printStackTrace();
				_playerController.rendererIsWaiting =false;
				return false;
			}		
			_playerController.rendererIsWaiting =false;
			_current_frame_tick = System.currentTimeMillis();
			_elapsedTime = 0;
			_waitOnNextFrame = false;
			
			return true;
		}
	}
	
	/**
	 * Wakes a thread blocked in waitTime, ending the shot pause early; with no thread waiting it
	 * has no effect.
	 */
	public synchronized void stopWaiting() {
		notify();		
	}
	
	
	/**
	 * Prepares the move from the previous scene to _currentScene. It picks the transitions by
	 * scene id, shifts the scene window so the old current slot becomes slot 0, places the camera
	 * on the incoming scene's shot, and sets offsets, totals and alphas for animTransition.
	 * Without a group only one offset animates; with a group the outgoing scene is placed at its
	 * last shot and both scenes animate.
	 */
	public void initTransition() {
		// ORIGINE

		_sceneTranslate2.setX(0);
		_sceneTranslate2.setY(0);
		_sceneTranslate2.setZ(0);
		
		_sceneTranslate.setX(0);
		_sceneTranslate.setY(0);
		_sceneTranslate.setZ(0);
		
		_currentX = 0;
		_currentY = 0;
		_currentZ = 0;
		
		_translateX = 0;
		_translateY = 0;
		_translateZ = 0;
		
		//the waiting count variables inside the animTransition methode
		_moveCount = 1;
		_moveCount2 = 1;
		
		// Outgoing id: the previous scene on this page, else the last scene of the previous page,
		// else the current scene itself at the comic's start.
		if (_currentSceneIndex != 0) {
			_transition1ID = _currentPage.sceneAtIndex(_currentSceneIndex-1).getSceneId();
		} else if (_currentPageIndex != 0){
			_transition1ID = _currentCinematic.pageAtIndex(_currentPageIndex-1).lastScene().getSceneId();
		}else {
			_transition1ID = _currentScene.getSceneId();
		}
		_transition2ID = _currentScene.getSceneId();

		// There are three cases. A group keyed by the outgoing id alone at scene 0 is used once.
		// With no group for the pair at the page's last scene, only the disappear transition is
		// used. Otherwise the pair's group is used with both transitions.
		if (_currentCinematic.transitionGroupForTargets(_transition1ID)!=null && _currentSceneIndex==0 && _firstTransition) {
			_currentTransGroup = _currentCinematic.transitionGroupForTargets(_transition1ID);
			_currentTrans = _currentCinematic.appearTransitionForTarget(_transition1ID);
			_firstTransition = false;
		} else if (_currentCinematic.transitionGroupForTargets(_transition1ID+";"+_transition2ID)==null && _currentSceneIndex==_currentPage.sceneCount()-1) {
			_currentTrans = _currentCinematic.disappearTransitionForTarget(_transition1ID);
		} else {
			_currentTransGroup = _currentCinematic.transitionGroupForTargets(_transition1ID+";"+_transition2ID);
			_currentTrans = _currentCinematic.disappearTransitionForTarget(_transition1ID);
			_currentTrans2 = _currentCinematic.appearTransitionForTarget(_transition2ID);
		}

		// When no transition exists, a default one is built for the outgoing id, and its time and
		// type drive the single path.
		if (_currentTrans == null) {
			_currentTrans = new AFAveSceneTransition(_transition1ID);
		}
		
		if(_SceneRends[0]!=null)
			_SceneRends[0].recycleTexture(_mytextManager);

		// The old current scene becomes the outgoing slot, and slot 1 is emptied to be refilled
		// below.
		_SceneRends[0] = _SceneRends[1];
		_SceneRends[1] = null;

		// The camera jumps to the incoming scene's current shot; the offsets carry all visible
		// motion.
		AFAveCamCoord camCoord = _currentScene.shots.get(_currentShotIndex).getCamCoord(_currentScene.getSceneRect(), _comic.getPages().get(""+_currentPageIndex));
		_translateX = camCoord.getX();
		_translateY = camCoord.getY();
		_translateZ = camCoord.getZ();

		//recharger game dans la nouvelle page
		if (_currentCinematic.transitionGroupForTargets(_transition1ID + ";" + _transition2ID)==null) {
			if (_SceneRends[1] != null)
				_SceneRends[1].recycleTexture(_mytextManager);
			// At the comic's first or last scene, slot 1 is rebuilt for the current scene;
			// elsewhere the next slot moves in.
			if (((_currentPageIndex == 0) && (_currentSceneIndex == 0)) || ((_currentPageIndex == (_currentCinematic.pageCount()-1)) && (_currentSceneIndex == _currentPage.sceneCount()-1))) {
				_SceneRends[1] = new AFAveSceneRenderer(_comic,_currentPageIndex,_currentSceneIndex);
				_mytextManager.addPictureToQueue(_SceneRends[1],false);
			} else {
				_SceneRends[1] = _SceneRends[2];
				_SceneRends[2] = _SceneRends[3];
			}
			
			/*
			 * init des position des scene pour une transition identique. Attention si TRANSGROUP : la transition doit etre calculer sur la scene1 qui figer. donc sceneTranslate 2
			 */
			
			_sceneTranslate.setX(0);
			_sceneTranslate.setY(0);
			_sceneTranslate.setZ(0);
			_sceneTranslate2.setX(0);
			_sceneTranslate2.setY(0);
			_sceneTranslate2.setZ(0);
			_totalX = _sceneTranslate.getX();
			_totalY = _sceneTranslate.getY();
			_totalZ = _sceneTranslate.getZ();
			
		} else if (_currentSceneIndex < _currentPage.sceneCount() && _currentSceneIndex != 0) { 
			//if we are not on the first scene transistions
			if (_SceneRends[1] != null) _SceneRends[1].recycleTexture(_mytextManager);
			// The outgoing offset is the previous scene's last shot minus this scene's first shot,
			// so the old scene appears where the camera left it: a last x of 40 and a first x of
			// 10 give 30.
			_SceneRends[1] = _SceneRends[2];
			_SceneRends[2] = _SceneRends[3];
			
			AFAveCamCoord currentSceneCoord = _currentScene.firstShot().getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
			AFAveCamCoord previousSceneCoord = _currentPage.sceneAtIndex(_currentSceneIndex - 1).lastShot().getCamCoord(_currentPage.sceneAtIndex(_currentSceneIndex - 1).getSceneRect(),_comic.getPages().get(""+_currentPageIndex));

			_sceneTranslate.setX(previousSceneCoord.getX() - currentSceneCoord.getX());
			_sceneTranslate.setY(previousSceneCoord.getY() - currentSceneCoord.getY());			
			_sceneTranslate.setZ(previousSceneCoord.getZ() - currentSceneCoord.getZ());
		} else if (_currentPageIndex != 0 && _currentSceneIndex == 0) {
				//if we are on the first scene, get the previous page last scene
				if (_SceneRends[1] != null)
					_SceneRends[1].recycleTexture(_mytextManager);
				// The same offset across a page break, using the previous page's last scene and
				// that page's size.
				_SceneRends[1] = _SceneRends[2];
				_SceneRends[2] = _SceneRends[3];

				AFAveCamCoord currentSceneCoord = _currentScene.firstShot().getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
				AFAveCamCoord previousSceneCoord = _currentCinematic.pageAtIndex(_currentPageIndex - 1).lastScene().lastShot().getCamCoord(_currentCinematic.pageAtIndex(_currentPageIndex - 1).lastScene().getSceneRect(),_comic.getPages().get(""+(_currentPageIndex - 1)));
				_sceneTranslate.setX(previousSceneCoord.getX() - currentSceneCoord.getX());
				_sceneTranslate.setY(previousSceneCoord.getY() - currentSceneCoord.getY());	
				_sceneTranslate.setZ(previousSceneCoord.getZ() - currentSceneCoord.getZ());

		} else {			
			// In any other case only the window shifts, unless this is the last page.
			if (_currentPageIndex + 1 >= _currentCinematic.pageCount()){
				Log.w("initTransition", "err : fin de la bd");
			} else {// si on est en fin de page on decale tout en conservant le nouveau page mode
				if (_SceneRends[1] != null)
					_SceneRends[1].recycleTexture(_mytextManager);
				_SceneRends[1] = _SceneRends[2];
				_SceneRends[2] = _SceneRends[3];
			}
		}

		// The outgoing transition sets the duration of the single movement or of the first one.
		_moveTime = _currentTrans.getTime();
		if (_currentCinematic.transitionGroupForTargets(_transition1ID+";"+_transition2ID)==null)  {
			// Direction 0 reads move_from_* types and sets the totals from the scene rect width
			// times the page width, or height times height for vertical moves. Any other direction
			// reads move_to_* types and sets start points instead. An unmatched type hides the
			// incoming scene at the start, or makes the outgoing scene opaque.
			if (_currentTrans!=null && _currentTrans.getDirection()== 0) {
				_currentX = _sceneTranslate.getX();
				_currentY = _sceneTranslate.getY();
				_totalX = 0;
				_totalY = 0;

				if (_currentTrans!=null && _currentTrans.getType().equals("move_from_right")) {// droite vers gauche
					_totalX =    _currentScene.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				} else if (_currentTrans!=null && _currentTrans.getType().equals("move_from_left")) {// gauche vers droite
					_totalX = -  _currentScene.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				} else if (_currentTrans!=null && _currentTrans.getType().equals("move_from_top")) {//haut vers bas
					_totalY = - _currentScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				} else if (_currentTrans!=null && _currentTrans.getType().equals("move_from_bottom")) {//bas vers haut
					_totalY =  _currentScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				}else {
					_Alpha2 = 0;
				}
			} else {
				_totalX = _sceneTranslate.getX();
				_totalY = _sceneTranslate.getY();
				if (_currentTrans!=null && _currentTrans.getType().equals("move_to_right")) { // droite vers gauche
					_currentX = _currentScene.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				} else if (_currentTrans!=null && _currentTrans.getType().equals("move_to_left")) { // gauche vers droite
					_currentX = -  _currentScene.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				} else if (_currentTrans!=null && _currentTrans.getType().equals("move_to_top")) {//haut vers bas
					_currentY = -  _currentScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				} else if (_currentTrans!=null && _currentTrans.getType().equals("move_to_bottom")) {//bas vers haut
					_currentY =   _currentScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				}else{
					_Alpha = 1;
				}
			}
		} else {
			// Grouped transitions: the incoming offset starts at minus its total, one scene width
			// or height away. It runs for 500 ms when the scene has no appear transition.
			_moveTime2 = 500;
			if(_currentTrans2 != null) {
				_moveTime2 = _currentTrans2.getTime();
			}
			_currentX2 = _sceneTranslate2.getX();
			_currentY2 = _sceneTranslate2.getY();

			if (_currentTrans2!=null && _currentTrans2.getType().equals("move_from_right")) { // droite vers gauche
				_totalX2 = _currentScene.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				_totalY2 = 0;
				
				_sceneTranslate2.setX(-_totalX2);
				_sceneTranslate2.setY(0);
			} else if (_currentTrans2!=null && _currentTrans2.getType().equals("move_from_left")) { // gauche vers droite
				_totalX2 = -  _currentScene.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				_totalY2 = 0;
				
				_sceneTranslate2.setX(-_totalX2);
				_sceneTranslate2.setY(0);
			} else if (_currentTrans2!=null && _currentTrans2.getType().equals("move_from_top")) {//haut vers bas
				_totalY2 = -_currentScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				_totalX2 = 0;
				
				_sceneTranslate2.setX(0);
				_sceneTranslate2.setY(-_totalY2);
			} else if (_currentTrans2!=null && _currentTrans2.getType().equals("move_from_bottom")) {//bas vers haut
				_totalY2 =  _currentScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				_totalX2 = 0;
				
				_sceneTranslate2.setX(0);
				_sceneTranslate2.setY(-_totalY2);
			}else{
				_Alpha = 1;
			}

			AFAveScene transSceneNorme;
			
			
			if(_currentSceneIndex!=0)
				transSceneNorme = _currentPage.sceneAtIndex(_currentSceneIndex-1);
			else
				transSceneNorme = _currentCinematic.pageAtIndex(_currentPageIndex -1).lastScene();
			
			// The outgoing offset first puts the previous scene's last shot under the camera, and
			// that start is stored in _currentX/Y. move_to_* types then replace the offset with
			// the move's total, with vertical moves scaled by 1/screenRatio; an unmatched type
			// hides the incoming scene at the start.
			float tmpX = transSceneNorme.lastShot().getCamCoord(transSceneNorme.getSceneRect(),_comic.getPages().get("" + _currentPageIndex)).getX();
			float tmpY = transSceneNorme.lastShot().getCamCoord(transSceneNorme.getSceneRect(),_comic.getPages().get("" + _currentPageIndex)).getY();
			float tmpZ = transSceneNorme.lastShot().getCamCoord(transSceneNorme.getSceneRect(),_comic.getPages().get("" + _currentPageIndex)).getZ();
			
			_sceneTranslate.setX(-tmpX + _translateX);
			_sceneTranslate.setY(-tmpY + _translateY);
			_sceneTranslate.setZ(-tmpZ + _translateZ);

			_currentX = _sceneTranslate.getX();
			_currentY = _sceneTranslate.getY();

			if (_currentTrans!=null && _currentTrans.getType().equals("move_to_right")) { // droite vers gauche
				_totalX = transSceneNorme.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				_totalY = 0;
				
				_sceneTranslate.setX(_totalX);
				_sceneTranslate.setY(0);
			} else if (_currentTrans!=null && _currentTrans.getType().equals("move_to_left")) { // gauche vers droite
				_totalX = -transSceneNorme.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				_totalY = 0;
				
				_sceneTranslate.setX(_totalX);
				_sceneTranslate.setY(0);
			} else if (_currentTrans!=null && _currentTrans.getType().equals("move_to_top")) {//haut vers bas
				_totalY = -transSceneNorme.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height * (1/AFAveDevice.screenRatio);
				_totalX = 0;

				_sceneTranslate.setX(0);
				_sceneTranslate.setY(_totalY);
			} else if (_currentTrans!=null && _currentTrans.getType().equals("move_to_bottom")) {//bas vers haut
				_totalY = transSceneNorme.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height * (1/AFAveDevice.screenRatio);
				_totalX = 0;
				
				_sceneTranslate.setX(0);
				_sceneTranslate.setY(_totalY);
			}else{
				_Alpha2 = 0;
			}
		}
		_initTransition = true;
	}

	/**
	 * Steps the scene transition. Without a group, one offset or alpha animates; groups of order
	 * 302 and 303 animate the outgoing scene first and then the incoming one; other groups animate
	 * both together. Counts fall by elapsed/duration, and a pending next swipe skips to the final
	 * branch. The end restores offsets and opacity, returns to shot 0 and prepares it. Once the
	 * transition is over, slot 3 is refilled.
	 */
	public void animTransition() {
		// Colour at the start of this call. Each phase-two step makes it the new _previousColor,
		// so blending there starts from the colour already shown.
		float[] _color = _currentColor;

		if (_currentCinematic.transitionGroupForTargets(_transition1ID+";"+_transition2ID)==null) {
			//Single move
			
			if (_moveCount > 0 && !_nextEventOccurs) {
				_moveCount -= (float) (_elapsedTime * 1.0 / _moveTime);

				// Appear and disappear types end the animation at once.
				if (_currentTrans.getType().equals("disappear") || _currentTrans.getType().equals("appear")) {
					_moveCount=0;
					_playerController.ignoreFrame=true;
				}else if (_currentTrans.getType().contains("_") && _currentTrans.getType().contains("_") && ((_currentTrans.getType().substring(0, _currentTrans.getType().indexOf("_"))).equals("move"))) {
						_sceneTranslate2.setX(AFAveEquationStore.getEquationResultforCode(_currentTrans.getEasing(), _moveCount, _currentX,-_totalX, 1));
						_sceneTranslate2.setY(AFAveEquationStore.getEquationResultforCode(_currentTrans.getEasing(), _moveCount, _currentY, -_totalY, 1));
						_currentColor = interpolateFloatColor(1 - _moveCount, _previousColor, _nextColor);
						
				} else if (_currentTrans.getType().contains("_") && _currentTrans.getType().equals("fade_in")) {	
	
					_Alpha2 = AFAveEquationStore.getEquationResultforCode(_currentTrans.getEasing(), 1 - _moveCount, 0, 1, 1);
					_currentColor = interpolateFloatColor( _moveCount, _previousColor, _nextColor);
					
				} else if (!_currentTrans.getType().contains("_")) {
					Log.w("AVEPlayer", "unknown transition type : "+_currentTrans.getType());
					_moveCount=0;
					_playerController.ignoreFrame=true;
				}

			} else {
				// End of the single path: offsets go to their end points, the incoming scene
				// becomes opaque, and the first shot of the new scene is prepared.
				_sceneTranslate2.setX(_currentX);
				_sceneTranslate.setY(_currentY);
				_Alpha2 = 1;
				_moveCount=0;
				_currentColor =_nextColor;
				_currentShotIndex = 0;
				_initTransition = false;
				_animSceneTransition= false;
				if (!_flagInit) {
					initShot();
					// si tout est reanimé
					// faire demarer les anims si elle on ete
					// supprimee entre le temps
				}
			}
		} else if (_currentTransGroup.getOrder() == 302 || _currentTransGroup.getOrder() == 303) { // cover B & Cover A
			
			// Sequential groups. Phase one hides the incoming scene and moves or fades the
			// outgoing one while the colour goes half way: count 0.5 gives (1 − 0.5)/2 = 25%.
			if (_moveCount > 0 && !_nextEventOccurs ) {
				_Alpha2 = 0;
				_moveCount -= (float) (_elapsedTime * 1.0 / _moveTime);
								
					if (_currentTrans.getType().equals("disappear") || _currentTrans.getType().equals("appear")) {	
						_scene1gotToDisappear = true;
						_moveCount=0;
						_playerController.ignoreFrame=true;
					}else if (_currentTrans.getType().contains("_") && (((_currentTrans.getType().substring(0, _currentTrans.getType().indexOf("_"))).equals("move")))) {
						
						_Alpha = 1;
						_sceneTranslate.setX(AFAveEquationStore.getEquationResultforCode(_currentTrans.getEasing(), 1 - _moveCount, _currentX,-_totalX, 1));
						_sceneTranslate.setY(AFAveEquationStore.getEquationResultforCode(_currentTrans.getEasing(), 1 - _moveCount, _currentY,-_totalY, 1));
						_currentColor = interpolateFloatColor((1 - _moveCount)/2, _previousColor, _nextColor);
					}else{
						_Alpha = AFAveEquationStore.getEquationResultforCode(_currentTrans.getEasing(), _moveCount, 0, 1, 1);
						_currentColor = interpolateFloatColor((1 - _moveCount)/2 , _previousColor, _nextColor);
					}

			} else if (_moveCount2 > 0 && !_nextEventOccurs) {
				// Phase two holds the outgoing scene at its end point, stops drawing it, and
				// brings in the incoming scene on its own duration.
				_previousColor = _color;
				_scene1gotToDisappear = true;
				_sceneTranslate.setX(_currentX);
				_sceneTranslate.setY(_currentY);
				_moveCount2 -= (float) (_elapsedTime * 1.0 / _moveTime2);
				
					// No incoming transition, or an instant one, finishes phase two at once on the
					// final colour.
					if (_currentTrans2 == null || _currentTrans2.getType().equals("disappear") || _currentTrans2.getType().equals("appear")) {	
						_moveCount2=0;
						_playerController.ignoreFrame=true;
						_currentColor = _nextColor;
					}else if (_currentTrans2.getType().contains("_") && (_currentTrans2.getType().substring(0, _currentTrans2.getType().indexOf("_"))).equals("move")) {
						_Alpha2 = 1;
						_sceneTranslate2.setX(AFAveEquationStore.getEquationResultforCode(_currentTrans2.getEasing(), _moveCount2, _currentX2, -_totalX2, 1));
						_sceneTranslate2.setY(AFAveEquationStore.getEquationResultforCode(_currentTrans2.getEasing(), _moveCount2, _currentY2, -_totalY2, 1));
						_currentColor = interpolateFloatColor(1 - _moveCount2, _previousColor, _nextColor);
					}else {
						_Alpha2 = AFAveEquationStore.getEquationResultforCode(_currentTrans2.getEasing(), 1 - _moveCount2, 0, 1, 1);
						_currentColor = interpolateFloatColor((1 - _moveCount2)/2 + 0.5f, _previousColor, _nextColor);
					}

			} else {
				// End of a sequential group: both offsets sit at their end points and both scenes
				// are opaque.
				_sceneTranslate2.setX(_currentX2);
				_sceneTranslate2.setY(_currentY2);
				_Alpha2 = 1;
				_Alpha = 1;
				_currentShotIndex = 0;
				_currentColor =_nextColor;
				_initTransition = false;
				_animSceneTransition = false;
				_scene1gotToDisappear = false;
				if(!_flagInit)
					initShot(); 
			}
		} else {
					
			// Parallel groups: both counts run together, and each scene follows its own
			// transition.
			if (Math.max(_moveCount,_moveCount2)  > 0 && !_nextEventOccurs) {
				_moveCount -= (float) (_elapsedTime * 1.0 / _moveTime);
				_moveCount2 -= (float) (_elapsedTime * 1.0 / _moveTime2);
				if (_moveCount<0)
					_moveCount = 0;
				else if (_moveCount2<0)
					_moveCount2 = 0;
								
					if (_currentTrans.getType().equals("disappear") || _currentTrans.getType().equals("appear")) {	
						_moveCount=0;
						_playerController.ignoreFrame=true;
					}else if (_currentTrans.getType().contains("_") && (_currentTrans.getType().substring(0, _currentTrans.getType().indexOf("_"))).equals("move")) {
							_sceneTranslate.setX(AFAveEquationStore.getEquationResultforCode(_currentTrans.getEasing(), 1 - _moveCount, _currentX,-_totalX, 1));
							_sceneTranslate.setY(AFAveEquationStore.getEquationResultforCode(_currentTrans.getEasing(), 1 - _moveCount, _currentY,-_totalY, 1));	
					} else {
						_Alpha = AFAveEquationStore.getEquationResultforCode(_currentTrans.getEasing(), _moveCount, 0, 1, 1);
					}
					
					if (_currentTrans2!=null && (_currentTrans2.getType().equals("disappear") || _currentTrans2.getType().equals("appear"))) {	
						_moveCount2=0;
						_playerController.ignoreFrame=true;
					}else if (_currentTrans2!=null && _currentTrans2.getType().contains("_") && (_currentTrans2.getType().substring(0, _currentTrans2.getType().indexOf("_"))).equals("move")) {
						_Alpha2 = 1;
						_sceneTranslate2.setX(AFAveEquationStore.getEquationResultforCode(_currentTrans2!=null?_currentTrans2.getEasing():0, _moveCount2, _currentX2, -_totalX2, 1));
						_sceneTranslate2.setY(AFAveEquationStore.getEquationResultforCode(_currentTrans2!=null?_currentTrans2.getEasing():0, _moveCount2, _currentY2, -_totalY2, 1));
					} else {
						_Alpha2 = AFAveEquationStore.getEquationResultforCode(1, 1 - _moveCount2, 0, 1, 1);
					}
			} else {
				_sceneTranslate.setX(_currentX);
				_sceneTranslate.setY(_currentY);
				_sceneTranslate2.setX(_currentX2);
				_sceneTranslate2.setY(_currentY2);
				_Alpha2 = 1;
				_Alpha = 1;
				_currentShotIndex = 0;
				_initTransition = false;
				_animSceneTransition = false;
				if(!_flagInit)
					initShot(); 
			}
			
			
		}
		// Cleared on every call, so a next swipe can only skip the transition running when it
		// arrived.
		_nextEventOccurs = false;
		
		if(((MainPlayerGL) mContext)._GLSurfaceView!=null)
			((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
		// After the transition, slot 3 takes the scene two ahead, or null when that renderer is
		// not valid.
		if(!_animSceneTransition){
			_SceneRends[3] = new AFAveSceneRenderer(_comic,_currentPageIndex, _currentSceneIndex + 2);
			if (_SceneRends[3].isValid())
				_mytextManager.addPictureToQueue(_SceneRends[3],false);
			else
				_SceneRends[3] = null;
		}
	}
	
	/**
	 * Linear blend: alpha 0 gives pColor1 and alpha 1 gives pColor2. Blending black to {1, 0.5, 0}
	 * at 0.4 gives {0.4, 0.2, 0}. Returns a new array and leaves both inputs unchanged.
	 */
	public float[] interpolateFloatColor(float alpha, float[] pColor1, float[] pColor2) {
		float[] pColor = new float[3];

		float tColor1R = (pColor1[0]);
		float tColor1G = (pColor1[1]);
		float tColor1B = (pColor1[2]);
		float tColor2R = (pColor2[0]);
		float tColor2G = (pColor2[1]);
		float tColor2B = (pColor2[2]);

		pColor[0] = (tColor1R * (1 - alpha) + tColor2R * alpha);
		pColor[1] = (tColor1G * (1 - alpha) + tColor2G * alpha);
		pColor[2] = (tColor1B * (1 - alpha) + tColor2B * alpha);

		return pColor;
	}
	
	/******************* Displaying Spinner **********************/
	
	public synchronized void waitForPictures(){
		// When the scene textures are not all bound, posts a cancellable loading spinner through
		// MainPlayerGL._myHandler and pauses playback. If playback was running, it records this in
		// _shouldbeReading so stopWaitingPictures can resume it. Cancelling the spinner forces the
		// wait to end.
		if (!areSceneTexturesReady()) {
			if (MainPlayerGL._myHandler != null) {
				MainPlayerGL._myHandler.post(new Runnable() {					
					@Override
					public void run() {
						((MainPlayerGL)mContext).showSpinner(AFLocalizedStrings.getInstance().getString("loading_pictures"),true, new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								stopWaitingPictures(true);									
							}
						});						
					}
				});
			}
			//yes because the playerController will gon-resume after the spinner stop spinning
			if(!_playerController.pause)
				_playerController._shouldbeReading = true;
			_playerController.pause = true;
			
		}
	}
	
	/**
	 * Ends the picture wait when every scene texture is ready, or when forced. It clears
	 * _hasToWaitPictures, resumes playback if it was running, dismisses the spinner through the
	 * handler and asks for a redraw-only frame. It is called after each bind, after each texture
	 * reuse and from the spinner's cancel.
	 */
	public void stopWaitingPictures(boolean force){
		if(!areSceneTexturesReady() && !force){
			Log.w("", "sceneTexture not ready yet... ");
		}else{ 
			_hasToWaitPictures = false;
			if(_playerController._shouldbeReading)
				_playerController.pause = false;
			
			if (MainPlayerGL._myHandler != null) {
				MainPlayerGL._myHandler.post(new Runnable() {
					@Override
					public void run() {
						if (MainPlayerGL._mySpinner != null && MainPlayerGL._mySpinner.isShowing()) {
							try {
								MainPlayerGL._mySpinner.dismiss();
							} catch (IllegalArgumentException e) {
								Log.w("AveComics.player", e.toString());
							}
						}
					}
				});				
			}
			if(((MainPlayerGL) mContext)._GLSurfaceView!=null){
				_onlyRedraw =true;
				((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
			}
		}		
	}

	/**
	 * Checks only the scene window. A valid slot without a texture blocks readiness unless its
	 * file has no name, already has a texture id, is waiting to bind, or was already seen in this
	 * pass; cursedFile collects the file names accounted for. A slot that holds an id other than
	 * the manager's for its file and has no thumbnail is reset and queued again.
	 */
	private boolean areSceneTexturesReady() {
		boolean ready=true;
		Vector<String> cursedFile = new Vector<String>();
		for (int i = 0; i < _SceneRends.length; i++) {
			if(_SceneRends[i]!=null){
				if (_SceneRends[i].isValid() && _SceneRends[i].getTextureId()==-1 ){
					if(_SceneRends[i]._fileName==null || _mytextManager._ids.get(_SceneRends[i]._fileName)!=null 
							|| _mytextManager._toBindDictionary.contains(_SceneRends[i]) /** or Wait for the end of loading**/
							|| cursedFile.contains(_SceneRends[i]._fileName)){ 
						cursedFile.add(_SceneRends[i]._fileName);
						continue;
					}
					ready = false;
				}else if(_SceneRends[i].isValid() && _SceneRends[i]._fileName!=null && _mytextManager._ids.get(_SceneRends[i]._fileName)!=null && _SceneRends[i].getTextureId()==_mytextManager._ids.get(_SceneRends[i]._fileName)){//VALID ONLY
					cursedFile.add(_SceneRends[i]._fileName);
				}else if(_SceneRends[i].isValid() && _SceneRends[i]._fileName!=null && _mytextManager._ids.get(_SceneRends[i]._fileName)!=null && !_SceneRends[i].hasThumbnailLoaded){
					// the texture id is out of date: load it again
					_SceneRends[i].setTextureId(_mytextManager, -1);
					_mytextManager.addPictureToQueue(_SceneRends[i],false);//repeat
					ready = false;
				}				
			}
			
		}
		return ready;
	}
	
	/******************* TEXTURE MANAGER **********************/
	


	/**
	 * Store if needed  the id
	 * of the bitmap floading, the id is
	 * linked to the recycled _id thx to Texture Manager
	 */
	
	public class TexturesManager extends Thread {
		public int currentDefinition;
		public static final int PICTURE_DEF_HIGH = 2048;
		public static final int PICTURE_DEF_LOW = 1024;
		
		/**
		 * Texture id per file name; renderers for the same file reuse one texture through it.
		 */
		Dictionary<String,Integer> _ids=null;
		/**
		 * Work queue drained by run(), one renderer at a time.
		 */
		Vector<AFAveSceneRenderer> _toLoad = null;
		/**
		 * Renderers requested and not yet bound.
		 */
		Vector<AFAveSceneRenderer> _loadingPictures = null;
		/**
		 * Renderers whose bytes are already in AFAveWorkQueue.files, waiting for onDrawFrame to
		 * decode and bind them on the GL thread.
		 */
		ArrayList<AFAveSceneRenderer> _toBindDictionary = null;
		private boolean threadRunning = true;
		/**
		 * Texture ids to delete on the next eraseTexture call, which needs the GL thread.
		 */
		ArrayList<Integer> textIDToErase;		
		
		
		/**
		 * Starts at the low definition with empty tables. The thread itself runs only once start()
		 * is called, as the renderer's constructor does.
		 */
		public TexturesManager() {
			currentDefinition = PICTURE_DEF_LOW;
			_ids= new Hashtable<String, Integer>();
			_toLoad = new Vector<AFAveSceneRenderer>();
			_loadingPictures = new Vector<AFAveSceneRenderer>();
			_toBindDictionary = new ArrayList<AFAveSceneRenderer>();
			textIDToErase = new ArrayList<Integer>();
		}
		
		/**
		 * Finds the loading renderer with this file name, the last match winning, and queues it
		 * again forced. loadPicture then finds the bytes and puts it on the bind list.
		 */
		public void endLoadingPicture(String _fileName){
			AFAveSceneRenderer tmpSceneRend = null;
			for (int i = 0; i < _loadingPictures.size(); i++) {
				if(_loadingPictures.get(i)._fileName.equals(_fileName))
					tmpSceneRend = _loadingPictures.get(i);
			}
			if(tmpSceneRend!=null)
				addPictureToQueue(tmpSceneRend,true);
			
		}
		
		/**
		 * Queues every page slot that has no texture or holds an id other than the one recorded
		 * for its file.
		 */
		public void checkPages() {
			for (int i = 0; i < _pageRends.length; i++) {
				if (_pageRends[i] != null && (_pageRends[i].getTextureId()==-1 || (_ids.get(_pageRends[i]._fileName)!=null &&  _pageRends[i].getTextureId() != _ids.get(_pageRends[i]._fileName)))) {
					addPictureToQueue(_pageRends[i],false);
				}
			}
		}

		/**
		 * The same check for the scene window.
		 */
		public void checkScenes() {
			for (int i = 0; i < _SceneRends.length; i++) {
				if (_SceneRends[i] != null && (_SceneRends[i].getTextureId()==-1 || (_ids.get(_SceneRends[i]._fileName)!=null && _SceneRends[i].getTextureId() != _ids.get(_SceneRends[i]._fileName)))) {
					addPictureToQueue(_SceneRends[i],false);
				}
			}
		}
		
		/**
		 * Debug dump of the texture ids, the bind list and the file names waiting in
		 * AFAveWorkQueue.
		 */
		public void report() {
			AFAveWorkQueue wq = AFAveWorkQueue.getInstance();
			//DEBUG ======================================================================================================================
			Enumeration<String> keys = this._ids.keys(); 		
			String key;
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				Log.d("mytextureManager.report", key+" : "+_ids.get(key));				
			}
			for (int i = 0; i < _toBindDictionary.size(); i++) {
				Log.d("mytextureManager.report","to bind : "+ _toBindDictionary.get(i)._fileName);
			}
			Enumeration<String> keys2 = wq.files.keys(); 		
			while (keys2.hasMoreElements()) {
				Log.d("mytextureManager.report","to decode into bitmap : "+keys2.nextElement());	
			}
			//DEBUG ======================================================================================================================
			
		}
		
		/**
		 * Synchronized on the manager, the monitor run() waits on, so the final notify wakes the
		 * loader. A renderer without a file name is ignored. If the file already has a texture it
		 * is reused, unless the renderer shows a thumbnail, and the picture wait may end.
		 * Otherwise a new request is queued and tracked; when another renderer is already loading
		 * the same file, this one takes its place in the tracking list. A forced call only
		 * re-queues.
		 */
		public synchronized void addPictureToQueue(AFAveSceneRenderer sceneRend,boolean setByForce) {
			if(sceneRend==null || sceneRend._fileName==null){
				return;
			}else if(!sceneRend.hasThumbnailLoaded && _ids.get(sceneRend._fileName) != null){
				sceneRend.setTextureId(_mytextManager, _ids.get(sceneRend._fileName));
				stopWaitingPictures(false);
			}else if(!_loadingPictures.contains(sceneRend) && !setByForce && !isPictureLoading(sceneRend._fileName)){
				_toLoad.add(sceneRend);
				_loadingPictures.add(sceneRend);
			}else if(!_loadingPictures.contains(sceneRend) && !setByForce && isPictureLoading(sceneRend._fileName)){
				_loadingPictures.remove(loadingPictForFilename(sceneRend._fileName));
				_toLoad.add(sceneRend);
				_loadingPictures.add(sceneRend);
				return;
			}else if(setByForce){ //thread synchro
				_toLoad.add(sceneRend);
			}
			
			notify(); //thread synchro
		}
		
		
		private boolean isPictureLoading(String _fileName){
			boolean loading = false;
			for (int i = 0; i < _loadingPictures.size(); i++) {
				if(_loadingPictures.get(i)._fileName == _fileName)
					loading = true;
			}
			return loading;
			
		}
		
		private AFAveSceneRenderer loadingPictForFilename(String _fileName){
			AFAveSceneRenderer tmpSceneRend = null;
			for (int i = 0; i < _loadingPictures.size(); i++) {
				if(_loadingPictures.get(i)._fileName == _fileName)
					tmpSceneRend = _loadingPictures.get(i);
			}
			return tmpSceneRend;
			
		}
		
		/**
		 * Loads one renderer at a time and sleeps on the monitor while the queue is empty. An
		 * interrupt ends the loop and the thread.
		 */
		public void run() {
			super.run();
			while (threadRunning) {
				if (_toLoad.isEmpty()) {
					synchronized (this) {
						try {
							wait();
						} catch (InterruptedException e) {
							threadRunning = false;
						}
					}
				}else{
					loadPicture(_toLoad.remove(0));
				}
			}

		}
		
		
		/**
		 * If the file's bytes are already in AFAveWorkQueue, the renderer moves to the end of the
		 * bind list, appearing there once. Otherwise the work queue runs an
		 * AFAveRunnablePictureLoader for the file. Either way a frame is requested so onDrawFrame
		 * can pick up the bind list.
		 */
		private void loadPicture(AFAveSceneRenderer rend) {
			
			AFAveWorkQueue wq = AFAveWorkQueue.getInstance();
			if(wq.files.get(rend._fileName)!=null) {
				if(_toBindDictionary.contains(rend))
					_toBindDictionary.remove(rend); //on le dégage
				_toBindDictionary.add(rend);
			}else{
				AFAveRunnablePictureLoader load = new AFAveRunnablePictureLoader(mContext, rend._fileName,_playerController.zaveIsDRMised,userLogin);
				load.avePath = ((MainPlayerGL) mContext).avePath;
				wq.execute(load);
			}
			
			if(((MainPlayerGL) mContext)._GLSurfaceView!=null){
				try{
					((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
					}catch (NullPointerException e) {
						Log.w("loadingPictures", "GLSurfaceView not ready yet");

					}
			}				
		}
		
		/**
		 * Runs on the GL thread from onDrawFrame. Decodes the file's bytes as RGB_565 and copies
		 * them into a square power-of-two bitmap: up to 512 pixels a side into 512, up to 1024
		 * into 1024, and larger into 2048 when CURRENT_RESOLUTION is 3, else scaled into 1024. A
		 * 1600×1200 picture gets scale 1024/1600 = 0.64 and fills 1024×768. A failed or null
		 * decode resets the texture id and re-queues the renderer.
		 */
		public void createBitmap(AFAveSceneRenderer rend){
			Bitmap bmpImg = null;
			AFAveWorkQueue wq = AFAveWorkQueue.getInstance(); 
			boolean id_done=false;
			
			BitmapFactory.Options options=null;
			try {
				// Create some options for the image decoding process
				options = new BitmapFactory.Options();
				//this ensures that each bitmap that this factory decodes will use this temp storage
				options.inTempStorage = new byte[512];//TODO see what is the best allocation
				options.inSampleSize = 1;
				//use compact pixel format (no alpha)
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// Decodes the whole byte array. Any Throwable, including OutOfMemoryError, lands
				// in the catch below.
				bmpImg = BitmapFactory.decodeByteArray(wq.files.get(rend._fileName), 0, (wq.files.get(rend._fileName)).length, options);//Might throw an outOfMemoryError if picture too big
			} catch (Throwable e) {
		    	Log.e("", "  error creating bitmap : "+rend._fileName+", "+e.toString());
		    	e.printStackTrace();
		    	
		    	rend.setTextureId(_mytextManager, -1);
		    	addPictureToQueue(rend,false);
		    	return;
			}
			
			if(bmpImg==null) {
				rend.setTextureId(_mytextManager, -1);
				addPictureToQueue(rend,false);		
				return;
			}

			
			Bitmap toBind=null;
			int width = bmpImg.getWidth();
			int height = bmpImg.getHeight();
			float scale = 1;
			
			try {
				if(width<=512 && height <= 512){
					toBind = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
				}else if(width<=1024 && height<=1024){
					toBind = Bitmap.createBitmap(1024, 1024, Bitmap.Config.RGB_565);
				}else{
					if(MainPlayerGL.CURRENT_RESOLUTION==3){
						//Force max resolution
						toBind = Bitmap.createBitmap(2048, 2048, Bitmap.Config.RGB_565);
					}else {
						scale = computeScale(width, height, 1024);
						toBind = Bitmap.createBitmap(1024, 1024, Bitmap.Config.RGB_565);
					}
				}
				// The bytes leave the work queue once the padded bitmap exists.
				wq.files.remove(rend._fileName);
			} catch (Throwable e) {
				// set only when the full size bitmap itself could not be allocated
				id_done = toBind == null;
		    	// When memory runs out the picture is redrawn into a 512 square thumbnail, scaled
		    	// so its longer side fits. A renderer that already shows a thumbnail gives up
		    	// instead.
		    	if(rend.hasThumbnailLoaded){
		    		Log.w("", "thumb loaded and real pict can't be display ( out of memory warning ) ");
		    		return;
		    	}
	    		Log.w("", " MEMORY WARNING => loading thumbnail.");
	    		
	    		if(width<=1024 && height<=1024){
	    			scale = computeScale(width, height, 512);
					Log.w("", "create Bitmap 512x512 SCALED x"+scale);
					toBind = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
	    		}else{
	    			scale = computeScale(width, height, 512);
					Log.w("", "create Bitmap 512x512 SCALED x"+scale);
					toBind = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
	    		}
	    		rend.hasThumbnailLoaded = true;
			}
			
			if(toBind==null)
				return;
			
			// For better memory managment we resize the bitmap to look fit the pow2 rules
			Canvas canvas = new Canvas(toBind);
			toBind.eraseColor(-0x1000000);
			// The picture is drawn scaled at the origin, so it fills the top-left of the square
			// and the rest keeps the erase colour.
			canvas.scale(scale, scale);
			canvas.drawBitmap(bmpImg, 0, 0, null);
			
			// and destroyed the old one
			bmpImg.recycle();            
			System.gc();	       
			
			bindTexture(rend,toBind); 
				
			rend.hasThumbnailLoaded = id_done;
		}
		
		/**
		 * Factor that fits the longer side into mMaxQuality, using the height on a tie: 2000×1500
		 * into 512 gives 0.256.
		 */
		public float computeScale(int width,int height, int mMaxQuality){
			if(width>height){
				return mMaxQuality*1f/(width);
			}else{
				return mMaxQuality*1f/(height);
			}
		}
		/**
		 * Create in the first time the texture for the bitmap
		 * @param rend the sceneRender
		 * @param toBind the bitmap
		 */
		public void bindTexture(AFAveSceneRenderer rend, Bitmap toBind){
			// Uploads the bitmap to a new GL texture, so it must run on the GL thread. A null
			// bitmap re-queues the renderer instead.
			if (toBind == null) {
				//error
				addPictureToQueue(rend,false);
				return;
			}
			
			int[] textureID = new int[1];
			
			// Bind texture to OpenGL
			_gl.glGenTextures(1, textureID, 0);
						
			// glGenTextures never returns 0 as a texture name, so 0 is logged as a failure.
			if(textureID[0] == 0)
				Log.e("bindTexture", "returns 0 !");
						
			_gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID[0]);
			
			// No mipmaps are uploaded, so the minifying filter must be a non-mipmap one such as
			// NEAREST, or the texture would be incomplete.
			_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			
			_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,	GL10.GL_CLAMP_TO_EDGE);
			_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			
			_gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
			
			// Create default texture
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, toBind, 0);
			
			// The pixels live in GL after texImage2D, so the bitmap is recycled at once.
			toBind.recycle();
			System.gc();	       
			
			//replace the old one by the new
			rend.setTextureId(_mytextManager,textureID[0]);
				
			// Recording the id lets later renderers of the same file reuse it through
			// addPictureToQueue, and lets eraseTexture delete it by file name.
			_ids.put(rend._fileName, textureID[0]);
						
			_toBindDictionary.remove(rend._fileName);
			_loadingPictures.remove(rend);

			//TODO check si une fois sorti tout s'affichge !		
			stopWaitingPictures(false);
			
			if(((MainPlayerGL) mContext)._GLSurfaceView!=null){
				((MainPlayerGL) mContext)._GLSurfaceView.requestRender();
				}
		}
		
	
		
		/**
		 * Keeps the renderer's current id for deletion by the next eraseTexture call.
		 */
		public void keepTextIDToRecycle(AFAveSceneRenderer rend){
			textIDToErase.add(rend.getTextureId());
		}
		
		/**
		 * Queues every recorded texture id and deletes them in a single GL call.
		 */
		public void clearAllTextures() throws NullPointerException{
			Enumeration<Integer> textureIds = _ids.elements();
			while (textureIds.hasMoreElements()) {
				textIDToErase.add(textureIds.nextElement());
			}
		
			eraseTexture(null);
		}
		
		/**
		 * Removes the old renderer's file from the id table and queues its texture, then deletes
		 * every queued id in one glDeleteTextures call. With null it only flushes the queue. Needs
		 * the GL thread and a live surface.
		 */
		public void eraseTexture(AFAveSceneRenderer _rendOld) throws NullPointerException{
			if (_rendOld != null && _rendOld._fileName!=null) {
				if(_ids!=null && _ids.get(_rendOld._fileName)!=null){ //si c'est pas un bitmap seul on detruit la texture
					textIDToErase.add(_ids.remove(_rendOld._fileName));
				}
			}

			int[] textureids = new int[textIDToErase.size()];
			for (int i = 0; i < textIDToErase.size(); i++) {
				textureids[i] = textIDToErase.get(i);
			}
			textIDToErase.clear();
			
			if (textureids.length > 0) {
				_gl.glDeleteTextures(textureids.length, textureids, 0);
			}
		}

		
	}

	
	public Runnable getOnComicEndRunnable() {
		return onComicEndRunnable;
	}
	
	/**
	 * The runnable is posted through MainPlayerGL._myHandler when initScene runs out of pages;
	 * null posts nothing.
	 */
	public void setOnComicEndRunnable(Runnable _onComicEndRunnable) {
		this.onComicEndRunnable = _onComicEndRunnable;
	}
}
