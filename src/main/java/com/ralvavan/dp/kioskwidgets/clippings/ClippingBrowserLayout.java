/*
 * Shows clippings on two pages: a ViewSwitcher holds a grid for the root directory as child 0 and
 * a grid for the folder being viewed as child 1, and cross-fades between them. Every constructor
 * runs the same six setup steps in one order: build the grids, their layout params and the fades,
 * hook the grid listener, add the views, attach the fades. The controller-taking constructors read
 * the root from ClippingBrowserController first, because the grids are built from _mainDirectory
 * and the controller. Grid events go to _onClippingGridLayoutListener, which is this layout in the
 * two-argument constructor, so opening a folder runs through showDirectory. Size, text and colour
 * setters forward to both grids.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.kioskwidgets.clippings.ClippingAdapter.OnInitClippingItemListener;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingGridLayout.OnClippingGridLayoutListener;
import com.ralvavan.dp.kioskwidgets.issues.IssuesController;

public class ClippingBrowserLayout extends RelativeLayout implements OnClippingGridLayoutListener
{
	protected ClippingDirectory _mainDirectory;
	/**
	 * Folder shown by the second grid; it starts equal to the root and changes only in
	 * showDirectory.
	 */
	protected ClippingDirectory _currentFolder;
	protected ClippingGridLayout _clippingMainGrid;
	protected ClippingGridLayout _clippingFolderGrid;

	protected ViewSwitcher _gridViewSwitcher;

	protected ViewGroup.LayoutParams _mainClippingGridLayoutParams;
	protected ViewGroup.LayoutParams _clippingFolderGridLayoutParams;
	protected LayoutParams _gridViewSwitcherLayoutParams;

	protected AccelerateInterpolator _fadeInterpolator;
	protected AccelerateInterpolator _apparitionInterpolator;
	protected Animation _animDownloadVisibilityIn;
	protected Animation _animDownloadVisibilityOut;

	/**
	 * Receives events from both grids; setOnClippingGridLayoutListener rehooks both grids whenever
	 * it changes.
	 */
	protected OnClippingGridLayoutListener _onClippingGridLayoutListener;
	protected IssuesController _issuesControler;
	protected ClippingBrowserController _clippingControler;

	public ClippingBrowserLayout(Context context, ClippingBrowserController dataSource)
	{
		super(context);

		// With itself as listener, folder taps on either grid come back to onShowFolder and switch
		// pages here.
		_onClippingGridLayoutListener = this;
		_clippingControler = dataSource;
		// Must be set before createInternalComponents, which builds both grids from the root and
		// the controller; the folder grid starts on the root too.
		_mainDirectory = _clippingControler.getMainDirectory();
		_currentFolder = _mainDirectory;

		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

	public ClippingBrowserLayout(Context context, ClippingBrowserController dataSource, OnClippingGridLayoutListener clippingListener)
	{
		super(context);

		_onClippingGridLayoutListener = clippingListener;
		_clippingControler = dataSource;
		_mainDirectory = _clippingControler.getMainDirectory();
		_currentFolder = _mainDirectory;

		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

	public ClippingBrowserLayout(Context context, ClippingBrowserController dataSource, OnClippingGridLayoutListener clippingListener,
			IssuesController issuesControler)
	{
		super(context);

		_onClippingGridLayoutListener = clippingListener;
		_issuesControler = issuesControler;
		_clippingControler = dataSource;
		_mainDirectory = _clippingControler.getMainDirectory();
		_currentFolder = _mainDirectory;

		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

	public ClippingBrowserLayout(Context context)
	{
		super(context);

		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

	public ClippingBrowserLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

	public ClippingBrowserLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		createInternalComponents();
		createInternalLayoutParams();
		createInternalAnimations();
		initInternalListeners();
		addInternalComponents();
		addInternalAnimations();
	}

	protected void createInternalComponents()
	{
		// Both grids are built from the fields the constructor set; in the constructors that take
		// no controller these are null.
		_clippingMainGrid = new ClippingGridLayout(getContext(), _mainDirectory, _clippingControler);
		_clippingFolderGrid = new ClippingGridLayout(getContext(), _currentFolder, _clippingControler);
		_gridViewSwitcher = new ViewSwitcher(getContext());
	}

	protected void createInternalLayoutParams()
	{
		// All three use MATCH_PARENT, so each grid fills the switcher and the switcher fills this
		// layout.
		_mainClippingGridLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		_clippingFolderGridLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		_gridViewSwitcherLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void initInternalListeners()
	{
		_clippingMainGrid.setOnClippingGridLayoutListener(_onClippingGridLayoutListener);
		_clippingFolderGrid.setOnClippingGridLayoutListener(_onClippingGridLayoutListener);
	}

	protected void addInternalComponents()
	{
		// Order matters: the root grid becomes child 0 and the folder grid child 1, which
		// isMainDirectoryShown and the show methods rely on.
		_gridViewSwitcher.addView(_clippingMainGrid, _mainClippingGridLayoutParams);
		_gridViewSwitcher.addView(_clippingFolderGrid, _clippingFolderGridLayoutParams);
		addView(_gridViewSwitcher, _gridViewSwitcherLayoutParams);
	}

	protected void createInternalAnimations()
	{
		_fadeInterpolator = new AccelerateInterpolator();
		_apparitionInterpolator = new AccelerateInterpolator();

		// The outgoing page fades from 1 to 0 and the incoming one from 0 to 1, each over 350 ms
		// with an accelerating curve.
		_animDownloadVisibilityOut = new AlphaAnimation(1.0f, 0.0f);
		_animDownloadVisibilityOut.setDuration(350);
		_animDownloadVisibilityOut.setInterpolator(_fadeInterpolator);

		_animDownloadVisibilityIn = new AlphaAnimation(0.0f, 1.0f);
		_animDownloadVisibilityIn.setDuration(350);
		_animDownloadVisibilityIn.setInterpolator(_apparitionInterpolator);
	}

	protected void addInternalAnimations()
	{
		// The switcher plays these whenever setDisplayedChild changes the page.
		_gridViewSwitcher.setInAnimation(_animDownloadVisibilityIn);
		_gridViewSwitcher.setOutAnimation(_animDownloadVisibilityOut);
	}

	public boolean isMainDirectoryShown()
	{
		return _gridViewSwitcher.getDisplayedChild() == 0;
	}

	public void showMainDirectory()
	{
		if(!isMainDirectoryShown())
		{
			_gridViewSwitcher.setDisplayedChild(0);
		}
	}

	public void showCurrentFolder()
	{
		if(isMainDirectoryShown())
		{
			_gridViewSwitcher.setDisplayedChild(1);
		}
	}

	public void showDirectory(ClippingDirectory clippingDirectory)
	{
		// Three cases, starting on the root with _currentFolder equal to it: opening folder A
		// takes the last branch, making A current and showing the folder page; asking for the root
		// while A is shown switches back; opening A again from the root reloads the folder grid
		// with A and shows it.
		if (clippingDirectory.equals(_currentFolder) || clippingDirectory.equals(_mainDirectory))
		{
			// From the root page either known directory reloads and shows the current folder, even
			// when the root itself is asked for.
			if (this.isMainDirectoryShown())
			{
				_clippingFolderGrid.setClippingDirectory(_currentFolder);
				this.showCurrentFolder();
			}
			else
			{
				// On the folder page, asking for the current folder again leaves the view as it
				// is.
				if(clippingDirectory.equals(_mainDirectory))
					this.showMainDirectory();
			}
		}
		else
		{
			_currentFolder = clippingDirectory;
			_clippingFolderGrid.setClippingDirectory(_currentFolder);
			this.showCurrentFolder();
		}
	}

	@Override
	public void onShowFolder(ClippingDirectory clippingDirectory)
	{
		showDirectory(clippingDirectory);
	}

	/**
	 * Does nothing without an IssuesController, which only the four-argument constructor sets.
	 */
	@Override
	public void onShowClipping(ClippingClip clip)
	{
		if (_issuesControler == null)
			return;
		_issuesControler.getIssueForID(clip.getIssueId());
		// Hands the issue found for the clip's issue id, with the clip's location map and this
		// layout, to the issues controller's read action.
		_issuesControler.onReadActionHappened(null, this,
				_issuesControler.getIssueForID(clip.getIssueId()), clip.getLocationMap());
	}

	@Override
	public void onCreateClippingMenu(ActionMode mode)
	{
		// To ignore
	}

	public void createFolder()
	{
		if (_clippingMainGrid != null)
		{
			// Folders are created only through the root grid, whichever page is showing.
			_clippingMainGrid.createFolder();
		}
	}

	public OnClippingGridLayoutListener getOnClippingGridLayoutListener()
	{
		return _onClippingGridLayoutListener;
	}

	/**
	 * @param onClippingGridLayoutListener
	 *            the onClippingGridLayoutListener to set
	 */
	public void setOnClippingGridLayoutListener(OnClippingGridLayoutListener onClippingGridLayoutListener)
	{
		this._onClippingGridLayoutListener = onClippingGridLayoutListener;
		// Rehooks both existing grids, since they were given the previous listener when set up.
		initInternalListeners();
	}

	/**
	 * This and the setters below go to both grids so the two pages look alike whichever is shown.
	 */
	public void setGridItemWidth(int width)
	{
		_clippingMainGrid.setGridItemWidth(width);
		_clippingFolderGrid.setGridItemWidth(width);
	}

	public void setBestGridItemWidth(int width)
	{
		_clippingMainGrid.setBestGridItemWidth(width);
		_clippingFolderGrid.setBestGridItemWidth(width);
	}

	public void setGridItemHeight(int height)
	{
		_clippingMainGrid.setGridItemHeight(height);
		_clippingFolderGrid.setGridItemHeight(height);
	}

	public void setOnInitClippingItemListener(OnInitClippingItemListener listener)
	{
		_clippingMainGrid.setOnInitClippingItemListener(listener);
		_clippingFolderGrid.setOnInitClippingItemListener(listener);
	}

	public void setMainDirectoryTextHelperResource(int resId)
	{
		_clippingMainGrid.setMainDirectoryTextHelperRessource(resId);
		_clippingFolderGrid.setMainDirectoryTextHelperRessource(resId);

	}

	public void setDirectoryTextHelperResource(int resId)
	{
		_clippingMainGrid.setDirectoryTextHelperRessource(resId);
		_clippingFolderGrid.setDirectoryTextHelperRessource(resId);
	}

	public void setMainDirectoryTextHelperColor(int color)
	{
		_clippingMainGrid.setMainDirectoryTextHelperColor(color);
		_clippingFolderGrid.setMainDirectoryTextHelperColor(color);

	}

	public void setDirectoryTextHelperColor(int color)
	{
		_clippingMainGrid.setDirectoryTextHelperColor(color);
		_clippingFolderGrid.setDirectoryTextHelperColor(color);
	}

	public void setHeaderTextColor(int color)
	{
		_clippingMainGrid.setHeaderTextColor(color);
		_clippingFolderGrid.setHeaderTextColor(color);
	}
}
