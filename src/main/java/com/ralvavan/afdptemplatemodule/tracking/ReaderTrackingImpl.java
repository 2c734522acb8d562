/*
 * Turns reader bus events into analytics events and forwards them to the kiosk analytics
 * controller. onBusEvent asks getTransformer for a new transformer matched to the event's runtime
 * type, gives it the reader context, and sends whatever the transformer builds. Each transformer
 * extends AbsEventTrackingTransformer, which derives the shared category and location label, and
 * fills in action, title, issue and label plus its own extra properties. A transformer that cannot
 * classify an event throws, and onBusEvent catches any exception and only logs it, so nothing is
 * sent for that event. Action strings are the names of the TrackingType constants.
 */
package com.ralvavan.afdptemplatemodule.tracking;

import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.MalformedJsonException;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.LocationUtils;
import com.ralvavan.dp.reader.sdk.ReaderManagerService;
import com.ralvavan.storekit.StoreKit;

/**
 * Tracking reader events and propagate it to the kiosk analytics controller
 */
public class ReaderTrackingImpl implements EventBusService.BusListener {

    @Override
    public void onBusEvent(AVEReaderContext aveReaderContext, @NonNull EventBusService.ReaderEvent event) {
        // A fresh transformer is created for every event, so the context stored in it never
        // carries over from one event to the next.
        EventTrackingTransformInterface transformer = getTransformer(event);

        // Event types not matched by getTransformer are dropped here without logging.
        if (null != transformer) {
            // Must come before building the event, because buildLabel reads the stored context to
            // find the reader type and the current document.
            transformer.setAveReaderContext(aveReaderContext);
            try {
                // The transformer is used through the raw interface type, so the event is passed
                // unchecked; this works because getTransformer picked the transformer by the same
                // runtime type. Whatever the transformer returns is passed on unchanged, including
                // the null that MediaEventTransformer returns for skipped events.
                ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController()
                        .sendEvent(transformer.getAnalyticsDataFromEvent(event));
            } catch (Exception e) {
                // Catches every failure from building or sending, including the exceptions the
                // getActionName methods throw for unclassified events and any cast or number
                // parsing failure in buildLabel; the event is logged only at verbose level and
                // otherwise lost.
                Log.v("Analytics reader", "Malformed analytics...");
            }
        }
    }

    /**
     * Return the transformer of the given @event
     *
     * @param event the reader event to transform
     * @return the appropriate transformer class inside {this} class, if not supported, return null
     */
    public EventTrackingTransformInterface getTransformer(EventBusService.ReaderEvent event) {
        // The checks run in order and the first match wins, so an event class that is an instance
        // of more than one listed type gets the transformer of the earlier check.
        if (event instanceof EventBusService.LEMediaEvent) {
            return new MediaEventTransformer();
        } else if (event instanceof EventBusService.AveActionEvent) {
            return new AveActionEventTransformer();
        } else if (event instanceof EventBusService.ClippingCreatedEvent) {
            return new ClippingEventTransformer();
        } else if (event instanceof EventBusService.SearchedEvent) {
            return new SearchEventTransformer();
        } else if (event instanceof EventBusService.FeatureStateChangedEvent) {
            return new FeatureEventTransformer();
        } else if (event instanceof EventBusService.MenuItemClickedEvent) {
            return new MenuItemEventTransformer();
        } else if (event instanceof EventBusService.AnnotationEvent) {
            return new AnnotationEventTransformer();
        } else if (event instanceof EventBusService.LocationSwitchedEvent) {
            return new LocationEventTransformer();
        } else if (event instanceof EventBusService.LEFullscreenedEvent) {
            return new FullscreenedEventTransformer();
        }
        // A null result makes onBusEvent skip the event entirely.
        return null;
    }

    /**
     * Typed by the event class each transformer handles; implementations get setAveReaderContext
     * from AbsEventTrackingTransformer.
     */
    interface EventTrackingTransformInterface<T extends EventBusService.ReaderEvent> {
        /**
         * Implementations may throw to signal that the event is not tracked; onBusEvent treats any
         * throw as skip.
         */
        DefaultAnalyticsEvent getAnalyticsDataFromEvent(T event) throws Exception;

        void setAveReaderContext(AVEReaderContext aveReaderContext);
    }

    /**
     * Non-static inner class, so instances need an enclosing ReaderTrackingImpl, as created in
     * getTransformer.
     */
    public abstract class AbsEventTrackingTransformer {
        /**
         * Set by onBusEvent before each use; buildLabel would fail if it were still null.
         */
        AVEReaderContext _aveReaderContext;

        public void setAveReaderContext(AVEReaderContext aveReaderContext) {
            this._aveReaderContext = aveReaderContext;
        }

