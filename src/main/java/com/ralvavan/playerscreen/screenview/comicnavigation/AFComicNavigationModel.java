/*
 * Tracks the reader's position in a comic's "Screen" cinematic as a current page, scene and
 * optional shot, and moves it by page, scene or shot on request. Each move first updates shared
 * state (landmarks, direction, page-changed flag), then, if the position changed, calls
 * performComicNavigationChanged, which gives every registered AFOnComicNavigationListener an event
 * with the new page and scene IDs. Scene and shot steps are computed from the landmark scene and
 * shot, not the current ones, and a landmark is re-anchored to the current item when the direction
 * reverses. Pages with no scenes get a synthetic full-page scene, so no move leaves the current
 * scene null.
 */
package com.ralvavan.playerscreen.screenview.comicnavigation;

import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.utils.EventListenerList;
import com.ralvavan.xml.screen.AveCinematic;
import com.ralvavan.xml.screen.AveComic;
import com.ralvavan.xml.screen.AvePage;
import com.ralvavan.xml.screen.AvePageReference;
import com.ralvavan.xml.screen.AveScene;
import com.ralvavan.xml.screen.AveShot;

public class AFComicNavigationModel 
{
	
	/**
	 * Direction of the last move; scene and shot steps compare it with the requested direction to
	 * detect a reversal.
	 */
	public enum DirectionReading { Forward, Back }
	
	private AveComic                      _comic;
	private AveCinematic                  _cinematicScreen;
	/**
	 * Shot shown within the current scene during shot navigation; null when no shot is selected,
	 * which every page move, jump and scene-level step restores.
	 */
	private AveShot          	          _currentShot;
	/**
	 * Reference shot for shot steps: forwardOneScene and backOneScene step from it but set it
	 * themselves only on a direction reversal, so between reversals it changes through
	 * setLandmarkShot.
	 */
	private AveShot						  _landmarkShot;
	private AveScene                      _currentScene;
	/**
	 * Reference scene for scene steps, like _landmarkShot: set to the current scene on jumps, page
	 * changes and reversals, otherwise only through setLandmarkScene.
	 */
	private AveScene                      _landmarkScene;
	private AvePage                       _currentPage;
	private AvePageReference              _currentPageReference;
    private DirectionReading              _directionReading;
    /**
     * Becomes true once setPositionInComic has placed the reader; nothing here sets it back to
     * false.
     */
    private boolean                       _isReadyNavigation = false;
    /**
     * Reset to false at the start of every page and scene step, so it tells only whether the most
     * recent call landed on a new page.
     */
    private boolean                       _isPageChanged = false;
    /**
     * Switches forwardOneScene and backOneScene between moving by shot and moving by scene; their
     * scene-level path turns it off.
     */
    private boolean                       _isShotNavigation = false;
	
    private EventListenerList             _listeners;
    
    public AFComicNavigationModel(AveComic comic)
	{
		_comic = comic;
		// Only the cinematic registered under "Screen" is navigated; every page lookup below goes
		// through it, while page references come from the comic.
		_cinematicScreen = _comic.getCinematicByDevice("Screen");
		// The listener list must exist before setPositionInComic runs, since it ends by
		// broadcasting; no listener is registered yet, so that first event reaches nobody.
		_listeners = new EventListenerList();
		
		setPositionInComic(null, null);
	}
	
	public AvePageReference getCurrentPageReference()
	{
		return _currentPageReference;
	}
	
	public AvePage getCurrentPage()
	{
		return _currentPage;
	}
	
	public AveScene getCurrentScene()
	{
		return _currentScene;
	}
	
	public AveShot getCurrentShot()
	{
		return _currentShot;
	}
	
	public AveScene getLandmarkScene()
	{
		return _landmarkScene;
	}
	
	public void setLandmarkScene(AveScene value)
	{
		_landmarkScene = value;
	}
	
	public AveShot getLandmarkShot()
	{
		return _landmarkShot;
	}
	
	public void setLandmarkShot(AveShot value)
	{
		_landmarkShot = value;
	}
	
    public DirectionReading getDirectionReading()
    {
    	return _directionReading;
    }
	
	public boolean isPageChanged()
	{
		return _isPageChanged;
	}
    
