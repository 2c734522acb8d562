/*
 * Shows the current reader's table of contents as a tree list in a sliding glasspane panel.
 * initView builds a TocView once, feeds the root entry's children to a TocContentAdapter, and
 * keeps the TreeGlueAdapter the list wraps it in. Choosing an entry moves the reader and toggles
 * the glasspane. The list's adapter is detached on fade-out and restored on fade-in.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.treelist.BaseTreeAdapter;
import com.ralvavan.framework.utils.widgets.treelist.TreeGlueAdapter;

import java.util.List;

public class TocBar extends Glasspane.GlasspaneBar {

	private TocBarImplementation buildImpl(Context context, String glasspaneName, AVEDocument document, final ReaderView reader) {
		return new TocBarImplementation() {
			@Override
			public void goToLocation(ReaderLocation location) {
				// A null location is ignored; otherwise the reader moves there and the glasspane's
				// visibility is toggled with animation.
				if(location != null)
				{
					reader.goToLocation(location, true);
					_associatedGlasspane.toggleVisibilityWithAnimation();
				}
			}
		};
	}

	@NonNull
	@Override
	public View initView(@NonNull Context activity, String glasspaneName, @NonNull final AVEDocument document, List<Reader> readers, @NonNull final ReaderView reader) {
		// Built only on the first call. The context must be a ReaderActivity, whose current reader
		// id selects which table of contents is shown.
		if (_view == null) {

			// Fetch the toc contents of the current reader (so that only the active
			// reader's toc contents are visible in the TocView)
			TocContent rootTocContent = document.getTocContent(((ReaderActivity)activity).getCurrentReader().getId());
			// The root entry itself is not listed; its children form the top level of the tree.
			List<TocContent> elements = rootTocContent.getChildren();

			// Build the TocView
			_view = new TocView(activity, buildImpl(activity, glasspaneName, document, reader));

			// Set its adapter, then fetch the resulting glue adapter
			_view._listView.setTreeAdapter(new TocContentAdapter(activity, _view, elements));
			// The cast relies on setTreeAdapter installing a TreeGlueAdapter. The adapter is saved
			// so onFadeIn can reattach it.
			_adapter = (TreeGlueAdapter) _view._listView.getAdapter();

			// Set the layout parameters, then set the minimum width of the sliding panel
			_view.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, 42, GlasspaneLayout.LayoutParams.Position.CONTENT));
			_view.setContentViewMinimumWidth(Pixels.convertDipsToPixels(320));
		}
		return _view;
	}

	@NonNull
	@Override
	public View getView() {
		return _view;
	}

	protected TreeGlueAdapter _adapter;

	public TocBar(Glasspane glasspane)
	{
		super(glasspane, 3, 0);
	}

	public static interface TocBarImplementation
	{
		void goToLocation(ReaderLocation location);
	}

	/**
	 * Adapter for one level of the tree. Child adapters are built on demand over an entry's
	 * children with the indentation level passed in, and share the same context and TocView.
	 */
	public static class TocContentAdapter extends BaseTreeAdapter<TocContent>
	{
		protected Context _ctx;
		protected TocView _parent;

		TocContentAdapter(Context ctx, TocView parent, List<TocContent> contents, int indentLevel)
		{
			super(ctx, contents, indentLevel);
			_ctx = ctx;
			_parent = parent;
		}

		public TocContentAdapter(Context ctx, TocView parent, List<TocContent> contents)
		{
			this(ctx, parent, contents, 0);
		}

		@SuppressWarnings("unchecked")
		@Override
		public BaseTreeAdapter<TocContent> abstractGetChildAdapter(int position, int indentationLevel)
		{
			return new TocContentAdapter(_ctx, _parent, _boundItems.get(position).getChildren(), indentationLevel);
		}

		@Override
		public View abstractGetView(int indentationLevel, int position, View convertView, ViewGroup parent)
		{
			// New rows are TocEntryView instances, an inner class that needs _parent as its
			// enclosing TocView; recycled rows are refilled by reuse.
			if (convertView == null)
				convertView = _parent.new TocEntryView(_ctx);
			((TocView.TocEntryView) convertView).reuse(_boundItems.get(position), indentationLevel);
			return convertView;
		}
	}

	@Override
	public void onFadeOut(boolean animated)
	{
		if (_view != null)
		{
			_view.setState(false);
			// The adapter is detached while the panel is hidden; onFadeIn restores the saved glue
			// adapter.
			_view._listView.setAdapter(null);
		}
	}

	@Override
	public void onFadeIn(boolean animated)
	{
		if(_view != null)
			_view._listView.setAdapter(_adapter);
	}


	@Override
	public void setFeatureState(boolean enabled, boolean animated, Object param)
	{
		super.setFeatureState(enabled, animated, param);
		// Assumes initView has already created the view.
		_view.setState(enabled, animated);
	}

	@Override
	public boolean getBarState()
	{
		return _view.isShown();
	}

	protected TocView _view;

	@Override
	public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {

	}
}
