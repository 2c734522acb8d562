/*
 * Shows a comic's pages as a grid of thumbnail cells and reports a tapped page to a listener.
 * setComic stores the comic and its directory path. refreshUI then empties and rebuilds the data
 * list from the page references and notifies the adapter that shares that list. releaseMemory
 * recycles the visible cells' thumbnails, clears the list and marks the view as released until the
 * next rebuild. The view fades in when its window becomes visible, and removeFromParent fades it
 * out before it detaches itself from its AFPlayerMainFrame parent.
 */
package com.ralvavan.playerscreen.pagesview;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.playerscreen.AFPlayerMainFrame;
import com.ralvavan.playerscreen.AFPlayerRessources;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.xml.screen.AveComic;
import com.ralvavan.xml.screen.AvePageReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Classe chargée de gérer le sélecteur des pages au-travers d'une GridView
 */
public class AFViewerPages extends LinearLayout implements OnItemClickListener
{
    private GridView viewPages;

    /**
     * This list backs the adapter, so the grid shows changes to it only after
     * notifyDataSetChanged.
     */
    private List<AFPageItemData> _dataPages;
    private AFGenAdapter<AFPageItemData> _adapterPages;

    private AveComic _comic;
    private String _dirPathComic;

    private AlphaAnimation _animFadeIn;
    private AlphaAnimation _animFadeOut;

    /**
     * The field is public, so it can also be set directly; setOnPageSelectionListener writes the
     * same field.
     */
    public OnPageSelectionListener onPageSelectionListener = null;

    /**
     * True after releaseMemory, and set back to false once the list has been rebuilt.
     */
    private boolean _isReleasedMemory = false;

    public AFViewerPages(Context context)
    {
        super(context);

        buildUI();
        buildAnimation();
    }

    /**
     * Define the event listener of the page selection Class that implemented the interface will find this event
     * 
     * @param listener
     */
    public void setOnPageSelectionListener(OnPageSelectionListener listener)
    {
        onPageSelectionListener = listener;
    }

    /**
     * Initialize the interface
     */
    public void buildUI()
    {
        setBackgroundDrawable(AFPlayerRessources.getInstance(getContext()).pages_background);

        ///////// GRID PAGES/////////////
        viewPages = new GridView(getContext());
        // With auto-fit columns, a 120dp column width and stretching, the grid fits as many 120dp
        // columns as the width allows and spreads the leftover space across them.
        viewPages.setNumColumns(GridView.AUTO_FIT);
        viewPages.setVerticalSpacing(Pixels.convertDipsToPixels(5));
        viewPages.setHorizontalSpacing(Pixels.convertDipsToPixels(5));
        viewPages.setColumnWidth(Pixels.convertDipsToPixels(120));
        viewPages.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        viewPages.setGravity(Gravity.CENTER);
        LayoutParams layoutParamsScrollContent = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        addView(viewPages, layoutParamsScrollContent);

        _dataPages = new ArrayList<AFPageItemData>();
        _adapterPages = new AFGenAdapter<AFPageItemData>(getContext(), _dataPages, AFPageItem.class);
        viewPages.setAdapter(_adapterPages);
        viewPages.setOnItemClickListener(this);

    }

    /**
     * Build the fade animations
     */
    public void buildAnimation()
    {

        _animFadeIn = new AlphaAnimation(0.0f, 1.0f);
        _animFadeIn.setDuration(375);
        // Fill-after keeps each 375ms fade's final alpha, so the view stays fully shown or fully
        // hidden afterwards.
        _animFadeIn.setFillAfter(true);

        _animFadeOut = new AlphaAnimation(1.0f, 0.0f);
        _animFadeOut.setDuration(375);
        _animFadeOut.setFillAfter(true);

        _animFadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            // Detaching only after the fade-out ends lets the animation play first. The cast
            // requires the parent to be an AFPlayerMainFrame.
            public void onAnimationEnd(Animation animation)
            {
                ((AFPlayerMainFrame) getParent()).removeView(AFViewerPages.this);
            }
        });
    }

    public void removeFromParent()
    {
        // This only starts the fade-out; the fade-out listener does the actual removal.
        startAnimation(_animFadeOut);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        // Fades in each time the window becomes visible; every visibility change still reaches the
        // superclass.
        if (visibility == View.VISIBLE)
        {
            startAnimation(_animFadeIn);
        }

        super.onWindowVisibilityChanged(visibility);
    }

    public void releaseMemory()
    {
        // getChildCount counts attached views, not data items, so only the cells currently on
        // screen recycle their thumbnails.
        for (int i = 0; i < viewPages.getChildCount(); i++)
        {
            ((AFPageItem) viewPages.getChildAt(i)).releaseMemory();
            Log.e("FreeMemory", "" + i);
        }
        // Empties the data and tells the adapter, so no cell stays bound to an item that is gone.
        _dataPages.clear();
        _adapterPages.notifyDataSetChanged();
        _isReleasedMemory = true;
    }

    /**
     * Définir le comic pour la construction d'une sélecteur de pages
     * 
     * @param comic Le Comic de référence
     */
    public void setComic(AveComic comic, String dirPathComic)
    {
        _comic = comic;
        _dirPathComic = dirPathComic;

        // releaseMemory sets the flag to true, so it is cleared again before the rebuild.
        releaseMemory();
        _isReleasedMemory = false;
        refreshUI();
    }

    public boolean isReleasedMemory()
    {
        return _isReleasedMemory;
    }

    public void refreshUI()
    {
        // Clearing first keeps a rebuild from appending duplicate entries.
        releaseMemory();
        if (_comic != null)
        {
            // Adds one item per page reference, in the iteration order of the reference map's
            // values.
            Collection<AvePageReference> list = _comic.getPagesReference().values();
            for (AvePageReference avePageReference : list)
            {
                // Create the thumbnail data
                AFPageItemData pageData = new AFPageItemData(avePageReference.getPageID(), _dirPathComic + avePageReference.getThumbnail(),
                        "P" + avePageReference.getPosition());

                _dataPages.add(pageData);
            }

            // Notify pages' thumb changed
            _adapterPages.notifyDataSetChanged();
        }

        // Cleared even when there is no comic, which leaves an empty grid that is not flagged as
        // released.
        _isReleasedMemory = false;
    }

    /**
     * Position the grid on the page whose ID is given
     * 
     * @param strPageID ID of the page to place
     */
    public void setPosition(String strPageID)
    {
        // Stays 0, the first cell, when no page reference has the given ID.
        int index = 0;

        if (_adapterPages != null && _comic != null)
        {
            Collection<AvePageReference> list = _comic.getPagesReference().values();
            for (AvePageReference avePageReference : list)
            {
                if (avePageReference.getPageID().equals(strPageID))
                {
                    // Positions are 1-based, so position 5 selects grid index 4. If several
                    // references share the ID, the last one wins.
                    index = avePageReference.getPosition() - 1;
                }
            }

            viewPages.setSelection(index);
        }
    }

    /**
     * Notify the listener of the selected page
     * 
     * @param pageID ID de la page selectionner
     * @param label label de la page selectionner
     */
    private void OnPageSelected(String pageID, String label)
    {
        // With no listener set, the selection is dropped.
        if (onPageSelectionListener != null)
        {
            onPageSelectionListener.onPageSelectionChanged(pageID, label);
        }
    }

    /**
     * Interface in order to catch the event that the selection is made
     */
    public interface OnPageSelectionListener
    {
        void onPageSelectionChanged(String pageID, String label);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        // pos indexes the same list the adapter shows, and the label sent is the constant "0".
        OnPageSelected(_dataPages.get(pos).getPageID(), "0");
    }
}
