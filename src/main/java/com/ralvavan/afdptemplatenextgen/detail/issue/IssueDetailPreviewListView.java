/*
 * Shows an issue's preview pictures as a horizontal, centred list and opens a full-screen pager
 * when one is tapped. buildUI sets up the list through StoreKitListBuilder with an adapter that
 * creates one IssueDetailPreviewView per item and registers this view as its click listener.
 * updateModel turns each picture ID into a list item, or collapses this view to zero height when
 * there are none. A click passes the whole ID list and the tapped ID to
 * FullScreenPicturePagerActivity, with a shared-element transition on API 21 and above.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.detail.issue.picturepager.FullScreenPicturePagerActivity;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * SubDetailView in charge of displaying the preview
 *
 */
public class IssueDetailPreviewListView extends FrameLayout implements GenericItemObserverInterface<List<String>>, IssueDetailPreviewView.OnPreviewItemClickListener, RecyclerViewVertical.HorizontalScrollableElementInterface {

    /**
     * Picture IDs from the last updateModel call; they are also sent to the pager on click.
     */
    private List<String> _data;

    private StoreKitListBuilder<StoreKitItem> _builder;

    /**
     * Both lists come from the builder; _tmpDataset is rebuilt on each update and handed back to
     * the builder.
     */
    protected List<StoreKitItem> _tmpDataset;
    protected List<StoreKitItem> _dataset;


    public IssueDetailPreviewListView(Context context) {
        this(context, null);
    }


    public IssueDetailPreviewListView(Context context, AttributeSet attrs) {
        // -1 is passed as defStyleAttr; the first two constructors reach buildUI through the
        // three-argument one.
        this(context, attrs, -1);
    }


    public IssueDetailPreviewListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @TargetApi(21)
    public IssueDetailPreviewListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }


    private void buildUI() {


        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilder.BaseHorizontalListBuilder<StoreKitItem>(this) {
            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                        IssueDetailPreviewView detailPreviewView = new IssueDetailPreviewView(IssueDetailPreviewListView.this.getContext());
                        detailPreviewView.setOnPreviewItemClickListener(IssueDetailPreviewListView.this);
                        return new StoreKitGenericAdapter.GenericViewHolder<>(detailPreviewView);

                    }
                }) {
                    @Override
                    public void onBind(StoreKitGenericAdapter.GenericViewHolder holder, int position) {
                        // The listener is set again on every bind, so a reused holder still
                        // reaches this list even if its listener was cleared after creation.
                        super.onBind(holder, position);
                        ((IssueDetailPreviewView) holder.getGenericItemInterface()).setOnPreviewItemClickListener(IssueDetailPreviewListView.this);
                    }
                };
            }
        });
        _tmpDataset = _builder.getTmpDataset();
        _dataset = _builder.getDataset();


        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        _builder.getRecyclerView().setLayoutParams(layoutParams);
        // With clipToPadding off, the 25 dp side padding insets the first and last items at rest
        // while items still scroll through the padding.
        _builder.getRecyclerView().setClipToPadding(false);
        _builder.getRecyclerView().setPadding(Pixels.convertDipsToPixels(25),0,Pixels.convertDipsToPixels(25),0);


        // Height and bottom margin come from dimension resources; updateModel reapplies the same
        // values because an empty model sets the height to 0.
        int height = getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_height);
        FrameLayout.LayoutParams selfLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        int marginBottom = getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_margin_bottom);
        selfLayoutParams.setMargins(0,0,0,marginBottom);
        setLayoutParams(selfLayoutParams);

    }

    @Override
    public void updateModel(List<String> data) {
        _data = data;

        if (_data != null && !_data.isEmpty()) {
            FrameLayout.LayoutParams selfLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_height));
            selfLayoutParams.setMargins(0,0,0,getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_margin_bottom));
            setLayoutParams(selfLayoutParams);

            _tmpDataset.clear();
            if (_data != null && !_data.isEmpty()) {

                // Items already in the builder's dataset are copied first and the new ones
                // appended; for example, 2 existing items and 3 IDs pass 5 items to updateItems.
                for (StoreKitItem item : _dataset) {
                    _tmpDataset.add(item);
                }

                // Each picture ID is used for both of its StoreKitItem's string arguments.
                for (String s : _data) {
                    // 14: adapter item type of an issue preview
                    StoreKitItem detailIssueItem = new StoreKitItem(s, s, 14);
                    _tmpDataset.add(detailIssueItem);
                }
            }
            _builder.updateItems(_tmpDataset);
        } else {
            // With a null or empty list the view takes no vertical space, and the list items are
            // left unchanged.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }

    @Override
    public void onPreviewItemClick(IssueDetailPreviewView view) {
        Intent intent = new Intent(getContext(), FullScreenPicturePagerActivity.class);
        String pictureId = view.getPreviewId();

        Bundle args = new Bundle();
        // The cast needs updateModel to have received an ArrayList; any other List type throws
        // ClassCastException here.
        args.putStringArrayList("pictureIds", (ArrayList<String>) _data);
        args.putString("currentPictureId", pictureId);

        intent.putExtras(args);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The tapped preview's picture view is the shared element, named by its picture ID,
            // which is the same name IssueDetailPreviewView gives its cover; the context must be
            // an AppCompatActivity for the cast.
            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation((AppCompatActivity) getContext(), view.findViewById(R.id.picture), pictureId);
            getContext().startActivity(intent, activityOptions.toBundle());
        } else {
            getContext().startActivity(intent);
        }
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        // Always true, so this list reports itself to RecyclerViewVertical as horizontally
        // scrollable.
        return true;
    }
}
