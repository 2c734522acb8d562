/*
 * Supplies a pager with one ImagesCollectionItem per image description, by position. getView
 * creates or reuses an item, copies the adapter-wide settings into it (cache prefix, shadow,
 * padding, caption offset, best-quality flag and preload mode), then hands it the description
 * through updateModel. Settings changed through the setters reach only the items that getView
 * configures afterwards.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.LEImage.LEImageType;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;

import java.util.List;

public class ImagesCollectionAdapter extends PagerAdapter {

	private Context _context;
	private List<LEImageDescription> _imagesDesc;
	private LEImageType _type;
	private int _heightBottomBar;
	private boolean _automaticSlideShow;
	private boolean _firstItemGeted;
	private int _disableFirstAnimationForPosition;
	private boolean _bestQualityEnable;
	private Rect _itemPadding;
	private boolean _itemShadowDisplay;
	private String _prefixCacheName;

	/**
	 * Instantiates a new images collection adapter.
	 * 
	 * @param context
	 *            the context
	 * @param imageDescs
	 *            the image descriptions
	 * @param type
	 *            the image type
	 * @param isBestQualityEnable
	 *            whether the items keep the best quality
	 */
	public ImagesCollectionAdapter(Context context, List<LEImageDescription> imageDescs, LEImageType type, boolean isBestQualityEnable) {
		_context = context;
		_imagesDesc = imageDescs;
		_type = type;
		_bestQualityEnable = isBestQualityEnable;
		// -1 means that no position has its first fade disabled. setDisableFirstAnimation only
		// ever stores an index from 0 to getCount() - 1.
		_disableFirstAnimationForPosition = -1;
		_itemPadding = null;
	}

	@Override
	public int getCount() {
		return _imagesDesc.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImagesCollectionItem item;
		if (convertView == null) {
			item = new ImagesCollectionItem(_context, _type);
		} else {
			item = (ImagesCollectionItem) convertView;
		}
		item.setPrefixCacheName(getPrefixCacheName());
		item.setShadowDisplay(isItemShadowDisplay());
		// The cache prefix and shadow flag are set before buildUI because buildUI copies them into
		// the LEImage it creates.
		item.buildUI();

		if (_itemPadding != null) {
			item.setPadding(_itemPadding.left, _itemPadding.top, _itemPadding.right, _itemPadding.bottom);
		}

		// Slideshow mode always preloads inline without a fade. Otherwise, only the first getView
		// for the marked position does. For example, after setDisableFirstAnimation(2), the first
		// getView(2) skips the fade and clears _firstItemGeted, so a later getView(2) fades again.
		if (_automaticSlideShow || (_disableFirstAnimationForPosition == position && _firstItemGeted)) {
			item.forcePreloadInBackground(false);
			_firstItemGeted = false;
		} else {
			item.activePreloadingFade();
		}

		item.setPagerIndex(position);
		item.setOffsetForCaption(_heightBottomBar);
		item.setBestQualityKept(_bestQualityEnable);
		// updateModel comes last because it is the step that passes the stored caption offset on
		// to the LEImage when the description changes.
		item.updateModel(_imagesDesc.get(position));

		return item;
	}

	/**
	 * @param heightBottomBar
	 *            the caption offset to set
	 */
	public void setOffsetForCaption(int heightBottomBar) {
		_heightBottomBar = heightBottomBar;
	}

	public void setItemPadding(Rect imagePadding) {
		_itemPadding = imagePadding;
	}

	@Override
	public Page getPage(Context pContext, int position) {
		return null;
	}

	public boolean isAutomaticSlideShow() {
		return _automaticSlideShow;
	}

	public void setAutomaticSlideShow(boolean automaticSlideShow) {
		_automaticSlideShow = automaticSlideShow;
	}

	public void setDisableFirstAnimation(int position) {
		// An out-of-range position is ignored, so any earlier setting stays in effect.
		if (position >= 0 && position < getCount()) {
			_disableFirstAnimationForPosition = position;
			_firstItemGeted = true;
		}
	}

	/**
	 * @return the _itemShadowDisplay
	 */
	public boolean isItemShadowDisplay() {
		return _itemShadowDisplay;
	}

	/**
	 * @param itemShadowDisplay
	 *            the _itemShadowDisplay to set
	 */
	public void setItemShadowDisplay(boolean itemShadowDisplay) {
		_itemShadowDisplay = itemShadowDisplay;
	}

	/**
	 * @return the _prefixCacheName
	 */
	public String getPrefixCacheName() {
		return _prefixCacheName;
	}

	/**
	 * @param prefixCacheName
	 *            the _prefixCacheName to set
	 */
	public void setPrefixCacheName(String prefixCacheName) {
		_prefixCacheName = prefixCacheName;
	}
}
