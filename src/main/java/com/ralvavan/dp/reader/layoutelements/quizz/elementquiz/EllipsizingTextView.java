/*
 * Shows text truncated with "..." at the start, end or middle so that it fits the view's maximum
 * line count, while keeping the full text the caller set. onTextChanged stores each
 * caller-supplied text and marks the view stale. The next onDraw rebuilds the shown text by
 * measuring candidate strings with StaticLayouts that use the view's current width, paint and line
 * spacing. The programmaticChange flag stops that rebuild's own setText from replacing the stored
 * full text. Listeners hear only when the truncated state flips.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends AppCompatTextView {

    private static final String ELLIPSIS = "...";

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    /**
     * Cached copies of the line spacing so that measuring layouts wrap lines the same way the
     * drawn text does; setLineSpacing keeps them current.
     */
    private float                      lineAdditionalVerticalPadding;
    private float                      lineSpacingMultiplier;
    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList();

    private String                     fullText;
    private boolean                    isEllipsized;
    /**
     * Starts true so the first draw always computes the shown text.
     */
    private boolean                    isStale = true;

    /**
     * True only while resetText calls setText, so onTextChanged can tell the view's own truncation
     * from new caller text.
     */
    private boolean programmaticChange;

    public EllipsizingTextView(Context context) {
        super(context);
        lineSpacingMultiplier = 1;
        lineAdditionalVerticalPadding = 0;
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineSpacingMultiplier = 1;
        lineAdditionalVerticalPadding = 0;
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        lineSpacingMultiplier = 1;
        lineAdditionalVerticalPadding = 0;
    }

    public void addEllipsizeListener(EllipsizeListener listener){
        if (listener == null) {
            throw new NullPointerException();
        }
        ellipsizeListeners.add(listener);
    }

    public void removeEllipsizeListener(EllipsizeListener listener){
        ellipsizeListeners.remove(listener);
    }

    public boolean isEllipsized(){
        return isEllipsized;
    }

    @Override
    public void setLineSpacing(float add, float mult){
        this.lineAdditionalVerticalPadding = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after){
        super.onTextChanged(text, start, before, after);
        // Only caller text is stored; the truncated text must not overwrite fullText, or each
        // redraw would truncate an already truncated string.
        if(!programmaticChange){
            fullText = text.toString();
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Truncation waits until drawing because measuring needs the view's real width.
        if(isStale){
            resetText();
        }
        super.onDraw(canvas);
    }

    @Override
    public int getMaxLines() {
        // Returns -1 when the limit is not a line count, for example a height limit, or when the
        // reflective reads throw; callers then show the text untruncated.
        int maxLines = -1;
        try {
            Field maxModeField = TextView.class.getDeclaredField("mMaxMode");
            maxModeField.setAccessible(true);
            int maxMode = maxModeField.getInt(this);
            Field maxField = TextView.class.getDeclaredField("mMaximum");
            maxField.setAccessible(true);
            int maxValue = maxField.getInt(this);
            Field maxLinesField = TextView.class.getDeclaredField("LINES");
            maxLinesField.setAccessible(true);
            int linesValue = maxLinesField.getInt(this);
            if (maxMode == linesValue) {
                maxLines = maxValue;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return maxLines;
    }

    private void resetText(){
        int maxLines = getMaxLines();
        String workingText = fullText;
        boolean ellipsized = false;
        // With no line limit the full text is shown and the state becomes not ellipsized.
        if(maxLines != -1){
            Layout layout = createWorkingLayout(workingText);
            int lineCount = layout.getLineCount();
            if(lineCount > maxLines){
                if(getEllipsize() == TextUtils.TruncateAt.START) {
                    String trimmedText = fullText.substring(layout.getLineStart(lineCount - maxLines - 1)).trim();
                    while(!trimmedText.isEmpty() && createWorkingLayout(ELLIPSIS + trimmedText).getLineCount() > maxLines){
                        int nextSpace = trimmedText.indexOf(' ');
                        if(nextSpace == -1) {
                            trimmedText = trimmedText.substring(1);
                        }else{
                            trimmedText = trimmedText.substring(nextSpace + 1);
                        }
                    }
                    workingText = ELLIPSIS + trimmedText;
                }else if(getEllipsize() == TextUtils.TruncateAt.END) {
                    // Keeps text up to the end of the last allowed line, then cuts trailing words,
                    // or single characters, until the text plus "..." fits.
                    String trimmedText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                    while(!trimmedText.isEmpty() && createWorkingLayout(trimmedText + ELLIPSIS).getLineCount() > maxLines){
                        int lastSpace = trimmedText.lastIndexOf(' ');
                        if(lastSpace == -1){
                            trimmedText = trimmedText.substring(0, trimmedText.length() - 1);
                        }else{
                            trimmedText = trimmedText.substring(0, lastSpace);
                        }
                    }
                    workingText = trimmedText + ELLIPSIS;
                }else if(getEllipsize() == TextUtils.TruncateAt.MIDDLE) {
                    // The head runs through the end of line maxLines / 2. The tail starts at the
                    // total length minus the head length plus one. For example, 200 characters
                    // with a 60-character head gives a tail starting at 141. The loop trims the
                    // tail first and then alternates between the two parts until the joined text
                    // fits.
                    int halfLinesCount = maxLines / 2;

                    int lineEnd = layout.getLineEnd(halfLinesCount);  // end of the first part
                    int lineStart = layout.getLineEnd(lineCount - 1) - lineEnd + 1; // start of the last part

                    String firstTrimmedText = fullText.substring(0, lineEnd).trim();
                    String lastTrimmedText = fullText.substring(lineStart).trim();

                    boolean trimStartText = false;  // whether to trim the first part next (otherwise the last part)
                    while (createWorkingLayout(firstTrimmedText + ELLIPSIS + lastTrimmedText).getLineCount() > maxLines) {
                        if (trimStartText) {
                            int lastSpace = firstTrimmedText.lastIndexOf(' ');
                            if (lastSpace == -1) {
                                firstTrimmedText = firstTrimmedText.substring(0, firstTrimmedText.length() - 1);
                            } else {
                                firstTrimmedText = firstTrimmedText.substring(0, lastSpace);
                            }
                        } else {
                            int nextSpace = lastTrimmedText.indexOf(' ');
                            if (nextSpace == -1){
                                lastTrimmedText = lastTrimmedText.substring(1);
                            }else {
                                lastTrimmedText = lastTrimmedText.substring(nextSpace + 1);
                            }
                        }

                        trimStartText = !trimStartText;
                    }

                    workingText = firstTrimmedText + ELLIPSIS + lastTrimmedText;
                }
                // Also set for any other ellipsize setting, in which case the full text is kept
                // unchanged.
                ellipsized = true;
            }
        }
        // Skips setText when nothing changed, which avoids another text-change callback and
        // redraw.
        if(!workingText.equals(getText())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        isStale = false;
        if(ellipsized != isEllipsized){
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    /**
     * Builds a layout without showing it, only to count the lines a candidate string would need.
     */
    private Layout createWorkingLayout(String workingText){
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        int width = getWidth() - paddingLeft - paddingRight;

        StaticLayout staticLayout;

        // The width is clamped at zero. Before layout, getWidth() is 0, and subtracting padding
        // would give a negative width, for example -16 with 8 pixels on each side.
        if (width >= 0)
            staticLayout = new StaticLayout(workingText, getPaint(),
                    width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                    lineAdditionalVerticalPadding, false);
        else
            staticLayout = new StaticLayout(workingText, getPaint(),
                    0, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                    lineAdditionalVerticalPadding, false);

        return staticLayout;
    }
}
