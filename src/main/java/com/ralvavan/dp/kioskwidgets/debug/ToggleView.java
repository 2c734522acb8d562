/*
 * Shows or hides a set of child views under one root view, keyed by enum values. Subclasses fill
 * _headerToViewId in bindHeaderToView, which the constructor calls. toggleView then makes each
 * mapped view visible when its key is in the given list and GONE otherwise.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class ToggleView <T extends Enum<?>>
{
	protected Map<T, Integer> _headerToViewId = new HashMap<T, Integer>();
	/**
	 * Held weakly so this helper does not keep the root view alive; once the root is collected,
	 * getView returns null and toggleView skips every entry.
	 */
	protected WeakReference<View> _view;
	
	public ToggleView(View view)
	{
		this._view = new WeakReference<View>(view);
		// Runs from the superclass constructor, so a subclass's own field initializers have not
		// yet run when bindHeaderToView executes.
		bindHeaderToView();
	}
	
	protected abstract void bindHeaderToView();
	
	public void toggleView(List<T> elements)
	{
		Set<Entry<T,Integer>> entrySet = this._headerToViewId.entrySet();
		for (Entry<T,Integer> entry : entrySet) 
		{
			View element = getView(entry.getKey());
			if (element == null)
			{
				continue;
			}
			if (elements.contains(entry.getKey()))
			{
				element.setVisibility(View.VISIBLE);
			} 
			else
			{
				element.setVisibility(View.GONE);	
			}
			
		}
	}
	
	private View getView(T key)
	{
		if (_headerToViewId.containsKey(key))
		{
			View view = this._view.get();
			if (view == null)
			{
				return null;
			}
			return view.findViewById(this._headerToViewId.get(key));
		}
		return null;
	}
}
