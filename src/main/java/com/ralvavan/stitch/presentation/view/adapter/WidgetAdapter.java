/*
 * Feeds a RecyclerView from an owned list of widgets that loadData updates through a diff. The
 * view type of each row is the widget's render type code, and each view comes from the registered
 * factory or falls back to the default one. The sticky-header methods all use getStickyPosition:
 * the header of a row is the closest sticky widget above it.
 */
package com.ralvavan.stitch.presentation.view.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetRender;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.factory.impl.AbstractWidgetViewFactoryInterface;
import com.ralvavan.stitch.presentation.factory.impl.StitchWidgetFactoryImpl;
import com.ralvavan.stitch.presentation.fragment.listener.StitchDefaultActionListener;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.stitch.presentation.view.itemdecoration.sticky.StickyHeaderAdapterInterface;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewAdapterUtils;
import com.ralvavan.utils.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per widget of a stitch, its view made by the registered widget view factory from the
 * widget's render. A sticky widget heads the rows after it, up to the next sticky widget.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.WidgetViewHolder>
        implements StickyHeaderAdapterInterface<WidgetAdapter.WidgetViewHolder> {

    private final Activity _activity;
    /**
     * Updated in place by RecyclerViewAdapterUtils, which also sends the change notifications.
     */
    private final List<StitchWidgetInterface> _dataItemList = new ArrayList<>();
    private final AbstractWidgetViewFactoryInterface _defaultFactory = new StitchWidgetFactoryImpl();
    /**
     * Passed to MediaBannerView rows each time they are bound; it may be null.
     */
    private StitchDefaultActionListener _widgetActionListener;

    public WidgetAdapter(Activity activity) {
        _activity = activity;
    }

    public void setWidgetActionListener(@Nullable StitchDefaultActionListener widgetActionListener) {
        _widgetActionListener = widgetActionListener;
    }

    /**
     * Only the widgets that differ from the displayed ones are bound again.
     */
    public void loadData(@NonNull List<StitchWidgetInterface> widgets) {
        // Works on a copy, so later changes to the caller's list do not reach the adapter. The
        // whole current range, from 0 to size, is compared.
        RecyclerViewAdapterUtils.updateItems(new RecyclerViewAdapterUtils.DefaultAdapterObserver(this), _dataItemList,
                new ArrayList<>(widgets), 0, _dataItemList.size());
    }

    @NonNull
    public List<StitchWidgetInterface> getDataItemList() {
        // Returns the live list. Changing it directly skips the notifications.
        return _dataItemList;
    }

    @Override
    public int getItemCount() {
        return _dataItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        StitchWidgetRender render = _dataItemList.get(position).getRender();
        // A widget with no render gets the Banner view type.
        return (render != null ? render : StitchWidgetRender.Banner).getTypeCode();
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a render type code from getItemViewType.
        return new WidgetViewHolder(createWidgetView(viewType));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        AbsWidgetView widgetView = holder.getWidgetView();
        // The listener is set before updateModel, so the new model is never shown without the
        // current listener.
        if (widgetView instanceof MediaBannerView) {
            ((MediaBannerView) widgetView).setWidgetActionListener(_widgetActionListener);
        }
        widgetView.updateModel(_dataItemList.get(position));
    }

    /**
     * Views the registered factory does not make (null) are made by the default factory, which
     * keeps an empty row for renders it does not show.
     */
    private AbsWidgetView createWidgetView(int viewType) {
        AbstractWidgetViewFactoryInterface factory = ServiceLocator.getInstance().getService(AbstractWidgetViewFactoryInterface.class);
        // The registered factory takes precedence. With no factory registered, or a null result,
        // the default factory makes the view.
        AbsWidgetView view = factory != null ? factory.createWidgetView(_activity, viewType) : null;
        if (view == null) {
            view = _defaultFactory.createWidgetView(_activity, viewType);
        }
        // Rows fill the width and take the height of their content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Position of the sticky widget heading the given row, or -1.
     */
    private int getStickyPosition(int position) {
        // The search starts at the row above, so a sticky row is headed by the previous sticky
        // widget. For example, with sticky widgets at 0 and 5, rows 3 and 5 map to 0 and row 6
        // maps to 5. A position past the end is clamped to the list size.
        for (int i = Math.min(position, _dataItemList.size()) - 1; i >= 0; i--) {
            if (_dataItemList.get(i).isSticky()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getHeaderId(int position) {
        // Out-of-range positions have no header. The id joins position and widget id, so the same
        // widget at another position gets a new header id.
        int stickyPosition = position >= 0 && position < _dataItemList.size() ? getStickyPosition(position) : -1;
        return stickyPosition < 0 ? null : stickyPosition + ":" + _dataItemList.get(stickyPosition).getId();
    }

    @Override
    public WidgetViewHolder onCreateHeaderViewHolder(ViewGroup parent, int position) {
        int stickyPosition = getStickyPosition(position);
        // The header view has the type of the sticky widget, not of the row asking for it.
        return stickyPosition < 0 ? null : new WidgetViewHolder(createWidgetView(getItemViewType(stickyPosition)));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindHeaderViewHolder(WidgetViewHolder holder, int position) {
        int stickyPosition = getStickyPosition(position);
        if (stickyPosition >= 0) {
            holder.getWidgetView().updateModel(_dataItemList.get(stickyPosition));
        }
    }

    public static class WidgetViewHolder extends RecyclerView.ViewHolder {

        public WidgetViewHolder(AbsWidgetView itemView) {
            super(itemView);
        }

        public AbsWidgetView getWidgetView() {
            // The cast holds because the constructor only accepts an AbsWidgetView.
            return (AbsWidgetView) itemView;
        }
    }
}
