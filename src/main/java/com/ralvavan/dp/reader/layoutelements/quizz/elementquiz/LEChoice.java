/*
 * Implements the shared behaviour of choice quiz elements whose answer is a single text view,
 * created by the subclass in initChoiceTextView. While the element is being scaled, a bitmap
 * snapshot shown in an LEImage temporarily replaces that text view. buildUI must run before the
 * other methods because they dereference _choiceText, and onPreload records the styled text size
 * that setFactorScale later multiplies by the parent scale. Each setFactorScale call shows the
 * snapshot and reschedules a one-second runnable that restores the live text view, so a burst of
 * scale calls swaps views once at each end. Answer checking, state saving and score submission all
 * read the text view's current string and compare it with the element description's correct
 * answers and scores.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyle;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyle.QuizElementType;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizSubmitResult;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.List;
import java.util.Map;

/**
 * Parent class for LETextChoice and LEMultiChoice.
 */
public abstract class LEChoice extends LEParentElementQuiz
{

	// //////////
	// LOCALS //
	// //////////
	protected static final int	DEFAULT_TEXT_SIZE		= 14;
	/**
	 * Base size for scaling; onPreload overwrites it with the styled text size in pixels,
	 * truncated to a whole number, so setFactorScale multiplies that value rather than 14 once
	 * preloading has run.
	 */
	protected float				_finalTextSize			= DEFAULT_TEXT_SIZE;

	// Preview of target bitmap
	protected Bitmap			_previewBitmap			= null;
	/**
	 * Holds the snapshot during scaling; buildUI creates it but does not attach it, and
	 * makePreviewVisible adds it to _LEElementQuiz on first use.
	 */
	protected LEImage			_preview;
	// Text view of the layoutElement
	protected TextView			_choiceText;
	/**
	 * Set by makePreviewToFront and cleared only by _editTextResizerRunnable, so one snapshot is
	 * taken per burst of scale calls.
	 */
	protected boolean			_layoutElementIsScaling	= false;

	// /////////////
	// RUNNABLES //
	// /////////////
	private Runnable			_editTextResizerRunnable= new Runnable()
														{
															@Override
															public void run()
															{
																// Runs one second after the last setFactorScale
																// call: it resizes the text view to the element's
																// current bounds, reveals it, fades the preview out
																// and clears the scaling flag so the next scale
																// takes a fresh snapshot.
																if (_choiceText != null)
																{
																	_choiceText.setLayoutParams(new FrameLayout.LayoutParams((int) _LEElementQuiz.getBounds().size.width, (int) _LEElementQuiz.getBounds().size.height));
																	_choiceText.setVisibility(View.VISIBLE);
																	_choiceText.invalidate();
																}
																_preview.setVisibilityWithAnimation(View.INVISIBLE, 200);
																_LEElementQuiz.requestLayout();
																_LEElementQuiz.invalidate();
																_layoutElementIsScaling = false;
															}
														};

	// /////////////////
	// CONSTRUCTORS //
	// ///////////////
	public LEChoice( Context context,LEElementQuizz leElementQuizz)
	{
		super(context,leElementQuizz);
	}

