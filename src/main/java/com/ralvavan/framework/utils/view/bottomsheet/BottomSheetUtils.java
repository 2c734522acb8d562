package com.ralvavan.framework.utils.view.bottomsheet;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;

public class BottomSheetUtils
{


	/**
	 * Display a bottom sheet with a specified fragment tag
	 *
	 * @param activity A target activity
	 * @param tag A fragment tag used to prevent multiple display of a bottom sheet
	 * @param bottomSheet A bottom sheet to display
	 */
	public static void displayBottomSheet(AppCompatActivity activity, String tag, GenericBottomSheet bottomSheet)
	{
		// The tag doubles as the guard: a fragment already registered under it means the sheet is
		// showing or pending, so a second call does nothing.
		final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		//Check if the dialog is already shown, so not to display multiple instances
		if (fragment == null)
		{
			((AppCompatDialogFragment)bottomSheet).show(activity.getSupportFragmentManager(), tag);
			// Commits the show right away so an immediate repeat call finds the fragment by tag
			// instead of adding a duplicate.
			activity.getSupportFragmentManager().executePendingTransactions();
		}
	}


	/**
	 * Create an empty bottom sheet. Use {@link GenericBottomSheet#setBottomSheetUpdater(GenericBottomSheet.BottomSheetUpdater)}
	 * to customize the content of the view
	 *
	 * @param layoutRes A layout res id
	 * @param args Optional args necessary for the state recreation of the bottom sheet
	 * @return A bottom sheet
	 */
	public static GenericBottomSheet createBottomSheet(@LayoutRes int layoutRes, Bundle args)
	{
		GenericBottomSheet bottomSheet = new GenericBottomSheet();
		bottomSheet.setLayoutRes(layoutRes);
		// Null args leave the fragment's arguments untouched rather than replacing them.
		if (args != null)
		{
			bottomSheet.setArguments(args);
		}
		return bottomSheet;
	}
}