	public boolean isShotNavigation()
	{
		return _isShotNavigation;
	}
	
    public void setShotNavigation(boolean value)
    {
    	_isShotNavigation = value;
    }
	
    public boolean isReadyNavigation()
    {
    	return _isReadyNavigation;
    }
	
	/**
	 * Stands in for a page with no scenes: a scene at position 0 tied to the page, with bounds
	 * spanning the unit rectangle (0,0)-(1,1), so _currentScene stays non-null for the events and
	 * logs that read its ID.
	 */
	private AveScene createSceneForEmptyPage(AvePage page)
	{
		AveScene emptyScene = new AveScene();
		emptyScene.setPosition(0);
		emptyScene.setParentPageID(page.getPageID());
		emptyScene.setSceneBounds(new RectF(0,0,1,1));
		
		return emptyScene;
	}
	
	/**
	 * Jumps to a given page and scene. Both IDs null means the start of the comic. When the page
	 * yields no scene for the ID, its first scene is used, and a NullPointerException anywhere in
	 * the lookup falls back to the first page. Shot state is cleared and listeners are notified on
	 * every call made with a comic set.
	 */
	public void setPositionInComic(String pageID, String sceneID)
	{
		if (_comic != null)
		{
            if ((pageID == null) && (sceneID == null))
            {
            	_currentPage = _cinematicScreen.getFirstPage();
        		_currentPageReference = _comic.getPageReference(_currentPage.getPageID());
        		_currentScene = _currentPage.getFirstScene();
        		
        		if (_currentScene == null)
        		{
        			_currentScene = createSceneForEmptyPage(_currentPage);
        		}
        		
        		_landmarkScene = _currentScene;
        		// The start position has no previous page to compare with, so the direction is
        		// fixed at Back.
        		_directionReading = DirectionReading.Back;
            }
            else
            {
    			// Kept before the lookup so the direction can be derived afterwards by comparing
    			// old and new positions.
    			AvePage previousCurrentPage = _currentPage;
    			AveScene previousCurrentScene = _currentScene;
    			
            	boolean isGood = false;
            	
            	try
            	{                	
            		_currentPageReference = _comic.getPageReference(pageID);            		
            		_currentPage = _cinematicScreen.getPage(pageID);
            		_currentScene = _currentPage.getScene(sceneID);
            		
            		if (_currentScene == null)
            		{
            			_currentScene = _currentPage.getFirstScene();
            			if (_currentScene == null)
                		{
                			_currentScene = createSceneForEmptyPage(_currentPage);
                		}
            		}
            		
            		_landmarkScene = _currentScene;
            		isGood = true;
            	}
            	catch (NullPointerException ex)
            	{
            		Log.i("PlayerView",ex.toString());
            	}
            	
            	// On failure the position restarts at the first page and its first scene, as for
            	// the start position, but the direction is still derived below.
            	if (!isGood)
            	{
            		_currentPage = _cinematicScreen.getFirstPage();
            		_currentPageReference = _comic.getPageReference(_currentPage.getPageID());
            		_currentScene = _currentPage.getFirstScene();
            		
            		if (_currentScene == null)
            		{
            			_currentScene = createSceneForEmptyPage(_currentPage);
            		}
            		
            		_landmarkScene = _currentScene;
            	}
            	
    			// Page positions decide first, then scene positions on the same page; e.g. page 2
    			// to page 5 is Forward, scene 3 to scene 1 on one page is Back. Equal page and
    			// scene positions leave the previous direction unchanged.
    			if (previousCurrentPage.getPosition() < _currentPage.getPosition())
    				_directionReading = DirectionReading.Forward;
    			else if (previousCurrentPage.getPosition() > _currentPage.getPosition())
    				_directionReading = DirectionReading.Back;
    			else if (previousCurrentScene.getPosition() < _currentScene.getPosition())
    				_directionReading = DirectionReading.Forward;
    			else if (previousCurrentScene.getPosition() > _currentScene.getPosition())
    				_directionReading = DirectionReading.Back;            		
				
            }
            
    		// A jump always restarts at scene level, so a shot from the old scene cannot linger.
    		_currentShot = null;
    		_landmarkShot = null;
            
			_isPageChanged = true;
			_isReadyNavigation = true;
			
			performComicNavigationChanged();			
        }
    }
	
