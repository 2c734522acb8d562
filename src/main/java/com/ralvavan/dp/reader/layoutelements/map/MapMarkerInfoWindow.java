/*
 * Builds the contents of a marker info window: a white vertical box with a one-line black title
 * above a dark grey snippet. addInfoWindow fills the box and adds each text view only when its
 * text is non-null. It can also switch on a bubble background with extra bottom padding, and that
 * background is applied once the view is sized. The wider of the two text views is recorded on
 * each draw.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;

public class MapMarkerInfoWindow extends LinearLayout
{

    private TextView _title;
    private TextView _subTitle;
    private Point _deviceSize;
    private int _infoWinWidth;
    /**
     * Read in onSizeChanged, so it must be set through addInfoWindow before the view is measured.
     */
    private boolean _enableBubble;


    public MapMarkerInfoWindow(Context context)
    {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        _enableBubble = false;
        
        buildUI();
    }

    private void buildUI()
    {
        // The display size is read once per window and caps both text views at half the screen
        // width.
        _deviceSize = DeviceUtils.getDisplaySize(getContext());
        
        _title = new TextView(getContext());
        _subTitle = new TextView(getContext());
    }

    @SuppressWarnings("deprecation")
    private void setMarkerTitle(final String title)
    {
        Paint p = _title.getPaint();

        _title.setMaxLines(1);
        _title.setGravity(Gravity.CENTER);
        _title.setMaxWidth(Pixels.convertPixelsToDips(_deviceSize.x / 2));
        // The minimum width is the measured width of the title text plus 80, passed through the
        // same conversion as the maximum width.
        _title.setMinWidth(Pixels.convertPixelsToDips((int) p.measureText(title) + 80));
        _title.setText(title);
        _title.setTextColor(Color.BLACK);
        _title.setPadding(5, 5, 5, 5);
        
        // Added first, so the title sits above the snippet in the vertical layout.
        addView(_title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    
    @SuppressWarnings("deprecation")
    private void setMarkerSubTitle(String snippet)
    {
        // Unlike the title, the snippet is left-aligned and has no line limit, so it can wrap.
        _subTitle.setGravity(Gravity.LEFT);
        _subTitle.setMaxWidth(Pixels.convertPixelsToDips(_deviceSize.x / 2));
        _subTitle.setMinWidth(Pixels.convertPixelsToDips(_title.getWidth()));
        _subTitle.setText(snippet);
        _subTitle.setTextColor(Color.DKGRAY);
        _subTitle.setPadding(5, 5, 5, 5);
        
        addView(_subTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    
    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        // Kept for getInfoWinWidth, which returns 0 until the window has been drawn once.
        _infoWinWidth = Math.max(_title.getWidth(), _subTitle.getWidth());
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        if (_enableBubble)
        {
            // The bubble background is applied here, once the size is known, and only when
            // addInfoWindow asked for it.
            setBackgroundResource(R.drawable.afdpreaderengine_info_window_bubble);
        }
        
        super.onSizeChanged(w, h, oldw, oldh);
    }
    public void addInfoWindow(String title, String snippet, boolean enableBubble)
    {
        _enableBubble = enableBubble;
        if(_enableBubble)
        {
            setPadding(5, 0, 5, 50);
        }
                
        // A null title or snippet leaves that text view out of the layout, but the getters still
        // return it.
        if( title != null)
        {
            setMarkerTitle(title);
        }
        if(snippet != null)
        {
            setMarkerSubTitle(snippet);
        }

    }

    public TextView getTitle()
    {
        return _title;
    }
    public TextView getSubTitle()
    {
        return _subTitle;
    }
    public int getInfoWinWidth()
    {
        return _infoWinWidth;
    }
  
}
