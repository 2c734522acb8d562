package com.ralvavan.framework.utils.widgets.treelist;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView that uses the facilities of TreeGlueAdapter to map absolute item clicks to 
 * their correct adapter and expand/collapse its children.
 * 
 * You typically plug this view by using setTreeAdapter() and the listview will do the rest. 
 * 
 *
 */
public class TreeListView extends ListView {		
	protected ITreeAdapter _treeAdapter;
	protected TreeGlueAdapter _glueAdapter;
	protected OnItemClickListener _clickListener;
	protected TreeListViewListener _listener;
		
	public TreeListView(Context context) {
		super(context);				
		// Uses super so the internal toggling listener is kept; the public setter only stores the
		// user's listener.
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
								
				// The user's listener runs before the toggle, so positions it gets are from before
				// the expand or collapse.
				if (_clickListener != null) { _clickListener.onItemClick(parent, view, position, id); }
				
				// toggle the clicked group between expanded and collapsed
				if (_glueAdapter != null) {
					if (_glueAdapter.isExpanded(position)) {
						dispatchGroupCollapsed(position);
					}
					else {
						dispatchGroupExpanded(position);
					}
				}				
			}
		});					
	}
	
	/**
	 * Returns the ITreeAdapter that was used to construct this tree, null if none 
	 * was set.
	 */
	public ITreeAdapter getTreeAdapter() {		
		return _treeAdapter;
	}
	
	/**
	 * Sets up the tree adapter's roots and resets the tree. Use this method 
	 * to provide a ITreeAdapter to this tree 
	 */
	public void setTreeAdapter(ITreeAdapter adapter) {				
		_treeAdapter = adapter;			
		_glueAdapter = adapter != null ? new TreeGlueAdapter(adapter) : null;
		setAdapter(_glueAdapter);						
	}
	
	/**
	 * Triggered when a group is expanded
	 */
	protected void dispatchGroupExpanded(int groupPosition) {
		// The glue adapter changes the structure before listeners hear of it.
		if (_glueAdapter != null) { _glueAdapter.onGroupExpanded(groupPosition); }
		if (_listener != null) { _listener.onGroupExpanded(groupPosition); }
	}

	/**
	 * Triggered when a group is collapsed
	 */
	protected void dispatchGroupCollapsed(int groupPosition) {
		if (_glueAdapter != null) { _glueAdapter.onGroupCollapsed(groupPosition); }
		if (_listener != null) { _listener.onGroupCollapsed(groupPosition); }
	}
				
	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		_clickListener = listener;
	}
}
