/*
 * Event bus contract: BusListeners register with addListener, and dispatch turns an int code and
 * untyped parameters into a ReaderEvent, which every listener receives along with the reader
 * context. The nested event interfaces form a tree under ReaderEvent. Container events cover the
 * reader lifecycle and user interface actions such as annotations, clippings, menus, search and
 * jumps. Engine events cover location changes and layout element actions, visibility, index and
 * media state. A listener can tell the kinds apart by getType or by which sub-interface an event
 * implements.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.RectF;

import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Hands the events of the reader (codes 1001 to 1063) to the registered listeners.
 */
public interface EventBusService extends Service {

    interface BusListener {

        void onBusEvent(AVEReaderContext container, ReaderEvent event);
    }

    /**
     * An event of the reader: its code, when it was fired, where the reader was and on which
     * issue.
     */
    interface ReaderEvent {

        int getType();

        Location getLocation();

        long getTimestamp();

        IssueData getIssue();
    }

    /**
     * An event that moves the reader to a new location.
     */
    interface LocationSwitchedEvent extends ReaderEvent {

        Location getNewLocation();
    }

    interface ContainerEvent extends ReaderEvent {
    }

    interface EngineEvent extends ReaderEvent {
    }

    /**
     * Extends both ContainerEvent and LocationSwitchedEvent, so a listener that checks for either
     * branch receives it; it adds the elapsed time on the current reader as a long.
     */
    interface EngineSwitchedEvent extends ContainerEvent, LocationSwitchedEvent {

        long getElapsedOnCurrentReader();
    }

    interface ReaderLifecycleEvent extends ContainerEvent {
    }

    interface ReaderLaunchedEvent extends ReaderLifecycleEvent {

        String getUniqueDocumentID();
    }

    interface ReaderQuittingEvent extends ReaderLifecycleEvent {

        long getSessionTime();
    }

    interface UserInterfaceEvent extends ContainerEvent {

        int getUIFeatureCode();
    }

    interface AnnotationEvent extends UserInterfaceEvent {

        int getAnnotationType();
    }

    interface AnnotationCreatedEvent extends AnnotationEvent {
    }

    interface AnnotationUpdatedEvent extends AnnotationEvent {
    }

    interface AnnotationDeletedEvent extends AnnotationEvent {
    }

    interface AnnotationJumpingEvent extends AnnotationEvent {
    }

    /**
     * isVisible is declared separately here, in FeatureStateChangedEvent and in
     * LEVisibilityChangedEvent, with no common parent that declares it.
     */
    interface AnnotationToggledEvent extends AnnotationEvent {

        boolean isVisible();
    }

    interface ClippingEvent extends UserInterfaceEvent {
    }

    interface ClippingCreatedEvent extends ClippingEvent {

        RectF getRelativeRect();
    }

    interface ClippingDeletedEvent extends ClippingEvent {
    }

    interface MenuItemClickedEvent extends UserInterfaceEvent {

        int getMenuItemType();
    }

    interface SearchedEvent extends UserInterfaceEvent {

        String getSearchTerms();

        int getOccurrencesCount();
    }

    /**
     * TocJumpingEvent and BrowseBarJumpingEvent declare their own getNewLocation without extending
     * LocationSwitchedEvent, so a check for LocationSwitchedEvent misses them.
     */
    interface TocJumpingEvent extends UserInterfaceEvent {

        Location getNewLocation();
    }

    interface BrowseBarJumpingEvent extends UserInterfaceEvent {

        Location getNewLocation();
    }

    interface FeatureStateChangedEvent extends UserInterfaceEvent {

        boolean isVisible();
    }

    /**
     * Also sits in two branches, engine and location switch, and adds whether the user started the
     * change.
     */
    interface LocationChangingEvent extends EngineEvent, LocationSwitchedEvent {

        long getCurrentLocationElapsedTime();

        boolean isUserInitiated();
    }

    interface LayoutElementEvent extends EngineEvent {

        /**
         * Every layout element event below carries the element's LayoutElementDescription through
         * this getter.
         */
        LayoutElementDescription getLETrackingID();
    }

    interface AveActionEvent extends LayoutElementEvent {

        AveActionDescription getAveActionDescription();
    }

    interface LEFullscreenedEvent extends LayoutElementEvent {
    }

    interface LEUserGestureDetectedEvent extends LayoutElementEvent {
    }

    interface LEIndexChangedEvent extends LayoutElementEvent {

        int getPreviousContentIndex();

        int getNewContentIndex();
    }

    interface LEVisibilityChangedEvent extends LayoutElementEvent {

        boolean isVisible();
    }

    interface LEMediaEvent extends LayoutElementEvent {

        /**
         * This float progress is shared by the started, paused and stopped media events, which add
         * nothing else.
         */
        float getProgress();
    }

    interface LEMediaStartedEvent extends LEMediaEvent {
    }

    interface LEMediaPausedEvent extends LEMediaEvent {
    }

    interface LEMediaStoppedEvent extends LEMediaEvent {
    }

    void addListener(BusListener listener);

    void removeListener(BusListener listener);

    /**
     * Builds the event of a code from its parameters and hands it to every listener.
     */
    void dispatch(int eventType, Object... eventParameters);
}
