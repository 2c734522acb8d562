/*
 * Sub-layout that embeds an LEMenu of JL type and sizes the menu's frame to its blot bitmap
 * relative to the parent page. Each lifecycle, bounds, scale, container and action-listener call
 * is passed to the menu after super runs. The menu's gesture listener is registered with
 * EventWellLayout in onLoad and removed in onPause.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;

/**
 * <p>
 * This class extends a {@link LESubLayout} and adds an {@link LEMenu} to its contents.
 * <p>
 * <span style="text-decoration: underline;">Aims:</span><br/>
 * - Represents a sub layout holding a menu whose frame follows the size of its blot image
 * 
 */
public class LEScroll extends LESubLayout
{	
	// ////////////////////////
	// // Members
	// ////////////////////////
	
	private LEMenu _menu;
	
	// ////////////////////////
	// // Constructor
	// ////////////////////////
	
	public LEScroll(Context context)
	{
		super(context);
	}
	
	// ////////////////////////
	// // LayoutElement
	// ////////////////////////
	
	@Override
	public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription)
	{
		super.setLayoutElementDescription(layoutElementDescription);

		// Declared final so the anonymous menu subclass below can read it.
		final Page parentPage = _layoutElementDescription.getParentPage();

		final LEMenuDescription desc = new LEMenuDescription();
		desc.setParentPage(parentPage);
		// The menu takes this layout's interaction flag; the JL type gives it a bitmap popup
		// background and no close icon.
		desc.setUserInteractionEnable(_layoutElementDescription.isUserInteractionEnable());
		desc.setType(BayardType.JL);
		
		_menu = new LEMenu(getContext()) {
			// When the blot decodes, the menu's frame becomes the blot size as a fraction of the
			// page, for example a 300 by 150 blot on a 1200 by 900 page gives width 0.25 and
			// height about 0.167. Here _layoutElementDescription is the menu's own description,
			// whose parent page is parentPage.
			@Override
			void onBlotDecoded()
			{
				super.onBlotDecoded();

				Bitmap blot = getBlotBitmap();
				Constants.Size parentSize = _layoutElementDescription.getParentPage().getSize();
				Constants.Rect relativeFrame = new Constants.Rect(0, 0, (double) blot.getWidth() / parentSize.width, (double) blot.getHeight() / parentSize.height);
				desc.setRelativeFrame(relativeFrame, parentPage.getSize());

				// Unqualified, this calls the menu's own initBounds, recomputing its bounds from
				// the new frame.
				initBounds();
			}
		};
		
		// The description must be set before the menu is preloaded.
		_menu.setLayoutElementDescription(desc);
		_menu.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(_menu);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// If the menu has been detached from this layout, it is attached again before measuring.
		if (_menu.getParent() == null)
			addView(_menu);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	// //////////////////////
	// // Overrides AbstractLayoutElement
	// //////////////////////
	
	@Override
	public void onPreload()
	{
		super.onPreload();
		_menu.preload();
	}
	
	@Override
	public void onLoad()
	{
		super.onLoad();
		_menu.load();
		
		// Registered after loading so that taps reach the menu's listener; onPause removes the
		// same instance.
		EventWellLayout.getInstance(getContext()).addViewToReceiveEvents(_menu.getEventWellListener());
	}

	@Override
	public void onStart()
	{
		super.onStart();
		_menu.start();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		_menu.pause();
		
		EventWellLayout.getInstance(getContext()).removeViewToReceiveEvents(_menu.getEventWellListener());
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		_menu.destroy();
	}
	
	@Override
	public void initBounds()
	{
		super.initBounds();
		// The menu's bounds follow this layout's bounds each time they are set up or updated.
		_menu.initBounds();
	}
	
	@Override
	public void updateBounds()
	{
		super.updateBounds();
		_menu.updateBounds();
	}
	
	@Override
	public void setFactorScale(double scale)
	{
		super.setFactorScale(scale);
		_menu.setFactorScale(scale);
	}

	@Override
	public void setLayoutContainerParent(LayoutContainer layoutContainer)
	{
		super.setLayoutContainerParent(layoutContainer);
		_menu.setLayoutContainerParent(layoutContainer);
	}
	
	@Override
	public void setOnActionListener(AveActionListener actionListener)
	{
		super.setOnActionListener(actionListener);
		_menu.setOnActionListener(actionListener);
	}
}
