/*
 * Describes a bubble background as a polygon outline of BorderPoint vertices, together with a
 * background type, a kind string and a flag telling whether a translation exists for it. The
 * polygon list is stored as given and stays null until setPolygonBorder is called.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.List;

public class LEBubbleBackgroundDescription extends LayoutElementDescription {

    /**
     * Mutable vertex with public double coordinates; the no-argument constructor places it at (0,
     * 0).
     */
    public static class BorderPoint {

        private static String LOG_TAG = "BorderPoint";

        public double x;
        public double y;

        public BorderPoint() {
            this.x = 0D;
            this.y = 0D;
        }

        public BorderPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Formats as the tag, the identity hash and the coordinates, e.g. BorderPoint<hash>::
         * x(1.5), y(0.0).
         */
        @Override
        public String toString() {
            String toStrBorderPoint = LOG_TAG + hashCode();
            toStrBorderPoint += ":: x(" + x + "), y(" + y + ")";

            return toStrBorderPoint;
        }

    }

    private List<BorderPoint> _polygonBorder;
    private String _backgroundType;
    private String _kind;
    private boolean _hasTranslation;

    public boolean hasTranslation() {
        return _hasTranslation;
    }

    public void setHasTranslation(boolean hasTranslation) {
        this._hasTranslation = hasTranslation;
    }


    public String getBackgroundType() {
        return _backgroundType;
    }

    public void setBackgroundType(String backgroundType) {
        this._backgroundType = backgroundType;
    }

    public String getKind() {
        return _kind;
    }

    public void setKind(String kind) {
        this._kind = kind;
    }

    public List<BorderPoint> getPolygonBorder() {
        return _polygonBorder;
    }

    public void setPolygonBorder(List<BorderPoint> polygonBorder) {
        _polygonBorder = polygonBorder;
    }
}
