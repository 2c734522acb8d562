/*
 * Pager adapter that lets the base GenPagerAdapter build each page, then prepares the returned
 * cell view. It gives the cell full-size layout params, the default image, and whichever carousel
 * and video listeners have been supplied so far. setCarouselListeners replaces the listener set
 * and then calls notifyDataSetChanged.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ralvavan.utils.widgets.viewpager.GenPagerAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter of the pagerview containing the features items content view
 */
@Deprecated
public class FeaturedItemsCarouselAdapter<FeaturedItem> extends
		GenPagerAdapter<FeaturedItem> {

	/**
	 * Created on the first setCarouselListeners call and null until then, which is why
	 * instantiateItem checks it before passing it on.
	 */
	private CopyOnWriteArrayList<FeaturedItemsCarouselListener> _carouselListeners;
	private FeaturedItemsCarouselVideoListener _listener;
	private Drawable _defaultImageDrawable;

	public FeaturedItemsCarouselAdapter(final Context context,
			List<FeaturedItem> featuredItems, Class<?> cellClass, final Drawable defaultImageDrawable) {
		super(context, featuredItems, cellClass);
		_defaultImageDrawable = defaultImageDrawable;
	}

	public void setVideoListener(
			FeaturedItemsCarouselVideoListener videoListener) {
		_listener = videoListener;
	}

	public void setCarouselListeners(List<FeaturedItemsCarouselListener> list) {

		if (_carouselListeners == null) {
			_carouselListeners = new CopyOnWriteArrayList<FeaturedItemsCarouselListener>();
		}
		// Clearing before addAll makes each call replace the whole set rather than add to it.
		_carouselListeners.clear();
		_carouselListeners.addAll(list);

		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
		layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;

		// The cast only holds if the cellClass given to the constructor builds a
		// FeaturedItemsCarouselCellView; any other class throws ClassCastException here.
		FeaturedItemsCarouselCellView view = (FeaturedItemsCarouselCellView) super
				.instantiateItem(container, position);
		view.setDefaultImageResource(_defaultImageDrawable);
		view.setLayoutParams(layoutParams);
		if (_carouselListeners != null) {
			// The cell copies these listeners into its own list, so later changes here reach only
			// cells instantiated afterwards.
			view.setCarouselListener(_carouselListeners);
		}
		if (_listener != null) {
			view.setVideoListener(_listener);
		}
		return view;
	}
}
