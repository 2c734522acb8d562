/*
 * Binds one page hit from a search: a thumbnail and up to two text excerpts in which the matched
 * words are bold and coloured. updateModel builds the excerpt text. Each <em>…</em> range is
 * styled with addSpan, and the tag characters are then stripped with filter, so the styling stays
 * only on the words inside. The thumbnail is loaded from onMeasure once per model, because the
 * _needUpdate flag is set by updateModel and cleared after the first request.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchPageItem;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverParams;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchPageItemView extends RelativeLayout
{

    private CacheSimpleDraweeView _drawee;
    private TextView _lines;

    /**
     * The hit from the last updateModel call. updateImage reads its thumbnail ids.
     */
    private SearchPagesResponse.Hit _model;

    /**
     * Set true by updateModel and cleared in onMeasure after the image is requested, so repeated
     * measure passes do not request the same thumbnail again.
     */
    private boolean _needUpdate = true;

    /**
     * Matches one <em>…</em> pair with at least one character between the tags. Each character of
     * the inner group must not be followed by </em>, so a match ends at the first closing tag.
     * Example: in "a <em>cat</em> and <em>dog</em>" it matches the two tagged words separately.
     */
    private static final String REGEX = "(<em>)((.(?!<\\/em>))*.)(<\\/em>)";
    /**
     * Group 1 is either the opening tag or the closing tag. filter deletes that group.
     */
    private static final String REGEX_EM = "(<em>|<\\/em>)";
    private static final String SPACE = " ";
    private static final String ELLIPSIS = "\u2026";

    private ImageServiceInterface _imageService;

    public SearchPageItemView(final Context context)
    {
        super(context);
    }

    public SearchPageItemView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchPageItemView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The service is fetched from ServiceLocator on first use and reused after that.
     */
    public ImageServiceInterface getImageService()
    {
        if(_imageService == null)
        {
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return _imageService;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        if (isInEditMode())
        {
            return;
        }
        _drawee = (CacheSimpleDraweeView) findViewById(R.id.search_page_image);
        _lines = (TextView) findViewById(R.id.search_page_lines);
        // Elevation of 5 dp, converted to pixels.
        ViewCompat.setElevation(_drawee, Pixels.convertDipsToPixels(5));
        if (isInEditMode())
        {
            return;
        }
        final VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_search_placeholder, getContext().getTheme());
        // The vector placeholder is scaled FIT_CENTER. If it cannot be created, null leaves the
        // drawee without a placeholder.
        _drawee.getHierarchy().setPlaceholderImage(vectorDrawable != null ? new ScaleTypeDrawable(vectorDrawable, ScalingUtils.ScaleType.FIT_CENTER) : null);
    }

    public void updateModel(SearchPageItem item)
    {
        // Re-arms the flag so the next measure pass loads the thumbnail for this new hit.
        _needUpdate = true;
        _model = item.getHit();

        SpannableStringBuilder builder = new SpannableStringBuilder();

        int count = 0;
        // At most two lines of the hit are shown. The loop stops when lines run out or once count
        // reaches 2.
        for (Iterator<String> iter = item.getHit().getLines().iterator(); iter.hasNext() && count < 2; count++)
        {
            // Each excerpt starts with an ellipsis and a space, to show it is cut from a longer
            // text.
            builder.append(ELLIPSIS + SPACE);
            SpannableString spString = new SpannableString(iter.next());
            // Styling is applied while the tags are still in place, so the spans start and end on
            // the tag positions.
            addSpan(spString, REGEX);
            builder.append(spString);
            // Runs over the whole builder after each append. Text added earlier has already been
            // stripped, so only the new tags are removed.
            filter(builder, REGEX_EM);
            // An ellipsis closes the text only when the list has no further element. Otherwise a
            // newline separates this excerpt from the next one.
            if (!iter.hasNext())
            {
                builder.append(ELLIPSIS);
            }
            else
            {
                builder.append("\n");
            }

        }

        _lines.setText(builder);
    }

    /**
     * Each match of the regex, tags included, gets a bold span and a span in the primary dark
     * colour. Both use INCLUSIVE_EXCLUSIVE bounds.
     */
    public void addSpan(SpannableString spString, String regex)
    {
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(spString);
        while (m.find())
        {
            // Example: for "a <em>cat</em>" the spans cover offsets 2 to 14. Once filter deletes
            // the 4-character opening tag and the 5-character closing tag, they cover only "cat".
            spString.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_solid_primary_dark_color)), m.start(), m.end(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Deletes every match of group 1 of the regex from the builder, one match at a time. Spans set
     * on the surrounding text shrink to fit what remains.
     */
    public void filter(SpannableStringBuilder spString, String regex)
    {
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(spString);
        while (m.find())
        {
            // Replacing with an empty string deletes the characters and shifts every later offset
            // left.
            spString.replace(m.start(1), m.end(1), "");
            // After the edit the matcher's offsets are stale, so it is reset on the changed text
            // and searches again from the start.
            m.reset(spString);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isInEditMode())
        {
            return;
        }
        // Waits for a positive measured width, so the URL is built for the real size of the image
        // view.
        if (_needUpdate && _drawee.getMeasuredWidth() > 0)
        {
            // Cleared before the request, so that only the first qualifying measure after
            // updateModel loads the image.
            _needUpdate = false;

            updateImage(_drawee.getMeasuredWidth(), _drawee.getMeasuredHeight());
        }
    }

    private void updateImage(final int width, final int height)
    {
        // With no thumbnail ids, the else branch passes null URLs instead of building a cover URL.
        if(_model.getThumbnailIdList().size()>0)
        {
            final CoverUrl coverUrl = getImageService().getUrlProvider()
                    .setCoverParams(new CoverParams(_model.getThumbnailIdList()))
                    .setSize(new Point(width, height))
                    .getCoverUrl();
            _drawee.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
        }
        else
        {
            // Null for both URLs clears any image left from an earlier hit.
            _drawee.setImageUrl(null, null);
        }
    }
}
