/*
 * Adds slide animations to the tree list when groups expand or collapse. On expand, the glue
 * adapter inserts the child rows at once, and each inserted row slides in from the right as it is
 * bound. On collapse, the rows first slide out to the right, and only then is the collapse passed
 * to the base class, which removes them from the glue adapter and notifies the listener. Two maps
 * share the scheduling state: positions still waiting for their row to be bound, and started
 * animations mapped to their views. A deferred collapse is flushed when its last animation ends,
 * when 300 ms pass, or before any later expand or collapse.
 */
package com.ralvavan.framework.utils.widgets.treelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

import java.util.HashMap;
import java.util.Map;

public class AnimatedTreeListView extends TreeListView {
    // ==========================================================================================
    // Statics
    // ==========================================================================================
	private static final boolean DEBUG					= false;
    /**
     * Upper bound on rows scheduled per expand or collapse, so a child range of 10..60 schedules
     * only 10..34 and the remaining rows change without animation.
     */
    private static final int MAX_ANIM_PENDING					= 25;
	/**
	 * Duration in milliseconds of every CollapseAnimation, a little shorter than the 300 ms
	 * timeout that flushes a pending collapse.
	 */
	private static final int ANIM_TIME							= 250;
	/**
	 * Shared full-width, height-wrapping params used only while measuring a row's natural size in
	 * CollapseAnimation.
	 */
	static final AbsListView.LayoutParams sDefaultLP	        = new AbsListView.LayoutParams(
	                                                                    ViewGroup.LayoutParams.MATCH_PARENT, 
	                                                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                                                      );
	/**
	 * Collapse slides speed up as they leave, and expand slides slow down as they arrive.
	 */
	static final Interpolator sAccelerate	= new AccelerateInterpolator();
	static final Interpolator sDecelerate	= new DecelerateInterpolator();
	
    // ==========================================================================================
    // Members
    // ==========================================================================================
	protected int _collapsingGroup;
	/**
	 * False while a collapse has been animated but not yet passed to the base class;
	 * _collapsingGroup then holds the group to pass.
	 */
	protected boolean _hasDispatchedCollapse = true;
	
	protected boolean _needsTransientClean = false;
	
	/**
	 * Absolute list positions waiting for their row to be bound, mapped to true for collapse and
	 * false for expand; an entry is removed once its animation starts.
	 */
	protected SparseArray<Boolean>_scheduledAnimations = new SparseArray<Boolean>();
	/**
	 * Started animations mapped to the view they run on, so the end listeners can hide that view
	 * and tell when the last one has finished.
	 */
	protected Map<Animation, View> _runningAnimations = new HashMap<Animation, View>();

	
    // ==========================================================================================
    // Constructors
    // ==========================================================================================
	public AnimatedTreeListView(Context context) {
		super(context);
	}
		
    // ==========================================================================================
    // Overrides
    // ==========================================================================================
	@Override
	public void setTreeAdapter(ITreeAdapter adapter) {
		// The animating glue adapter is what lets row binding start the scheduled animations.
		_treeAdapter = adapter;
		_glueAdapter = adapter != null ? new AnimatedTreeGlueAdapter(adapter) : null;
		super.setAdapter(_glueAdapter);						
	}
	
	// check if the collapse has been fired already and is not currently animating
	@Override
	protected void dispatchGroupExpanded(int groupPosition) {
		// Flushing a waiting collapse first means the expansion shifts positions in a structure
		// that no longer holds those rows.
		checkForPendingCollapse();
		_collapsingGroup = groupPosition;
		
		// The glue adapter must insert the child rows before the lookup below, since the child
		// node exists only after expansion.
		super.dispatchGroupExpanded(groupPosition);
				
		TreeGlueAdapter.Node node = _glueAdapter.getChildrenNode(groupPosition);
		if (node != null) {						
			scheduleCollapsedAnimation(false, node._left, node._right);		
		} 
	}			
	
    // ==========================================================================================
    // Dispatching
    // ==========================================================================================
	private void checkForPendingCollapse() {
		if (_hasDispatchedCollapse == false) {			
			super.dispatchGroupCollapsed(_collapsingGroup);
			_hasDispatchedCollapse = true;
		}
	}

