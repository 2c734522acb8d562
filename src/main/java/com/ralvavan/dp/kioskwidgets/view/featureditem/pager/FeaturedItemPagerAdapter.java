/*
 * Holds the featured cells of a pager and builds a cell for each item: a video, web or image view,
 * chosen by media type. When two or more items are loaded, the list is padded for circular
 * scrolling as [copy of last, real items..., copy of first]. Positions 0 and getCount()-1 are
 * those copies, and 1 and getCount()-2 are the real ends. Cells are found again through a tag made
 * by getTag. destroyItem never detaches a cell, so instantiateItem first looks for an existing
 * tagged child before building a new one. clearData and loadData notify every tagged cell of its
 * removal before the container is emptied.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.cellview.FeaturedItemImageCellView;
import com.ralvavan.dp.kioskwidgets.view.featureditem.cellview.FeaturedItemVideoCellView;
import com.ralvavan.dp.kioskwidgets.view.featureditem.cellview.FeaturedItemWebCellView;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo.FeaturedItemMediaType;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.view.cellview.GenericCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic adapter for FeaturedView library, display all kind of {@link FeaturedItemInfo.FeaturedItemMediaType} (image,
 * video & web)
 */
public class FeaturedItemPagerAdapter extends PagerAdapter {

    protected Context _context;
    private List<CellViewItem> _dataItems;
    private Drawable _defaultImageDrawable;
    /**
     * Container captured on the first instantiateItem call so clearDataInternal can reach the
     * cells; it is set back to null there, so the next instantiateItem captures it again.
     */
    private ViewGroup _collection;
    /**
     * Passed to every cell built; it is null when one of the shorter constructors is used.
     */
    private CellViewStateListener _cellViewStateListener;

    public FeaturedItemPagerAdapter(Context context, Drawable defaultDrawable, CellViewStateListener cellViewStateListener) {
        this.init(context);

        this._defaultImageDrawable = defaultDrawable;

        this._cellViewStateListener = cellViewStateListener;
    }

    public FeaturedItemPagerAdapter(Context context, Drawable defaultDrawable) {
        this(context, defaultDrawable, null);
    }

    public FeaturedItemPagerAdapter(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        _context = context;
        _dataItems = new ArrayList<CellViewItem>();
    }

    @Override
    public int getCount() {
        return _dataItems != null ? _dataItems.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        if(_collection == null) {
            _collection = collection;
        }
        CellViewItem itemInfo = _dataItems.get(position);
        GenericCellView cell = null;
        GenericCellView child;
        // Each child is cast to GenericCellView, so the container must hold only such cells. The
        // loop does not stop at a match, so if several children carry the tag, the last one is
        // reused.
        for (int i = 0; i < collection.getChildCount(); i++) {
            child = (GenericCellView) collection.getChildAt(i);

            if (child.getTag().equals(getTag(position))) {
                cell = child;
            }

        }
        // buildView returns null for an unknown media type; then nothing is added and
        // instantiateItem returns null.
        if (cell == null) {
            // Build the view
            cell = buildView(itemInfo);
            // Add the view to the container
            if (cell != null) {
                collection.addView(cell);
            }
        }

        if (cell != null) {
            cell.setTag(getTag(position));

            // A lone item is always loaded; otherwise canLoadItem decides. For example, with
            // [C,A,B,C,A] and C a video, the cell at 0 is built but not loaded, while the one at 3
            // is.
            if (_dataItems.size() == 1 || canLoadItem(itemInfo, position)) {

				cell.cellViewUpdated(itemInfo);

            }

        }

        return cell;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Preloading only happens with padding present. On the real last slot (count-2), the cell
        // at count-3 is preloaded, and on the real first slot (1), the cell at 2 is preloaded.
        if (getCount() > 1) {
            if (isNaturalLastElementInMultiItems(position) || isNaturalFirstElementInMultiItems(position)) {

                for (int i = 0; i < container.getChildCount(); i++) {
                    GenericCellView cell = (GenericCellView) container.getChildAt(i);

                    if (isNaturalLastElementInMultiItems(position) && cell.getTag().equals(getTag(position - 1))) {
                        ((FeaturedItemCellViewStateListener) cell).preloadCellView();

                    }

                    if (isNaturalFirstElementInMultiItems(position) && cell.getTag().equals(getTag(position + 1))) {
                        ((FeaturedItemCellViewStateListener) cell).preloadCellView();

                    }
                }
            }
        }
    }

    /**
     * Video cells start with paused-by-user cleared; none and parallax both use the image cell.
     */
    private GenericCellView buildView(CellViewItem itemInfo) {
        GenericCellView cellView = null;

        if (FeaturedItemMediaType.video == itemInfo.getMediaType()) {
            FeaturedItemVideoCellView videoCellView = new FeaturedItemVideoCellView(_context, _defaultImageDrawable, _cellViewStateListener);
            videoCellView.setPausedByUser(false);
            cellView = videoCellView;
        } else if (FeaturedItemMediaType.web == itemInfo.getMediaType()) {
            cellView = new FeaturedItemWebCellView(_context, _defaultImageDrawable, _cellViewStateListener);

        } else if (FeaturedItemMediaType.none == itemInfo.getMediaType() || FeaturedItemMediaType.parallax == itemInfo.getMediaType()) {
            cellView = new FeaturedItemImageCellView(_context, _defaultImageDrawable, _cellViewStateListener);

        } else {
            // The exception is only created to print its stack trace; it is never thrown, so
            // cellView stays null.
            new RuntimeException("Featured Item type unknown " + itemInfo.getMediaType()).printStackTrace();

        }

        return cellView;
    }




