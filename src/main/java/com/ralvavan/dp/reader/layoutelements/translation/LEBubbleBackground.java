/*
 * A layout element that paints a translation bubble's background, either as a plain color on
 * itself or as a filled polygon drawn by a child PolygonView. Preload and softRefresh post a
 * rebuild to a handler. The rebuild reads the description. For a "polygon" kind with border
 * points, it gives the points to PolygonView, attaches it, clears its own background and colors
 * the polygon's paint. Otherwise it uses the description color as its own background and detaches
 * the PolygonView. Unload and a rebuild without a translation reset the polygon's path and paint,
 * and scale changes recompute the path.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.layoutelements.LEBubbleBackgroundDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public class LEBubbleBackground extends LayoutElement<LEBubbleBackgroundDescription>
{
    /**
     * Color 0 is fully transparent ARGB, so nothing shows until a description supplies a color.
     */
    private static final int DEFAULT_BUBBLE_COLOR = 0;
    private static final String LOG_TAG = "LEBubbleBackground";

    /**
     * Rebuilds are posted to this handler instead of running inside the lifecycle call, and they
     * read the description when they run.
     */
    private Handler _initializeHandler;
    private PolygonView _polygonView;

    public LEBubbleBackground(Context context)
    {
        super(context);
        _initializeHandler = SafeHandler.getInstance().createHandler();
        initialize(context);
    }

    @SuppressWarnings("deprecation")
    private void initialize(Context context)
    {
        // A ViewGroup skips its own drawing by default; clearing this flag makes the draw pass run
        // for this element.
        this.setWillNotDraw(false);
        // Created once and reused. It is added as a child only when a polygon description arrives.
        _polygonView = new PolygonView(context, this);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(DEFAULT_BUBBLE_COLOR);
        _polygonView.setPaint(fillPaint);
        _polygonView.setLayoutParams(new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(DEFAULT_BUBBLE_COLOR);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return null;
    }

    @Override
    public void onPreload()
    {
        this.initializeFromDescription();
    }

    @Override
    public void onLoad()
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onUnload()
    {
        this.reset();
    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void setFactorScale(double factorScale)
    {
        super.setFactorScale(factorScale);
        // The polygon points are relative to the element's bounds, so the path must be rebuilt
        // when the scale changes.
        _polygonView.factorScaleChange(factorScale);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

    @Override
    public void softRefresh()
    {
        this.initializeFromDescription();
    }

    private void initializeFromDescription()
    {
        _initializeHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!LEBubbleBackground.this.buildBubbleBackground())
                {
                    // With no description or no translation, the polygon path and paint are
                    // cleared, so no stale shape remains.
                    LEBubbleBackground.this.reset();
                }
                LEBubbleBackground.this.invalidate();
            }
        });
    }

    private void reset()
    {
        if (_polygonView != null)
        {
            _polygonView.reset();
        }
    }

    private boolean buildPolygonBorder()
    {
        List<LEBubbleBackgroundDescription.BorderPoint> polygonBorder;
        boolean result = false;
        // Requires a description, a kind equal to "polygon" ignoring case, and a non-null border
        // list. The assignment inside the condition captures the list for the loop below.
        if (this.getLayoutElementDescription() != null &&
                this.getLayoutElementDescription().getKind().equalsIgnoreCase("polygon") &&
                ((polygonBorder = this.getLayoutElementDescription().getPolygonBorder()) != null) && _polygonView != null)
        {
            //We have an incoming polygonBorder description
            //so we first clear the polygonView to start clean
            _polygonView.reset();

            //convert the description points into view points
            final ArrayList<BorderPoint> polygonBorderDescription = new ArrayList<>();
            // Each description point is copied with its relative coordinates unchanged;
            // PolygonView converts them to pixels.
            for (LEBubbleBackgroundDescription.BorderPoint borderPoint : polygonBorder)
            {
                BorderPoint point = new BorderPoint(borderPoint.x, borderPoint.y);
                polygonBorderDescription.add(point);
            }

            _polygonView.setPathPoints(polygonBorderDescription);
            // A view that already has a parent cannot be added again, so the polygon is attached
            // only on the first successful build.
            if (_polygonView.getParent() == null)
            {
                this.addView(_polygonView);
            }
            result = true;

        }

        if (!result)
        {
            //if something went wrong because we don't have a valid incoming polygon data
            //we clear and remove polygonView if existing
            if (_polygonView != null)
            {
                _polygonView.reset();
            }
            // Detaching the polygon leaves only the element's own background color to show.
            this.removeView(_polygonView);
        }

        return result;
    }

    /**
     * Returns true whenever the description has a translation, whether or not it is a polygon.
     * Only false makes the caller reset.
     */
    private boolean buildBubbleBackground()
    {
        boolean result = false;

        LEBubbleBackgroundDescription description = this.getLayoutElementDescription();
        if (description != null &&
                description.hasTranslation())
        {
            int bubbleBackgroundColor;
            result = true;

            //if it is a Polygon
            if (buildPolygonBorder())
            {
                //then the element background should be set transparent
                this.setBackgroundColor(0);
                //and bubble color should be applied to polygonView
                if (_polygonView.getPaint() != null)
                {
                    // The color must be applied after buildPolygonBorder, because its reset call
                    // restored the paint's default settings, color included.
                    _polygonView.getPaint().setColor(description.getBackgroundColor());
                }
            }
            else
            {
                // Not a polygon: the whole rectangle of the element takes the bubble color.
                bubbleBackgroundColor = description.getBackgroundColor();
                this.setBackgroundColor(bubbleBackgroundColor);
            }
        }

        return result;
    }
}
