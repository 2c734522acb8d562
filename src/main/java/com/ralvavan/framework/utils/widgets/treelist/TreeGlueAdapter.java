package com.ralvavan.framework.utils.widgets.treelist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter that takes care of the complex process of gluing
 * a list of @see ITreeAdapter to map from an absolute position
 * to a position in a child adapter.
 * 
 *
 */
public class TreeGlueAdapter extends BaseAdapter implements TreeListViewListener {
	/** 
	 * Represents a node of the tree. A node is the glue between a ITreeAdapter 
	 * which is bound to positions between _left and _right (inclusive on both sides)
	 * 
	 */
	static class Node {
		int _left;
		int _right;
		ITreeAdapter _adapter;
		
		/**
		 * Constructs a node that binds the adapter to the given positions
		 * 
		 * @param left The leftmost position of this node
		 * @param right The rightmost position of this node
		 * @param adapter The adapter bound to this node's range
		 */
		Node(int left, int right, ITreeAdapter adapter) {
			_left = left;
			_right = right;		
			_adapter = adapter;
		}		
	}
	
	protected ITreeAdapter _root;
	protected List<Node> _currentStructure = new ArrayList<Node>();
	protected int _virtualSize;
	
	public TreeGlueAdapter(ITreeAdapter root) {
		_root = root;
		// Root node covering 0..count-1. An empty root gives the range 0..-1, which holds no
		// position.
		_currentStructure.add(new Node(0, root.getCount() - 1, root));						
		_virtualSize = root.getCount();
	}

	@Override
	public int getCount() {
		return _virtualSize;
	}

	@Override
	public Object getItem(int position) {		
		Node root = getNodeForPosition(position);
		int positionInFamily = getPositionInNode(root, position);
		return root._adapter.getItem(positionInFamily);				
	}

	@Override
	public long getItemId(int position) {		
		Node root = getNodeForPosition(position);
		int positionInFamily = getPositionInNode(root, position);
		return root._adapter.getItemId(positionInFamily);	
	}

	// the core
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		Node root = getNodeForPosition(position);
		int positionInFamily = getPositionInNode(root, position);	
		return root._adapter.getView(position, positionInFamily, convertView, parent);
	}
			
	@Override
	public void onGroupExpanded(int groupPosition) {
		Node node = getNodeForPosition(groupPosition);
		if (node == null) { return; }
		int positionInFamily = getPositionInNode(node, groupPosition);
		ITreeAdapter childAdapter = node._adapter.getChildAdapter(positionInFamily);
		// if it does have children, create a node and stretch the collection
		if (childAdapter != null && childAdapter.getCount() > 0 && !isExpanded(groupPosition)) {
			// Nodes after the group shift right; nodes that contain the group grow by the child
			// count. For example, expanding 2 with 3 children turns root 0..9 into 0..12, and the
			// new node is 3..5.
			for (Node n : _currentStructure) {
				if (n._left > groupPosition) {	
					n._left += childAdapter.getCount(); 
				}
				
				if (n._right >= groupPosition) {			
					n._right += childAdapter.getCount(); 					
				}
			}		
			
			_currentStructure.add(new Node(groupPosition + 1, groupPosition + childAdapter.getCount(), childAdapter));
			_virtualSize += childAdapter.getCount();
			
			notifyDataSetChanged();
		}
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {						
		Node parentNode = getChildrenNode(groupPosition);
		
		if (parentNode != null) {			
			
			// Only the removed node's own width is counted; child nodes inside it are dropped too,
			// but their rows were counted in it already.
			int dimensionToRemove = parentNode._right-parentNode._left+1;
			Iterator<Node> itr = _currentStructure.iterator();
			while (itr.hasNext()) {
				Node n = itr.next();
				
				// Removes the node and every node nested inside its range.
				if (n._left >= parentNode._left && n._right <= parentNode._right) { 
					 itr.remove();							
				}
			}
			
			for (Node n : _currentStructure) {
				if (n._left > groupPosition) {	n._left -= dimensionToRemove; }
				if (n._right >= groupPosition) {
					n._right -= dimensionToRemove;	
				}
			}		
			
			_virtualSize -= dimensionToRemove;
			
			notifyDataSetChanged();
		}
	}	
	
	protected Node getNodeForPosition(int position) {
		Node found = null;
		for (Node n : _currentStructure) {
			// With no break, the last match wins; nodes are added after their parents, so this is
			// the innermost node.
			if (n._left <= position && n._right >= position) { found = n; }
		}		
		return found;
	}
	
	/**
	 * Returns the absolute position of the node that will translate into the position inside the adapter
	 * bound to this node
	 * 
	 * @param node The node for which we want to get the offset in the backing adapter
	 * @param position The absolute position in the main ITreeAdapter
	 * 
	 * @return The offset given the absolute position in the main ITreeAdapter
	 */
	protected int getPositionInNode(Node node, int position) {				
		int positionInNode = 0;
		
		// short-circuit if true, it means we have no expanded elements left and right
		// takes care of the special case of the node being whole tree
		if ((node._right-node._left) == (node._adapter.getCount()-1)) {
			positionInNode = position - node._left;
		}
		else {
			// otherwise check if any other adapter events occur before (left), if so add their
			// children count to the actual position and remove from the delta 
			
			int delta = 0;		
			for (Node n : _currentStructure) {
				// Adds the rows of descendant nodes that end before the position. For example, a
				// root 0..12 with child 3..5 maps position 7 to 7-3-0 = 4.
				if (n._left >= node._left      && n._right <= node._right &&
					n._left < position && n._right < position) {
					delta += n._adapter.getCount();
				} 
			}
									
			positionInNode = (position-delta)-node._left;
		}
		
		return positionInNode;
	}	
	
	public boolean isExpanded(int position) {
		for (Node n : _currentStructure) {
			// A group is expanded when some node starts right after it.
			if ((n._left - 1) == position)  return true;			
		}
		return false;
	}
	
	protected Node getChildrenNode(int position) {
		for (Node n : _currentStructure) {				
			if (n._left - 1 == position)  return n;				
		}
		return null;
	}
	
}
