/*
 * A layout element that shows a translation's text as a bitmap. It builds a TextStyle from the
 * description's font, size, alignment and color, and computes the element's original bounds from
 * the current layout scale. It then asks an HtmlRenderer to render the string at that pixel size.
 * The renderer's callback puts the resulting bitmap into a child ImageView that fills the element.
 * Preload and softRefresh post the rebuild to a handler, and any exception thrown during the
 * rebuild is printed and swallowed instead of propagating.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementUtils;
import com.ralvavan.dp.reader.layoutelements.translation.oldrenderonewebviewpertranslation.HtmlRenderer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LETranslationDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LETranslation extends LayoutElement<LETranslationDescription>
{
    private static final String LOG_TAG = "LETranslation";

    /**
     * Its rendered listener writes into _imageView, which initialize creates right after
     * registering the listener.
     */
    private HtmlRenderer _htmlRenderer;

    private static final float HTML_TO_VIEW_RATIO = 0.5f;

    private static final String DEFAULT_STRING = "No\ntranslation";
    private static final String INVALID_STRING = "Invalid\ntranslation";
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static final int DEFAULT_TEXT_SIZE = 20;
    private static final int DEFAULT_TEXT_GRAVITY = Gravity.CENTER | Gravity.CENTER_VERTICAL;
    private static final int SHADOW_COLOR = Color.BLACK;
    /**
     * Stored by setModelTextSize.
     */
    private float _modelTextSize;

    private static final float X_SHADOW_OFFSET = 5;
    private static final float Y_SHADOW_OFFSET = 5;
    private static final float SHADOW_RADIUS = 10.0f;

    /**
     * A per-instance handler; each rebuild of the bubble is posted through it.
     */
    private Handler _translationInitializeHandler;

    private ImageView _imageView;

    public LETranslation(Context context)
    {
        super(context);
        _translationInitializeHandler = SafeHandler.getInstance().createHandler();
        this.initialize(context);
    }

    public LETranslation(Context context, LETranslationDescription letranslationDescription)
    {
        super(context, letranslationDescription);
        _translationInitializeHandler = SafeHandler.getInstance().createHandler();
        this.initialize(context);
    }

    private void initialize(Context context)
    {
        _htmlRenderer = new HtmlRenderer(getContext());

        _htmlRenderer.addRenderedListener(new HtmlRenderer.RenderedListener()
        {
            @Override
            public void onRendered(Bitmap bitmap)
            {
                // Each render result replaces the previous image.
                _imageView.setImageBitmap(bitmap);
            }
        });

        _imageView = new ImageView(getContext());
        addView(_imageView);
    }

    private void updateView()
    {
        // Creates a blank bitmap sized to the current bounds, with fractions truncated.
        // createBitmap throws IllegalArgumentException when the width or height is zero or less.
        // The Canvas draws nothing, so the image set here is fully transparent.
        Bitmap bitmap = Bitmap.createBitmap((int)_bounds.size.width, (int)_bounds.size.height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap);

        _imageView.setImageBitmap(bitmap);
    }

    /**
     * Sets the translation model text size.
     * @param pTextSize Text size.
     */
    public void setModelTextSize(float pTextSize)
    {
        _modelTextSize = pTextSize;
        this.updateTextScale();
    }

    private void updateTextScale()
    {

    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return null;
    }

    @Override
    public void onPreload()
    {
        this.initializeFromDescription();
    }


    @Override
    public void onLoad()
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onUnload()
    {

    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

    @Override
    public void setFactorScale(double factorScale)
    {
        super.setFactorScale(factorScale);
    }

    @Override
    public void softRefresh()
    {
        this.initializeFromDescription();
    }

    private void initializeFromDescription()
    {
        _translationInitializeHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Catching here stops a faulty description or renderer from throwing out of the
                // posted runnable; the stack trace is printed.
                try
                {
                    LETranslation.this.buildTranslationBubble();
                    // The bitmap itself arrives later through the renderer callback; this
                    // invalidate only asks for a redraw now.
                    LETranslation.this.invalidate();
                }
                catch (Exception pException)
                {
                    pException.printStackTrace();
                }
            }
        });
    }

    private void reset()
    {
        this.resetShadow();
    }

    /**
     * Builds translation bubble
     *
     * @return always true
     */
    private boolean buildTranslationBubble()
    {
        LETranslationDescription description = this.getLayoutElementDescription();

        // With no description or no translation nothing is rendered and the previous bitmap stays
        // shown.
        if (description != null &&
                description.hasTranslation())
        {
            this.buildTranslationString(description.getTranslation());
        }

        return true;
    }

    private void buildTranslationString(String translationString)
    {
        final TextStyle textStyle = new TextStyle();

        // Needs a container parent. The scale is passed with the description to getOriginalBounds
        // to find the size to render at.
        float scale = (float) this.getLayoutContainerParent().getCurrentLayoutScale();

        LETranslationDescription description = this.getLayoutElementDescription();
        if (description != null && description.hasTranslation())
        {
            LETranslationDescription.TranslationBubbleStyle style = description.getBubbleStyle();

            LETranslationDescription.TranslationTextStyle textStyleRef = description.getTextStyle();

            String fontFamily = textStyleRef.getFontFamily();
            textStyle.setName(fontFamily);
            textStyle.setTextSize(textStyleRef.getFontSize());
            textStyle.setHorizontalTextAlignment(textStyleRef.getHorizontalAlign());
            textStyle.setVerticalTextAlignment(textStyleRef.getVerticalAlign());

            // The font path is "android_asset/fonts/" followed by the family name; the family name
            // is also passed as the first argument.
            textStyle.setTextFont(fontFamily, "android_asset/fonts/" + textStyleRef.getFontFamily());

            textStyle.setTextColor(style.getTextColor());
        }

        Constants.Rect bounds = LayoutElementUtils.getOriginalBounds(description, scale);

        // The casts truncate, so a width of 120.7 renders at 120 pixels.
        int translationWidth = (int) bounds.size.width;
        int translationHeight = (int) bounds.size.height;

        _imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        _htmlRenderer.renderData(translationWidth, translationHeight, translationString, textStyle);
    }

    /**
     * Maps "left" and "right" to START and END, and "top" and "bottom" to TOP and BOTTOM, matching
     * case exactly. Null or any other value centers on that axis. Example: ("right", "middle")
     * gives END | CENTER_VERTICAL.
     */
    private int getGravityFromTextStyle(LETranslationDescription.TranslationTextStyle textStyle)
    {
        int horizontalGravity = Gravity.CENTER_HORIZONTAL;
        int verticalGravity = Gravity.CENTER_VERTICAL;

        if (textStyle != null)
        {
            if (textStyle.getHorizontalAlign() != null)
            {
                switch (textStyle.getHorizontalAlign())
                {
                    case "left":
                        horizontalGravity = Gravity.START;
                        break;
                    case "right":
                        horizontalGravity = Gravity.END;
                        break;
                    default:
                        horizontalGravity = Gravity.CENTER_HORIZONTAL;
                        break;
                }
            }

            if (textStyle.getVerticalAlign() != null)
            {
                switch (textStyle.getVerticalAlign())
                {
                    case "top":
                        verticalGravity = Gravity.TOP;
                        break;
                    case "bottom":
                        verticalGravity = Gravity.BOTTOM;
                        break;
                    default:
                        verticalGravity = Gravity.CENTER_VERTICAL;
                        break;
                }
            }
        }
        return horizontalGravity | verticalGravity;
    }

    private boolean isValidTranslation(String translation)
    {
        boolean result = true;

        // The brackets form a character class of '.', '|' and whitespace. Used with find(), the
        // starred parts can match empty text, so the test passes only if the string holds at least
        // one word character (a letter, a digit or an underscore). Example: "..." fails, " a "
        // passes, and null fails.
        Pattern pattern = Pattern.compile("[.|\\s]*\\w[.|\\s]*");
        if (translation == null ||
                !pattern.matcher(translation).find())
        {
            result = false;
        }
        return result;
    }

    private void buildShadow(LETranslationDescription.TranslationBubbleStyle bubbleStyle)
    {
    }

    private void buildTranslationBubbleStyle(LETranslationDescription.TranslationBubbleStyle bubbleStyle)
    {
    }

    private void buildTranslationTextStyle(LETranslationDescription.TranslationTextStyle textStyle)
    {
    }

    private void resetShadow()
    {
    }
}
