/*
 * Free-text quiz choice whose view is a single-line AppCompatEditText that ignores touches until
 * it has focus and fills its container while the element is scaling. A click on the element,
 * unless edition has been stopped, makes the field focusable, gives it focus and asks for the soft
 * keyboard.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;

public class LETextChoice extends LEChoice {
	public LETextChoice(Context context, LEElementQuizz LEElementQuiz) {
		super(context, LEElementQuiz);
	}

	@Override
	public void buildUI() {
		super.buildUI();
	}

	@Override
	protected void initChoiceTextView() {
		this._choiceText = new AppCompatEditText(this._context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Touches do nothing until focused, so editing starts only through
				// onLayoutElementClick.
				return _choiceText.isFocused() && super.onTouchEvent(event);
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				if(!LETextChoice.this._layoutElementIsScaling) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				} else {
					/*
					 * Force the view to be the size of the container
					 */
					setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
				}
			}

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
			}
		};

		this._choiceText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		this._choiceText.setSingleLine(true);
	}

	@Override
	public void onLayoutElementClick() {
		super.onLayoutElementClick();

		if(!this._stopEdition) {
			// Focusability is set here on each click before requestFocus, which cannot give focus
			// to a non-focusable view.
			this._choiceText.setFocusable(true);
			this._choiceText.setFocusableInTouchMode(true);
			this._choiceText.setClickable(true);
			this._choiceText.requestFocus();

			InputMethodManager imm = (InputMethodManager) this._context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT requests the keyboard as a result of focusing the field rather than an
			// explicit user command.
			imm.showSoftInput(this._choiceText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
