/*
 * Gives one cell per page of one article, taken from the layout the document picks as best for the
 * adapter's context. The page list is looked up again on every call, so count and items follow
 * that choice. Cells are LayoutPagerPage views, reused when the pager hands one back and moved to
 * the new page.
 */
package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;

import java.util.List;

/**
 * One {@link LayoutPagerPage} per page of one article, in the document's best layout.
 */
public class PagerAdapterPage extends PagerAdapter {

    private final Context _context;
    private final AVEDocument _document;
    /**
     * Index into the document's articles, fixed for the adapter's life; an index out of range
     * fails on the first call.
     */
    private final int _articleIndex;

    public PagerAdapterPage(Context context, AVEDocument document, int articleIndex) {
        _context = context;
        _document = document;
        _articleIndex = articleIndex;
    }

    private List<Page> getPages() {
        Article article = _document.getArticles().get(_articleIndex);
        // getBestLayout is asked with the context given at construction, not the one passed to
        // getPage.
        return article.getLayout(_document.getBestLayout(_context)).getPages();
    }

    @Override
    public int getCount() {
        return getPages().size();
    }

    @Override
    public Page getItem(int position) {
        return getPages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutPagerPage view;
        if (convertView instanceof LayoutPagerPage) {
            view = (LayoutPagerPage) convertView;
        } else {
            // New views use the adapter's context rather than the parent's.
            view = new LayoutPagerPage(_context);
        }
        // Index and model are set on every call, so a recycled view shows the new page.
        view.setPagerIndex(position);
        view.updateModel(getItem(position));
        return view;
    }

    @Override
    public Page getPage(Context context, int position) {
        // The page is the item itself; the context argument is not used.
        return getItem(position);
    }
}
