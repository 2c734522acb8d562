/*
 * Hosts the comic reading screen and switches it between a full-screen player view and a grid of
 * page thumbnails. The player view and an information overlay are added when the frame is built;
 * the grid is attached only while pages mode is on, and the _isViewPageActivated flag tracks that.
 * The child views call back into this frame: the player asks for the grid, and the grid reports a
 * chosen page and scene, which go to the player before it is shown again. startComic or
 * resumeComic passes the comic and its directory to both views, and resumeComic also restores the
 * mode held in an AFPlayerState.
 */
package com.ralvavan.playerscreen;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.playerscreen.pagesview.AFViewerPages;
import com.ralvavan.playerscreen.screenview.AFPlayerView;
import com.ralvavan.playerscreen.screenview.information.AFPlayerInformation;
import com.ralvavan.utils.players.PlayerSettings;
import com.ralvavan.xml.screen.AveComic;

/**
 * 
 * composantes principales de l'écran du player : - le lecteur de page - le
 * viewer de thumb de page
 * 
 */
public class AFPlayerMainFrame extends FrameLayout implements AFViewerPages.OnPageSelectionListener, AFPlayerView.OnViewerPageListener, PlayerSettings.OnPlayerSettingsListener, View.OnClickListener
{
    /** instance du premier panel */
    private AFPlayerView _playerView;

    /** instance du viewer des pages */
    private AFViewerPages _playerViewPages;

    /**
     * Overlay drawn above the player; it is removed when clicked or when the page grid is shown.
     */
    private AFPlayerInformation _playerViewInformation;

    /** Indicateur de la visibilité d'une vue */
    private boolean _isViewPageActivated;

    /**
     * Set by startComic or resumeComic; until then it is null and getCurrentComicTitle returns
     * null.
     */
    private AveComic _comic;
    private String _dirPathComic;

    /**
     * Kept so buildUI can create the child views with the same context.
     */
    private Context _context;

    public AFPlayerMainFrame(Context context)
    {
        super(context);

        _context = context;

        _isViewPageActivated = false;

        buildUI();
    }

    /**
     * Registers this frame as listener of all three child views but attaches only the player and
     * the overlay; the overlay is added second so it draws on top, and the grid waits until
     * showViewerPages.
     */
    private void buildUI()
    {
        _playerView = new AFPlayerView(_context);
        _playerView.setOnViewerPageListener(this);

        _playerViewPages = new AFViewerPages(_context);
        _playerViewPages.setOnPageSelectionListener(this);

        _playerViewInformation = new AFPlayerInformation(_context);
        _playerViewInformation.setOnClickListener(this);

        addView(_playerView);
        addView(_playerViewInformation);
    }

    /**
     * The grid receives the comic before the player is positioned at the page and scene and
     * started in guided navigation; the pages-mode flag is left unchanged.
     */
    public void startComic(AveComic comic, String dirPath, String pageID, String sceneID)
    {
        _comic = comic;
        _dirPathComic = dirPath;

        _playerViewPages.setComic(_comic, _dirPathComic);
        _playerView.setComic(_comic, _dirPathComic, pageID, sceneID);
        _playerView.startGuidedNavigation();
    }

    /**
     * The saved mode decides how the screen reopens: Pages shows the grid at the saved page,
     * FreeNavigation restores x, y and zoom, and GuidedNavigation restarts guided reading.
     */
    public void resumeComic(AveComic comic, String dirPath, String pageID, String sceneID, AFPlayerState state)
    {
        _comic = comic;
        _dirPathComic = dirPath;
        _playerViewPages.setComic(_comic, _dirPathComic);

        _playerView.setComic(comic, dirPath, pageID, sceneID);
        Log.e("PlayerScree", "setPlayerState");

        if (state.getPlayerMode().equals(AFPlayerState.PlayerScreenMode.Pages))
        {
            showViewerPages(state.getPageIDForPagesMode());
        }
        else if (state.getPlayerMode().equals(AFPlayerState.PlayerScreenMode.FreeNavigation))
        {
            _playerView.startFreeNavigation(state.getXForFreeNavigation(), state.getYForFreeNavigation(), state.getZoomForFreeNavigation());
            showViewerPlayer();
        }
        else
        {
            _playerView.startGuidedNavigation();
            showViewerPlayer();
        }
    }

    public float getXInFreeNavigation()
    {
        return _playerView.getXInFreeNavigation();
    }

    public float getYInFreeNavigation()
    {
        return _playerView.getYInFreeNavigation();
    }

    public float getZoomInFreeNavigation()
    {
        return _playerView.getZoomInFreeNavigation();
    }

    public String getCurrentPageID()
    {
        return _playerView.getCurrentPageID();
    }

    public String getCurrentSceneID()
    {
        return _playerView.getCurrentSceneID();
    }