	/**
	 * Moves to the first scene of the next page. Shot state is cleared and the direction set to
	 * Forward even on the last page, where the position stays and no event is sent.
	 */
	public void forwardOnePage()
	{
		boolean refreshComic = false;
		_isPageChanged = false;
		_isShotNavigation = false;
		_currentShot = null;
		_landmarkShot = null;
		
		_directionReading = DirectionReading.Forward;
		AvePage nextPage = _cinematicScreen.getNextPage(_currentPage.getPageID());
		if (nextPage != null)
		{
			_currentPage = nextPage;
			_currentScene = _currentPage.getFirstScene();
			if (_currentScene == null)
    		{
    			_currentScene = createSceneForEmptyPage(_currentPage);
    		}
			
			_landmarkScene = _currentScene;
			_currentPageReference = _comic.getPageReference(_currentPage.getPageID());
			_isPageChanged = true;
	    	refreshComic = true;
		}
		    	
    	if (refreshComic)
    	{
			performComicNavigationChanged();    		
    	}
		
	}
	
	/**
	 * Mirror of forwardOnePage, except the previous page is entered at its last scene, so reading
	 * continues backwards from its end.
	 */
	public void backOnePage()
	{
		boolean refreshComic = false;
		_isPageChanged = false;
		_isShotNavigation = false;
		_currentShot = null;
		_landmarkShot = null;
		
		_directionReading = DirectionReading.Back;
		AvePage previousPage = _cinematicScreen.getPreviousPage(_currentPage.getPageID());
		if (previousPage != null)
		{
			_currentPage = previousPage;
			_currentScene = _currentPage.getLastScene();
			if (_currentScene == null)
    		{
    			_currentScene = createSceneForEmptyPage(_currentPage);
    		}
			
			_landmarkScene = _currentScene;
			_currentPageReference = _comic.getPageReference(_currentPage.getPageID());
			_isPageChanged = true;
	    	refreshComic = true;
		}
		    	
    	if (refreshComic)
    	{
			performComicNavigationChanged();    		
    	}
	
	}
	
	/**
	 * Advances one shot when shot navigation is on and a following shot exists, otherwise one
	 * scene, crossing to the next page's first scene when the page runs out. On the last scene of
	 * the last page nothing moves and no event is sent, though shot mode is still turned off and
	 * the direction set to Forward.
	 */
	public void forwardOneScene()
	{
		AveScene nextScene;
		AvePage nextPage;
		boolean refreshComic = true;
		_isPageChanged = false;
		
		// A null landmark shot means no shot shown yet, so the first shot of the scene is taken
		// if the scene has one.
		if ((_isShotNavigation) && (((_landmarkShot == null) && (_currentScene.getFirstShot() != null)) || ((_landmarkShot != null) && (_currentScene.getNextShot(_landmarkShot.getShotID()) != null))))
		{
			// On a reversal the landmark moves to the shot on screen, so the step is taken from
			// where the reader is rather than from the old landmark.
			if (_directionReading == DirectionReading.Back)
			{
				_landmarkShot = _currentShot;
			}
			
			if (_landmarkShot == null)
			{
				_currentShot = _currentScene.getFirstShot();
			}
			else
			{
				_currentShot = _currentScene.getNextShot(_landmarkShot.getShotID());				
			}
		}
		else
		{
			_isShotNavigation = false;
			_currentShot = null;
			_landmarkShot = null;
			
			// Same reversal rule for scenes: e.g. with landmark S3 a back step shows S2; stepping
			// forward then sets the landmark to S2, so the next scene is S3 again rather than S4.
			if (_directionReading == DirectionReading.Back)
			{
				_landmarkScene = _currentScene;
			}
			
			nextScene = _currentPage.getNextScene(_landmarkScene.getSceneID());
	    	if (nextScene != null)
	    	{
	    		_currentScene = nextScene;
	    	}
	    	else
	    	{
	    		nextPage = _cinematicScreen.getNextPage(_currentPage.getPageID());
	    		if (nextPage != null)
	    		{
	    			_currentPage = nextPage;
					_currentScene = _currentPage.getFirstScene();
					if (_currentScene == null)
		    		{
		    			_currentScene = createSceneForEmptyPage(_currentPage);
		    		}
					_landmarkScene = _currentScene;
					_currentPageReference = _comic.getPageReference(_currentPage.getPageID());
					_isPageChanged = true;
	    		}
	    		else
	    		{
	    			refreshComic = false;
	    		}
	    	}		
		}
    	
		// Set only after the branches above, because both read the previous direction to detect a
		// reversal.
		_directionReading = DirectionReading.Forward;
		
    	if (refreshComic)
    	{
			performComicNavigationChanged();    		
    	}
        
		// Logged after the broadcast, so it shows the position even when no move happened.
		Log.i("ComicNavigationModel","pageid:"+_currentPage.getPageID());
		Log.i("ComicNavigationModel","sceneid:"+_currentScene.getSceneID());
	}
	
