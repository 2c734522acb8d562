/*
 * Extends the store-kit tracking so that each tracked stitch event can also be turned into a
 * DefaultAnalyticsEvent and sent to the kiosk's analytics controller. An enum maps integer event
 * codes to names, and the name becomes the ACTION property. Each nested event subclass implements
 * the transform interface: it sets action, category and label, then adds custom dimensions from
 * the stitch, issue, title, SKU and source references it carries. onTrackEvent runs the superclass
 * handling first and then sends the transformed event, but only for events that implement the
 * interface.
 */
package com.ralvavan.afdptemplatemodule.tracking;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.SocketException;

public class ModuleTrackingImpl extends SKTrackingImpl {

    /**
     * Codes 101 to 107 are reused below as the codes of the va_ constants, ks_restore and
     * gn_push_setting, so the enum and these constants stay in step.
     */
    public static final int KS_ACCOUNT_LOGIN = 101;
    public static final int KS_ACCOUNT_LOGOUT = 102;
    public static final int KS_ACCOUNT_SKIP = 103;
    public static final int KS_SIGN_UP = 104;
    public static final int KS_SIGN_UP_SUCCESS = 105;
    public static final int GN_RESTORE = 106;
    public static final int GN_PUSH_SETTINGS = 107;

    /**
     * These library click codes back vl_title_click and vl_last_read_click.
     */
    public static final int KS_LIBRARY_TITLE_CLICK = 120;
    public static final int KS_LIBRARY_ISSUE_CLICK = 121;

    /**
     * Each constant's name is sent verbatim as the ACTION value, so renaming a constant changes
     * the reported action. Codes do not follow declaration order (se_list_seeAll is 1,
     * se_list_click is 6), and 23 to 29 are unused.
     */
    public enum ModuleTrackingType {
        unknown(-1), se_banner_click(0), se_list_click(6), se_list_seeAll(1),se_grid_click(7), se_grid_seeAll(2), se_nativeView_click(3), se_spotlight_click(4),
        se_featuredItem_click(5), se_videoItem_plays(8), ks_language_switch(9), ks_purchase(10), ks_purchase_success(11),
        ks_purchase_fail(12), ks_download(13), ks_download_fail(14), ks_download_success(15), ks_download_cancel(16),
        ks_read(17), ks_subscribe(18), gn_searchIcon_Click(19), vsh_search_request(20), vsh_searchResult_click(21),
        ks_share(22), va_login(KS_ACCOUNT_LOGIN), va_logout(KS_ACCOUNT_LOGOUT), va_skipLogin(KS_ACCOUNT_SKIP),
        va_signup(KS_SIGN_UP), va_signup_success(KS_SIGN_UP_SUCCESS), ks_restore(GN_RESTORE), gn_push_setting(GN_PUSH_SETTINGS),
        vl_title_click(KS_LIBRARY_TITLE_CLICK), vl_last_read_click(KS_LIBRARY_ISSUE_CLICK),
        ks_vouchers_success(30), ks_vouchers_fail(31), ks_deeplink(32), ks_mail_support(33);

        /**
         * The nested event classes compare getType() directly against this package-visible code.
         */
        int _eventType;

        ModuleTrackingType(int code) {
            _eventType = code;
        }

        /**
         * Scans values() linearly and returns the first constant with a matching code. An
         * unmatched code, such as 25, yields unknown, so ACTION becomes "unknown" and never null.
         */
        public static ModuleTrackingType getTypeFromIdType(int code) {
            for (ModuleTrackingType type : values()) {
                if (type._eventType == code) {
                    return type;
                }
            }
            return unknown;
        }
    }

    /**
     * Package-visible contract that onTrackEvent checks with instanceof to decide whether an event
     * is forwarded to analytics.
     */
    interface EventTrackingTransformInterface {
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent();
    }

