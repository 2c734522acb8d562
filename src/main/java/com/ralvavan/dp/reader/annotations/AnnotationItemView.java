/*
 * Shows one annotation as a list row: the annotated text in quotes, styled by annotation type, an
 * optional bold title with the note rendered from HTML, a page label and a preview image loaded
 * from a file. The constructor inflates the layout once and keeps its child views, and updateModel
 * sets every one of them again for each model, so one row can be reused for different annotations.
 * setColors tints the texts and the note icon, but updateModel then sets the quoted text back to
 * white, so the order of these calls matters.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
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
import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Display annotation item
 */
public class AnnotationItemView extends AFItem<AnnotationItem> {
    protected SimpleDraweeView _preview;
    protected TextView _textView;
    protected TextView _noteView;
    protected ImageView _note;
    protected TextView _pageNumberTextView;
    protected View _noteLayout;
    protected View _root;

    public AnnotationItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _root = inflater.inflate(R.layout.afdpreader_annotations_item_view, null);
        addView(_root);

        _preview = (SimpleDraweeView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_preview);
        _textView = (TextView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_text);
        _noteView = (TextView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_note);
        _pageNumberTextView = (TextView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_page_text);
        _noteLayout = _root.findViewById(R.id.afdpreaderengine_annotations_item_view_note_Layout);
        _note = (ImageView) _root.findViewById(R.id.imageViewNote);
    }

    /**
     * Applies the primary color to the three text views and the note icon.
     */
    public void setColors(final @ColorInt int primaryColor,
                          final @ColorInt int secondaryColor){
        _textView.setTextColor(primaryColor);
        _noteView.setTextColor(primaryColor);
        _pageNumberTextView.setTextColor(primaryColor);
        _note.setColorFilter(primaryColor);
    }

    @Override
    public void updateModel(AnnotationItem model) {

        IAnnotation annotation = model.getAnnotation();
        // Null or empty text hides the quoted line entirely.
        if (!TextUtils.isEmpty(annotation.getText())) {
            _textView.setVisibility(View.VISIBLE);
            //set text
            String s = "\"" + annotation.getText().replace("\n", "") + "\"";
            Spannable text = Spannable.Factory.getInstance().newSpannable(s);
            int color = annotation.getColor();
            if (annotation.getType() == AnnotationTypeEnum.HIGHLIGHT) {
                // Keeps the RGB part and forces full alpha, for example 0x40FF0000 becomes
                // 0xFFFF0000, so a translucent annotation color shows as opaque text.
                text.setSpan(new ForegroundColorSpan((color & 0x00FFFFFF) | 0xFF000000), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (annotation.getType() == AnnotationTypeEnum.UNDERLINE) {
                text.setSpan(new UnderlineSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                text.setSpan(new ForegroundColorSpan((color & 0x00FFFFFF) | 0xFF000000), 0, s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (annotation.getType() == AnnotationTypeEnum.CROSS_OUT) {
                // Cross-out uses the annotation color with its luminosity scaled by 1.5, then made
                // opaque; types other than these three get no span.
                int strikeColor = AQColorUtils.scaleLuminosity(color, 1.5f);
                strikeColor = (strikeColor & 0x00FFFFFF) | 0xFF000000;
                text.setSpan(new StrikethroughSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                text.setSpan(new ForegroundColorSpan(strikeColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            _textView.setText(text);
        } else {
            _textView.setVisibility(View.GONE);
        }

        //set title:note or if no title just note
        String title = "";
        // For example, title Idea and note x give <b>Idea:</b> x, and a note without a title gives
        // only the note.
        if(!TextUtils.isEmpty(annotation.getTitle())){
            title = "<b>" + annotation.getTitle() + ":</b> ";
        }
        String note = (TextUtils.isEmpty(annotation.getNote())) ? "" : annotation.getNote();
        String html =  title + note;

        //set visibility
        if (TextUtils.isEmpty(html)) {
            // With neither a title nor a note, the note area is hidden and the quoted text may
            // take the full height and up to five lines, instead of three.
            _noteLayout.setVisibility(View.GONE);
            //without a note, the text view fills the height and shows more lines
            _textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            _textView.setMaxLines(5);
        } else {
            _noteLayout.setVisibility(View.VISIBLE);
            //set html for title and note
            _noteView.setText(Html.fromHtml(html));
            _textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            _textView.setMaxLines(3);
        }

        //display page number
        String pageLabel = String.format("%s %s", getResources().getString(R.string.afdpreadermodel_menubar_label_page), model.getPageNumber());
        _pageNumberTextView.setText(pageLabel);

        // The old image is cleared before the new file URI is set, so a reused row drops the
        // previous annotation's preview.
        _preview.setImageBitmap(null);
        // This overrides the primary color from setColors; the color spans above still color the
        // quoted text of the three styled types.
        _textView.setTextColor(Color.WHITE);
        _preview.setImageURI(Uri.fromFile(new File(model.getPreviewPath())));
    }

}
