/*
 * Supplies the concrete event objects for the stitch tracking interfaces as a chain of nested
 * static classes. SKStitchEvent holds type, view name, timestamp, metadata and exception;
 * SKStitchRefEvent adds a Stitch; SKSMWidgetEvent adds a widget and a reference name;
 * SKKioskElementEvent adds catalogue references. SKSEContainerEvent and SKSearchEvent extend the
 * kiosk element event, while SKVideoEvent extends the widget event. Every setter stores its
 * argument and returns this, so an event is built by chained calls on one mutable object. Two
 * getters, getReference and getSkuRef, fall back to related objects when their own field is unset.
 */
package com.ralvavan.storekit.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.service.tracking.StitchReferenceEvent;
import com.ralvavan.stitch.presentation.service.tracking.StitchWidgetEvent;
import com.ralvavan.stitch.presentation.service.tracking.VideoEvent;

import java.util.List;

/**
 * Implements {@link ITracking}
 * <p>
 */
public class SKTrackingImpl
        implements ITracking {
    @Override
    public void onTrackEvent(@NonNull GlobalStitchEvent stitchEvent) {
    }

    /**
     * Video event built on the widget event. Its setters return SKVideoEvent itself, so video
     * fields chain in any order without casts, unlike the inherited setters, which return
     * interface types.
     */
    public static class SKVideoEvent extends SKSMWidgetEvent implements VideoEvent {

        protected String _videoUrl;
        protected String _videoName;
        protected String _videoId;

        @Nullable
        @Override
        public String getVideoUrl() {
            return _videoUrl;
        }

        @NonNull
        @Override
        public SKVideoEvent setVideoUrl(String url) {
            _videoUrl = url;
            return this;
        }

        @Nullable
        @Override
        public String getVideoName() {
            return _videoName;
        }

        @NonNull
        @Override
        public SKVideoEvent setVideoName(String name) {
            _videoName = name;
            return this;
        }

        @Nullable
        @Override
        public String getVideoId() {
            return _videoId;
        }

        @NonNull
        @Override
        public SKVideoEvent setVideoId(String id) {
            _videoId = id;
            return this;
        }
    }

    /**
     * Kiosk element event with an item name. setItemName returns SKSEContainerEvent, but the
     * inherited reference setters return KioskElementEvent, so a chain should set the item name
     * before those calls or cast back.
     */
    public static class SKSEContainerEvent extends SKKioskElementEvent implements SEContainerEvent {
        protected String _itemName;

        @Nullable
        @Override
        public String getItemName() {
            return _itemName;
        }

        @NonNull
        @Override
        public SKSEContainerEvent setItemName(String itemName) {
            _itemName = itemName;
            return this;
        }
    }

    /**
     * Implements {@link KioskElementEvent}
     * <p>
     */
    public static class SKKioskElementEvent extends SKSMWidgetEvent
            implements
            KioskElementEvent {

        protected Issue _issue;
        protected Title _title;
        /**
         * Holds the caller's list instance as given, so later changes to that list show through
         * getTitlesRef.
         */
        protected List<Title> _titles;
        protected Source _source;
        protected Product _product;
        protected Sku _sku;
        /**
         * Defaults to false until setIsPush is called.
         */
        protected boolean _isPush;

        @Nullable
        @Override
        public Issue getIssueRef() {
            return _issue;
        }

        @Nullable
        @Override
        public Title getTitleRef() {
            return _title;
        }

        @Nullable
        @Override
        public List<Title> getTitlesRef() {
            return _titles;
        }

        @Nullable
        @Override
        public Source getSourceRef() {
            return _source;
        }

        @Nullable
        @Override
        public Product getProductRef() {
            return _product;
        }

        @Nullable
        @Override
        public Sku getSkuRef() {
            // An explicitly set sku wins; otherwise the issue's sku is used, and the result is
            // null only when neither is available. For example, after setIssueRef(issue) alone
            // this returns issue.getSku(), and a later setSkuRef(sku) overrides it without
            // changing the issue.
            return _sku != null ? _sku : (_issue != null ? _issue.getSku() : null);
        }

        @Override
        public boolean isPush() {
            return _isPush;
        }

        /**
         * The KioskElementEvent return type drops the subclass type from a chain, so subclass
         * setters such as setItemName or setTerms need a cast after this call.
         */
        @NonNull
        @Override
        public KioskElementEvent setIssueRef(Issue issue) {
            this._issue = issue;
            return this;
        }

        @NonNull
        @Override
        public KioskElementEvent setTitleRef(Title title) {
            this._title = title;
            return this;
        }

        @NonNull
        @Override
        public KioskElementEvent setTitlesRef(List<Title> titles) {
            this._titles = titles;
            return this;
        }

        @NonNull
        @Override
        public KioskElementEvent setSourceRef(Source source) {
            this._source = source;
            return this;
        }

        @NonNull
        @Override
        public KioskElementEvent setProductRef(Product product) {
            this._product = product;
            return this;
        }

        @NonNull
        @Override
        public KioskElementEvent setSkuRef(Sku sku) {
            this._sku = sku;
            return this;
        }

        @NonNull
        @Override
        public KioskElementEvent setIsPush(boolean isPush) {
            this._isPush = isPush;
            return this;
        }
    }

    /**
     * Implements {@link StitchWidgetEvent}
     * <p>
     */
    public static class SKSMWidgetEvent
            extends SKStitchRefEvent
            implements
            StitchWidgetEvent {

        /**
         * Both are optional; getReference prefers _referenceName and consults _widget only when
         * that name is empty.
         */
        protected StitchWidgetInterface _widget;
        protected String _referenceName;

        @Nullable
        @Override
        public String getReference() {
            // TextUtils.isEmpty treats both null and the empty string as unset, so
            // setReference("") still falls back to the widget. With a widget attached, its own
            // reference is returned; otherwise the result is the empty string.
            return !TextUtils.isEmpty(_referenceName)
                    ? _referenceName
                    : (_widget != null ? getElementRef().getReference() : "");
        }

        @NonNull
        @Override
        public StitchWidgetEvent setReference(String reference) {
            _referenceName = reference;
            return this;
        }

        @Nullable
        @Override
        public StitchWidgetInterface getElementRef() {
            return _widget;
        }

        /**
         * The covariant return keeps SKSMWidgetEvent in a chain, whereas setReference returns only
         * the StitchWidgetEvent interface.
         */
        @NonNull
        @Override
        public SKSMWidgetEvent setElementRef(StitchWidgetInterface widget) {
            _widget = widget;
            return this;
        }
    }

    /**
     * Implements {@link StitchReferenceEvent}
     * <p>
     */
    public static class SKStitchRefEvent
            extends SKStitchEvent
            implements
            StitchReferenceEvent {

        protected Stitch _stitch;

        @Nullable
        @Override
        public Stitch getStitchRef() {
            return _stitch;
        }

        @NonNull
        @Override
        public StitchReferenceEvent setStitchRef(Stitch stitch) {
            _stitch = stitch;
            return this;
        }
    }

    /**
     * Implements {@link GlobalStitchEvent}
     * <p>
     */
    public static class SKStitchEvent
            implements
            GlobalStitchEvent {

        /**
         * Defaults to 0 until setType is called.
         */
        protected int _type;
        protected String _viewName;
        protected long _timestamp;
        protected String _metadata;
        protected Exception _exception;

        public SKStitchEvent() {
            // Stamps the creation time in epoch milliseconds, so an event carries a time without
            // the caller setting one; setTimestamp replaces it.
            _timestamp = System.currentTimeMillis();
        }

        @Override
        public int getType() {
            return _type;
        }

        @NonNull
        @Override
        public String getCurrentViewName() {
            return _viewName;
        }

        @Override
        public long getTimestamp() {
            return _timestamp;
        }

        @Nullable
        @Override
        public String getMetadata() {
            return _metadata;
        }

        @Nullable
        @Override
        public Exception getException() {
            return _exception;
        }

        /**
         * Like the other setters in this class, this returns GlobalStitchEvent, so chained calls
         * reach only members of that interface unless the result is cast.
         */
        @NonNull
        @Override
        public GlobalStitchEvent setType(int type) {
            _type = type;
            return this;
        }

        @NonNull
        @Override
        public GlobalStitchEvent setCurrentViewName(String viewName) {
            _viewName = viewName;
            return this;
        }

        @NonNull
        @Override
        public GlobalStitchEvent setTimestamp(long timestamp) {
            _timestamp = timestamp;
            return this;
        }

        @NonNull
        @Override
        public GlobalStitchEvent setMetadata(String metadata) {
            _metadata = metadata;
            return this;
        }

        @NonNull
        @Override
        public GlobalStitchEvent setException(Exception exception) {
            _exception = exception;
            return this;
        }

        public static enum SKTrackingFromViewType {
            deeplink,
            detailview,
            se_spotlightReference,
            se_subscription,
            push,
            unknown
        }

    }

    /**
     * Search event that also carries all the kiosk element references. The result count defaults
     * to 0 and the terms to null until they are set, and its own setters return StitchSearchEvent
     * for chaining.
     */
    public static class SKSearchEvent extends SKKioskElementEvent
            implements StitchSearchEvent {

        protected int _resultCount;
        protected String _requestTerms;

        @Override
        public int getResultCount() {
            return _resultCount;
        }

        @Nullable
        @Override
        public String getTerms() {
            return _requestTerms;
        }

        @NonNull
        @Override
        public StitchSearchEvent setTerms(String terms) {
            _requestTerms = terms;
            return this;
        }

        @NonNull
        @Override
        public StitchSearchEvent setResultCount(int resultCount) {
            _resultCount = resultCount;
            return this;
        }
    }

}
