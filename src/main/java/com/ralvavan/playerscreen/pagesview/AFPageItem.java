/*
 * Builds one cell of the page grid and fills it from an AFPageItemData. The cell is a 120dp square
 * thumbnail frame with a bold single-line title centered below it. The image goes through the
 * shared AFThumbLoader. The loader first shows the placeholder bitmap, then swaps in the loaded
 * thumbnail on the UI thread only while the view's tag still equals the requested URL.
 */
package com.ralvavan.playerscreen.pagesview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.playerscreen.AFPlayerRessources;
import com.ralvavan.utils.adapter.AFItem;

public class AFPageItem extends AFItem<AFPageItemData>
{
    /**
     * The thumbnail id goes on the frame, not on the ImageView, so that the title's BELOW rule can
     * refer to the frame.
     */
    private final static int idImageViewThumb = 13244;
    private final static int idTextViewTitle = 13245;

    private ImageView _imageViewThumb;
    private TextView _textViewTitle;

    private AFThumbLoader _imageLoader;

    public AFPageItem(Context context)
    {
        super(context);

        // A shared singleton; each call also makes it use this item's context for its UI-thread
        // callbacks and dialogs.
        _imageLoader = AFThumbLoader.getInstance(getContext());

        buildUI();
    }

    public void buildUI()
    {
        RelativeLayout container = new RelativeLayout(getContext());
        int padding = Pixels.convertDipsToPixels(6);
        container.setPadding(padding, padding, padding, padding);

        AbsListView.LayoutParams layoutParamsContainer = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParamsContainer);

        FrameLayout frameThumbnail = new FrameLayout(getContext());
        frameThumbnail.setId(idImageViewThumb);
        // 120dp is the same as the column width set on the grid in AFViewerPages.
        int dim = Pixels.convertDipsToPixels(120);
        RelativeLayout.LayoutParams layoutParamsFrameThumbnail = new RelativeLayout.LayoutParams(dim, dim);
        layoutParamsFrameThumbnail.alignWithParent = true;
        layoutParamsFrameThumbnail.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParamsFrameThumbnail.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        frameThumbnail.setLayoutParams(layoutParamsFrameThumbnail);

        _imageViewThumb = new ImageView(getContext());
        // CENTER_INSIDE with these max bounds scales large thumbnails down to fit the square but
        // never enlarges small ones.
        _imageViewThumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        _imageViewThumb.setMaxWidth(dim);
        _imageViewThumb.setMaxHeight(dim);
        _imageViewThumb.setAdjustViewBounds(true);
        FrameLayout.LayoutParams layoutParamsImageViewThumb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        layoutParamsImageViewThumb.gravity = Gravity.CENTER;
        _imageViewThumb.setLayoutParams(layoutParamsImageViewThumb);
        _imageViewThumb.setImageBitmap(AFPlayerRessources.getInstance(getContext()).no_thumb);


        frameThumbnail.addView(_imageViewThumb);

        _textViewTitle = new TextView(getContext());
        _textViewTitle.setId(idTextViewTitle);
        _textViewTitle.setSingleLine(true);
        _textViewTitle.setTextSize(20);
        _textViewTitle.setShadowLayer(0.2f, 0, 1, Color.BLACK);
        _textViewTitle.setTextColor(Color.rgb(255, 252, 215));
        _textViewTitle.setTypeface(Typeface.create(_textViewTitle.getTypeface(), Typeface.BOLD));
        RelativeLayout.LayoutParams layoutParamsTextViewTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTextViewTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The title is placed under the thumbnail frame, found by the id set above.
        layoutParamsTextViewTitle.addRule(RelativeLayout.BELOW, frameThumbnail.getId());
        _textViewTitle.setLayoutParams(layoutParamsTextViewTitle);

        container.addView(frameThumbnail);
        container.addView(_textViewTitle);

        addView(container);
    }

    public void releaseMemory()
    {
        // Recycles the shown bitmap and clears the view, unless that bitmap is the loader's shared
        // placeholder.
        _imageLoader.releaseMemoryImage(_imageViewThumb);
    }

    public void updateModel(AFPageItemData data)
    {
        // Recycles the previous model's bitmap before this view shows another page.
        releaseMemory();
        // Set the tag before queueing, because both the loader thread and its displayer apply a
        // result only when the tag equals its URL. A late result for an earlier URL is then
        // recycled instead of shown.
        _imageViewThumb.setTag(data.getUrl());
        _imageLoader.DisplayImage(data.getUrl(), _imageViewThumb);

        _textViewTitle.setText(data.getTitle());
    }
}