        /**
         * Joins title and issue names with a fixed prefix, for example title "Mag" and issue "42"
         * give "ti_Mag_42"; null names appear as the text "null".
         */
        public String buildCategory(EventBusService.ReaderEvent event) {
            String titleName = event.getIssue().getTitleName();
            String issueName = event.getIssue().getIssueName();

            return "ti_" + titleName + "_" + issueName;
        }

        /**
         * Returns an empty string when no rule below applies, for example when no page is found
         * for the location or the reader type matches neither case.
         */
        public String buildLabel(Location location) {
            String label = "";
            // Reader type is read even for article locations, where it is not used, so the reader
            // manager service and its current reader must be available in every case.
            int readerType = ((ReaderManagerService) _aveReaderContext.getReaderService(AVEReaderContext.SERVICE_READER_MANAGER)).getCurrentReader().getType();
            // Article locations use the article value directly and skip the page lookup.
            if (location instanceof Location.ArticleLocation) {
                label = ((Location.ArticleLocation) location).getArticle();
            } else {
                // The context is cast to ReaderActivity to reach the document, so this path
                // requires the context passed to onBusEvent to be that activity; otherwise the
                // cast throws and onBusEvent logs and drops the event.
                Page pageFromLocation = LocationUtils.getPageFromLocation(location, ((ReaderActivity) _aveReaderContext).getAveDocument(), _aveReaderContext);

                if (null != pageFromLocation) {
                    // A page's own stat tag takes priority over any generated label, whatever the
                    // reader type.
                    if (!TextUtils.isEmpty(pageFromLocation.getStatTag())) {
                        label = pageFromLocation.getStatTag();
                    } else if (readerType == 0) {
                        // The page index is stored as text and is zero based, so "4" gives
                        // "page_5"; text that is not a number throws and the event is dropped by
                        // onBusEvent.
                        label = "page_" + (Integer.parseInt(pageFromLocation.getPageIndex()) + 1);
                    } else if (readerType == 1 && location instanceof Location.PagePositionLocation) {
                        // Only position locations carry section and page, both zero based, so
                        // section 2 and page 0 give "article_3/page_1"; other location kinds leave
                        // the label empty for this reader type.
                        Location.PagePositionLocation pagePositionLocation = (Location.PagePositionLocation) location;
                        label = "article_" + (pagePositionLocation.getSection() + 1) + "/page_" + (pagePositionLocation.getPage() + 1);
                    }
                }
            }
            return label;
        }
    }

    // --------------------------------------------------------------------------------
    // ----------- All the transformer class for each kind of event-------------------
    // --------------------------------------------------------------------------------