	/**
	 * Mirror of forwardOneScene: steps back one shot when shot navigation is on, a landmark shot
	 * is set and it has a previous shot, otherwise one scene, entering the previous page at its
	 * last scene. At the first scene of the first page nothing moves and no event is sent.
	 */
	public void backOneScene()
	{
		AveScene previousScene;
		AvePage previousPage;
		boolean refreshComic = true;
		_isPageChanged = false;
		
		if ((_isShotNavigation) && ((_landmarkShot == null) || (_currentScene.getPreviousShot(_landmarkShot.getShotID()) != null)) && (_landmarkShot != null))
		{
			// A reversal from Forward re-anchors on the shot on screen, as in forwardOneScene.
			if (_directionReading == DirectionReading.Forward)
			{
				_landmarkShot = _currentShot;
			}
			
			if (_landmarkShot == null)
			{
				_currentShot = _currentScene.getFirstShot();
			}
			else
			{
				_currentShot = _currentScene.getPreviousShot(_landmarkShot.getShotID());						
			}				
		}
		else
		{
			_isShotNavigation = false;
			_currentShot = null;
			_landmarkShot = null;
			
			if (_directionReading == DirectionReading.Forward)
			{
				_landmarkScene = _currentScene;
			}
		
			previousScene = _currentPage.getPreviousScene(_landmarkScene.getSceneID());
	    	if (previousScene != null)
	    	{
	    		_currentScene = previousScene;
	    	}
	    	else
	    	{
	    		previousPage = _cinematicScreen.getPreviousPage(_currentPage.getPageID());
	    		if (previousPage != null)
	    		{
	    			_currentPage = previousPage;
					_currentScene = _currentPage.getLastScene();
					if (_currentScene == null)
		    		{
		    			_currentScene = createSceneForEmptyPage(_currentPage);
		    		}
					_landmarkScene = _currentScene;
					_currentPageReference = _comic.getPageReference(_currentPage.getPageID());
					_isPageChanged = true;
	    		}
	    		else
	    		{
	    			refreshComic = false;
	    		}
	    	}		
		}
    	
		_directionReading = DirectionReading.Back;
		
    	if (refreshComic)
    	{
			performComicNavigationChanged();    		
    	}

  		Log.i("ComicNavigationModel","pageid:"+_currentPage.getPageID());
  		Log.i("ComicNavigationModel","sceneid:"+_currentScene.getSceneID());		
	}
	
    
    public void addComicNavigationListener(final AFOnComicNavigationListener listener)
    {
    	_listeners.add(AFOnComicNavigationListener.class, listener);
    }
 
    public void removeComicNavigationListener(final AFOnComicNavigationListener listener)
    {
    	_listeners.remove(AFOnComicNavigationListener.class, listener);
    }
    
    
    /**
     * Sends a fresh event to each listener with the current page ID, scene ID and direction; the
     * current shot is not in the event, so listeners that need it must read getCurrentShot. Public
     * so a caller can re-broadcast the present position.
     */
    public void performComicNavigationChanged()
	{
		AFOnComicNavigationListener[] listeners = _listeners.getListeners(AFOnComicNavigationListener.class);
		for (AFOnComicNavigationListener listener : listeners)
		{
			listener.onComicNavigationChanged(new AFComicNavigationChangedEvent(this, _currentPage.getPageID(), _currentScene.getSceneID(), _directionReading));
		}
	}    
}
