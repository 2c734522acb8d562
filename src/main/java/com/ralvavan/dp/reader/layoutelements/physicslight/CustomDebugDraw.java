package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;

import org.jbox2d.callbacks.DebugDraw;
import org.jbox2d.common.Color3f;
import org.jbox2d.common.IViewportTransform;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;

/**
 * Renders jBox2D debug geometry onto an Android canvas, converting world metres to page pixels and
 * flipping the y axis.
 */
public class CustomDebugDraw extends DebugDraw {

    /**
     * Inverse of PTM_RATIO: 1 / 50 = 0.02, so one pixel is 0.02 metres.
     */
    public final static float MTP_RATIO = 0.02f;
    /**
     * Pixels per metre used by every coordinate conversion below.
     */
    public final static float PTM_RATIO = 50f;

    /**
     * Set by setTarget before each draw pass; every draw method dereferences it.
     */
    private Canvas _target;
    /**
     * One shared paint whose colour and style are overwritten on each call, so every draw method
     * sets what it needs first.
     */
    private Paint _paint = new TextPaint();

    private float _scaleFactor = 1f;
    /**
     * Subtracted after scaling so world coordinates land relative to this element rather than the
     * page.
     */
    private Vec2 _pageOffset = new Vec2();

    /**
     * Construct a debug drawer with the given viewport transform.
     *
     * @param viewport
     */
    public CustomDebugDraw(IViewportTransform viewport) {
        super(viewport);
    }

    /**
     * Set the canvas to draw on.
     *
     * @param canvas
     */
    public void setTarget(Canvas canvas) {
        _target = canvas;
    }

    /**
     * Set the physics elements scale factor.
     *
     * @param factor
     */
    public void setScaleFactor(double factor) {
        _scaleFactor = (float) factor;
    }

    /**
     * Update the page offset to match the layout element offset in the parent page.
     *
     * @param x
     * @param y
     */
    public void setPageOffset(float x, float y) {
        _pageOffset.set(x, y);
    }

    private float transformCoordX(float x) {
        // Example: x = 2 m at scale 1.5 with offset 30 gives 2 * 50 * 1.5 - 30 = 120 px.
        return x * PTM_RATIO * _scaleFactor - _pageOffset.x;
    }

    private float transformCoordY(float y) {
        // The y axis is negated because world y points up and canvas y points down; y = 2 m at
        // scale 1 with offset 0 gives -100 px.
        return -y * PTM_RATIO * _scaleFactor - _pageOffset.y;
    }

    private int transformColor(Color3f color) {
        // Alpha is fixed at 0x60 so debug shapes stay translucent over the content; each channel
        // is scaled from 0..1 to 0..255 and masked to one byte.
        return (0x60 << 24) | (((int) (color.x * 255f) & 0xFF) << 16) | (((int) (color.y * 255f) & 0xFF) << 8) | ((int) (color.z * 255f) & 0xFF);
    }

    /**
     * True only for an axis-aligned quad whose vertices run in order, with 0-3 and 1-2 as vertical
     * edges and 0-1 and 2-3 as horizontal edges.
     */
    private boolean isRect(Vec2[] vertices, int vertexCount) {
        return vertexCount == 4
                && vertices[0].x == vertices[3].x
                && vertices[1].x == vertices[2].x
                && vertices[0].y == vertices[1].y
                && vertices[2].y == vertices[3].y;
    }

    /**
     * Draw the specified point.
     *
     * @param argPoint
     * @param argRadiusOnScreen unused in debug draw
     * @param argColor
     *
     * @see DebugDraw#drawPoint(Vec2, float, Color3f)
     */
    @Override
    public void drawPoint(Vec2 argPoint, float argRadiusOnScreen, Color3f argColor) {
        _paint.setColor(transformColor(argColor));
        _target.drawPoint(transformCoordX(argPoint.x), transformCoordY(argPoint.y), _paint);
    }

