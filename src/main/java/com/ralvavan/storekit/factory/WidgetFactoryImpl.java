/*
 * Creates the store's widget views from a render type code and holds the chain of action
 * processors that some of those views receive. The default chain is built lazily as deep link,
 * then subscription, then detail. Its detail action is the single instance that list views also
 * receive. Callers can replace the whole chain, append a processor through the chain head, or
 * remove one from it. Type codes that match no render get a placeholder view that only reports its
 * type.
 */
package com.ralvavan.storekit.factory;

import android.content.Context;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetRender;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetNativeInterface;
import com.ralvavan.stitch.presentation.factory.impl.AbstractWidgetViewFactoryInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.presenter.DeepLinkAction;
import com.ralvavan.storekit.presenter.DetailAction;
import com.ralvavan.storekit.presenter.SeeAllAction;
import com.ralvavan.storekit.presenter.SubscriptionAction;
import com.ralvavan.storekit.view.cardview.WidgetCardView;
import com.ralvavan.storekit.view.containerview.WidgetSubscriptionView;
import com.ralvavan.storekit.view.featureditem.WidgetFeaturedItemView;
import com.ralvavan.storekit.view.gridview.WidgetGridView;
import com.ralvavan.storekit.view.listview.WidgetListView;

public class WidgetFactoryImpl implements AbstractWidgetViewFactoryInterface {

	/**
	 * Head of the action chain; it stays null until requested or set from outside.
	 */
	protected StitchDefaultActionProcessor _defaultActionProcessor =  null;

	protected DetailAction _detailActionProcessor =  null;
	
	public WidgetFactoryImpl() {
	}

	/**
	 * Creates the detail action once and then returns that same instance, so list views and the
	 * tail of the default chain share it.
	 */
	public DetailAction getDefaultDetailActionProcessor () {
		if (_detailActionProcessor == null) {
			_detailActionProcessor = new DetailAction ();
		}

		return  _detailActionProcessor;
	}
	
	/**
	 * The order of setNextAction calls builds the chain deep link → subscription → detail, and the
	 * deep link action becomes the head that is stored and returned.
	 */
	public StitchDefaultActionProcessor getDefaultActionProcessor() {
		if (_defaultActionProcessor == null) {
			DeepLinkAction deepLinkAction = new DeepLinkAction();
			SubscriptionAction linkBannerAction = new SubscriptionAction();
			linkBannerAction.setNextAction(getDefaultDetailActionProcessor());
			deepLinkAction.setNextAction(linkBannerAction);
			_defaultActionProcessor = deepLinkAction;
		}
		return _defaultActionProcessor;
	}

	@Override
	public void setDefaultActionProcessor(StitchDefaultActionProcessor defaultActionProcessor) {
		// Replaces the whole chain. A later getDefaultActionProcessor call then returns this value
		// instead of building the default chain.
		_defaultActionProcessor = defaultActionProcessor;
	}

	@Override
	public void addActionProcessor(StitchDefaultActionProcessor actionProcessor) {
		// Fetching through the getter builds the default chain first if none exists yet, so the
		// new processor is handed to setLastAction on a real head.
		StitchDefaultActionProcessor defaultActionProcessor = getDefaultActionProcessor();
		defaultActionProcessor.setLastAction(actionProcessor);
		setDefaultActionProcessor(defaultActionProcessor);
	}

	@Override
	public void removeActionProcessor(StitchDefaultActionProcessor actionProcessor) {
		// Does nothing when given null or when no chain has been created or set yet.
		if (actionProcessor != null && _defaultActionProcessor != null) {
			_defaultActionProcessor.removeAction(actionProcessor);
		}
	}

	@Override
	public AbsWidgetView createWidgetView(Context context, final int type) {

		// Placeholder used for unmatched type codes: it echoes the requested type, is not
		// horizontally scrollable, and ignores model updates and item animations.
		AbsWidgetView view = new AbsWidgetView(context) {

			@Override
			public int getType() {
				return type;
			}

			@Override
			public boolean isElementHorizontallyScrollable() {
				return false;
			}

			@Override
			public void updateModel(Object model) {

			}

			@Override
			public void animateItemInRecyclerView(int position, int first, int last) {

			}
		};

		// Each matched render code replaces the placeholder with the view from the dedicated
		// factory method, and the first match wins.
		if (type == StitchWidgetRender.Banner.getTypeCode()) {
			view = createWidgetBannerView(context);
		} else if (type == StitchWidgetRender.Grid.getTypeCode()) {
			view = createWidgetGridView(context);
		} else if (type == StitchWidgetRender.List.getTypeCode()) {
			view = createWidgetListView(context);
		} else if (type == StitchWidgetRender.Native.getTypeCode()) {
			view = createWidgetNativeView(context);
		} else if (type == StitchWidgetRender.Pager.getTypeCode()) {
			view = createWidgetPagerView(context);
		} else if (type == StitchWidgetRender.Card.getTypeCode()) {
			view = createWidgetCardView(context);
		} else if (type == StitchWidgetRender.Container.getTypeCode()) {
			view = createWidgetSubscriptionView(context);
		}

		return view;
	}

	@Override
	public AbsWidgetView createWidgetListView(Context context) {
		// List views receive only the shared detail action, not the full chain.
		return new WidgetListView(context, getDefaultDetailActionProcessor());
	}

	@Override
	public AbsWidgetView createWidgetBannerView(Context context) {
		// Banners receive the full chain head, so a banner action runs through deep link,
		// subscription and detail in that order.
		return new MediaBannerView(context, getDefaultActionProcessor());
	}
        
	@Override
	public AbsWidgetView createWidgetPagerView(Context context) {
        return new WidgetFeaturedItemView(context);
	}

	@Override
	public AbsWidgetView createWidgetGridView(Context context) {
		// Each grid gets its own new SeeAllAction instead of the shared chain.
		return new WidgetGridView(context, new SeeAllAction());
	}

	@Override
	public AbsWidgetView createWidgetCardView(Context context) {
		return new WidgetCardView(context);
	}

	@Override
	public AbsWidgetView<StitchWidgetNativeInterface> createWidgetNativeView(Context context) {
		return null;
	}

	@Override
	public AbsWidgetView createWidgetSubscriptionView(Context context) {
		return new WidgetSubscriptionView(context);
	}
}
