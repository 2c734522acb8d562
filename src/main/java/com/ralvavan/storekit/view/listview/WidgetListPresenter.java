/*
 * Loads a store widget's items and its container through the StoreKit list controller. Loaded
 * items are converted into cell view DTOs with a shared builder and handed to a listener. Each
 * result is compared with the widget last passed to setCurrentWidget, and results for any other
 * widget are dropped, so a view that has switched widgets gets no stale data. Before the items are
 * converted, the builder's ratio is set from the loaded Category's or Title's metadata.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetListInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WidgetListPresenter {

    protected StitchWidgetInterface _currentSE;
    /**
     * Fetched from the StoreKit singleton's controller factory when the constructor runs.
     */
    protected StoreKitListControllerInterface<StitchWidgetInterface, Object, Pair<Object, List>> _controller;
    protected StoreKitCellViewDTOBuilder _dtoBuilder;
    protected Context _context;
    /**
     * Collects each ItemTransformerTask that onItemLoadedPrivate creates; the copy-on-write list
     * allows adds from controller callbacks.
     */
    private CopyOnWriteArrayList<ItemTransformerTask> _taskList;

    public WidgetListPresenter(Context context){
        _context = context;
        // _context has to be assigned before this call because the default builder is created from
        // it. This protected method runs inside the constructor, so an override in a subclass runs
        // before that subclass's fields are initialized.
        _dtoBuilder = getNewDTOBuilder();
        if (_controller == null) {
            _controller = StoreKit.getInstance().getStoreKitControllerFactory().getStoreKitSEListController();
        }
        _taskList = new CopyOnWriteArrayList<>();
    }

    public StoreKitCellViewDTOBuilder getDTOBuilder() {
        return _dtoBuilder;
    }

    protected StoreKitCellViewDTOBuilder getNewDTOBuilder() {
        return new StoreKitCellViewDTOBuilder(_context);
    }

    /**
     * Listener notified when a widget's items or container are loaded
     */
    public interface OnWidgetListLoadedListener<DTO extends StoreKitCellViewDTO> {
        /**
         * Called when the widget's items are loaded and converted to cell view DTOs
         * @param list The DTOs ready to be displayed
         */
        void onWidgetListLoaded(StitchWidgetInterface element, String title, @NonNull List<DTO> list, @NonNull ConnectionError error);

        void onWidgetContainerLoaded(StitchWidgetInterface element, Object container, float ratio, @NonNull ConnectionError error);

    }

    public void stopLoading() {
    }

    /**
     * Uses the widget list's own limit as the item count passed to the controller.
     */
    public void loadItemList(final StitchWidgetListInterface widgetList, List<StoreKitCellViewDTO> headerList, OnWidgetListLoadedListener widgetListLoadedListener) {
        loadItemList(widgetList, widgetList.getLimit(), headerList, widgetListLoadedListener);
    }//END loadItemList

    public void loadContainer(final StitchWidgetInterface seList, final OnWidgetListLoadedListener widgetListLoadedListener) {

        _controller.loadDataContainer(seList, new StoreKitListControllerInterface.StoreKitSEListContainerControllerListener<StitchWidgetInterface, Object>() {
            @Override
            public void onContainerLoaded(StitchWidgetInterface element, Object container, @NonNull ConnectionError error) {
                // The result is dropped when this widget is no longer the current one. The ratio
                // comes from the container's metadata for a Category or Title and is 0 for any
                // other container.
                if (seList.equals(_currentSE)) {
                    if (container instanceof Category) {
                        widgetListLoadedListener.onWidgetContainerLoaded(seList, container, StoreKitViewUtil.getRatioDimensions(((Category) container).getMetaDatas()), error);
                    } else if (container instanceof Title) {
                        widgetListLoadedListener.onWidgetContainerLoaded(seList, container, StoreKitViewUtil.getRatioDimensions(((Title) container).getMetaDatas()), error);
                    } else {
                        widgetListLoadedListener.onWidgetContainerLoaded(seList, container, 0f, error);
                    }

                }
            }
        });

    }

    /**
     * A null widget starts no load, and the listener is never called.
     */
    public void loadItemList(final StitchWidgetInterface seList, int limit, List<StoreKitCellViewDTO> headerList, final OnWidgetListLoadedListener widgetListLoadedListener) {
        if (seList != null) {
            _controller.loadData(seList, limit, new StoreKitListControllerInterface.StoreKitSEListControllerListener<StitchWidgetInterface, Pair<Object, List>>() {
                @Override
                public void onItemLoaded(StitchWidgetInterface element, Pair<Object, List> container, @NonNull ConnectionError error) {
                    onItemLoadedPrivate(seList, container, widgetListLoadedListener, error);
                }
            });
        }
    }

    /**
     * Called from the controller callback. The ratio is set on the shared _dtoBuilder before
     * conversion, so every DTO built for this result uses it.
     */
    protected void onItemLoadedPrivate(final StitchWidgetInterface seContainer,
                                       final Pair<Object, List> container,
                                       final OnWidgetListLoadedListener widgetListLoadedListener, @NonNull ConnectionError error) {

        ItemTransformerTask taskListener = new ItemTransformerTask();
        _taskList.add(taskListener);
        taskListener._elementInterface = seContainer;
        taskListener._widgetListLoadedListener = widgetListLoadedListener;
        taskListener._error = error;
        //Set ratio for the _dtoBuilder
        if (container.first instanceof Category) {
            _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(((Category) container.first).getMetaDatas()));
            taskListener._items = container.second;
            taskListener._title = ((Category) container.first).getName();
        } else if (container.first instanceof Title) {
            _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(((Title) container.first).getMetaDatas()));
            taskListener._items = container.second;
            taskListener._title = ((Title) container.first).getName();
        } else {
            // For a container that is neither a Category nor a Title, no items are converted, and
            // the title is the container's toString, or null. The builder keeps whatever ratio was
            // set last.
            taskListener._items = new ArrayList();
            taskListener._title = container.first != null ? container.first.toString() : null;
        }

        // run is called directly, so conversion and delivery happen on the calling thread.
        taskListener.run();

    }


    /**
     * Results from loadContainer and loadItemList are delivered only when their widget equals this
     * one, so it must be set before those results arrive.
     */
    public void setCurrentWidget(StitchWidgetInterface currentWidget) {
        _currentSE = currentWidget;
    }


    /**
     * Carries one load's widget, items, title and error until run converts and delivers them.
     */
    private class ItemTransformerTask implements Runnable {

        StitchWidgetInterface _elementInterface;
        OnWidgetListLoadedListener<StoreKitCellViewDTO> _widgetListLoadedListener;
        private List _items;
        private String _title;
        ConnectionError _error;

        @Override
        public void run() {
            // Null items give an empty list. Three loaded objects give three DTOs in the same
            // order, one builStoreKitCellViewDTO call each.
            final int nbItems = _items != null ? _items.size() : 0;
            final List<StoreKitCellViewDTO> popularList = new ArrayList<>(nbItems);
            if (_items != null) {
                for (Object c : _items) {
                    popularList.add(_dtoBuilder.builStoreKitCellViewDTO(c));
                }
            }

            // The current-widget check comes after conversion, so DTOs are built even when they
            // are then dropped. An empty list is still delivered together with the error.
            if(_elementInterface.equals(_currentSE)) {
                _widgetListLoadedListener.onWidgetListLoaded(_elementInterface,
                        _title,
                        popularList, _error);
            }

        }
    }


}
