/*
 * Shows one reflow article as a list cell, with an image, a title and an author line filled from
 * an article DTO by updateView. Clicks go to the article's own listener with an absolute screen
 * position. A touch listener records where the finger went down inside the cell, and the click
 * listener later adds the cell's on-screen origin to that offset. The child views are looked up in
 * onFinishInflate, so updateView works only on an inflated instance.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.facebook.drawee.view.SimpleDraweeView;

public class ReflowArticleCellView extends RelativeLayout {

    private SimpleDraweeView _articleImage;
    private TextView _articleName;
    private TextView _authorName;

    private ReflowArticleDTO _article;
    /**
     * Last ACTION_DOWN position in the cell's own pixel space, overwritten on each press and read
     * by the click listener.
     */
    private int _clickX;
    private int _clickY;

    public ReflowArticleCellView(Context context) {
        super(context);
    }

    public ReflowArticleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReflowArticleCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With a null article only the stored reference changes, and the child views keep whatever
     * they showed before.
     */
    public void updateView(ReflowArticleDTO article) {
        this._article = article;
        if (article != null) {
            // The image is only loaded when the thumbnail file exists on disk. Otherwise it is
            // cleared so a recycled cell does not show the previous article's image.
            if (article.getTableOfContentItem().getThumbnail() != null && article.getTableOfContentItem().getThumbnail().exists()) {
                _articleImage.setImageURI(Uri.fromFile(article.getTableOfContentItem().getThumbnail()));
            } else {
                _articleImage.setImageURI((Uri) null);
            }
            // A null title leaves the previous text in place, whereas the author line below is
            // blanked when empty.
            if (article.getTableOfContentItem().getTitle() != null) {
                _articleName.setText(article.getTableOfContentItem().getTitle());
            }
            if (!TextUtils.isEmpty(article.getTableOfContentItem().getAuthor())) {
                // The author goes in as the format argument of a string resource rather than being
                // shown raw.
                _authorName.setText(getResources().getString(R.string.afdpreaderengine_article_author, article.getTableOfContentItem().getAuthor()));
            } else {
                _authorName.setText("");
            }
            // Only the title colour follows the theme; the author text keeps its layout colour.
            if (_article.getTheme() != null) {
                _articleName.setTextColor(_article.getTheme().getTextPrimaryColor());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the children are not looked up and no listeners are attached.
        if (this.isInEditMode()) {
            return;
        }

        _articleImage = (SimpleDraweeView) findViewById(R.id.article_img);
        _articleName = (TextView) findViewById(R.id.article_name);
        _authorName = (TextView) findViewById(R.id.author_name);

        // Store the click position to give it to the listener later
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    _clickX = (int) event.getX();
                    _clickY = (int) event.getY();
                }
                // Returning false lets the event continue to normal handling, so the click
                // listener below still fires.
                return false;
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // _article is read at click time, so the listener used is the one of the most
                // recently bound article.
                if (_article.getListener() != null) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Example: a cell at screen (100, 400) pressed at (20, 30) reports (120, 430).
                    Point clickPosition = new Point(location[0] + _clickX, location[1] + _clickY);
                    _article.getListener().onArticleClicked(_article, clickPosition);
                }
            }
        });
    }
}