	// sets _hasDispatchedCollapse to false whenever collapsing
	@Override
	protected void dispatchGroupCollapsed(int groupPosition) {
		// The base class is not called here, so the rows stay in the glue adapter while they slide
		// out, and the node lookup below still finds them.
		checkForPendingCollapse();		
		_collapsingGroup = groupPosition;
		_hasDispatchedCollapse = false;
		
		TreeGlueAdapter.Node node = _glueAdapter.getChildrenNode(groupPosition);
		if (node != null) {						
			scheduleCollapsedAnimation(true, node._left, node._right);			
		} 				
	}	
	
    // ==========================================================================================
    // Private Methods
    // ==========================================================================================	
	@SuppressLint("NewApi")
	private void scheduleCollapsedAnimation(boolean isCollapsing, int left, int right) {
		// A new expand or collapse replaces whatever was still scheduled or tracked, then the
		// refresh below makes the list rebind its visible rows so getView can start the
		// animations.
		_scheduledAnimations.clear();
		_runningAnimations.clear();
		
		for (int i = left; i <= right && _scheduledAnimations.size() < MAX_ANIM_PENDING ; i++) {
			log("Scheduling animation for " + (i + getFirstVisiblePosition()));
			_scheduledAnimations.put(i, isCollapsing);					
		}

		((AnimatedTreeGlueAdapter)getAdapter()).notifyDataSetChanged();	
		
		// use a runnable to notify the listview of animations starting, fire the animation in getView
		// to get a LayoutParams with a correct height for the view start of animation	
		removeCallbacks(_animationTimeOut);				
		
		// if we have nothing in the list for some reason, don't wait too long
		postDelayed(_animationTimeOut, 300);		
	}
	
	/**
	 * Passes on any collapse still pending and drops all tracking, which covers the case where no
	 * scheduled row gets bound and so no animation end would ever dispatch the collapse.
	 */
	private Runnable _animationTimeOut = new Runnable() {				
		@Override
		public void run() {
			checkForPendingCollapse();
			_scheduledAnimations.clear();
			_runningAnimations.clear();			
		}
	};
	
    // ==========================================================================================
    // Methods
    // ==========================================================================================	
	protected Animation createAnimation(View v, Boolean isCollapsing, int positionInGroup, int totalItems) {
		// A null flag counts as expand, and CollapseAnimation sets its own duration of ANIM_TIME.
		return new CollapseAnimation(v, isCollapsing != null ? isCollapsing : false, totalItems);
	}

