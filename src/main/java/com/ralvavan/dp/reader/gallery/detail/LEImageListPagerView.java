/*
 * Holds a Pager of gallery images beneath an EventWellLayout that forwards touches to the pager
 * and to the current image's pan view. On every page change, isAtIndex moves touch forwarding to
 * the new item, pushes that image's caption to the TextView and GalleryWebView supplied from
 * outside, and records the index in the controller. Both setImageCaption and setViewDescription
 * must be called before the first page change, because isAtIndex uses them without null checks.
 * setPosition jumps to an index through a posted runnable, and initBackground must follow a
 * pixel-sized setLayoutParams.
 */
package com.ralvavan.dp.reader.gallery.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionAdapter;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.List;

@SuppressLint("ViewConstructor")
public class LEImageListPagerView extends FrameLayout implements OnPagerChangeListener
{

    private Handler _handler;

    private Pager _pager;
    private ImagesCollectionAdapter _pagerAdapter;
    /**
     * Indexed by pager index: getCurrentImage is used directly as an index into this list.
     */
    private List<LEImageDescription> _layoutElementImageDesc;
    private EventWellLayout _eventWell;
    private ImagesCollectionItem _currentImagesColItem;
    private TextView _imageCaption;
    private GalleryWebView _viewDescription;
    /**
     * Null when the list constructor is used; the backgrounds then fall back to gray.
     */
    private AVEGallery _gallery;

    public LEImageListPagerView(Context context, AVEGallery gallery)
    {
        super(context);
        _gallery = gallery;
        _handler = SafeHandler.getInstance().createHandler();
        _layoutElementImageDesc = gallery.getImageCollection();
        buildUI();
    }

    public LEImageListPagerView(Context context, List<LEImageDescription> list)
    {
        super(context);
        _handler = SafeHandler.getInstance().createHandler();
        _layoutElementImageDesc = list;
        buildUI();
    }

    private void buildUI()
    {
        // The EventWell
        _eventWell = new EventWellLayout(getContext());
        _eventWell.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Create the pager
        _pager = new Pager(getContext(), AVEDocument.NavigationModeType.SCROLL);
        _pager.addEffect(EffectDecorator.EffectType.ELLASTIC);
        _pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        if (_gallery != null)
        {
            setBackgroundColor(_gallery.getGalleryDescription().getFullScreenBackgroundColor());
            _pager.setBackgroundColor(_gallery.getGalleryDescription().getFullScreenBackgroundColor());
        }
        else
        {
            setBackgroundColor(Color.GRAY);
            _pager.setBackgroundColor(Color.GRAY);
        }

        _pager.addOnPagerChangeListener(this);
        _pager.showScrollBars(false);

        // set the adapter to the pager
        _pagerAdapter = new ImagesCollectionAdapter(getContext(), _layoutElementImageDesc, LEImage.LEImageType.PanCannotZoom, false);
        _pagerAdapter.setItemShadowDisplay(true);
        _pagerAdapter.setPrefixCacheName("Gallery");
        _pagerAdapter.setOffsetForCaption(-1);
        _pagerAdapter.setItemPadding(new Rect(20, 20, 20, 20));

        // Manage current pager
        _pager.getCurrentPage();
        _pager.setAdapter(_pagerAdapter, false);

        // The event well is added after the pager, so it sits on top in the frame and receives
        // touches first, then forwards them to the registered pager well.
        _eventWell.addViewToReceiveEvents(_pager.getPagerLayoutEventWell());

        addView(_pager);
        addView(_eventWell);
    }

    /**
     * When swiping from index 2 to 3, item 2's pan well is unregistered (only if it holds an
     * LEImage), item 3's well is registered, and the caption text, web view and controller all
     * receive entry 3.
     */
    @Override
    public void isAtIndex(Pager pager, int index, ITouchEventWell touchEventWell)
    {
        // Manage ImagesCollectionItem to receive touch for swipe pan zoom
        if (_currentImagesColItem != null)
        {
            if (_currentImagesColItem.getLEImage() != null)
            {
                _eventWell.removeViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());
            }
        }
        // Assumes every page the adapter produces is an ImagesCollectionItem.
        _currentImagesColItem = (ImagesCollectionItem) pager.getCurrentLayoutPager();
        _eventWell.addViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());

        _imageCaption.setText(_layoutElementImageDesc.get(getCurrentImage()).getCaption());
        _viewDescription.updateModel(_layoutElementImageDesc.get(getCurrentImage()));
        if (GalleryControler.getInstance() != null)
            GalleryControler.getInstance().setItemPosition(getCurrentImage());
    }

    public int getCurrentImage()
    {
        // Returns 0 before the first page change, because no item has been recorded yet.
        if (_currentImagesColItem != null)
        {
            return _currentImagesColItem.getPagerIndex();
        }
        else
        {
            return 0;
        }
    }

    public void setPosition(final int position)
    {
        // The adapter is told the target index first; the jump itself is posted to the handler and
        // runs after this call returns.
        _pagerAdapter.setDisableFirstAnimation(position);
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                _pager.goToArticle(position, false);
            }
        });
    }

    public TextView getImageCaption()
    {
        return _imageCaption;
    }

    public void setImageCaption(TextView textView)
    {
        _imageCaption = textView;
    }

    public GalleryWebView getViewDescription()
    {
        return _viewDescription;
    }

    public void setViewDescription(GalleryWebView viewDescription)
    {
        _viewDescription = viewDescription;
    }
    
    /**
     * Reads getLayoutParams().width and height, so the caller must first set pixel sizes, as the
     * build methods do; each call adds another background view as the top child, drawn with a
     * black shadow inset by 12 pixels.
     */
    public void initBackground(){
        
        View background = new View(getContext());
        
        Bitmap shadowImage = BitmapUtils.createBitmapWithShadowInside(getLayoutParams().width, getLayoutParams().height, new Rect(12, 12, 12, 12),
                Color.BLACK);
        
        if (_gallery != null)
        {
            setBackgroundColor(_gallery.getGalleryDescription().getFullScreenBackgroundColor());
            _pager.setBackgroundColor(_gallery.getGalleryDescription().getFullScreenBackgroundColor());
        }
        else
        {
            setBackgroundColor(Color.GRAY);
            _pager.setBackgroundColor(Color.GRAY);
        }
        
        AQViewUtils.setBackgroundDrawable(background, new BitmapDrawable(getResources(), shadowImage));
        background.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(background);
    }

}
