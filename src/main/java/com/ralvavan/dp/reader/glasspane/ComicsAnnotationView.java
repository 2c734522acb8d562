/*
 * Shows the selected annotation's number and its plain-text translation, and turns taps on its two
 * arrow images into callbacks for registered listeners. The view must be inflated from a layout
 * that holds the four child ids looked up in onFinishInflate, because the click handlers and
 * updateView use those children. Each arrow's enabled flag, set through enableLeftArrow or
 * enableRightArrow, both picks the arrow's drawable and decides whether its taps reach the
 * listeners. Both flags start false, so taps are dropped until a caller enables an arrow.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;

import java.util.ArrayList;
import java.util.List;

public class ComicsAnnotationView extends FrameLayout
{
    private TextView _translationTextView;
    private TextView _annotationNumber;
    private ImageView _leftArrow;
    private ImageView _rightArrow;

    private List<ComicsAnnotationViewListener> _listeners;

    /**
     * Read by the click handlers and written only by the enable methods; false at start, so both
     * arrows ignore taps until enabled.
     */
    private boolean _enabledLeft = false;
    private boolean _enabledRight = false;

    public ComicsAnnotationView(Context context)
    {
        super(context);
        initialize();
    }

    public ComicsAnnotationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public ComicsAnnotationView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize()
    {
        // Every constructor runs this, so the list exists before any addListener or removeListener
        // call, even if inflation has not finished.
        _listeners = new ArrayList<ComicsAnnotationView.ComicsAnnotationViewListener>();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The children are found only once inflation is done; calling updateView or the enable
        // methods earlier would use null fields.
        _translationTextView = (TextView) findViewById(R.id.translation_tv);
        _annotationNumber = (TextView) findViewById(R.id.dot);
        _leftArrow = (ImageView) findViewById(R.id.left_arrow);
        _rightArrow = (ImageView) findViewById(R.id.right_arrow);

        _leftArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A tap on a disabled arrow is dropped; otherwise every listener is called, in the
                // order it was added.
                if (_enabledLeft && _listeners != null && !_listeners.isEmpty())
                {
                    for (ComicsAnnotationViewListener listener : _listeners)
                    {
                        listener.leftArrowClicked();
                    }
                }
            }
        });

        _rightArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same gate as the left arrow, driven by the right arrow's flag.
                if (_enabledRight && _listeners != null && !_listeners.isEmpty())
                {
                    for (ComicsAnnotationViewListener listener : _listeners)
                    {
                        listener.rightArrowClicked();
                    }
                }
            }
        });
    }

    public void updateView(ComicsAnnotationData data)
    {
        if (data != null)
        {
            // A number of zero or below leaves the previous text in place rather than clearing it.
            if (data.getSelectedAnnotationNumber() > 0)
            {
                _annotationNumber.setText(String.valueOf(data.getSelectedAnnotationNumber()));
            }

            if (data.getAnnotationTranslations() != null && data.getSelectedAnnotationId() != null)
            {
                // The translation is looked up by the selected id; when there is no entry the text
                // view keeps whatever it showed before.
                AnnotationTranslation annotationTranslation = data.getAnnotationTranslations().get(data.getSelectedAnnotationId());

                if (annotationTranslation != null)
                {
                    if (annotationTranslation.getTranslation() != null)
                    {
                        // fromHtml parses the markup and toString drops its styling, so only
                        // trimmed plain text is shown; for example "<b>Hi</b> " is displayed as
                        // "Hi".
                        _translationTextView.setText(Html.fromHtml(annotationTranslation.getTranslation()).toString().trim());
                    }
                    else
                    {
                        // An entry without translation text clears the view, unlike a missing
                        // entry, which leaves it unchanged.
                        _translationTextView.setText("");
                    }
                }
            }
        }
    }

    public void enableLeftArrow(boolean enable)
    {
        // The drawable is swapped only when the state really changes, while the flag is stored
        // either way and is what the click handler checks.
        if (_enabledLeft != enable)
        {
            _leftArrow.setImageDrawable(
                    getResources().getDrawable(enable ? R.drawable.left : R.drawable.left_off, getContext().getTheme()));
        }
        _enabledLeft = enable;
    }

    public void enableRightArrow(boolean enable)
    {
        if (_enabledRight != enable)
        {
            _rightArrow.setImageDrawable(
                    getResources().getDrawable(enable ? R.drawable.right : R.drawable.right_off, getContext().getTheme()));
        }
        _enabledRight = enable;
    }

    public void addListener(ComicsAnnotationViewListener listener)
    {
        // Null and an already registered listener are ignored, so a listener is called at most
        // once per tap.
        if (listener != null && !_listeners.contains(listener))
        {
            _listeners.add(listener);
        }
    }

    public void removeListener(ComicsAnnotationViewListener listener)
    {
        // Removing null or a listener that was never added does nothing.
        if (listener != null && _listeners.contains(listener))
        {
            _listeners.remove(listener);
        }
    }

    /**
     * Callbacks fired by the arrow images, each only while the matching arrow is enabled.
     */
    public interface ComicsAnnotationViewListener
    {
        void leftArrowClicked();

        void rightArrowClicked();
    }
}