    // ==========================================================================================
    // Methods
    // ==========================================================================================
	protected LayoutParams createLayoutParams(View v, Boolean isCollapsing, int positionInGroup, int totalItems) {
		// Hook for subclasses; by default every animated row gets full width and its natural
		// height.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

    // ==========================================================================================
    // Inner and Anonymous Classes
    // ==========================================================================================
	private class AnimatedTreeGlueAdapter extends TreeGlueAdapter {
		public AnimatedTreeGlueAdapter(ITreeAdapter root) { super(root); }		
		
		/**
		 * Binds the row as usual, then starts the scheduled animation for this absolute position
		 * if there is one.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			log("Getting view " + position);
			View view = super.getView(position, convertView, parent);
			
			final Boolean scheduled = _scheduledAnimations.get(position, null);
			if (scheduled != null) {
				Node node = _glueAdapter.getNodeForPosition(position);
				int positionInNode = _glueAdapter.getPositionInNode(node, position);
				// The params are set before the animation is built, because its constructor reads
				// them and restores them around its measurement.
				view.setLayoutParams(createLayoutParams(view, scheduled, position, positionInNode));
				
				Animation anim = createAnimation(view, scheduled, position, positionInNode);

				anim.setAnimationListener(scheduled ? _collapseAnimationListener : _expandAnimationListener );					
				view.startAnimation(anim);	
				// Dropping the entry keeps a later rebind of the same position from restarting the
				// slide, and recording the view lets the end listener find it.
				_scheduledAnimations.remove(position);
				_runningAnimations.put(anim, view);
				log("Scheduled animation for view " + position + " is now live, it will " + (scheduled?"collapse":"expand") 
						+ " and starts at " + view.getLayoutParams().height + " " + anim.hashCode());				
			}
			else {
				// A recycled convertView may still carry another row's animation and params, so
				// both are reset when nothing is scheduled here.
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				view.clearAnimation();
			}
			
			// Undoes the GONE set by the collapse end listener when that view is reused for
			// another row.
			view.setVisibility(View.VISIBLE);
			
			return view;
		}
	}
	
	private Animation.AnimationListener _collapseAnimationListener = new Animation.AnimationListener() {		
		@Override public void onAnimationStart(Animation animation) {
			log("Collapse start (pending: " + _scheduledAnimations.size() + ", running: " + _runningAnimations.size() + ")");
				
		}
		@Override public void onAnimationRepeat(Animation animation) {}
		@Override public void onAnimationEnd(Animation animation) {
			log("Collapse end (pending: " + _scheduledAnimations.size() + ", running: " + _runningAnimations.size() + ") " + animation.hashCode());						
			
			// cleanup
			View v = _runningAnimations.get(animation);
			if (v != null) {
				// Keeps the slid-out row hidden until the deferred collapse removes it from the
				// adapter.
				v.setVisibility(View.GONE);
			}
			_runningAnimations.remove(animation);

			// Only the last tracked end passes the collapse on; with three rows sliding out, the
			// first two ends just hide their views.
			if (_runningAnimations.isEmpty()) {
				log("No animation running, dispatching collapse");
				
				checkForPendingCollapse();
			}				
		}
	};

	private Animation.AnimationListener _expandAnimationListener = new Animation.AnimationListener() {		
		@Override public void onAnimationStart(Animation animation) {
			log("Expand start (pending: " + _scheduledAnimations.size() + ", running: " + _runningAnimations.size() + ")");												
		}
		@Override public void onAnimationRepeat(Animation animation) {}
		@Override public void onAnimationEnd(Animation animation) {
			log("Expand end (pending: " + _scheduledAnimations.size() + ", running: " + _runningAnimations.size() + ")");						
			
			// cleanup
			_runningAnimations.remove(animation);

			// Once every expand slide has ended, the rows are rebound without animation, and
			// entries for rows that were never bound are cleared so scrolling them into view
			// starts no late slide.
			if (_runningAnimations.isEmpty()) {				
				log("Expanding done.");				
				((AnimatedTreeGlueAdapter)getAdapter()).notifyDataSetChanged();	
				_scheduledAnimations.clear();				
			}			
			
		} 
	};
	
	/**
	 * Animation that slides the item horizontally out of (or into) view
	 * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
	 */
	private class CollapseAnimation extends Animation {
		View _target;
		boolean _collapse;
		int _base;
		
		CollapseAnimation(View target, boolean collapse, int duration) {
			this._target = target;
			_collapse = collapse;			
			ViewGroup.LayoutParams params = _target.getLayoutParams();  
			target.setLayoutParams(sDefaultLP);
			// Measures the row at the list's exact width with unbounded height to get its natural
			// height in _base, then restores the row's own params.
			_target.measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					);
			target.setLayoutParams(params);
			_base = target.getMeasuredHeight();			
					
			log("Created animation " + hashCode() + " for view " + _target + " with a base of " + _base);
			
			setDuration(ANIM_TIME);
			setInterpolator(collapse ? sAccelerate : sDecelerate);						
		}
		
		/**
		 * Shifts the row right by a fraction of its measured width. For a 480 px row at
		 * interpolated time 0.25, a collapse shifts it 120 px and an expand 360 px, so collapse
		 * slides out from 0 to full width and expand slides in from full width to 0.
		 */
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {								
            float height = 0;
			if (_collapse) {
				height = interpolatedTime;				
			}
			else {
				height = 1.0f-interpolatedTime;				
			}
			
			Matrix m = new Matrix();
			m.setTranslate(_target.getMeasuredWidth() * height, 0);
			t.getMatrix().set(m);
		}
		
		@Override
		public boolean willChangeTransformationMatrix() {
			return true;
		}
		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}
	
    // ==========================================================================================
    // Static Methods
    // ==========================================================================================	
	private static void log(String txt) {
	}
}
