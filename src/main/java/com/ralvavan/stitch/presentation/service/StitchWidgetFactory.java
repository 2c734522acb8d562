/*
 * Builds presentation widgets from domain widget info objects. createStitchWidgetFromInfo picks a
 * widget class from the info's render value and its runtime class, then hands the new widget to a
 * chain of copy helpers. Each specialised helper first calls the helper for its parent kind, so
 * addAttributesFromWidgetInfoToWidget copies the shared fields and each level adds its own. A
 * container info recurses back into createStitchWidgetFromInfo for each child. When no branch
 * matches, the result is null.
 */
package com.ralvavan.stitch.presentation.service;

import com.ralvavan.stitch.domain.model.info.WidgetBannerInfo;
import com.ralvavan.stitch.domain.model.info.WidgetCardInfo;
import com.ralvavan.stitch.domain.model.info.WidgetContainerInfo;
import com.ralvavan.stitch.domain.model.info.WidgetGridInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.stitch.domain.model.info.WidgetListInfo;
import com.ralvavan.stitch.domain.model.info.WidgetMediaInfo;
import com.ralvavan.stitch.domain.model.info.WidgetNativeInfo;
import com.ralvavan.stitch.domain.model.info.WidgetPagerInfo;
import com.ralvavan.stitch.domain.model.info.WidgetSubscriptionInfo;
import com.ralvavan.stitch.domain.model.info.WidgetVideoInfo;
import com.ralvavan.stitch.presentation.entity.Stitch;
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
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetTarget;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StitchWidgetFactory {

    /**
     * The constructor is package-private, and the factory keeps no state, so one instance can
     * serve any number of calls.
     */
    StitchWidgetFactory() {
    }

    /**
     * Returns null when the render value and the info class disagree, for example render List with
     * an info that is not a WidgetListInfo. The Container render is handled only for
     * WidgetSubscriptionInfo; any other container info gives null.
     */
    public StitchWidget createStitchWidgetFromInfo(Stitch stitch, WidgetInfo widgetInfo) {
        if (widgetInfo.getRender() == WidgetInfo.WidgetRender.Banner) {
            //Videos can also be sources of MediaIds, so it is important to call this condition before the source condition
            if (widgetInfo instanceof WidgetVideoInfo) {
                StitchWidgetVideo widgetVideo = new StitchWidgetVideo();
                addAttributesFromWidgetVideoInfoToWidgetVideo(stitch, (WidgetVideoInfo) widgetInfo, widgetVideo);
                return widgetVideo;
            } else if (widgetInfo instanceof WidgetMediaInfo) {
                StitchWidgetMediaBanner widgetMediaBanner = new StitchWidgetMediaBanner();
                addAttributesFromWidgetMediaInfoToWidgetMedia(stitch, (WidgetMediaInfo) widgetInfo, widgetMediaBanner);
                return widgetMediaBanner;
            } else if (widgetInfo instanceof WidgetBannerInfo) {
                StitchWidgetBanner widgetBanner = new StitchWidgetBanner();
                addAttributesFromWidgetBannerInfoToWidgetBanner(stitch, (WidgetBannerInfo) widgetInfo, widgetBanner);
                return widgetBanner;
            }
        } else if ((widgetInfo.getRender() == WidgetInfo.WidgetRender.List) && (widgetInfo instanceof WidgetListInfo)) {
            StitchWidgetList widgetList = new StitchWidgetList();
            addAttributesFromWidgetListInfoToWidgetList(stitch, (WidgetListInfo) widgetInfo, widgetList);
            return widgetList;
        } else if ((widgetInfo.getRender() == WidgetInfo.WidgetRender.Card) && (widgetInfo instanceof WidgetCardInfo)) {
            StitchWidgetCard widgetCard = new StitchWidgetCard();
            addAttributesFromWidgetCardInfoToWidgetCard(stitch, (WidgetCardInfo) widgetInfo, widgetCard);
            return widgetCard;
        } else if ((widgetInfo.getRender() == WidgetInfo.WidgetRender.Grid) && (widgetInfo instanceof WidgetGridInfo)) {
            StitchWidgetGrid widgetGrid = new StitchWidgetGrid();
            addAttributesFromWidgetGridInfoToWidgetGrid(stitch, (WidgetGridInfo) widgetInfo, widgetGrid);
            return widgetGrid;
        } else if ((widgetInfo.getRender() == WidgetInfo.WidgetRender.Native) && (widgetInfo instanceof WidgetNativeInfo)) {
            StitchWidgetNative widgetNative = new StitchWidgetNative();
            addAttributesFromWidgetNativeInfoToWidgetNative(stitch, (WidgetNativeInfo) widgetInfo, widgetNative);
            return widgetNative;
        } else if ((widgetInfo.getRender() == WidgetInfo.WidgetRender.Pager) && (widgetInfo instanceof WidgetPagerInfo)) {
            StitchWidgetPager widgetPager = new StitchWidgetPager();
            addAttributesFromWidgetPagerInfoToWidgetPager(stitch, (WidgetPagerInfo) widgetInfo, widgetPager);
            return widgetPager;
        } else if ((widgetInfo.getRender() == WidgetInfo.WidgetRender.Container) && (widgetInfo instanceof WidgetSubscriptionInfo)) {
            StitchWidgetSubscription widgetSubscription = new StitchWidgetSubscription();
            addAttributesFromWidgetSubscriptionInfoToWidgetSubscription(stitch, (WidgetSubscriptionInfo) widgetInfo, widgetSubscription);
            return widgetSubscription;
        } else {
            return null;
        }
        // Reached only when the render is Banner but the info is none of the three banner classes.
        return null;
    }

    /**
     * Like every helper here, it does nothing when either argument is null. After the shared
     * fields it copies the limit settings, the see-all flag and the label.
     */
    private void addAttributesFromWidgetListInfoToWidgetList(Stitch stitch, WidgetListInfo infos, StitchWidgetList widget) {
        if (widget == null || infos == null) return;
        addAttributesFromWidgetInfoToWidget(stitch, infos, widget);
        widget.setHasLimit(infos.hasLimit());
        widget.setLimit(infos.getLimit());
        widget.setHasSeeAllButton(infos.hasSeeAllButton());
        widget.setLabel(infos.getLabel());
    }

    private void addAttributesFromWidgetCardInfoToWidgetCard(Stitch stitch, WidgetCardInfo infos, StitchWidgetCard widget) {
        if (widget == null || infos == null) return;
        addAttributesFromWidgetInfoToWidget(stitch, infos, widget);
        widget.setLabel(infos.getLabel());
    }

    /**
     * Besides the label and the see-all flag, a grid carries the autofill flag and a minimum
     * element count.
     */
    private void addAttributesFromWidgetGridInfoToWidgetGrid(Stitch stitch, WidgetGridInfo infos, StitchWidgetGrid widget) {
        if (widget == null || infos == null) return;
        addAttributesFromWidgetInfoToWidget(stitch, infos, widget);
        widget.setLabel(infos.getLabel());
        widget.setAutoFill(infos.isAutofill());
        widget.setMinNumberOfElements(infos.getMinNumberOfElements());
        widget.setHasSeeAllButton(infos.hasSeeAllButton());
    }

    /**
     * Pager and native widgets take only the shared fields.
     */
    private void addAttributesFromWidgetPagerInfoToWidgetPager(Stitch stitch, WidgetPagerInfo infos, StitchWidgetPager widget) {
        if (widget == null || infos == null) return;
        addAttributesFromWidgetInfoToWidget(stitch, infos, widget);
    }

    private void addAttributesFromWidgetNativeInfoToWidgetNative(Stitch stitch, WidgetNativeInfo infos, StitchWidgetNative widget) {
        if (widget == null || infos == null) return;
        addAttributesFromWidgetInfoToWidget(stitch, infos, widget);
    }

    /**
     * Copies the parallax flag and the parallaxed element ids, both as a string and as a list,
     * together with the related html.
     */
    private void addAttributesFromWidgetBannerInfoToWidgetBanner(Stitch stitch, WidgetBannerInfo infos, StitchWidgetBanner widget) {
        if (widget == null || infos == null) return;
        addAttributesFromWidgetInfoToWidget(stitch, infos, widget);
        widget.setHasParallax(infos.hasParallax());
        widget.setParallaxElementIdsString(infos.getParallaxedElementIdsString());
        widget.setParallaxElementIdList(infos.getParallaxedElementIds());
        widget.setParallaxElementHtml(infos.getParallaxedElementHtml());
    }

    /**
     * Copies the shared and parallax fields first through the banner helper, then the cache flag.
     * The info's active flag becomes the widget's user-interaction flag.
     */
    private void addAttributesFromWidgetMediaInfoToWidgetMedia(Stitch stitch, WidgetMediaInfo infos, StitchWidgetMediaBanner widget) {
        if (widget == null || infos == null) return;
        addAttributesFromWidgetBannerInfoToWidgetBanner(stitch, infos, widget);
        widget.setCacheEnable(infos.isCache());
        widget.setUserInteractionEnable(infos.isActive());
    }

    /**
     * The copy chain runs shared fields, then banner parallax data, then media flags, and finally
     * the playback flags set here.
     */
    private void addAttributesFromWidgetVideoInfoToWidgetVideo(Stitch stitch, WidgetVideoInfo infos, StitchWidgetVideo widget) {
        if (widget == null || infos == null) return;
        addAttributesFromWidgetMediaInfoToWidgetMedia(stitch, infos, widget);
        widget.setProviderPublic(infos.isProviderPublic());
        widget.setAutoPlay(infos.isAutoplay());
        widget.setLoop(infos.isLoop());
        widget.setResizable(infos.isResizable());
    }

    /**
     * Builds the child widgets in the order of the info list and records each child's id
     * alongside. The factory's result is added as is, so a child that matches no branch enters the
     * list as a null entry.
     */
    private void addAttributesFromWidgetContainerInfoToWidgetContainer(Stitch stitch, WidgetContainerInfo infos, StitchWidgetContainer widget) {
        if (widget == null || infos == null) return;
        addAttributesFromWidgetInfoToWidget(stitch, infos, widget);
        List<StitchWidget> stitchWidgetList = new ArrayList<>();
        List<String> widgetIds = new ArrayList<>();
        // A null or empty info list leaves both lists empty, so the ids serialise to an empty JSON
        // array.
        if (infos.getWidgetInfos() != null && !infos.getWidgetInfos().isEmpty()) {
            for (WidgetInfo widgetInfo : infos.getWidgetInfos()) {
                // Ids come straight from the infos, so one is recorded even for a child whose
                // widget came back null.
                widgetIds.add(widgetInfo.getId());
                stitchWidgetList.add(createStitchWidgetFromInfo(stitch, widgetInfo));
            }
        }

        // The same ids are kept twice: as a JSON array string such as ["a","b"], and as the list
        // itself.
        widget.setWidgetIDsString(new JSONArray(widgetIds).toString());
        widget.setWidgetIds(widgetIds);
        widget.setWidgets(stitchWidgetList);
    }

    /**
     * Runs the full container copy first, so the children are built before the subscription flags
     * are set.
     */
    private void addAttributesFromWidgetSubscriptionInfoToWidgetSubscription(Stitch stitch, WidgetSubscriptionInfo infos, StitchWidgetSubscription widget) {
        if (widget == null || infos == null) return;
        addAttributesFromWidgetContainerInfoToWidgetContainer(stitch, infos, widget);
        widget.setHideSubscription(infos.hideSubscription());
        // A subscription with no child infos, whether the list is null or empty, is marked
        // automatic; with at least one child it is not.
        widget.setAutomatic(infos.getWidgetInfos() == null || infos.getWidgetInfos().isEmpty());
    }

    /**
     * Enum fields are converted by name. The info's type, target and render must each have a
     * same-named constant in the presentation enums, or valueOf throws IllegalArgumentException.
     */
    private void addAttributesFromWidgetInfoToWidget(Stitch stitch, WidgetInfo infos, StitchWidget widget) {
        if (widget == null || infos == null) return;

        widget.setStitch(stitch);
        widget.setId(infos.getId());
        widget.setType(StitchWidgetType.valueOf(infos.getType().name()));
        widget.setReference(infos.getReference());
        widget.setReferencesString(infos.getReferencesString());
        widget.setReferences(infos.getReferences());
        widget.setTarget(StitchWidgetTarget.valueOf(infos.getTarget().name()));
        widget.setHeight(infos.getHeight());
        widget.setHasBackgroundColor(infos.hasBackgroundColor());
        widget.setBackgroundColor(infos.getBackgroundColor());
        widget.setSticky(infos.isSticky());
        widget.setHidden(infos.isHidden());
        widget.setOrder(infos.getOrder());
        widget.setRender(StitchWidgetRender.valueOf(infos.getRender().name()));
        // Content is rebuilt as a new object from the info's width and height instead of sharing
        // the info's content object.
        widget.setContent(new StitchWidget.Content(infos.getContent().getWidth(), infos.getContent().getHeight()));
        widget.setExtraFieldsString(infos.getExtraFieldsString());
        widget.setExtraFields(infos.getExtraFields());
        widget.setImageIdList(infos.getImages());
        widget.setImageIdsString(infos.getImagesString());
        // The stitch must be non-null: its id is read here, after every other field has already
        // been set.
        widget.setStitchId(stitch.getId());
    }
}
