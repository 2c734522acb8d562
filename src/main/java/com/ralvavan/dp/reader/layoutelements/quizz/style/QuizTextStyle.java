package com.ralvavan.dp.reader.layoutelements.quizz.style;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.TextStyle;

/**
 * Class to style TextView in Quiz module.
 */
public class QuizTextStyle {

    /**
     * Passed to Color.parseColor on every call, so it must stay a string that method accepts.
     */
    private static final String DEFAULT_HINT_TEXT_COLOR = "#B2B2B2";
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;

    /**
     * Default value of text size in case of textStyle is null. 
     */
    private static final int DEFAULT_TEXT_SIZE = 14;
    
    /**
     * Multiplier use to increase the font size in choice elements.
     */
    private static final float TEXT_CHOICE_MULTIPLIER = 1.5f;

    /**
     * Maps the alignment codes of a text style to a constant; any unmatched code falls back to
     * LEFT.
     */
    public enum TextAlignmentType {
        RIGHT("right"),
        CENTER("center"),
        LEFT("left");

        private final String _alignmentType;

        TextAlignmentType(String pAlignmentType) {
            this._alignmentType = pAlignmentType;
        }

        /**
         * Null or unknown input never throws here: equals is called on the constant's code, and
         * the loop falls through to LEFT.
         */
        public static TextAlignmentType getAlignmentType(String pAlignemntType) {
            for (TextAlignmentType alignmentType : TextAlignmentType.values()) {
                if (alignmentType._alignmentType.equals(pAlignemntType)) {
                    return alignmentType;
                }
            }
            return LEFT;
        }

        /**
         * Return the alignment code of this alignment type.
         */
        public String getAlignmentCode() {
            return this._alignmentType;
        }
    }

    public enum QuizElementType {
        FREETEXT, CHOICE
    }

    /**
     * Init the style of a TextView. Margins are not set for choices.
     */
    public static void initTextStyle(TextView textview,
                                     final TextStyle pTextStyle,
                                     final QuizElementType pType) {

        textview.setHintTextColor(Color.parseColor(DEFAULT_HINT_TEXT_COLOR));

        // Choices keep whatever layout params their container gave them; other types get
        // MATCH_PARENT in both directions with zero margins.
        if (!pType.equals(QuizElementType.CHOICE)) {
            //Set the default margins
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            textview.setLayoutParams(layoutParams);
        }

        //For Free text, gravity is by default center_vertical
        if (pType.equals(QuizElementType.FREETEXT)) {
            textview.setGravity(Gravity.CENTER_VERTICAL);
        }

        // Without a style, the text colour, size and gravity are set to defaults below; the hint
        // colour above is set in both cases.
        if (pTextStyle != null) {
            String fontPath = pTextStyle.getFontPath();
            float textSize = pTextStyle.getTextSize();
            int textColor = pTextStyle.getIntTextColor();
            float spacing = pTextStyle.getLineSpacing();
            String textAlignment = pTextStyle.getTextAlignment();

            //Set the font
            if (!TextUtils.isEmpty(fontPath)) {
                Typeface fontFamily = Typeface.createFromFile(fontPath);
                textview.setTypeface(fontFamily);
                textview.setIncludeFontPadding(true);
            }

            //Set Text size
            if (textSize > 0) {
                // A size of zero or below is treated as unset and replaced by DEFAULT_TEXT_SIZE.
                textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            } else {
                textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            }

            //Set spacing
            if (spacing > 0) {
                // Spacing is extra pixels added to each line, with the line-height multiplier left
                // at 1.
                textview.setLineSpacing(spacing, 1.0f);
            }

            //Set Text alignment for freetext and multichoice
            int gravity = Gravity.LEFT;
            // The gravity set for FREETEXT above is replaced here, so free text ends up with
            // horizontal alignment only, not vertically centred.
            if (!pType.equals(QuizElementType.CHOICE)) {
                //Set alignment
                if (!TextUtils.isEmpty(textAlignment)) {
                    if (textAlignment.equals(TextAlignmentType.RIGHT.getAlignmentCode())){
                        gravity = Gravity.RIGHT;
                    }
                    else if (textAlignment.equals(TextAlignmentType.CENTER.getAlignmentCode())){
                        gravity = Gravity.CENTER_HORIZONTAL;
                    }
                    else {
                        gravity = Gravity.LEFT;
                    }
                } else {
                    gravity = Gravity.LEFT;
                }
                //Center vertically except for Freetext element
                if (!pType.equals(QuizElementType.FREETEXT)) {
                    // Only reached for types that are neither CHOICE nor FREETEXT.
                    gravity = gravity | Gravity.CENTER_VERTICAL;
                }

            } else {
                //Set default gravity for choices
                gravity = Gravity.CENTER;
            }
            textview.setGravity(gravity);

            //Set the font color
            textview.setTextColor(textColor);

        } else {
            //set default values
            textview.setTextColor(DEFAULT_TEXT_COLOR);
            // For CHOICE this LEFT gravity is replaced by CENTER just below.
            textview.setGravity(Gravity.LEFT);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP,DEFAULT_TEXT_SIZE);
            //for Choices, gravity is centered
            if (pType.equals(QuizElementType.CHOICE)){
                textview.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Method to set the font, the size and the spacing of choices.
     */
    public static void initChoiceSize(TextView pTextView, final TextStyle pTextStyle){

        if (pTextStyle != null) {
            String fontPath = pTextStyle.getFontPath();
            // The scaled size is capped at DEFAULT_TEXT_SIZE, so 8sp becomes 12sp but 10sp gives
            // 15sp, which is then lowered to 14sp.
            float textSize = pTextStyle.getTextSize() * TEXT_CHOICE_MULTIPLIER;
            float spacing = pTextStyle.getLineSpacing();

            //Initial textSize can't be greater than 14sp
            if (textSize > DEFAULT_TEXT_SIZE){
                textSize = DEFAULT_TEXT_SIZE;
            }

            //Set the font
            if (!TextUtils.isEmpty(fontPath)) {
                Typeface fontFamily = Typeface.createFromFile(fontPath);
                pTextView.setTypeface(fontFamily);
                pTextView.setIncludeFontPadding(true);
            }

            //Set Text size
            if (textSize > 0) {
                pTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            } else {
                pTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            }

            //Set spacing
            if (spacing > 0) {
                pTextView.setLineSpacing(spacing, 1);
            }
        }
        else{
            pTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,DEFAULT_TEXT_SIZE);
        }
    }
}
