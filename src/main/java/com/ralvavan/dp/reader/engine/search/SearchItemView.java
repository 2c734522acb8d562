/*
 * Shows one search hit in a list row: a page label, the highlighted snippet and an optional
 * preview image. The constructor inflates the row layout and caches its views, and updateModel
 * fills them from a SearchResult. Text is white until setColors is called.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.os.Task;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class SearchItemView extends AFItem<SearchResult> {


    private LinearLayout _root;
    SimpleDraweeView _preview;
    TextView _titleTextView;


    TextView _textView;

    Task<String, Bitmap> _task = null;

    public SearchItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _root = (LinearLayout) inflater.inflate(R.layout.afdpreaderengine_search_item_view, null);
        addView(_root);

        _preview = (SimpleDraweeView) _root.findViewById(R.id.afdpreaderengine_search_item_view_preview);
        _textView = (TextView) _root.findViewById(R.id.afdpreaderengine_search_item_view_text);
        _titleTextView = (TextView) _root.findViewById(R.id.afdpreaderengine_search_item_view_title_text);

        _titleTextView.setTextColor(Color.WHITE);
        _textView.setTextColor(Color.WHITE);
    }

    @Override
    public void updateModel(SearchResult model) {
        _titleTextView.setText(String.format(this.getResources().getString(R.string.afdpreader_search_view_item_page_label), model.getPageName()));
        // The snippet carries HTML markup from the search query, so it is parsed as HTML, and each
        // CR LF pair becomes a space, so "a\r\nb" shows as "a b".
        _textView.setText(Html.fromHtml(model.getSnippet().replaceAll("\\r\\n", " ")));
        // The preview is hidden for a null or empty path; an image is loaded from the file only
        // when the path is non-null.
        if (TextUtils.isEmpty(model.getPreviewPath()))
            _preview.setVisibility(GONE);
        else
            _preview.setVisibility(VISIBLE);

        if (model.getPreviewPath() != null)
            _preview.setImageURI(Uri.fromFile(new File(model.getPreviewPath())));
    }

    public void setColors(@ColorInt int headerTextColor, @ColorInt int headerBackgroundColor) {
        _titleTextView.setTextColor(headerTextColor);
        _textView.setTextColor(headerTextColor);
    }
}
