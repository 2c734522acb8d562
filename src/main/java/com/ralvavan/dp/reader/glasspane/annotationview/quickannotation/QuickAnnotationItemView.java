/*
 * Renders one annotation as a swipeable row with undo support. contentToSwipe inflates the row
 * layout and sends content clicks to the undo controller, updateView fills the text from an
 * IAnnotation, and setReaderTheme tints the note icon with the theme's UI background colour.
 * setReaderTheme reads _noteImage, which only contentToSwipe assigns, so the row content must be
 * built before a theme is applied.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.quickannotation;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;
import com.ralvavan.dp.reader.widget.undo.UndoItemView;

public class QuickAnnotationItemView extends UndoItemView<IAnnotation>
{
    private ImageView _noteImage;
    private TextView _noteText;

    private UserInterfaceService.Theme _readerTheme;

    public QuickAnnotationItemView(Context context,
                                   SwipeUndoControllerInterface controller,
                                   UserInterfaceService.Theme readerTheme)
    {
        super(context, controller);
        setReaderTheme(readerTheme);
    }

    @Override
    protected View contentToSwipe()
    {
        // The layout is inflated without a parent, so its root layout params are dropped; the
        // full-width, wrap-height params set just below replace them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_layout_notes_item, null);
        //set the layout params
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //retrieve note image view
        _noteImage = (ImageView) view.findViewById(R.id.note_image);
        //retrieve text view
        _noteText = (TextView) view.findViewById(R.id.note_text);
        //tint the cancel and validate icons
        _validateIcon.setColorFilter(Color.parseColor("#cccccc"));
        _cancelIcon.setColorFilter(Color.parseColor("#cccccc"));

        // A click on the content view reaches the controller only when
        // checkUndoControllerNotNull() returns true; otherwise the click is ignored.
        _contentView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(checkUndoControllerNotNull())
                {
                    _undoController.onContentClick(QuickAnnotationItemView.this);
                }
            }
        });

        return view;
    }

    @Override
    public void updateView(IAnnotation annotation)
    {
        // After the base update, the title is shown bold, doubly enlarged and in the fixed #1C1C1C
        // colour, followed by " :" and then the note in plain style. Both values are concatenated
        // as-is, so any markup inside them is also parsed by Html.fromHtml, and a null value
        // appears as the word null.
        super.updateView(annotation);
        //update the text content
        String text = "<big><big><b><font color='#1C1C1C'>" + annotation.getTitle() + " :</font></b></big></big> " + annotation.getNote();
        _noteText.setText(Html.fromHtml(text));

    }

    public void setReaderTheme(UserInterfaceService.Theme readerTheme)
    {
        _readerTheme = readerTheme;
        _noteImage.setColorFilter(_readerTheme.getUIBackgroundColor());
    }
}