    /* (non-Javadoc)
     * @see org.jbox2d.callbacks.DebugDraw#drawSolidPolygon(org.jbox2d.common.Vec2[], int, org.jbox2d.common.Color3f)
     */
    @Override
    public void drawSolidPolygon(Vec2[] vertices, int vertexCount, Color3f color) {
        _paint.setColor(transformColor(color));
        _paint.setStyle(Paint.Style.FILL);

        if (isRect(vertices, vertexCount)) {
            // The y flip swaps top and bottom, so vertex 2's y supplies the top edge and vertex
            // 0's y the bottom.
            _target.drawRect(
                    transformCoordX(vertices[0].x),
                    transformCoordY(vertices[2].y),
                    transformCoordX(vertices[2].x),
                    transformCoordY(vertices[0].y),
                    _paint);
        }
        else {
            // Non-rectangular polygons are traced as a closed path; at least one vertex is
            // expected.
            Path polygonPath = new Path();
            polygonPath.moveTo(transformCoordX(vertices[0].x), transformCoordY(vertices[0].y));

            for (int i = 1; i < vertexCount; i++) {
                polygonPath.lineTo(transformCoordX(vertices[i].x), transformCoordY(vertices[i].y));
            }

            polygonPath.close();

            _target.drawPath(polygonPath, _paint);
        }
    }

    /* (non-Javadoc)
     * @see org.jbox2d.callbacks.DebugDraw#drawCircle(org.jbox2d.common.Vec2, float, org.jbox2d.common.Color3f)
     */
    @Override
    public void drawCircle(Vec2 center, float radius, Color3f color) {
        _paint.setColor(transformColor(color));
        _paint.setStyle(Paint.Style.STROKE);
        // Radius is a length, so it is scaled to pixels without the page offset.
        _target.drawCircle(transformCoordX(center.x), transformCoordY(center.y), radius * PTM_RATIO * _scaleFactor, _paint);
    }

    /* (non-Javadoc)
     * @see org.jbox2d.callbacks.DebugDraw#drawSolidCircle(org.jbox2d.common.Vec2, float, org.jbox2d.common.Vec2, org.jbox2d.common.Color3f)
     */
    @Override
    public void drawSolidCircle(Vec2 center, float radius, Vec2 axis, Color3f color) {
        _paint.setColor(transformColor(color));
        _paint.setStyle(Paint.Style.FILL);
        _target.drawCircle(transformCoordX(center.x), transformCoordY(center.y), radius * PTM_RATIO * _scaleFactor, _paint);
    }

    /* (non-Javadoc)
     * @see org.jbox2d.callbacks.DebugDraw#drawSegment(org.jbox2d.common.Vec2, org.jbox2d.common.Vec2, org.jbox2d.common.Color3f)
     */
    @Override
    public void drawSegment(Vec2 p1, Vec2 p2, Color3f color) {
        _paint.setColor(transformColor(color));
        _target.drawLine(transformCoordX(p1.x), transformCoordY(p1.y), transformCoordX(p2.x), transformCoordY(p2.y), _paint);
    }

    /* (non-Javadoc)
     * @see org.jbox2d.callbacks.DebugDraw#drawTransform(org.jbox2d.common.Transform)
     */
    @Override
    public void drawTransform(Transform xf) {
        Matrix transform = new Matrix();
        // The origin is converted like every other point here, and the canvas matrix is left as
        // it is: the transform's two axes, one metre long, are mapped through it and drawn.
        transform.setTranslate(transformCoordX(xf.p.x), transformCoordY(xf.p.y));
        // getAngle returns radians, while Matrix.preRotate takes degrees; the y flip turns the
        // rotation the other way.
        transform.preRotate((float) -Math.toDegrees(xf.q.getAngle()));
        float[] axes = {0, 0, PTM_RATIO * _scaleFactor, 0, 0, 0, 0, -PTM_RATIO * _scaleFactor};
        transform.mapPoints(axes);
        _paint.setColor(transformColor(Color3f.RED));
        _target.drawLines(axes, _paint);
    }

    /* (non-Javadoc)
     * @see org.jbox2d.callbacks.DebugDraw#drawString(float, float, java.lang.String, org.jbox2d.common.Color3f)
     */
    @Override
    public void drawString(float x, float y, String s, Color3f color) {
        _paint.setColor(transformColor(color));
        _paint.setStyle(Paint.Style.FILL);
        _target.drawText(s, transformCoordX(x), transformCoordY(y), _paint);
    }

}
