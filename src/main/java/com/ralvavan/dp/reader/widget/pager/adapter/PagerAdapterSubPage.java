/*
 * Gives the cells of a sub layout pager from a list of pages held by reference. Each cell is a
 * SubLayoutPagerPage built with the parent's event well, reused when the pager hands one back, and
 * moved to the new page. Position ids and getPage both come straight from the list.
 */
package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.model.Page;

import java.util.List;

/**
 * One {@link SubLayoutPagerPage} per page of a sub layout. The list is read at each call, so the
 * owner may refill it.
 */
public class PagerAdapterSubPage extends PagerAdapter {

    private final Context _context;
    private final List<Page> _pages;
    private final ITouchEventWell _parentEventWell;

    public PagerAdapterSubPage(Context context, List<Page> pages, ITouchEventWell parentEventWell) {
        _context = context;
        // Kept as given, not copied, so the owner's changes are seen on the next call.
        _pages = pages;
        _parentEventWell = parentEventWell;
    }

    @Override
    public int getCount() {
        return _pages.size();
    }

    @Override
    public Page getItem(int position) {
        return _pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubLayoutPagerPage view;
        if (convertView instanceof SubLayoutPagerPage) {
            view = (SubLayoutPagerPage) convertView;
        } else {
            // Every new cell gets the same parent event well, given at construction.
            view = new SubLayoutPagerPage(_context, _parentEventWell);
        }
        // Index and model are set on every call, so a recycled view shows the new page.
        view.setPagerIndex(position);
        view.updateModel(getItem(position));
        return view;
    }

    @Override
    public Page getPage(Context context, int position) {
        return getItem(position);
    }
}
