/*
 * Loads StoreKit list widgets in two steps, each picked by the widget's type. loadDataContainer
 * fetches the category or title that the widget's reference names, and loadData fetches that
 * container together with its items as a Pair. Every lookup is asynchronous, and results reach the
 * listener from callbacks rather than as return values. The managers and presentation come from
 * the StoreKit singleton in the constructor, so StoreKit must be initialised first. Every delivery
 * checks the listener for null, so with a null listener a load still runs but its result is
 * dropped.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class DefaultWidgetListController implements StoreKitListControllerInterface<StitchWidgetInterface, Object,
        Pair<Object, List>> {

    protected Context _context;
    /**
     * Fetched once in the constructor and protected, so subclasses that override the load methods
     * reuse the same services.
     */
    protected CategoryManagerInterface _categoryManager;
    protected TitleManagerInterface _titleManager;
    protected IssueManagerInterface _issueManager;
    protected StitchCoordinatorInterface _stitchService;
    protected CategoryPresentationInterface _categoryPresentation;

    public DefaultWidgetListController(Context context) {
        _context = context;
        _categoryManager = StoreKit.getInstance().getKioskKitManagerFactory().getCategoryManager();
        _titleManager = StoreKit.getInstance().getKioskKitManagerFactory().getTitleManager();
        _issueManager = StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
        _stitchService = StoreKit.getInstance().getStitchCoordinator();
        _categoryPresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getCategoryPresentation();
    }

    @Override
    public void loadDataContainer(StitchWidgetInterface item, StoreKitSEListContainerControllerListener<StitchWidgetInterface, Object> listener) {
        // Types other than CATEGORY, TITLE and stitchView call no listener.
        switch (item.getType()) {
            case CATEGORY:
                loadCategory(item, listener);
                break;
            case TITLE:
                loadTitle(item, listener);
                break;
            case stitchView:
                loadStitch(item, listener);
                break;
        }
    }

    @Override
    public void loadData(StitchWidgetInterface item, StoreKitSEListControllerListener<StitchWidgetInterface, Pair<Object, List>> listener) {
        // Forwards with limit -1; what that value means is decided by the category and issue
        // lookups.
        loadData(item, -1, listener);
    }

    @Override
    public void loadData(StitchWidgetInterface item, int limit, StoreKitSEListControllerListener<StitchWidgetInterface, Pair<Object, List>> listener) {
        switch (item.getType()) {
            case CATEGORY:
                loadCategoryData(item, limit, listener);
                break;
            case TITLE:
                loadTitleData(item, limit, listener);
                break;
            case stitchView:
                loadStitchData(item, listener);
                break;
        }
    }

    /**
     * The presentation layer answers through the callbacks below, one per kind of content. Each
     * callback that passes its check forwards Pair(category, list) with its error. The limit goes
     * through as given, and 259 and -1 are passed as they stand.
     */
    protected void loadCategoryData(final StitchWidgetInterface widgetInterface, int limit,
                                    final StoreKitSEListControllerListener<StitchWidgetInterface, Pair<Object, List>>
                                            storeKitSEListControllerListener) {
        _categoryPresentation.retrieveCategoryAndItems(widgetInterface.getReference(), 259, limit,
                -1, new CategoryPresentationInterface.CategoryAndItemsListener() {
                    @Override
                    public void categoryGot(Category retrievedCategory, int callbackFlag, ConnectionError error) {
                        // A category alone is reported only on failure, as Pair(category, null)
                        // with the error. On success this callback sends nothing.
                        if (!ConnectionError.isSuccess(error) && storeKitSEListControllerListener != null)
                            storeKitSEListControllerListener.onItemLoaded(widgetInterface, new Pair<Object, List>(retrievedCategory, null), error);
                    }

                    @Override
                    public void issuesGot(Category retrievedCategory, List<IssueKiosk> retrievedIssueKiosks, int callbackFlag,
                                          ConnectionError error) {
                        // A result is forwarded when it holds at least one issue, or when bit
                        // 0x10000 of callbackFlag is clear. Example: an empty list with flag
                        // 0x10000 is dropped, while the same empty list with flag 0 is passed on
                        // with its error. A null list with the bit clear arrives as Pair(category,
                        // null).
                        if ((retrievedIssueKiosks != null && retrievedIssueKiosks.size() > 0 || (callbackFlag & 0x10000) == 0)
                                && storeKitSEListControllerListener != null)
                            storeKitSEListControllerListener.onItemLoaded(widgetInterface, new Pair<Object, List>(retrievedCategory,
                                    retrievedIssueKiosks), error);
                    }

                    @Override
                    public void titlesGot(Category retrievedCategory, List<Title> retrievedTitles, int callbackFlag,
                                          ConnectionError error) {
                        // Same rule as issuesGot: titles are forwarded when the list is non-empty
                        // or when bit 0x10000 is clear.
                        if ((retrievedTitles != null && retrievedTitles.size() > 0 || (callbackFlag & 0x10000) == 0)
                                && storeKitSEListControllerListener != null)
                            storeKitSEListControllerListener.onItemLoaded(widgetInterface, new Pair<Object, List>(retrievedCategory, retrievedTitles), error);
                    }

                    @Override
                    public void subCategoriesGot(Category retrievedCategory, List<Category> retrievedCategories, int callbackFlag,
                                                 ConnectionError error) {
                        // Same non-empty-or-bit-clear rule, applied to subcategories.
                        if ((retrievedCategories != null && retrievedCategories.size() > 0 || (callbackFlag & 0x10000) == 0)
                                && storeKitSEListControllerListener != null)
                            storeKitSEListControllerListener.onItemLoaded(widgetInterface, new Pair<Object, List>(retrievedCategory, retrievedCategories), error);
                    }
                });
    }

    /**
     * Two chained lookups: first the title, using the widget's reference as a bundle ID, then its
     * issues by title id with the given limit. retrievedTitle is final so the inner callback can
     * pair it with the issues.
     */
    protected void loadTitleData(final StitchWidgetInterface widgetInterface, final int limit,
                                 final StoreKitSEListControllerListener<StitchWidgetInterface, Pair<Object, List>>
                                         storeKitSEListControllerListener) {

        _titleManager.retrieveTitleByBundleID(widgetInterface.getReference(), 259, new Callback<Title>() {
            @Override
            public void callback(@Nullable final Title retrievedTitle, int callbackFlag, @NonNull ConnectionError error) {
                if (retrievedTitle != null) {
                    // Issues are requested only when a title was found. The listener then sees the
                    // inner lookup's error, not the outer one.
                    _issueManager.retrieveIssueKioskListForTitle(retrievedTitle.getId(), 259, limit, -1, new Callback<List<IssueKiosk>>() {
                        @Override
                        public void callback(@Nullable List<IssueKiosk> retrievedIssueKiosks, int callbackFlag, @NonNull
                        ConnectionError error) {
                            // Same rule as the category callbacks. Example: a found title with no
                            // issues and flag 0x10000 set sends nothing, while with flag 0 it
                            // sends Pair(title, emptyList).
                            if ((retrievedIssueKiosks != null && retrievedIssueKiosks.size() > 0 || (callbackFlag &
                                    0x10000) == 0) &&
                                    storeKitSEListControllerListener != null)
                                storeKitSEListControllerListener.onItemLoaded(widgetInterface, new Pair<Object, List>
                                        (retrievedTitle, retrievedIssueKiosks), error);
                        }
                    });
                } else {
                    // A missing title gives a Pair of two nulls with the lookup's error, when a
                    // listener is present.
                    if (storeKitSEListControllerListener != null)
                        storeKitSEListControllerListener.onItemLoaded(widgetInterface, new Pair<Object, List>(null, null),
                                error);
                }
            }
        });
    }

    /**
     * Loads only the container. The title for the widget's reference goes to the listener even
     * when null, together with the lookup's error, and no issue lookup follows.
     */
    protected void loadTitle(final StitchWidgetInterface item,
                             final StoreKitSEListContainerControllerListener<StitchWidgetInterface, Object>
                                     storeKitSEListControllerListener) {
        _titleManager.retrieveTitleByBundleID(item.getReference(), 259, new Callback<Title>() {
            @Override
            public void callback(@Nullable Title retrievedTitle, int callbackFlag, @NonNull
                                 ConnectionError error) {
                if (storeKitSEListControllerListener != null)
                    storeKitSEListControllerListener.onContainerLoaded(item, retrievedTitle, error);
            }
        });
    }

    /**
     * Same as loadTitle but for categories: the Category, possibly null, goes to the listener with
     * its error, and no item lookup follows.
     */
    protected void loadCategory(final StitchWidgetInterface item,
                                final StoreKitSEListContainerControllerListener<StitchWidgetInterface, Object>
                                        storeKitSEListControllerListener) {
        _categoryManager.retrieveCategory(item.getReference(), 259, new Callback<Category>() {
            @Override
            public void callback(@Nullable Category retrievedCategory, int callbackFlag, @NonNull ConnectionError error) {
                if (storeKitSEListControllerListener != null)
                    storeKitSEListControllerListener.onContainerLoaded(item, retrievedCategory, error);
            }
        });
    }

    protected void loadStitch(StitchWidgetInterface item,
                              StoreKitSEListContainerControllerListener<StitchWidgetInterface, Object>
                                      storeKitSEListControllerListener) {

    }

    public void loadStitchData(StitchWidgetInterface
                                       item, StoreKitSEListControllerListener<StitchWidgetInterface, Pair<Object, List>> storeKitSEListControllerListener) {
    }
}