	/**
	 * Builds UI for the layoutElement Quiz type Choice.
	 */
	@Override
	public void buildUI()
	{
		// Preview image shown in place of the text while scaling.
		_preview = new LEImage(_context);
		_preview.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_preview.setBackgroundColor(Color.TRANSPARENT); // Set the background
														// color to
														// transparent.
		_preview.setVisibility(View.VISIBLE);
		// The preview gets a blank description; its content comes from setImageBitmap in
		// makePreviewToFront.
		LEImageDescription leImDescription = new LEImageDescription();
		_preview.setLayoutElementDescription(leImDescription);

		// The subclass creates _choiceText here, and every line below needs it non-null.
		initChoiceTextView();
		// The text view starts non-focusable and non-clickable, so it takes neither focus nor
		// touches by default.
		_choiceText.setFocusable(false);
		_choiceText.setFocusableInTouchMode(false);
		_choiceText.setClickable(false);
		_choiceText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Whenever the view loses focus it is locked again, so any focus a subclass enables lasts
		// only until focus leaves.
		_choiceText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (v == _choiceText && !hasFocus)
				{
					_choiceText.setFocusable(false);
					_choiceText.setFocusableInTouchMode(false);
					_choiceText.setClickable(false);
				}
			}
		});

		_LEElementQuiz.addView(_choiceText);
	}

	@Override
	public void onStart()
	{

	}


	/**
	 * Initialize choiceText ( EditText for LETextChoice, TextView for
	 * LEMultiChoice)
	 */
	protected abstract void initChoiceTextView();


	@Override
	public void setFactorScale(Handler handler, double factorSqrt)
	{
		// Removing the pending runnable before reposting it means the text view comes back one
		// second after the last call in a series, not after the first.
		handler.removeCallbacks(_editTextResizerRunnable);
		makePreviewToFront();

		handler.postDelayed(_editTextResizerRunnable, 1000);

		// The size is set in pixels; for example, _finalTextSize 28 and parent scale 0.5 give 14
		// px.
		_choiceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (_finalTextSize * _LEElementQuiz.getParentScale()));
	}

	@Override
	public void onPreload()
	{

		_choiceText.setHint(_LEElementQuiz.getLayoutElementDescription().getDefaultText());
		_preview.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_preview.preload();
		_choiceText.setPadding(10, 0, 10, 0);

		QuizTextStyle.initTextStyle(_choiceText, _textStyle, QuizElementType.CHOICE);

		// This is captured after initTextStyle, so the style's size becomes the base for scaling;
		// getTextSize returns pixels and the cast drops the fraction, for example 37.5 becomes 37.
		_finalTextSize = (int) _choiceText.getTextSize();
	}

	/**
	 * Method called on scale. Show image in the editText.
	 */
	public void makePreviewToFront()
	{
		// Only the first call of a scaling burst snapshots the element; the flag stays set until
		// the delayed runnable clears it, even when the snapshot fails.
		if (!_layoutElementIsScaling)
		{
			_layoutElementIsScaling = true;
			try
			{
				// Create a bitmap version of the editText
				_previewBitmap = _LEElementQuiz.getSelfBitmap(_previewBitmap);
				_preview.setImageBitmap(_previewBitmap);
				makePreviewVisible();
			}
			catch (OutOfMemoryError e)
			{
				// On OutOfMemoryError neither the preview image nor the view visibility is
				// changed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called on setFactor scale, show bitmap representation of the editText
	 */
	public void makePreviewVisible()
	{
		// There are four cases, each ending with the text view hidden: a detached preview is added
		// to the container, an attached hidden one is animated in, a null preview triggers
		// buildUI, and an attached visible preview with the text also visible restarts its
		// animation from invisible.
		if (_preview != null && _preview.getParent() == null)
		{
			_preview.setVisibility(View.VISIBLE);
			_choiceText.setVisibility(View.INVISIBLE);
			_LEElementQuiz.addView(_preview);
		}
		else 
			if (_preview != null && _preview.getParent() != null && _preview.getVisibility() == View.INVISIBLE)
			{
				_preview.setVisibilityWithAnimation(View.VISIBLE, 0);
				_choiceText.setVisibility(View.INVISIBLE);
			}
			else 
				if (_preview == null)
				{
					buildUI();
					_LEElementQuiz.addView(_preview);
					_choiceText.setVisibility(View.INVISIBLE);
				}
				else 
					if (_preview != null && _preview.getParent() != null && _preview.getVisibility() == View.VISIBLE && _choiceText.getVisibility() == View.VISIBLE)
					{
						_preview.stopVisibilityAnimation();
						_preview.setVisibility(View.INVISIBLE);
						_preview.setVisibilityWithAnimation(View.VISIBLE, 0);
						_choiceText.setVisibility(View.INVISIBLE);
					}
	}

	/**
	 * Get the image representation of the LE instead of editText.
	 */
	protected void showAlternativeImage()
	{
		// Detaches the text view from whichever parent holds it, then adds the preview, so the
		// element shows only the image.
		if (_choiceText.getParent() != null)
		{
			((ViewGroup) _choiceText.getParent()).removeView(_choiceText);
		}
		_LEElementQuiz.addView(_preview);
	}

	@Override
	public void executeGenAction()
	{

	}

	@Override
	public void onItemClick(int i)
	{
		// Reapplies the choice text style after an item is selected.
		QuizTextStyle.initTextStyle(_choiceText, _textStyle, QuizElementType.CHOICE);
	}

	@Override
	public void onLayoutElementClick()
	{
		// The style is reapplied only while editing has not been stopped.
		if (!_stopEdition)
			QuizTextStyle.initTextStyle(_choiceText, _textStyle, QuizElementType.CHOICE);
	}

	@Override
	public void showAnswer()
	{
		List<String> correctAnswers = _LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();
		// With no correct answers the text is cleared; otherwise only the first correct answer is
		// shown.
		if (correctAnswers != null && correctAnswers.size() > 0)
		{
			_choiceText.setText(correctAnswers.get(0));
		}
		else
		{
			_choiceText.setText("");
		}
	}

	@Override
	public void checkAnswer()
	{
		// Empty text keeps its current colour, so an unanswered choice is not marked.
		if (!TextUtils.isEmpty(_choiceText.getText().toString()))
		{
			if (_LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_choiceText.getText().toString()))
			{
				_choiceText.setTextColor(Color.GREEN);
			}
			else
				_choiceText.setTextColor(Color.RED);
		}
	}

	@Override
	public void sendCheckResult(LEQuizz quizz)
	{
		// Reports 1 out of 1 when the text matches a correct answer and 0 out of 1 otherwise.
		quizz.setCheckResult(_LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_choiceText.getText().toString()) ? 1 : 0, 1);
	}

	@Override
	public void resetState()
	{
		_choiceText.setText("");
		// Resetting also undoes the green or red colour set by checkAnswer.
		_choiceText.setTextColor(Color.BLACK);
	}

	@Override
	public void restoreState()
	{
		String state = loadState();
		// A missing saved state shows as empty text.
		_choiceText.setText(state != null ? state : "");
	}

	@Override
	public void saveState()
	{
		saveState(_choiceText.getText().toString());
	}

	@Override
	public void sendScoreToSubmit(LEQuizz quizz)
	{
		QuizSubmitResult result = new QuizSubmitResult();
		result.setIsCorrect(_LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_choiceText.getText().toString()));
		result.setScore(getTotalScore());
		result.setRequireScore(true);
		result.setMinScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMinScore());
		result.setMaxScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMaxScore());
		result.setQuestion(_LEElementQuiz.getLayoutElementDescription().getQuestion());
		result.setDisplayName(_LEElementQuiz.getLayoutElementDescription().getDisplayName());
		result.setResultsNames(_choiceText.getText().toString());
		// Completion depends only on the text being non-empty, not on correctness.
		result.setIsCompleted(!TextUtils.isEmpty(_choiceText.getText().toString()));
		result.setObjectId(_LEElementQuiz.createElementIdentifier());
		result.setInteractionPattern(buildInteractionPattern(_LEElementQuiz.getLayoutElementDescription().getElementType()));
		quizz.addScoreToSubmit(result);
	}
	
	/**
	 * Maps the displayed choice to its underlying answer, then scores it: configured points count
	 * only when they are positive for a correct answer or negative for an incorrect one, otherwise
	 * the result is 0. For example, with scores A=2 and B=-1 and correct answer A, choosing A
	 * gives 2 and choosing B gives -1, while a score of -1 on A would give 0. An answer with no
	 * score entry also gives 0.
	 */
	public double getTotalScore()
	{
		Map<String, Double> scoring = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getScores();
		List<String> correctAnswer = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getCorrectAnswer();
		String answer = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getRealAnswerFromChoice(_choiceText.getText().toString());
		Double nbPoints = scoring.get(answer);
		if ((nbPoints != null)
				&& ((correctAnswer.contains(answer) && nbPoints > 0) || (!correctAnswer.contains(answer) && nbPoints < 0)))
			return nbPoints;
		else
			return 0;
	}
}
