/*
 * A FrameLayout showing recently read issues in a list, over a blurred copy of the first issue's
 * cover. onFinishInflate must run first, since it creates the list builder, the background image
 * and the controller. updateModel asks the last-read controller for DTOs, either from local
 * storage or by ids, and passes itself as listener. onLastReadListGot turns the result into
 * StoreKitItems, made of one leading type-1 item followed by one type-2 item per DTO, and pushes
 * them to the builder. It also reloads the background when the first issue changes and hides the
 * whole view when the list is empty.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.error.ConnectionError;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

import java.util.ArrayList;
import java.util.List;

public class LastReadListView extends FrameLayout implements GenericItemObserverInterface<List<String>>, LastReadControllerInterface.LastReadListener {

    private PostProcessorCacheDraweeView _backgroundImage;
    private StoreKitListBuilder<StoreKitItem> _builder;
    /**
     * Holds the builder's dataset list as returned by getDataset().
     */
    protected List<StoreKitItem> _dataset;

    private LastReadControllerInterface _controller;
    private BasePostprocessor _blurPostprocessor;

    /**
     * The id of the issue whose cover currently fills the background; it prevents reloading the
     * blur for an unchanged first issue.
     */
    private String _firstCoverId;

    public LastReadListView(Context context) {
        super(context);
    }

    public LastReadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastReadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastReadListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        // This hides the view in landscape, but onLastReadListGot later sets visibility from the
        // list size alone, which can make it visible again.
        if (KioskParams.isLandscape(getContext())) {
            this.setVisibility(GONE);
        }

        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilder.BaseHorizontalListBuilder<StoreKitItem>(LastReadListView.this) {

            @Override
            public View inflateLayout() {
                // The builder works on this view itself instead of a newly inflated layout.
                return LastReadListView.this;
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {

                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                        StoreKitGenericAdapter.GenericViewHolder viewHolder = null;

                        // View type 1 inflates the leading item and type 2 an issue row; any other
                        // type returns a null holder.
                        switch (viewType) {

                            // leading item
                            case 1:
                                LastReadFirstItem firstItem = (LastReadFirstItem) LayoutInflater.from(LastReadListView.this.getContext()).inflate(R.layout.last_read_firstitem_view, parent, false);
                                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(firstItem);
                                break;

                            // last read issue
                            case 2:
                                LastReadItemView postItem = (LastReadItemView) LayoutInflater.from(LastReadListView.this.getContext()).inflate(R.layout.last_read_item_view, parent, false);
                                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(postItem);
                                break;

                            default:
                                break;
                        }
                        return viewHolder;
                    }

                });

            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                // The list runs vertically in landscape and horizontally otherwise, never
                // reversed.
                return new LinearLayoutManager(LastReadListView.this.getContext(), KioskParams.isLandscape(LastReadListView.this.getContext()) ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);
            }
        });

        _dataset = _builder.getDataset();

        _builder.getRecyclerView().setNestedScrollingEnabled(true);

        _backgroundImage = (PostProcessorCacheDraweeView) findViewById(R.id.background);

        _backgroundImage.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKit.getInstance().getBannerPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
        // The translucent color resource is applied with LIGHTEN over the background image.
        _backgroundImage.setColorFilter(getResources().getColor(R.color.last_read_black_translucent), PorterDuff.Mode.LIGHTEN);
        // Of the three callbacks, only process does work: it blurs the decoded bitmap through
        // StoreKitViewUtil with a value of 20. The other two do nothing or return null.
        _backgroundImage.init("_blurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {

            @Override
            public void postProcess(Bitmap output, @Nullable Bitmap destBitmap) {
            }

            @Override
            public Bitmap postProcessBeforeDisplay(Bitmap output) {
                return null;
            }

            @Override
            public CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory bitmapFactory) {
                return StoreKitViewUtil.postProcessorActionBlur(LastReadListView.this.getContext(), bitmap, bitmapFactory, 20);
            }
        });

        // Fetched once here; updateModel needs it, so it must not run before inflation finishes.
        _controller = NextGen.getInstance().getKioskControllerFactory().getLastReadController(getContext());

    }

    @Override
    public void updateModel(List<String> issueIdList) {

        // Scrolls back to the first position before new data is requested.
        _builder.getLayoutManager().scrollToPosition(0);

        if (issueIdList == null) {
            // returns the last read issues based on local database access
            _controller.getLocalLastReadings(this);
        } else {
            // returns the last read issues based on ids list
            _controller.getIssuesByIds(issueIdList, this);
        }
    }


    /**
     * Requests a 100×100 cover from the best source for the background, which the blur
     * postprocessor then processes.
     */
    private void blurFirstCover(LastReadItemDto lastReadItemDto) {
        Point coverRequestSize = new Point(100, 100);
        CoverUrl coverURL = IssueKioskUtils.getCoverURLFromBestSource(getContext(), lastReadItemDto.getIssueKiosk(), coverRequestSize, false);
        _backgroundImage.setImageUrl(coverURL.getCachedUrl(), coverURL.getRequestedUrl());
    }

    @Override
    public void onLastReadListGot(List<LastReadItemDto> lastReadList, @Nullable ConnectionError error) {
        // A null error and an error of type NoError both count as success. Any other error leaves
        // the items and visibility unchanged.
        boolean isValid = (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError);
        if (isValid) {
            if (lastReadList != null && lastReadList.size() > 0) {
                List<StoreKitItem> storeKitItems = new ArrayList<>();

                // The leading item has no id or data, only view type 1. Three DTOs therefore
                // become four items: the type-1 item, then three type-2 items.
                storeKitItems.add(new StoreKitItem(null, null, 1));
                for (LastReadItemDto item : lastReadList) {
                    storeKitItems.add(new StoreKitItem(item.getId(), item, 2));
                }

                _builder.updateItems(storeKitItems);

                // The first DTO's issue must be non-null. The stored value is the DTO's id, which
                // equals the issue id when an issue is present, so the blur reloads only when the
                // first issue changes.
                if (!(lastReadList.get(0).getIssueKiosk().getId().equals(_firstCoverId))) {
                    _firstCoverId = lastReadList.get(0).getId();
                    blurFirstCover(lastReadList.get(0));
                }
            }
            // A null or empty result hides the view but leaves the previous items in the builder;
            // a non-empty result shows it.
            setVisibility((lastReadList == null || lastReadList.size() <= 0) ? GONE : VISIBLE);
        }

    }

}
