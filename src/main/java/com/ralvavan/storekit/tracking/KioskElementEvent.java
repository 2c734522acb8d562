package com.ralvavan.storekit.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.service.tracking.StitchWidgetEvent;

import java.util.List;

/**
 * Tracking event that carries the kiosk model objects a widget event refers to. Every setter
 * returns the same event so calls can be chained, and every reference may be left null.
 */
public interface KioskElementEvent
        extends StitchWidgetEvent {

    /**
     * Gets an Issue reference
     *
     * @return the issue ref
     */
    @Nullable
    Issue getIssueRef();

    /**
     * Sets an issue reference
     *
     * @param issue the issue reference
     * @return the current TrackingEvent for method chaining
     */
    @NonNull
    KioskElementEvent setIssueRef(Issue issue);

    /**
     * Gets a Title reference
     *
     * @return the title ref
     */
    @Nullable
    Title getTitleRef();

    /**
     * Gets the list of Title references, which is held apart from the single Title reference;
     * either one may be set without the other.
     */
    @Nullable
    List<Title> getTitlesRef();

    /**
     * Sets a title reference
     *
     * @param title the title reference
     * @return the current TrackingEvent for method chaining
     */
    @NonNull
    KioskElementEvent setTitleRef(Title title);

    /**
     * Sets the list of Title references for events that concern several titles at once. The single
     * Title reference is left unchanged.
     */
    @NonNull
    KioskElementEvent setTitlesRef(List<Title> titles);

    /**
     * Gets a Source reference
     *
     * @return the source ref
     */
    @Nullable
    Source getSourceRef();

    /**
     * Sets a source reference
     *
     * @param source the source reference
     * @return the current TrackingEvent for method chaining
     */
    @NonNull
    KioskElementEvent setSourceRef(Source source);

    /**
     * Gets a Product reference
     *
     * @return the product ref
     */
    @Nullable
    Product getProductRef();

    /**
     * Sets a product reference
     *
     * @param product the product reference
     * @return the current TrackingEvent for method chaining
     */
    @NonNull
    KioskElementEvent setProductRef(Product product);

    /**
     * Gets a Sku reference
     *
     * @return the sku ref
     */
    @Nullable
    Sku getSkuRef();

    /**
     * Sets a sku reference
     *
     * @param sku the sku reference
     * @return the current TrackingEvent for method chaining
     */
    @NonNull
    KioskElementEvent setSkuRef(Sku sku);

    /**
     * Gets if this element was called from a push notification
     *
     * @return true if element is called from a push, false otherwise
     */
    boolean isPush();

    /**
     * Sets if this element was called from a push notification
     *
     * @param isPush a boolean which tells if element is called from a push or not
     * @return the current TrackingEvent for method chaining
     */
    @NonNull
    KioskElementEvent setIsPush(boolean isPush);
}
