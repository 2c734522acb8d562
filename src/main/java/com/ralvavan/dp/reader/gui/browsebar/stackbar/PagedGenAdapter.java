package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

/**
 * Wires each PagedArticleItem view to the StackBar when it is handed out.
 */
public class PagedGenAdapter<T> extends AFGenAdapter<T> {

	private StackBar _controller;
	
	public PagedGenAdapter(Context context, List<T> listObjects,
			Class<?> objectClass, StackBar stackBar) {
		super(context, listObjects, objectClass);		
		_controller = stackBar;
	}
	
	private PagedGenAdapter(Context context, List<T> listObjects,
			Class<?> objectClass) {
		super(context, listObjects, objectClass);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Runs on every getView, recycled views included, since StackBar.setData clears the event
		// well; the pager is taken out of it first, so it is there once.
		if (view instanceof PagedArticleItem) {
			_controller._eventWell.removeViewToReceiveEvents(((PagedArticleItem) view).getPager());
			((PagedArticleItem) view).setStackBarController(_controller);
		}
		return view;
	}
}
