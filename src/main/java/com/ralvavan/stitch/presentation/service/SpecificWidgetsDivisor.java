/*
 * Sorts a possibly nested list of widgets into one list per kind, chosen by each widget's render
 * and type. Construct it with the source list, call divideWidgets, then read the per-kind getters.
 * Before divideWidgets runs, every getter returns null. Containers are walked recursively, so
 * their children land in the same lists. A subscription container is also added to its own list.
 * divideWidgets creates fresh lists on each call, so repeated calls do not accumulate results.
 */
package com.ralvavan.stitch.presentation.service;

import com.ralvavan.stitch.presentation.entity.StitchWidget;
import com.ralvavan.stitch.presentation.entity.StitchWidgetBanner;
import com.ralvavan.stitch.presentation.entity.StitchWidgetCard;
import com.ralvavan.stitch.presentation.entity.StitchWidgetContainer;
import com.ralvavan.stitch.presentation.entity.StitchWidgetGrid;
import com.ralvavan.stitch.presentation.entity.StitchWidgetList;
import com.ralvavan.stitch.presentation.entity.StitchWidgetMediaBanner;
import com.ralvavan.stitch.presentation.entity.StitchWidgetNative;
import com.ralvavan.stitch.presentation.entity.StitchWidgetPager;
import com.ralvavan.stitch.presentation.entity.StitchWidgetSubscription;
import com.ralvavan.stitch.presentation.entity.StitchWidgetVideo;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetRender;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;

import java.util.ArrayList;
import java.util.List;

public class SpecificWidgetsDivisor {

    /**
     * The source list is kept by reference; the code here only iterates it.
     */
    private final List<StitchWidget> _stitchWidgets;

    private List<StitchWidgetBanner> _widgetBanners;

    private List<StitchWidgetList> _widgetLists;

    private List<StitchWidgetPager> _widgetPager;

    private List<StitchWidgetNative> _widgetNativeViews;

    private List<StitchWidgetVideo> _widgetVideos;

    private List<StitchWidgetMediaBanner> _widgetMediaBanner;

    private List<StitchWidgetGrid> _widgetGrids;

    private List<StitchWidgetCard> _widgetCards;

    private List<StitchWidgetSubscription> _widgetSubscriptions;

    /**
     * The constructor is package-private, so instances are created from within this package.
     */
    SpecificWidgetsDivisor(List<StitchWidget> stitchWidgetList) {
        _stitchWidgets = stitchWidgetList;
    }

    public List<StitchWidgetGrid> getWidgetGrids() {
        return _widgetGrids;
    }

    public List<StitchWidgetBanner> getWidgetBanners() {
        return _widgetBanners;
    }

    public List<StitchWidgetList> getWidgetLists() {
        return _widgetLists;
    }

    public List<StitchWidgetPager> getWidgetPager() {
        return _widgetPager;
    }

    public List<StitchWidgetNative> getWidgetNativeViews() {
        return _widgetNativeViews;
    }

    public List<StitchWidgetVideo> getWidgetVideos() {
        return _widgetVideos;
    }

    public List<StitchWidgetMediaBanner> getWidgetMediaBanner() {
        return _widgetMediaBanner;
    }

    public List<StitchWidgetCard> getWidgetCards() {
        return _widgetCards;
    }

    public List<StitchWidgetSubscription> getWidgetSubscriptions() {
        return _widgetSubscriptions;
    }

    /**
     * Allocating the lists here rather than in the constructor resets any earlier results. The
     * method returns this, so a getter can be chained directly after it.
     */
    public SpecificWidgetsDivisor divideWidgets(){
        _widgetBanners = new ArrayList<>();
        _widgetLists = new ArrayList<>();
        _widgetPager = new ArrayList<>();
        _widgetNativeViews = new ArrayList<>();
        _widgetVideos = new ArrayList<>();
        _widgetMediaBanner = new ArrayList<>();
        _widgetGrids = new ArrayList<>();
        _widgetCards = new ArrayList<>();
        _widgetSubscriptions = new ArrayList<>();

        addWidgetsInSpecificList(_stitchWidgets);
        return this;
    }

    private void addWidgetsInSpecificList(List<StitchWidget> widgets){
        // Branch order matters: a Banner is checked against the web and video types before the
        // generic Banner case. For example, a Banner of type video goes only into _widgetVideos
        // and never also into _widgetBanners. Each cast assumes that the object's class matches
        // its render and type; a mismatch throws ClassCastException.
        for (StitchWidget widget : widgets) {
            if (StitchWidgetRender.Banner.equals(widget.getRender()) && StitchWidgetType.web.equals(widget.getType())) {
                _widgetMediaBanner.add((StitchWidgetMediaBanner) widget);
            } else if (StitchWidgetRender.Banner.equals(widget.getRender()) && StitchWidgetType.video.equals(widget.getType())) {
                _widgetVideos.add((StitchWidgetVideo) widget);
            } else if (StitchWidgetRender.Banner.equals(widget.getRender())) {
                _widgetBanners.add((StitchWidgetBanner) widget);
            } else if (StitchWidgetRender.Grid.equals(widget.getRender())) {
                _widgetGrids.add((StitchWidgetGrid) widget);
            } else if (StitchWidgetRender.Card.equals(widget.getRender())) {
                _widgetCards.add((StitchWidgetCard) widget);
            } else if (StitchWidgetRender.List.equals(widget.getRender())) {
                _widgetLists.add((StitchWidgetList) widget);
            } else if (StitchWidgetRender.Pager.equals(widget.getRender())) {
                _widgetPager.add((StitchWidgetPager) widget);
            } else if (StitchWidgetRender.Native.equals(widget.getRender())) {
                _widgetNativeViews.add((StitchWidgetNative) widget);
                //FIXME The subscription is ONLY in container
            } else if(StitchWidgetRender.Container.equals(widget.getRender())) {
                // A subscription container is added to its own list first and then, like any
                // container, has its children sorted.
                if(StitchWidgetType.SUBSCRIPTION.equals(widget.getType())){
                    _widgetSubscriptions.add((StitchWidgetSubscription)widget);
                }
                // Recursion into the children. A container that is not a subscription appears in
                // no list itself, only its children do, and a widget matching no branch is
                // skipped.
                addWidgetsInSpecificList(((StitchWidgetContainer)widget).getWidgets());
            }
        }
    }


}