    public static class ModuleStitchEvent extends SKStitchEvent implements EventTrackingTransformInterface {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType trackingType = ModuleTrackingType.getTypeFromIdType(getType());
            // Sends only the ACTION, with no category, label or custom dimensions.
            return new DefaultAnalyticsEvent().putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, trackingType.name());
        }
    }

    public static class ModuleStitchRefEvent extends SKStitchRefEvent implements EventTrackingTransformInterface {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType trackingType = ModuleTrackingType.getTypeFromIdType(getType());
            // CATEGORY is the store display name, or "" when there is no stitch reference.
            // putCustomDimensions runs afterwards and can put CATEGORY again.
            return putCustomDimensions(new DefaultAnalyticsEvent().putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, trackingType.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY,
                            getStitchRef() != null ? getStitchRef().getDisplayName() : ""));
        }

        public DefaultAnalyticsEvent putCustomDimensions(DefaultAnalyticsEvent event) {
            if (getStitchRef() != null) {
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL, getStitchRef().getDisplayName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE, getStitchRef().getLocal());
            }

            // For language switch (code 9), a locale of "fr" puts CATEGORY
            // "ks_language_switch_event_fr".
            if (getType() == ModuleTrackingType.ks_language_switch._eventType && getStitchRef() != null) {
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ks_language_switch_event_" + getStitchRef().getLocal());
            }

            return event;
        }
    }

    public static class ModuleSEContainerEvent extends SKSEContainerEvent implements EventTrackingTransformInterface {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType trackingType = ModuleTrackingType.getTypeFromIdType(getType());
            // TextUtils.isEmpty treats null and "" alike, so LABEL is "" for either; otherwise an
            // item "Cover" gives "se_Cover".
            return putCustomDimensions(new DefaultAnalyticsEvent().putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, trackingType.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategoryValue())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, TextUtils.isEmpty(getItemName()) ? ""
                            : "se_" + getItemName()));
        }

        public String buildCategoryValue() {
            // Plain concatenation, so a null reference gives "se_null".
            return "se_" + getReference() ;
        }

        public DefaultAnalyticsEvent putCustomDimensions(DefaultAnalyticsEvent event){

            if(getStitchRef() != null) {
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL,
                        getStitchRef().getDisplayName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE,
                        getStitchRef().getLocal());
            }

            // Applies only to spotlight clicks (code 4) with an issue. TITLE prefers the title
            // reference over the issue's own title name. LABEL "ti_<title>_<issue>" is put after
            // the "se_" label set earlier, e.g. title News with issue Issue12 gives
            // "ti_News_Issue12".
            if (getType() == ModuleTrackingType.se_spotlight_click._eventType && getIssueRef() != null) {
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, getIssueRef().getName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, getTitleRef() != null ? getTitleRef().getName()
                        : getIssueRef().getTitleName());

                String categoryValue = "ti_";
                categoryValue += getIssueRef().getTitleName() + "_" + getIssueRef().getName();
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, categoryValue);
            }
            return event;
        }
    }

    public static class ModuleKioskElementEvent extends SKKioskElementEvent implements EventTrackingTransformInterface {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType trackingType = ModuleTrackingType.getTypeFromIdType(getType());
            return putCustomDimensions(new DefaultAnalyticsEvent().putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, trackingType.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategoryValue())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabelValue()));
        }

        /**
         * Precedence is issue, then product, then title, then "ks_appShare". Issue gives
         * "ti_News_Issue12". A product with _titles A and B and product id p1 gives "tp_A_B_p1",
         * or "" when the id is empty. A product with only a title reference appends the id with no
         * separator, e.g. "tp_Ap1". A product with neither _titles nor a title reference returns
         * "".
         */
        public String buildCategoryValue() {
            String categoryValue = "";
            if (getIssueRef() != null) {
                categoryValue = "ti_";
                categoryValue += getIssueRef().getTitleName() + "_" + getIssueRef().getName();
            } else if (getProductRef() != null) {
                if (_titles != null) {
                    if (!TextUtils.isEmpty(getSkuRef().getProductId())) {
                        categoryValue = "tp_";
                        for (Title title : _titles) {
                            categoryValue += title.getName() + "_";
                        }
                        categoryValue += getSkuRef().getProductId();
                    }
                } else if (getTitleRef() != null) {
                    categoryValue = "tp_";
                    categoryValue += getTitleRef().getName();
                    if (!TextUtils.isEmpty(getSkuRef().getProductId())) {
                        categoryValue += getSkuRef().getProductId();
                    }
                }
            } else if (getTitleRef() != null) {
                categoryValue = "tt_";
                categoryValue += getTitleRef().getName();
            } else {
                categoryValue = "ks_appShare";
            }

            return categoryValue;
        }

        public String buildLabelValue() {
            // An empty or null view name falls back to the name of SKTrackingFromViewType.unknown.
            return TextUtils.isEmpty(getCurrentViewName()) ? SKTrackingFromViewType.unknown.name()
                    : getCurrentViewName();
        }

        public DefaultAnalyticsEvent putCustomDimensions(DefaultAnalyticsEvent event){
            if(getSourceRef() != null){
                // VALUE is "fullIssue" for a CONTENT source and "preview" otherwise. The purchase
                // branch below puts VALUE again.
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, (getSourceRef().getType() == SourceInfo.SourceType.CONTENT) ? "fullIssue":"preview" );
            }

            if(getStitchRef() != null) {
                // STAT_IDENTIFIER and STORE_MODEL both carry the display name. Without a stitch
                // reference, only purchases set STAT_IDENTIFIER, to "outOfStoreModel".
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, getStitchRef().getDisplayName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL, getStitchRef().getDisplayName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE, getStitchRef().getLocal());
            }

            // Only download failures (code 14) report the exception, mapped to a fixed text by
            // getExceptionName.
            if (getType() == ModuleTrackingType.ks_download_fail._eventType && getException() != null) {
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.EXCEPTION, getExceptionName(getException()));
            }

            // Purchase codes 10, 11 and 12. SKU_PRICE and VALUE are both "0" for an empty price,
            // otherwise the price passed through StringUtils.trimNonDigit. NAME distinguishes a
            // unit sale, which has an issue, from a subscription.
            if (getType() == ModuleTrackingType.ks_purchase._eventType || getType() == ModuleTrackingType.ks_purchase_fail._eventType
                    || getType() == ModuleTrackingType.ks_purchase_success._eventType) {
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.SKU, getSkuRef().getProductId());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.SKU_PRICE, TextUtils.isEmpty(getSkuRef().getPrice()) ? "0"
                        : StringUtils.trimNonDigit(getSkuRef().getPrice()));
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, TextUtils.isEmpty(getSkuRef().getPrice()) ? "0"
                        : StringUtils.trimNonDigit(getSkuRef().getPrice()));
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME,
                        getIssueRef() != null ? "unit_sale" : "subscription");
                if(getStitchRef() == null){
                    event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, "outOfStoreModel");
                }
            }

            // ISSUE is put on every kiosk event: the issue name, else the SKU product id, else "".
            event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, getIssueRef() != null ? getIssueRef().getName()
                    : getSkuRef() != null ? getSkuRef().getProductId() : "");

            if(getIssueRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, getIssueRef().getTitleName());
            } else if(getTitleRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, getTitleRef().getName());
            } else if(getTitlesRef() != null){
                // Puts "_" before every title except the one identical (==) to the first element,
                // so titles A, B, C give "A_B_C".
                String titlesName = "";
                for(Title titleLoop : _titles){
                    titlesName += (_titles.get(0) == titleLoop ? "" : "_") + titleLoop.getName();
                }
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, titlesName);
            }

            // For shares (code 22), NAME carries the metadata and LABEL is put again as "" after
            // the view-name label.
            if (getType() == ModuleTrackingType.ks_share._eventType) {

                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, getMetadata());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, "");

            }
            return event;
        }

        /**
         * The instanceof checks run in order, so the first matching type wins. An HttpException
         * with any status other than 401, 404 or 500, e.g. 403, falls through to "Unknown error".
         */
        public String getExceptionName(Exception e) {
            if (e instanceof SocketException) {
                return "The network connection was lost";
            } else if (e instanceof HttpException) {
                HttpException he = (HttpException) e;
                if (he.getStatusCode() == 401) {
                    return "Unauthorized Account";
                } else if (he.getStatusCode() == 404) {
                    return "File Not Found";
                } else if (he.getStatusCode() == 500) {
                    return "Internal Error";
                }
            } else if (e instanceof MalformedURLException) {
                return "Unzip failed";
            } else if (e instanceof IHttpDownloadUtils.NotEnoughSpaceDiskException) {
                return "Not enough free space";
            }
            return "Unknown error";
        }

    }

    public static class ModuleSearchEvent extends SKSearchEvent implements EventTrackingTransformInterface {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType trackingType = ModuleTrackingType.getTypeFromIdType(getType());
            // LABEL is the raw search terms. The "%played" key carries the result count as text,
            // so 12 results give "12".
            return putCustomDimensions(new DefaultAnalyticsEvent().putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, trackingType.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildSearchCategory())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, getTerms())
                    .putProperty("%played", getResultCount() + ""));
        }

        public String buildSearchCategory(){
            // Only result clicks (code 21) get a reference-based category. Search requests and
            // other codes use the fixed "vsh_search_event".
            return getType() == ModuleTrackingType.vsh_searchResult_click._eventType ? buildCategoryValue() : "vsh_search_event";
        }

        public String buildCategoryValue()
        {
            // Like the kiosk version, but with no product branch and no fallback, so it returns ""
            // when there is neither an issue nor a title.
            String categoryValue = "";
            if (getIssueRef() != null) {
                categoryValue = "ti_";
                categoryValue += getIssueRef().getTitleName() + "_" + getIssueRef().getName();
            } else if (getTitleRef() != null) {
                categoryValue = "tt_";
                categoryValue += getTitleRef().getName();
            }

            return categoryValue;
        }

        public DefaultAnalyticsEvent putCustomDimensions(DefaultAnalyticsEvent event){
            // ISSUE and TITLE are added only when an issue is present. A title alone affects just
            // the category.
            if(getIssueRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, getIssueRef().getName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, getIssueRef().getTitleName());
            }
            return event;
        }

    }

    public static class ModuleVideoEvent extends SKVideoEvent implements EventTrackingTransformInterface {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType trackingType = ModuleTrackingType.getTypeFromIdType(getType());
            String scheme = Uri.parse(getVideoUrl()).getScheme();
            // Sends no custom dimensions. For a URL whose path ends in /videos/intro.mp4, CATEGORY
            // is "se_intro.mp4", NAME is "intro.mp4", and LABEL is "se_video_" followed by the
            // full URL.
            return new DefaultAnalyticsEvent().putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, trackingType.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "se_" + Uri.parse(getVideoUrl()).getLastPathSegment())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, "se_video_" + getVideoUrl())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, Uri.parse(getVideoUrl()).getLastPathSegment());
        }
    }

    public static class ModuleWidgetEvent extends SKSMWidgetEvent implements EventTrackingTransformInterface {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType trackingType = ModuleTrackingType.getTypeFromIdType(getType());
            // Sets only ACTION and CATEGORY, so widget events carry no LABEL.
            return putCustomDimensions(new DefaultAnalyticsEvent().putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, trackingType.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategoryValue()));
        }

        public String buildCategoryValue() {
            return  "se_" + getReference();
        }

        public DefaultAnalyticsEvent putCustomDimensions(DefaultAnalyticsEvent event){

            if(getStitchRef() != null) {
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL,
                        getStitchRef().getDisplayName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE,
                        getStitchRef().getLocal());
            }

            return event;
        }
    }

    @Override
    public void onTrackEvent(@NonNull GlobalStitchEvent globalStitchEvent) {
        // The superclass handling runs first and for every event, whether or not it is forwarded
        // below.
        super.onTrackEvent(globalStitchEvent);
        if (globalStitchEvent instanceof EventTrackingTransformInterface) {
            DefaultAnalyticsEvent defaultAnalyticsEvent = ((EventTrackingTransformInterface) globalStitchEvent).getAnalyticsDataFromEvent();
            // The analytics controller is reached through the ModuleKiosk singleton's controller
            // factory, so that singleton must be set up before events are tracked.
            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(defaultAnalyticsEvent);
        }
    }

}