    public class FullscreenedEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.LEFullscreenedEvent> {
        /**
         * getActionName runs first in the chain, so an element it cannot classify aborts the whole
         * build before any property is set.
         */
        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.LEFullscreenedEvent event) throws Exception {
            DefaultAnalyticsEvent eventData = new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()));

            // Without a tracking element the event still carries action and label but no URL or
            // stat identifier.
            if (event.getLETrackingID() != null) {
                if (event.getLETrackingID() instanceof LEVideoDescription) {
                    eventData.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((LEVideoDescription) event.getLETrackingID()).getFileSource().getRelativePath());
                }

                if (event.getLETrackingID() instanceof LESoundDescription) {
                    eventData.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((LESoundDescription) event.getLETrackingID()).getFileSource().getRelativePath());
                }

                if (event.getLETrackingID() instanceof LEImageDescription) {
                    eventData.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((LEImageDescription) event.getLETrackingID()).getFileSource().getRelativePath());
                }

                // Uses the element's stat tag when it is non-empty, otherwise falls back to the
                // element's ID.
                eventData.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, !TextUtils.isEmpty(event.getLETrackingID().getStatTag()) ? event.getLETrackingID().getStatTag() : event.getLETrackingID().getID());
            }

            return eventData;
        }

        /**
         * Maps the fullscreened element's description class to an action; a null element or any
         * other class throws, which onBusEvent turns into a dropped event.
         */
        public String getActionName(EventBusService.LEFullscreenedEvent event) throws Exception {
            if (event.getLETrackingID() != null) {
                if (event.getLETrackingID() instanceof LEImageDescription) {
                    return TrackingType.rd_imageFullscreen.name();
                } else if (event.getLETrackingID() instanceof LEImageCollectionDescription) {
                    return TrackingType.rd_slideShowFullscreen.name();
                } else if (event.getLETrackingID() instanceof LEVideoDescription) {
                    return TrackingType.rd_watchVideo.name();
                }
            }
            // The exception only serves as the not-tracked signal; its message is empty and
            // onBusEvent never reads it.
            throw new MalformedJsonException("");
        }
    }

    /**
     * Builds media playback events, and unlike the other transformers it can return null to skip
     * an event.
     */
    public class MediaEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.LEMediaEvent> {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.LEMediaEvent event) throws Exception {

            // only the media event types 1062 and 1063 are tracked
            if (!(event.getType() == 1063 || event.getType() == 1062)) {
                return null;
            }

            // Progress is scaled by 100 into a percentage string, so 0.25 becomes "25.0";
            // getActionName runs first in the chain and throws for unsupported elements.
            DefaultAnalyticsEvent eventData = new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()))
                    .putProperty("%played", "" + (event.getProgress() * 100.0F));

            // Name and URL are added only for sound elements; other elements, such as read-aloud
            // ones, still get the stat identifier below.
            if (event.getLETrackingID() != null) {
                if (event.getLETrackingID() instanceof LESoundDescription) {
                    String relativePath = ((LESoundDescription) event.getLETrackingID()).getFileSource().getRelativePath();

                    // A sound element without a path skips the whole event rather than sending one
                    // without a name.
                    if (TextUtils.isEmpty(relativePath)) {
                        return null;
                    }

                    // Splits on a literal dot, so "audio/track.mp3" gives the name "audio/track";
                    // ".mp3" gives an empty name.
                    String[] splitRelativePath = relativePath.split("\\.");

                    // The length check matters because a path made only of dots, such as "...",
                    // splits into an empty array.
                    if (null != splitRelativePath && splitRelativePath.length > 0) {
                        eventData.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, splitRelativePath[0]);
                    }

                    if (event.getLETrackingID() instanceof LESoundDescription) {
                        eventData.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((LESoundDescription) event.getLETrackingID()).getFileSource().getRelativePath());
                    }


                    if (event.getLETrackingID() instanceof LEVideoDescription) {
                        eventData.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((LEVideoDescription) event.getLETrackingID()).getFileSource().getRelativePath());
                    }
                }

                // Same stat tag then ID fallback as the fullscreen transformer.
                eventData.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, !TextUtils.isEmpty(event.getLETrackingID().getStatTag()) ? event.getLETrackingID().getStatTag() : event.getLETrackingID().getID());
            }

            return eventData;
        }

        /**
         * Checks video, then sound, then read-aloud descriptions; a null element or any other
         * class throws and the event is dropped.
         */
        public String getActionName(EventBusService.LEMediaEvent event) throws Exception {
            if (event.getLETrackingID() != null) {
                if (event.getLETrackingID() instanceof LEVideoDescription) {
                    return TrackingType.rd_watchVideo.name();
                } else if (event.getLETrackingID() instanceof LESoundDescription) {
                    return TrackingType.rd_listenAudio.name();
                } else if (event.getLETrackingID() instanceof LEKaraokeDescription) {
                    return TrackingType.rd_playReadAloud.name();
                }
            }
            throw new MalformedJsonException("");
        }
    }

    /**
     * Never throws, so every action event that reaches it produces an analytics event.
     */
    public class AveActionEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.AveActionEvent> {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.AveActionEvent event) {
            DefaultAnalyticsEvent analyticsEvent = new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()));

            // The action's own stat tag is preferred; the element's stat tag or ID is used only
            // when this one is empty.
            String statTag = event.getAveActionDescription().getStatTag();
            if (event.getAveActionDescription() instanceof AveActionGoToWeb) {
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((AveActionGoToWeb) event.getAveActionDescription()).getUrl());
            }
            // With no tracking element, neither the fallback nor the name is applied, so the stat
            // identifier may be empty or null.
            if (event.getLETrackingID() != null) {
                if (TextUtils.isEmpty(statTag)) {
                    statTag = !TextUtils.isEmpty(event.getLETrackingID().getStatTag()) ? event.getLETrackingID().getStatTag() : event.getLETrackingID().getID();
                }
                // The name comes from the action description, not from the element, even though it
                // is added only when an element is present.
                analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, event.getAveActionDescription().getActionName());
            }
            // Always set, even when every source above was empty.
            analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, statTag);
            return analyticsEvent;
        }

        /**
         * Web link actions are reported separately; every other action kind falls into the generic
         * action.
         */
        public String getActionName(EventBusService.AveActionEvent event) {
            if (event.getAveActionDescription() instanceof AveActionGoToWeb) {
                return TrackingType.rd_clickOnLink.name();
            } else {
                return TrackingType.rd_action.name();
            }
        }
    }

    /**
     * Clippings are always tracked; the value is the short string form of the clipping's relative
     * rectangle.
     */
    public class ClippingEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.ClippingCreatedEvent> {
        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.ClippingCreatedEvent event) {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, TrackingType.rd_addClipping.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, event.getRelativeRect().toShortString());
        }
    }

    /**
     * Searches are always tracked, with the raw search terms as the value.
     */
    public class SearchEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.SearchedEvent> {
        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.SearchedEvent event) {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, TrackingType.rd_contentSearch.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, event.getSearchTerms());
        }
    }

    /**
     * Feature state changes are tracked only when getActionName accepts the feature code; all
     * others are dropped by onBusEvent.
     */
    public class FeatureEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.FeatureStateChangedEvent> {
        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.FeatureStateChangedEvent event) throws Exception {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()));
        }

        public String getActionName(EventBusService.FeatureStateChangedEvent event) throws Exception {
            // Codes 2 and -1 both map to the page matrix action; every other code throws.
            if (event.getUIFeatureCode() == 2 || event.getUIFeatureCode() == -1) {
                return TrackingType.rd_showPageMatrix.name();
            }
            throw new MalformedJsonException("");
        }
    }

    /**
     * Menu clicks are tracked only for the item types getActionName recognises.
     */
    public class MenuItemEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.MenuItemClickedEvent> {
        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.MenuItemClickedEvent event) throws Exception {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()));
        }

        /**
         * Types 1001, 3 and 5 each map to one action; any other type throws and the click is not
         * reported.
         */
        public String getActionName(EventBusService.MenuItemClickedEvent event) throws Exception {
            if (event.getMenuItemType() == 1001) {
                return TrackingType.rd_goToSummary.name();
            } else if (event.getMenuItemType() == 3) {
                return TrackingType.rd_showHelp.name();
            } else if (event.getMenuItemType() == 5) {
                return TrackingType.rd_toc.name();
            } else {
                throw new MalformedJsonException("");
            }
        }
    }

    /**
     * The action depends on both the annotation type and the event type, decided in getActionName
     * before any property is built.
     */
    public class AnnotationEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.AnnotationEvent> {
        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.AnnotationEvent event) throws Exception {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()));
        }

        /**
         * Toggle events are not sorted by event type alone; their visibility decides between add
         * and remove, so a toggled bookmark that becomes visible reports the same action as an
         * added one.
         */
        public String getActionName(EventBusService.AnnotationEvent event) throws MalformedJsonException {

            // annotation type 4 is a bookmark, 5 a note; event type 1012 creates, 1013 removes, 1011 toggles
            if (event.getAnnotationType() == 4 && event.getType() == 1012) {
                return TrackingType.rd_addBookmark.name();
            } else if (event.getAnnotationType() == 5 && event.getType() == 1012) {
                return TrackingType.rd_addNote.name();
            } else if (event.getAnnotationType() == 4 && event.getType() == 1013) {
                return TrackingType.rd_removeBookmark.name();
            } else if (event.getAnnotationType() == 5 && event.getType() == 1013) {
                return TrackingType.rd_removeNote.name();
            } else if (event.getType() == 1011) {
                if (event.getAnnotationType() == 4) {
                    // Assumes every event of type 1011 is an AnnotationToggledEvent; if not, the
                    // cast throws and onBusEvent drops the event.
                    if (((EventBusService.AnnotationToggledEvent) event).isVisible()) {
                        return TrackingType.rd_addBookmark.name();
                    } else {
                        return TrackingType.rd_removeBookmark.name();
                    }
                } else if (event.getAnnotationType() == 5) {
                    if (((EventBusService.AnnotationToggledEvent) event).isVisible()) {
                        return TrackingType.rd_addNote.name();
                    } else {
                        return TrackingType.rd_removeNote.name();
                    }
                }
            }
            throw new MalformedJsonException("");
        }
    }

    /**
     * Page reads use the location the reader switched to, not the one it left, and add the device
     * orientation as the value.
     */
    public class LocationEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.LocationSwitchedEvent> {
        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.LocationSwitchedEvent event) {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, TrackingType.rd_pageRead.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ti_" + event.getIssue().getTitleName() + "_" + event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, buildValue())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getNewLocation()));
        }

        /**
         * Reads the orientation from the application context at send time rather than from the
         * event, so it reflects the device when the event is handled.
         */
        public String buildValue() {
            // Only landscape is reported as such; portrait, square and undefined orientations all
            // become "portrait".
            int orientation = StoreKit.getInstance().getApplicationContext().getResources().getConfiguration().orientation;
            return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        }
    }

    /**
     * Constant names are sent verbatim as action strings through name(), so renaming a constant
     * changes the value reported to analytics.
     */
    public enum TrackingType {
        unknown,
        rd_pageRead,
        rd_addNote,
        rd_addBookmark,
        rd_removeNote,
        rd_removeBookmark,
        rd_showHelp,
        rd_showPageMatrix,
        rd_goToSummary,
        rd_contentSearch,
        rd_addClipping,
        rd_toc,
        rd_clickOnLink,
        rd_action,
        rd_imageFullscreen,
        rd_slideShowFullscreen,
        rd_watchVideo,
        rd_listenAudio,
        rd_playReadAloud,
        rd_launchGuidedReading,
        rd_performQuiz,
        rd_submitQuizResult
    }

}
