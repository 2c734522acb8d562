/*
 * Resolves readable analytics labels for widgets, featured items, list views and spotlight cards,
 * and delivers them asynchronously through ILabelRetriever. Each public entry point dispatches on
 * a type enum or a model class to one of four protected retrievers, which look up a title,
 * category, issue or stitch through collaborators taken from the StoreKit singleton. The
 * retrievers report only non-null results, at most once per request, so a failed lookup never
 * reaches the listener. Some branches instead answer synchronously with a string already at hand.
 */
package com.ralvavan.storekit.util.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Default implementation of the widget, feature item and spotlight label services
 */
public class AnalyticsLabelService implements AnalyticsLabelServiceInterface, AnalyticsLabelFeatureItemServiceInterface, AnalyticsLabelSpotLightServiceInterface {

    protected CategoryManagerInterface _categoryManager;
    protected IssueManagerInterface _issueManager;
    protected TitleManagerInterface _titleManager;
    protected StitchCoordinatorInterface _stitchCoordinator;

    /**
     * All four collaborators are fetched once, here, from the StoreKit singleton, so the service
     * keeps whichever instances the factory returned at construction time.
     */
    public AnalyticsLabelService() {
        _categoryManager = StoreKit.getInstance().getKioskKitManagerFactory().getCategoryManager();
        _issueManager = StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleManager = StoreKit.getInstance().getKioskKitManagerFactory().getTitleManager();
        _stitchCoordinator = StoreKit.getInstance().getStitchCoordinator();
    }

    @Override
    public void getFeatureItemLabel(CellViewItem cellViewItem, ILabelRetriever listener) {
        // For category, issue and title links the media link source is treated as an id to look
        // up; any other link type reports that source string unchanged as the label.
        if (cellViewItem.getData().getMediaLinkType() == FeaturedItemInfo.FeaturedItemLinkType.category) {
            retrieveCategoryName(cellViewItem.getData().getMediaLinkSrc(), listener);
        } else if (cellViewItem.getData().getMediaLinkType() == FeaturedItemInfo.FeaturedItemLinkType.issue) {
            retrieveIssueName(cellViewItem.getData().getMediaLinkSrc(), listener);
        } else if (cellViewItem.getData().getMediaLinkType() == FeaturedItemInfo.FeaturedItemLinkType.title) {
            retrieveTitleName(cellViewItem.getData().getMediaLinkSrc(), listener);
        } else {
            listener.onLabelRetrieved(cellViewItem.getData().getMediaLinkSrc());
        }
    }

    @Override
    public void getWidgetLabel(StitchWidgetInterface swi, @NonNull ILabelRetriever listener) {
        // Stitch views resolve to the stitch display name, and issue, title and category widgets
        // look up their single reference. Subscription and every other type report the string form
        // of the whole references collection.
        if (swi.getType() == StitchWidgetType.stitchView) {
            retrieveStitchName(swi.getReference(), listener);
        } else if (swi.getType() == StitchWidgetType.ISSUE) {
            retrieveIssueName(swi.getReference(), listener);
        } else if (swi.getType() == StitchWidgetType.TITLE) {
            retrieveTitleName(swi.getReference(), listener);
        } else if (swi.getType() == StitchWidgetType.CATEGORY) {
            retrieveCategoryName(swi.getReference(), listener);
        } else if (swi.getType() == StitchWidgetType.SUBSCRIPTION) {
            listener.onLabelRetrieved(swi.getReferences().toString());
        } else {
            listener.onLabelRetrieved(swi.getReferences().toString());
        }
    }

    @Override
    public void getViewName(@NonNull String providerKey, @NonNull Class listItemFilterClass, final @NonNull ILabelRetriever listener) {
        // On an empty key or null class the method returns without notifying the listener, so a
        // caller waiting on it receives nothing.
        if (TextUtils.isEmpty(providerKey) || listItemFilterClass == null) return;
        // Classes are matched with equals, so a subclass of these models, or any other class,
        // silently produces no callback.
        if (listItemFilterClass.equals(Issue.class) || listItemFilterClass.equals(IssueKiosk.class)) {
            retrieveIssueName(providerKey, listener);
        } else if (listItemFilterClass.equals(Title.class)) {
            retrieveTitleName(providerKey, listener);
        } else if (listItemFilterClass.equals(Category.class)) {
            retrieveCategoryName(providerKey, listener);
        }
    }