    /**
     * Image-type items always load. Video and web items load only when the position is not one of
     * the padded copies at 0 or getCount()-1.
     */
    public boolean canLoadItem(CellViewItem itemInfo, int position) {
        return (FeaturedItemMediaType.video != itemInfo.getMediaType() && FeaturedItemMediaType.web != itemInfo
                .getMediaType())
                || (!isDuplicateFirstElementInMultiItems(position) && !isDuplicateLastElementInMultiItems(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cell is only told it left the screen and is kept in the container, which is why
        // instantiateItem can find it again by tag.
        if (object != null) {
            ((FeaturedItemCellViewStateListener) object).cellViewOutOfScreen();
        }
    }

    /**
     * Load {@link CellViewItem} into the {@link FeaturedItemPagerAdapter}. Clear previous {@link CellViewItem} and
     * notify dataset change
     *
     * @param dataItems dataItems to add to the adapter
     */
    public void loadData(List<CellViewItem> dataItems) {
        clearDataInternal();

        // Items are copied in before the end copies are added, so the caller's list is not padded.
        _dataItems.addAll(dataItems);

        // For circular ViewPager purpose. If we have miror selection, duplicate item in the list
        if (getCount() > 1) {
            // Example: [A,B,C] becomes [A,B,C,A] after the append, then index getCount()-2 = 2 (C)
            // is inserted at 0, giving [C,A,B,C,A], and getCount() becomes 5.
            loadDataForCircularPurpose();
        }
        notifyDataSetChanged();
    }

    /**
     * Clear adapter's data and remove all views from internal container
     */
    public void clearData() {
        clearDataInternal();

        notifyDataSetChanged();
    }

    private void clearDataInternal() {
        // Cells are notified while _dataItems still holds the items, because getTag reads the item
        // at each position; the list is cleared only afterwards.
        if (_collection != null) {
            if (_dataItems != null) {
                for (int i = 0; i < getCount(); i++) {
                    View view = _collection.findViewWithTag(getTag(i));
                    if (view != null) {
                        FeaturedItemCellViewStateListener listener = (FeaturedItemCellViewStateListener) view;
                        listener.cellViewPreRemovedFromContainer();
                        listener.cellViewPostRemovedFromContainer();
                    }
                }
            }


            _collection.removeAllViews();
            _collection = null;
        }

        if (_dataItems != null) {
            _dataItems.clear();
        }
    }

    /**
     * @param position position of the {@link CellViewItem} into the {@link FeaturedItemPagerAdapter}. If
     *                 <code>position</code> is not lower than the adapter size, return null;
     * @return {@link CellViewItem} at the <code>position</code>
     */
    public CellViewItem getItem(int position) {
        // Negative positions are not checked and reach List.get.
        return position < getCount() ? _dataItems.get(position) : null;
    }

    /**
     * Duplicate last element in first of the list and duplicate first element in last of the list for circular
     * scrolling
     */
    private void loadDataForCircularPurpose() {
        // Last element
        _dataItems.add(_dataItems.get(0));

        // First element
        _dataItems.add(0, _dataItems.get(getCount() - 2));
    }

    private boolean isFirstElementInMultiItems(int position) {
        return isDuplicateFirstElementInMultiItems(position) || isNaturalFirstElementInMultiItems(position);
    }

    private boolean isLastElementInMultiItems(int position) {
        return isDuplicateLastElementInMultiItems(position) || isNaturalLastElementInMultiItems(position);
    }

    /**
     * Position 0 holds the copy of the last real item, and getCount()-1 holds the copy of the
     * first.
     */
    private boolean isDuplicateLastElementInMultiItems(int position) {
        return position == 0;
    }

    private boolean isDuplicateFirstElementInMultiItems(int position) {
        return position == getCount() - 1;
    }

    private boolean isNaturalFirstElementInMultiItems(int position) {
        return position == 1;
    }

    private boolean isNaturalLastElementInMultiItems(int position) {
        return position == getCount() - 2;
    }

    /**
     * @param position position of the {@link CellViewItem} into adapter
     * @return generate tag for the {@link CellViewItem} at position <code>position</code>
     */
    public Object getTag(int position) {
        // getItem returns null at or beyond getCount(), so position must be below getCount(). The
        // position is part of the tag so the two copies of one item do not share the same tag.
        return getItem(position).getId() + position;
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every item as gone on notifyDataSetChanged, so all
        // pages are instantiated again after loadData or clearData.
        return POSITION_NONE;
    }

}
