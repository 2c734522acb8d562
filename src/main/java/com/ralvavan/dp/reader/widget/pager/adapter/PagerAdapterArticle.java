/*
 * Gives the outer pager one cell per article of the document. Each cell is a LayoutPagerArticle
 * that is reused when the pager hands one back. The cell is moved to the new position and fed the
 * article. The page used for transitions and parallax is the article's current page.
 */
package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerArticle;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * One {@link LayoutPagerArticle} per article of the document.
 */
public class PagerAdapterArticle extends PagerAdapter {

    private final AVEDocument _document;
    /**
     * Both listeners are handed only to views built after they are set; reused views keep the ones
     * they were built with.
     */
    private OnPagerChangeListener _pagerChangeListener;
    private PagerLayout.OnScreenSwitchListener _screenSwitchListener;

    public PagerAdapterArticle(AVEDocument document) {
        _document = document;
    }

    public void setPagerChangeListener(OnPagerChangeListener pagerChangeListener) {
        _pagerChangeListener = pagerChangeListener;
    }

    public void setScreenSwitchListener(PagerLayout.OnScreenSwitchListener screenSwitchListener) {
        _screenSwitchListener = screenSwitchListener;
    }

    @Override
    public int getCount() {
        return _document.getArticles().size();
    }

    @Override
    public Article getItem(int position) {
        return _document.getArticles().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when articles are added or removed before a
        // position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutPagerArticle view;
        // A view of another type is not reused; a new one is built from the parent's context.
        if (convertView instanceof LayoutPagerArticle) {
            view = (LayoutPagerArticle) convertView;
        } else {
            view = new LayoutPagerArticle(parent.getContext(), _document, _pagerChangeListener, _screenSwitchListener);
        }
        // Index and model are set on every call, reused view or not, so a recycled cell shows the
        // new article.
        view.setPagerIndex(position);
        view.updateModel(getItem(position));
        return view;
    }

    @Override
    public Page getPage(Context context, int position) {
        // Uses the article's current page, so transitions and parallax follow the page shown
        // inside the article.
        return getItem(position).getCurrentPage(context);
    }
}