    public String getCurrentComicTitle()
    {
        if (_comic != null)
        {
            return _comic.getComicTitle();
        }
        return null;
    }

    /**
     * Starts from guided navigation, switches to Pages when the grid is shown, and lets free
     * navigation override both; for example, a visible grid with the player in free mode gives
     * FreeNavigation.
     */
    public AFPlayerState.PlayerScreenMode getPlayerState()
    {
        AFPlayerState.PlayerScreenMode playerMode = AFPlayerState.PlayerScreenMode.GuidedNavigation;
        if (IsViewPagesActivated())
        {
            playerMode = AFPlayerState.PlayerScreenMode.Pages;
        }
        // Free navigation takes precedence over the pages mode
        if (_playerView.isModeFreeNavigation())
        {
            playerMode = AFPlayerState.PlayerScreenMode.FreeNavigation;
        }

        return playerMode;
    }

    /**
     * The heap is logged before and after both views release their memory and a collection is
     * requested, so the two log lines show how much was freed.
     */
    public void freeMemory()
    {
        AFPlayerUtils.logHeap(AFPlayerMainFrame.this.getClass());
        _playerView.releaseMemory();
        _playerViewPages.releaseMemory();
        System.gc();
        AFPlayerUtils.logHeap(AFPlayerMainFrame.this.getClass());
    }

    public boolean IsViewPagesActivated()
    {
        return _isViewPageActivated;
    }

    public boolean IsFreeNavigationActivated()
    {
        return _playerView.isModeFreeNavigation();
    }

    public boolean isPlayerReady()
    {
        return _playerView.isPlayerReady();
    }

    /**
     * Wraps the superclass state in a Bundle together with the current page and scene ids;
     * onRestoreInstanceState expects exactly this layout.
     */
    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putString("pageID", _playerView.getCurrentPageID());
        bundle.putString("sceneID", _playerView.getCurrentSceneID());
        bundle.putParcelable("viewState", parcelable);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {

        // The cast only works for a state produced by onSaveInstanceState above.
        Bundle bundle = (Bundle) state;
        String pageID = bundle.getString("pageID");
        String sceneID = bundle.getString("sceneID");
        _playerView.setPositionInComic(pageID, sceneID);
        super.onRestoreInstanceState(bundle.getParcelable("viewState"));
    }

    /**
     * Does nothing when the grid is already shown; otherwise it frees the player's page memory,
     * reloads thumbnails if they had been released, positions the grid and swaps it in for the
     * player and the overlay.
     */
    public void showViewerPages(String pageID)
    {
        if (!IsViewPagesActivated())
        {
            // GUI
            _playerView.releaseMemoryPage();
            System.gc();
            loadThumbPagesIfFreeMemory();

            // Ajout de la grille des pages
            _playerViewPages.setPosition(pageID);
            removeView(_playerViewInformation);
            removeView(_playerView);
            addView(_playerViewPages);

            // Page des pages activé
            _isViewPageActivated = true;
        }
    }

    /**
     * Reverses showViewerPages only while the grid is shown; the overlay is removed, not re-added,
     * so it does not come back.
     */
    public void showViewerPlayer()
    {
        if (IsViewPagesActivated())
        {
            System.gc();

            // Ajout du player
            removeView(_playerViewInformation);
            addView(_playerView);
            _playerViewPages.bringToFront();
            _playerViewPages.removeFromParent();

            // Page des pages désactivé
            _isViewPageActivated = false;
        }
    }

    public void loadPageIfFreeMemory()
    {
        _playerView.loadPageIfReleased();
    }

    /**
     * Thumbnails are rebuilt only when the grid reports that its memory was released.
     */
    public void loadThumbPagesIfFreeMemory()
    {
        if (_playerViewPages.isReleasedMemory())
        {
            _playerViewPages.refreshUI();
        }
    }

    /**
     * The player is moved to the chosen page and scene before it is shown again, so it reappears
     * on that position.
     */
    @Override
    public void onPageSelectionChanged(String pageID, String sceneID)
    {
        _playerView.setPositionInComic(pageID, sceneID);
        showViewerPlayer();
    }

    @Override
    public void OnViewerPageActived(String pageID, String sceneID)
    {
        showViewerPages(pageID);
    }

    /**
     * The player is invalidated so the new mask setting is redrawn at once.
     */
    @Override
    public void onPlayerSettingsChanged(PlayerSettings settings)
    {
        _playerView.setDisplayMask(settings.isDisplayMask());
        _playerView.setTrackballActivate(settings.isKeypadActivated());
        _playerView.invalidate();
    }

    @Override
    public void onClick(View view)
    {
        // Only clicks on the overlay are handled; the overlay detaches itself from the frame.
        if (view == _playerViewInformation)
        {
            _playerViewInformation.bringToFront();
            _playerViewInformation.removeFromParent();
        }
    }
}
