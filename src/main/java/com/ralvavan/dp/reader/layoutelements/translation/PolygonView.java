/*
 * A View that fills a closed path through a list of relative border points scaled by the parent
 * layout element's bounds. setPathPoints and factorScaleChange rebuild the path from the parent's
 * current bounds. draw fills the path with the supplied paint when both exist. reset empties the
 * path and restores the paint's defaults, so the owner must set the color again afterwards.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.List;

public class PolygonView extends View {

    private static final String LOG_TAG = "PolygonView";

    private Paint _paint;
    private Path _path;
    private List<BorderPoint> _pathPoints;
    /**
     * The parent's bounds give the width and height that turn relative coordinates into pixels.
     * The parent must also have a container parent, or no path is built.
     */
    private LayoutElement<? extends LayoutElementDescription> _parentLayoutElement;

    public PolygonView(Context context, @NonNull LayoutElement<? extends LayoutElementDescription> parentLayoutElement) {
        super(context);
        this._parentLayoutElement = parentLayoutElement;
    }

    public Paint getPaint() {
        return _paint;
    }

    public void setPaint(Paint paint) {
        this._paint = paint;
    }

    public void setPathPoints(List<BorderPoint> pathPoints) {
        this._pathPoints = pathPoints;
        this.updatePath();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (_paint != null &&
                _path != null) {
            canvas.drawPath(_path, _paint);
        }
    }

    /**
     * The rebuild reads the parent's bounds at that moment; the factorScale argument itself is not
     * read.
     */
    public void factorScaleChange(double factorScale) {
        this.updatePath();
    }

    private void updatePath() {
        if (_path == null) {
            _path = new Path();
        }
        // The path is emptied first so that points from an earlier call do not accumulate.
        _path.reset();

        // If any prerequisite is missing, the path stays empty and draw fills nothing.
        if (_pathPoints != null &&
                _parentLayoutElement != null &&
                _parentLayoutElement.getLayoutContainerParent() != null) {
            //keep track of the first point
            //it will only be used to know that
            //we will use moveTo instead of lineTo
            //for the current point
            boolean isFirst = true;
            for (BorderPoint pathPoint : _pathPoints) {

                //since we have a relative coordinate
                //we have to transform it to an absolute one
                BorderPoint absolutePoint = this.computeAbsolutePointFromRelativePoint(pathPoint);

                // A point is skipped when the parent has no bounds. The first usable point starts
                // the path with moveTo and later points use lineTo.
                if (absolutePoint != null) {
                    if (isFirst) {
                        _path.moveTo((float) absolutePoint.x, (float) absolutePoint.y);
                        isFirst = false;
                    }
                    else {
                        _path.lineTo((float) absolutePoint.x, (float) absolutePoint.y);
                    }
                }
            }
            // close joins the last point back to the first; an empty point list leaves an empty
            // path.
            _path.close();
            this.invalidate();
        }
    }

    private BorderPoint computeAbsolutePointFromRelativePoint(BorderPoint relativePoint) {
        BorderPoint absolutePoint = null;

        if (_parentLayoutElement != null) {
            Constants.Rect bounds =  _parentLayoutElement.getBounds();
            if (bounds != null) {
                absolutePoint = new BorderPoint();
                // Example: the relative point (0.25, 0.5) with bounds 200 by 100 gives (50, 50),
                // measured from the view's own origin.
                absolutePoint.x = relativePoint.x * bounds.size.width;
                absolutePoint.y = relativePoint.y * bounds.size.height;
            }
        }

        return absolutePoint;
    }

    public void reset() {

        //also reset path if necessary
        if (_path != null) {
            _path.reset();
        }

        //also reset paint if necessary
        if (_paint != null) {
            // Paint.reset restores the default settings, so the color set by the owner is lost.
            _paint.reset();
        }
    }
}
