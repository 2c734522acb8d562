/*
 * Renders one AnnotationItem as a row of a swipe-to-undo list. contentToSwipe builds the row's
 * views and forwards taps on the content to the undo controller. updateView then fills them from
 * the item's annotation: the quoted text styled by annotation type, the title and note as HTML,
 * the page label and a preview image loaded from a file. updateViewColor tints text and the note
 * icon with a theme color, and two rows are equal when their data is equal.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.annotation;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;
import com.ralvavan.dp.reader.widget.undo.UndoItemView;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class AnnotationItemView extends UndoItemView<AnnotationItem> {
    protected TextView _textView;
    protected TextView _noteView;
    protected TextView _pageNumberTextView;
    protected View _noteLayout;
    protected ImageView _note;

    /**
     * Fresco view that loads the preview from a file URI in updateView.
     */
    protected SimpleDraweeView _preview;

    public AnnotationItemView(Context context, SwipeUndoControllerInterface undoController) {
        super(context, undoController);
    }

    @Override
    protected View contentToSwipe() {
        // Inflated without a parent; every field below is looked up in this layout.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.afdpreader_annotations_item_view, null);
        _preview = (SimpleDraweeView) view.findViewById(R.id.afdpreaderengine_annotations_item_view_preview);
        _textView = (TextView) view.findViewById(R.id.afdpreaderengine_annotations_item_view_text);

        _noteView = (TextView) view.findViewById(R.id.afdpreaderengine_annotations_item_view_note);

        _pageNumberTextView = (TextView) view.findViewById(R.id.afdpreaderengine_annotations_item_view_page_text);
        _noteLayout = view.findViewById(R.id.afdpreaderengine_annotations_item_view_note_Layout);
        _note = (ImageView) view.findViewById(R.id.imageViewNote);

        // The click listener goes on the base class's _contentView, not on the inflated view, and
        // reports this row only when an undo controller is present.
        _contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUndoControllerNotNull())
                {
                    _undoController.onContentClick(AnnotationItemView.this);
                }
            }
        });
        return view;
    }

    @Override
    public void updateViewColor(UserInterfaceService.Theme theme) {
        // One primary text color is applied to the quote, the note, the page label and the note
        // icon.
        int textColorIntPrimary = theme.getTextPrimaryColor();

        _textView.setTextColor(textColorIntPrimary);
        _noteView.setTextColor(textColorIntPrimary);
        _pageNumberTextView.setTextColor(textColorIntPrimary);

        _note.setColorFilter(textColorIntPrimary);
    }

    @Override
    public void updateView(AnnotationItem item)
    {
        super.updateView(item);
        IAnnotation annotation = item.getAnnotation();

        if (!TextUtils.isEmpty(annotation.getText()))
        {
            _textView.setVisibility(View.VISIBLE);
            // Line breaks are dropped and the text is wrapped in double quotes, so a, newline, b
            // is shown as "ab".
            String quotedText = "\"" + annotation.getText().replace("\n","") + "\"";

            Spannable newSpannable = Spannable.Factory.getInstance().newSpannable(quotedText);
            // Holds the annotation's raw color; the spans force the alpha to 0xff, so 0x80FF0000
            // is shown as 0xFFFF0000.
            int colorWithFullAlpha = annotation.getColor();

            // Highlight only colors the text, underline adds an underline, and cross-out adds a
            // strikethrough in a color whose luminosity is scaled by 1.5; any other type leaves
            // the quoted text unstyled.
            if (annotation.getType() == AnnotationTypeEnum.HIGHLIGHT)
            {
                newSpannable.setSpan(
                        new ForegroundColorSpan(0xff000000 | (colorWithFullAlpha & 0x00ffffff)),
                        0, quotedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else if (annotation.getType() == AnnotationTypeEnum.UNDERLINE)
            {
                newSpannable.setSpan(new UnderlineSpan(), 0, quotedText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                newSpannable.setSpan(new ForegroundColorSpan(0xff000000 | (colorWithFullAlpha & 0x00ffffff)),
                        0, quotedText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            else if (annotation.getType() == AnnotationTypeEnum.CROSS_OUT)
            {
                // The luminosity is scaled first and the alpha forced afterwards, so the scaled
                // color's alpha has no effect.
                colorWithFullAlpha = 0xff000000 |
                        (AQColorUtils.scaleLuminosity(colorWithFullAlpha, 1.5f) & 0x00ffffff);

                newSpannable.setSpan(new StrikethroughSpan(),
                        0, quotedText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                newSpannable.setSpan(new ForegroundColorSpan(colorWithFullAlpha), 0, quotedText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            _textView.setText(newSpannable);
        }
        else {
            _textView.setVisibility(View.GONE);
        }

        // The title becomes a bold prefix ending in a colon and the result is parsed as HTML, so
        // title Idea with note x shows bold "Idea:" followed by x; markup inside the title or note
        // is interpreted too.
        String title = !TextUtils.isEmpty(annotation.getTitle()) ? "<b>" + annotation.getTitle() + ":</b> " :"";
        String noteFinal = title + (!TextUtils.isEmpty(annotation.getNote()) ? annotation.getNote() : "");

        // With neither title nor note the note row is hidden and the quote fills the row with up
        // to 5 lines; otherwise the quote wraps its content and is held to 3 lines.
        if (TextUtils.isEmpty(noteFinal))
        {
            _noteLayout.setVisibility(View.GONE);
            _textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            _textView.setMaxLines(5);
        }
        else {
            _noteLayout.setVisibility(View.VISIBLE);
            _noteView.setText(Html.fromHtml(noteFinal));
            _textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            _textView.setMaxLines(3);
        }

        // Label text from a string resource followed by the item's page number, joined by one
        // space.
        String pageNumber = String.format("%s %s", getResources().getString(R.string.afdpreadermodel_menubar_label_page), item.getPageNumber());
        _pageNumberTextView.setText(pageNumber);

        // clear the previous preview before loading the new one
        _preview.setImageBitmap(null);
        // Sets the quote's base color to white after any theme color; the color spans above still
        // take precedence over the characters they cover.
        _textView.setTextColor(Color.WHITE);
        _preview.setImageURI(Uri.fromFile(new File(item.getPreviewPath())));
    }

    @Override
    public boolean equals(Object obj) {
        // Rows compare by the data they hold, so two views of an equal item are equal.
        return obj != null
                && obj instanceof AnnotationItemView
                && getData().equals(((AnnotationItemView) obj).getData());
    }
}
