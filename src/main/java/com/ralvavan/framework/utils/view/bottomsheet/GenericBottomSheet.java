/*
 * A bottom sheet dialog whose content comes from a layout id, with an optional updater that fills
 * in the inflated view. onCreate restores the layout id and builds the state callback.
 * onCreateView inflates the layout and hands it to the updater. onResume attaches the sheet
 * behavior to the view's parent, applies peek height and hideability, and opens the sheet fully; a
 * later collapse dismisses the dialog.
 */
package com.ralvavan.framework.utils.view.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetBehavior.BottomSheetCallback;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A generic bottom sheet implementation
 */
public class GenericBottomSheet extends BottomSheetDialogFragment
{

	/**
	 * Bundle key under which onSaveInstanceState stores the layout id so that onCreate can read it
	 * back when the fragment is recreated.
	 */
	public static final String LAYOUT_RES_STATE = "layoutResState";
    private BottomSheetBehavior _behavior;
    private BottomSheetCallback _callback;
    private BottomSheetUpdater _updater;

    @LayoutRes
    private int _layoutRes = 0;
    private View _rootView;
    private boolean _isHideable = true;
    private int _peekHeight = 0;

    public void setLayoutRes(@LayoutRes int layoutRes)
    {
    	_layoutRes = layoutRes;
    }

    public void setPeekHeight(int peekHeight)
    {
        _peekHeight = peekHeight;
    }
    public void isHideable(boolean isHideable)
    {
        _isHideable = isHideable;
    }

	public View getRootView()
	{
		return _rootView;
	}

	public void setBottomSheetUpdater(BottomSheetUpdater updater)
    {
        _updater = updater;
    }


	@Override
	public void onCreate(@Nullable
						 Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Only the layout id is read back from the bundle; peek height, hideability and the
			// updater are not saved.
			_layoutRes = savedInstanceState.getInt(LAYOUT_RES_STATE);
		}
		initializeUi();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(LAYOUT_RES_STATE, _layoutRes);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With a layout id of 0 nothing is inflated and the updater is not called, so the returned
		// root view stays as it was, which is null on first creation.
		if (_layoutRes != 0)
		{
			_rootView = inflater.inflate(_layoutRes, container, false);
			if (_updater != null)
			{
				_updater.initView(_rootView);
			}
		}
		return _rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		initBehavior(_rootView, getDialog());
		// Forcing the expanded state opens the sheet fully instead of leaving it at the peek
		// height, which is 0 unless set.
		_behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	private void initializeUi()
	{
		_callback = new BottomSheetCallback()
		{
			@Override
			public void onStateChanged(@NonNull
											   View bottomSheet, int newState)
			{
				// Dismiss once the sheet is collapsed
				if (newState == BottomSheetBehavior.STATE_COLLAPSED)
				{
					dismiss();
				}
			}

			@Override
			public void onSlide(@NonNull
										View bottomSheet, float slideOffset)
			{

			}
		};
	}


	private void initBehavior(View contentView, Dialog bottomSheetDialog)
	{
		// The sheet behavior belongs to the container that the dialog wraps the content in, not to
		// the content itself, so it is looked up on the parent; onCreateView must already have
		// produced the root view.
		View parent = (View)contentView.getParent();
		_behavior = BottomSheetBehavior.from(parent);
		_behavior.setPeekHeight(_peekHeight);
		_behavior.setHideable(_isHideable);
        bottomSheetDialog.show();


		if (_callback != null)
		{
			_behavior.setBottomSheetCallback(_callback);
		}
	}

    public interface BottomSheetUpdater
    {

        void initView(View view);
    }
}
