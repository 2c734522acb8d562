/*
 * Implements a free-text quiz answer as an EditText inside a ScrollView. Both views have touch
 * handlers that refuse events near a clipped edge of a partly visible element, so the surrounding
 * view can take those events. The text stays non-editable until a tap with few move events unlocks
 * it through canEdit and opens the soft keyboard; onLayoutElementClick or losing focus locks it
 * again. Saved state is the raw text, and submission reports it as completed when non-empty,
 * without a score.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyle;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyle.QuizElementType;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizSubmitResult;
import com.ralvavan.dp.reader.model.Constants;

public class LEFreeText extends LEParentElementQuiz
{
	
	// //////////
	// LOCALS //
	// //////////
	
	// Views of the layoutElement
	private ScrollView			scrollView;
	private EditText			_editText;
	/**
	 * True only between a qualifying tap on the scroll view and the next onLayoutElementClick;
	 * while it is false the edit text ignores every touch.
	 */
	private boolean				canEdit					= false;
	/**
	 * _scrollDown marks a handled ACTION_DOWN and _scrollMove counts the move events after it;
	 * both reset on ACTION_UP.
	 */
	private boolean				_scrollDown				= false;
	private int					_scrollMove				= 0;
	// /////////////
	// CONSTANTS //
	// /////////////
	public static final int		TEXT_SIZE				= 14;
	
	// /////////////////
	// CONSTRUCTORS //
	// ///////////////
	
	public LEFreeText( Context context, LEElementQuizz leElementQuizz)
	{
		super(context,leElementQuizz);
	}
	
	/**
	 * Builds UI for the layoutElement Quiz type Free Text.
	 */
	@Override
	public void buildUI()
	{
		scrollView = new ScrollView(_context)
		{
			@Override
			public boolean onTouchEvent(MotionEvent event)
			{
				// With editing stopped the scroll view takes no touches at all.
				if (_stopEdition)
				{
					return false;
				}
				Constants.Point touchPoint = new Constants.Point(event.getX(), event.getY());
				boolean stopHandling = stopHandlingFreetext(touchPoint);
				if (stopHandling)
				{
					
					// Down and move events still scroll normally; they are only recorded here for
					// tap detection.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						_scrollDown = true;
						return super.onTouchEvent(event);
					}
					else 
						if (event.getAction() == MotionEvent.ACTION_MOVE)
						{
							_scrollMove++;
							return super.onTouchEvent(event);
						}
						else 
							if (event.getAction() == MotionEvent.ACTION_UP)
							{
								// A tap without much scrolling starts editing at the touched position
								if (_scrollDown && _scrollMove <= 6)
								{
									canEdit = true;
									_editText.setFocusable(true);
									_editText.setFocusableInTouchMode(true);
									_editText.setClickable(true);
									_editText.requestFocus();
									// Touch Y is relative to the visible part of the scroll view,
									// so the scroll offset is added to find the character under
									// the finger; for example, a touch at y 40 with scrollY 200
									// places the cursor at the offset for y 240.
									_editText.setSelection(_editText.getOffsetForPosition(event.getX(), event.getY() + getScrollY()));
									
									InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.showSoftInput(_editText, InputMethodManager.SHOW_IMPLICIT);
								}
								_scrollDown = false;
								_scrollMove = 0;
							}
				}
				else
				{
					// Near a clipped edge the text is locked and false is returned, so the touch
					// can pass to the parent.
					_editText.setFocusable(false);
					_editText.setFocusableInTouchMode(false);
					_editText.setClickable(false);
				}
				return stopHandling;
			}
		};
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(params);
		_editText = new AppCompatEditText(_context)
		{
			@Override
			public boolean onTouchEvent(MotionEvent event)
			{
				Constants.Point touchPoint = new Constants.Point(event.getX(), event.getY());
				boolean stopHandling = stopHandlingFreetext(touchPoint);
				// The edit text handles a touch only once editing is unlocked and the touch is
				// away from a clipped edge; otherwise it returns false.
				if (canEdit && stopHandling)
				{
					return canEdit && super.onTouchEvent(event);
				}
				else
				{
					return false;
				}
			}
		};
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		_editText.setLayoutParams(params1);
		
		_editText.setFocusable(false);
		_editText.setFocusableInTouchMode(false);
		_editText.setClickable(false);
		
		// Multi-line text that grows inside the scroll view instead of staying on one line.
		_editText.setSingleLine(false);
		_editText.setScrollContainer(true);
		
		_editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (v == _editText && !hasFocus)
				{
					_editText.setFocusable(false);
					_editText.setFocusableInTouchMode(false);
					_editText.setClickable(false);
				}
			}
		});
		
		_editText.setHint(_LEElementQuiz.getLayoutElementDescription().getDefaultText());
		
		QuizTextStyle.initTextStyle(_editText, _textStyle, QuizElementType.FREETEXT);
		
		// The edit text lives inside the scroll view, which is the only child this method adds to
		// the quiz element.
		scrollView.addView(_editText);
		_LEElementQuiz.addView(scrollView);
	}
	
	/**
	 * Returns false when the touch is near a clipped edge of the partly visible element.
	 */
	public boolean stopHandlingFreetext(Constants.Point eventPoint)
	{
		
		// This is the full laid-out width from the element bounds; the visible rect below gives
		// the part on screen in local coordinates.
		int width = (int) (_LEElementQuiz.getBounds().toRectF().right - _LEElementQuiz.getBounds().toRectF().left);
		
		Rect pieceOFLEQuiz = new Rect();
		_LEElementQuiz.getLocalVisibleRect(pieceOFLEQuiz);
		int left = pieceOFLEQuiz.left;
		int right = pieceOFLEQuiz.right;
		
		// Left edge clipped means the visible width is more than 5 px short of the full width and
		// left > 0. For example, width 500, visible 200..500 and touch x 250 give 250 - 200 = 50 <
		// 150, so the touch is refused.
		if (right - left < width - 5 && left > 0 && eventPoint.x - left < 150)
		{
			return false;
		}
		// Right edge clipped means left is at least 0 and right < width. For example, width 500,
		// visible 0..300 and touch x 200 give 300 - 200 = 100 < 150, so the touch is refused.
		if (right - left < width - 5 && (left == 0 || (left > 0)) && right < width && right - eventPoint.x < 150)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public void setFactorScale(Handler handler, double factorSqrt)
	{
		// The handler and factor are unused; the size is the element's getTextSize for 14 times
		// the parent scale, in scaled pixels as setTextSize(float) uses.
		_editText.setTextSize((float) (_LEElementQuiz.getTextSize(TEXT_SIZE) * _LEElementQuiz.getParentScale()));
	}
	
	@Override
	public void onPreload()
	{
		
	}
	
	@Override
	public void onStart()
	{
		// Same sizing as setFactorScale, applied when the element starts.
		_editText.setTextSize((float) (_LEElementQuiz.getTextSize(TEXT_SIZE) * _LEElementQuiz.getParentScale()));
	}
	
	@Override
	public void onLayoutElementClick()
	{
		// Clicking the element as a whole locks editing and drops focus, which also fires the
		// focus listener that keeps the text locked.
		canEdit = false;
		_editText.setFocusable(false);
		_editText.setFocusableInTouchMode(false);
		_editText.setClickable(false);
		_editText.clearFocus();
	}
	
	@Override
	public void executeGenAction()
	{
		
	}
	
	@Override
	public void showAnswer()
	{
		
	}
	
	@Override
	public void checkAnswer()
	{
		
	}
	
	@Override
	public void sendCheckResult(LEQuizz quizz)
	{
		
	}
	
	@Override
	public void resetState()
	{
		_editText.setText("");
	}
	
	@Override
	public void restoreState()
	{
		String state = loadState();
		// A null or empty saved state both show as empty text.
		_editText.setText(TextUtils.isEmpty(state) ? "" : state);
	}
	
	@Override
	public void saveState()
	{
		saveState(_editText.getText().toString());
	}
	
	@Override
	public void sendScoreToSubmit(LEQuizz quizz)
	{
		QuizSubmitResult result = new QuizSubmitResult();
		// Free text is always reported as correct and without a required score, so only the max
		// score is sent, with no score or min score.
		result.setIsCorrect(true);
		result.setRequireScore(false);
		result.setMaxScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMaxScore());
		result.setQuestion(_LEElementQuiz.getLayoutElementDescription().getQuestion());
		result.setDisplayName(_LEElementQuiz.getLayoutElementDescription().getDisplayName());
		result.setResultsNames(_editText.getText().toString());
		// Completion depends only on the text being non-empty.
		result.setIsCompleted(!TextUtils.isEmpty(_editText.getText().toString()));
		result.setObjectId(_LEElementQuiz.createElementIdentifier());
		result.setInteractionPattern(buildInteractionPattern(_LEElementQuiz.getLayoutElementDescription().getElementType()));
		quizz.addScoreToSubmit(result);
	}
}