    @Override
    public void getSpotlightLabel(StitchWidgetCardInterface cardInterface, IssueKiosk issueKiosk, @NonNull ILabelRetriever listener) {
        // A non-empty card label always wins. Otherwise category cards look up the category by
        // reference, and every other type uses the issue's title name, which requires issueKiosk
        // to be non-null in that case.
        if (TextUtils.isEmpty(cardInterface.getLabel())) {
            if (StitchWidgetType.CATEGORY.equals(cardInterface.getType())) {
                retrieveCategoryName(cardInterface.getReference(), listener);
            } else {
                listener.onLabelRetrieved(issueKiosk.getTitleName());
            }
        } else {
            listener.onLabelRetrieved(cardInterface.getLabel());
        }
    }

    protected void retrieveTitleName(String titleId, final ILabelRetriever listener) {
        _titleManager.retrieveTitleByBundleID(titleId, 259, new Callback<Title>() {
            // Per-request flag so the listener gets at most one label even if the manager calls
            // back more than once; null results, such as errors, are dropped.
            boolean isNotified = false;

            @Override
            public void callback(@Nullable Title object, int requestId, @NonNull ConnectionError connecError) {
                if (object != null && !isNotified) {
                    isNotified = true;
                    listener.onLabelRetrieved(object.getName());
                }
            }
        });
    }

    protected void retrieveCategoryName(String categoryId, final ILabelRetriever listener) {
        // Same pattern as retrieveTitleName: the first non-null category's name is forwarded, and
        // later or empty callbacks are ignored.
        _categoryManager.retrieveCategory(categoryId, 259, new Callback<Category>() {
            boolean isNotified = false;

            @Override
            public void callback(@Nullable Category category, int i, @NonNull ConnectionError connectionError) {
                if (category != null && !isNotified) {
                    isNotified = true;
                    listener.onLabelRetrieved(category.getName());
                }
            }
        });
    }

    protected void retrieveIssueName(String issueId, final ILabelRetriever listener) {
        _issueManager.retrieveIssueKiosk(issueId, 259, new Callback<IssueKiosk>() {
            boolean isNotified = false;

            @Override
            public void callback(@Nullable IssueKiosk object, int requestId, @NonNull ConnectionError connecError) {
                if (object != null && !isNotified) {
                    isNotified = true;
                    // The label joins title and issue names with an underscore, e.g. title "Daily"
                    // and issue "May" give "Daily_May".
                    listener.onLabelRetrieved(object.getTitleName() + "_" + object.getName());
                }
            }
        });
    }

    protected void retrieveStitchName(String stitchKey, final ILabelRetriever listener) {
        _stitchCoordinator.getStitchWithKey(stitchKey, new StitchCoordinatorListener() {
            boolean isNotified = false;

            @Override
            public void onStitchRetrieved(Stitch stitch, ConnectionError connecError) {
                // A stitch with an empty display name is skipped as well, so no label is sent.
                if (stitch != null && !TextUtils.isEmpty(stitch.getDisplayName()) && !isNotified) {
                    isNotified = true;
                    listener.onLabelRetrieved(stitch.getDisplayName());
                }
            }

            // getStitchWithKey only needs onStitchRetrieved; the remaining listener callbacks are
            // no-ops.
            @Override
            public void onStitchListRetrieved(List<Stitch> list, ConnectionError connecError) {

            }

            @Override
            public void onStitchPersisted(Stitch stitch, ConnectionError connecError) {

            }

            @Override
            public void onStitchListPersisted(List<Stitch> list, ConnectionError connecError) {

            }
        });
    }
}
