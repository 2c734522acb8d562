/*
 * Shows a quiz element's answer choices in a drop-down popup list anchored under a multi-line,
 * ellipsizing choice text view; picking an item copies its text into the view and closes the
 * popup. onPreload builds the adapter from the description's choices and then the popup that uses
 * it, so both exist only after preload. buildUI sets the minimum popup width read when the list
 * measures itself. The popup is made focusable and touchable only while it is opened by an element
 * click, and is switched back off on selection.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyle;
import com.ralvavan.framework.utils.view.Pixels;

public class LEMultiChoice extends LEChoice {

	/**
	 * Created in buildPopupFolder; holds a vertical LinearLayout wrapping _popupListView.
	 */
	protected PopupWindow _answersPopup;
	protected ListView _popupListView;
	protected ArrayAdapter<String> _spinnerAdapter;
	/**
	 * Minimum popup list width in pixels, 150 dp, set in buildUI and read by
	 * meathureWidthByChilds; it stays 0 until buildUI runs.
	 */
	protected int _popupDefaultWidth;

	public LEMultiChoice(Context context, LEElementQuizz LEElementQuiz) {
		super(context, LEElementQuiz);
	}

	public void buildUI() {
		super.buildUI();
		this._popupDefaultWidth = Pixels.convertDipsToPixels(150);
	}

	@Override
	protected void initChoiceTextView() {
		this._choiceText = new EllipsizingTextView(this._context) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Touches are ignored until the view has focus, so a tap reaches the element click
				// handling instead of starting an edit.
				return _choiceText.isFocused() && super.onTouchEvent(event);
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// While the layout element scales, the view takes exactly the sizes it is offered
				// rather than measuring its text.
				if(!LEMultiChoice.this._layoutElementIsScaling) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				} else {
					setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
				}
			}

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
			}
		};

		this._choiceText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Runs after each layout and fits the text to the new height: first the size, then
				// the line limit.
				int lineCount = _choiceText.getLineCount();
				int height = _choiceText.getHeight();
				int lineHeight = _choiceText.getLineHeight();
				float textSize = _choiceText.getTextSize();

				// Text taller than the view is cut to 75% of the height, e.g. height 40 px with 60
				// px text gives 30 px; lineHeight is read again because it follows the text size.
				if (textSize > height) {
					_choiceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(height * .75));
					lineHeight = _choiceText.getLineHeight();
				}

				if (lineHeight * lineCount > height) {
					// Integer floor of the lines that fit, e.g. height 60 and lineHeight 25 gives
					// 2 lines; a view shorter than one line gives 0, which is raised to 1 so at
					// least one line shows.
					int foundMaxLine = (int)Math.floor(height / (double)lineHeight);

					if (foundMaxLine == 0) {
						foundMaxLine = 1;
					}

					_choiceText.setMaxLines(foundMaxLine);
				}
				else {
					// When all lines fit, max lines is raised to as many lines as the height holds so
					// an earlier, smaller limit does not stick.
					_choiceText.setMaxLines(Math.max(1, (int)Math.floor(height / (double)lineHeight)));
				}
			}
		});

		this._choiceText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					// Done hides the soft keyboard and consumes the action; any other action
					// returns false so the default handling runs.
					InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		// The multi-line flags match setSingleLine(false) so long choices wrap and are cut with an
		// ellipsis at the end.
		this._choiceText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		this._choiceText.setSingleLine(false);
		this._choiceText.setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	public void onPreload() {
		super.onPreload();
		// Each row and drop-down row is given the element's text style size, so rows also measure
		// at that size when the popup width is computed.
		this._spinnerAdapter = new ArrayAdapter<String>(_context, R.layout.afdpreaderengine_quizzelement_popup_item,this._LEElementQuiz.getLayoutElementDescription().getChoices()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view;
				QuizTextStyle.initChoiceSize(textView, LEMultiChoice.this._textStyle);
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				TextView textView = (TextView) view;
				QuizTextStyle.initChoiceSize(textView, LEMultiChoice.this._textStyle);
				return view;
			}
		};
		// Must follow the adapter creation, since the popup list is given this adapter.
		buildPopupFolder();
	}

	@Override
	public void onItemClick(int position) {
		super.onItemClick(position);
		// Popup focus and touch are turned off before dismissing so it stays inert until the next
		// element click enables them again.
		this._choiceText.setText(this._spinnerAdapter.getItem(position));
		this._answersPopup.setFocusable(false);
		this._answersPopup.setTouchable(false);
		this._answersPopup.dismiss();
	}

	@Override
	public void onLayoutElementClick() {
		super.onLayoutElementClick();
		// Once edition is stopped, clicks no longer open the popup.
		if(!this._stopEdition) {
			this._answersPopup.setFocusable(true);
			this._answersPopup.setTouchable(true);

			this._answersPopup.showAsDropDown(this._choiceText);
		}
	}

	@Override
	public void resetState() {
		super.resetState();
		// Clears the list's checked item so no answer stays highlighted after a reset.
		this._popupListView.setItemChecked(-1, true);
	}

	@Override
	public void saveState() {
		super.saveState();
		this._answersPopup.dismiss();
	}

	@SuppressWarnings("deprecation")
	private void buildPopupFolder() {
		this._answersPopup = new PopupWindow(this._context);
		this._answersPopup.setBackgroundDrawable(this._context.getResources().getDrawable(R.drawable.afdpreaderengine_popup_background));
		this._answersPopup.setWidth(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		this._answersPopup.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		this._answersPopup.setOutsideTouchable(true);
		this._answersPopup.setFocusable(false);
		this._answersPopup.setTouchable(false);
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT  , LinearLayout.LayoutParams.WRAP_CONTENT);

		// The list fixes its own width to the widest row plus padding, at least _popupDefaultWidth
		// and at most 400 dp, e.g. rows of 200 and 500 px with a 300 px floor give 500 px plus
		// padding, unless 400 dp is smaller.
		_popupListView = new ListView(this._context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(View.MeasureSpec.makeMeasureSpec(Math.min(meathureWidthByChilds()+getPaddingLeft()+getPaddingRight(), Pixels.convertDipsToPixels(400)), View.MeasureSpec.EXACTLY), heightMeasureSpec);
			}

			public int meathureWidthByChilds() {
				int maxWidth = LEMultiChoice.this._popupDefaultWidth;
				View view = null;
				for (int i = 0; i < getAdapter().getCount(); i++) {
					view = getAdapter().getView(i, view, this);
					// A spec of 0 means unspecified with size 0, so each row reports its natural
					// width; the same view is reused as convertView for every row.
					view.measure(0, 0);
					if (view.getMeasuredWidth() > maxWidth)
						maxWidth = view.getMeasuredWidth();
				}
				return maxWidth;
			}

		};
		_popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Item clicks go to the owning quiz element, not to this class.
		_popupListView.setOnItemClickListener(this._LEElementQuiz);
		_popupListView.setAdapter(this._spinnerAdapter);
		_popupListView.setBackgroundColor(Color.DKGRAY);

		LinearLayout linearLayout = new LinearLayout(this._context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		linearLayout.addView(_popupListView, lp);
		this._answersPopup.setContentView(linearLayout);
	}
}
