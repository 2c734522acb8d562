/*
 * Mutable record for one indicator entry: a title, a left position and a width in pixels, and the
 * StackBarArticleModel it stands for. PagedArticleIndicator.update turns each entry into a label
 * placed at that position and tagged with that model.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBarArticleModel;

public class IndicatorModel {

    private String _articleTitle;
    private int _x;
    private int _width;
    private StackBarArticleModel _articleModel;

    /**
     * Defaults are an empty title, zero position and width, and no model.
     */
    public IndicatorModel() {
        this._articleTitle = "";
        this._x = 0;
        this._width = 0;
        this._articleModel = null;
    }

    public String getArticleTitle() {
        return _articleTitle;
    }

    public void setArticleTitle(String articleTile) {
        _articleTitle = articleTile;
    }

    public int getX() {
        return _x;
    }

    public void setX(int x) {
        _x = x;
    }

    public StackBarArticleModel getArticleModel() {
        return _articleModel;
    }

    public void setArticleModel(StackBarArticleModel articleModel) {
        _articleModel = articleModel;
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int width) {
        this._width = width;
    }
}
