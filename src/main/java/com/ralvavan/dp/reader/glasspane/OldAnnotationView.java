/*
 * Builds its view tree in code: a vertical column of two titled lists that share the panel height
 * equally. It also lets callers style both lists with two colours. Both constructors build the
 * same tree. The one without an implementation leaves _impl null until setAnnotationImpl is
 * called.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

/**
 * The first annotation panel (before {@link AnnotationView}): a sliding panel with the list of the
 * notes and, below, the list of the bookmarks; its {@link OldAnnotationBar.AnnotationBarImpl}
 * fills both.
 */
public class OldAnnotationView extends SlidingView
{
    /**
     * Set by the second constructor or by setAnnotationImpl; this class only stores it.
     */
    protected OldAnnotationBar.AnnotationBarImpl _impl;
    protected ListView _listView;
    protected ListView _bookmarksListView;
    protected TextView _notesTitle;
    protected TextView _bookmarksTitle;

    public OldAnnotationView(Context context)
    {
        super(context);
        buildUI(context);
    }

    public OldAnnotationView(Context context, OldAnnotationBar.AnnotationBarImpl impl)
    {
        super(context);
        _impl = impl;
        buildUI(context);
    }

    /**
     * Each list gets height 0 with weight 1, so the two lists split equally the space left after
     * the two titles, which wrap their text.
     */
    protected void buildUI(Context context)
    {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        _notesTitle = new TextView(context);
        _notesTitle.setText(R.string.afdpreader_old_annotations_notes);
        _listView = new ListView(context);
        _bookmarksTitle = new TextView(context);
        _bookmarksTitle.setText(R.string.afdpreader_old_annotations_bookmarks);
        _bookmarksListView = new ListView(context);

        content.addView(_notesTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(_listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(_bookmarksTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(_bookmarksListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        _contentView = content;
        setContentView(content);
        setSlidingSide(5);
    }

    /**
     * Only swaps the reference; nothing here refills the lists already built.
     */
    public void setAnnotationImpl(OldAnnotationBar.AnnotationBarImpl impl)
    {
        _impl = impl;
    }

    /**
     * @param textColor   colour of the titles and dividers
     * @param accentColor colour of the list selectors
     */
    public void setColors(@ColorInt int textColor, @ColorInt int accentColor)
    {
        // Needs buildUI to have run, which both constructors do; the titles and lists are null
        // before it.
        _notesTitle.setTextColor(textColor);
        _bookmarksTitle.setTextColor(textColor);
        _listView.setDivider(new android.graphics.drawable.ColorDrawable(textColor));
        // The height is set after setDivider because ListView takes the new drawable's own height
        // there, and a ColorDrawable has none.
        _listView.setDividerHeight(1);
        _bookmarksListView.setDivider(new android.graphics.drawable.ColorDrawable(textColor));
        _bookmarksListView.setDividerHeight(1);
        _listView.setSelector(new android.graphics.drawable.ColorDrawable(accentColor));
        _bookmarksListView.setSelector(new android.graphics.drawable.ColorDrawable(accentColor));
    }
}
