/*
 * Presents a sliding search panel with a text field, an indexation progress area and a result
 * list, and forwards queries and chosen results to a SearchBar.SearchBarImplementation. Typing
 * searches automatically once the text reaches a length read from resources. The editor action
 * searches the full text at any length. alertIndexationInProgress receives numeric message ids and
 * toggles a flag. While that flag is set, typed and editor-action searches only show a reused
 * toast, and the progress area fades in or out on the main thread. setState adds keyboard handling
 * and a visibility callback to the sliding behavior, and setColors derives hint and border tints
 * from the text color.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.widgets.ClearableEditText;

public class SearchView extends SlidingView {

	protected LinearLayout _rootLayout;

	protected ListView _listView;
	private EditText _searchEditText;
	private ProgressBar _progressBar;
	private TextView _indexationInfo;
	private LinearLayout _progressBarLayout;

	/**
	 * Created once in buildUI and reused, so the isShown state of its view can tell whether the
	 * warning is already on screen; this keeps repeated keystrokes from queueing one toast each.
	 */
	private Toast _toastPreventSearch;
	/**
	 * Set by alertIndexationInProgress; while true, text changes and editor actions only show the
	 * toast instead of calling _impl.search.
	 */
	private boolean _indexationInProgress = false;

	/**
	 * Minimum query length for search-as-you-type, read from the min_text_length_auto_search
	 * integer resource.
	 */
	private int _textLengthForAutomaticSearch;

	/**
	 * The listeners read this when an event fires, so it may be assigned after buildUI; the
	 * single-argument constructor leaves it unset until setSearchImpl is called.
	 */
	protected SearchBar.SearchBarImplementation _impl;
	private SearchViewListener _viewListener;
	/**
	 * Set to true when an active indexation is ended through message id 1 and exposed through
	 * getStopSearchTimer; nothing in this class sets it back to false.
	 */
	private boolean _stopSearchTimer = false;

	public SearchView(Context context) {
		super(context);
		buildUI();
	}

	/**
	 * Hands this view to the implementation before buildUI, so the implementation holds the
	 * reference before any child views exist.
	 */
	public SearchView(Context context, SearchBar.SearchBarImplementation searchBarImpl) {
		super(context);
		_impl = searchBarImpl;
		_impl.setSearchView(this);
		buildUI();
	}

	public SearchView(Context context, SearchBar.SearchBarImplementation searchBarImpl, SearchViewListener visibilityListener) {
		this(context, searchBarImpl);
		_viewListener = visibilityListener;
	}

	/**
	 * Inflates the layout, looks up the child views and wires the listeners; every field those
	 * listeners touch, apart from _impl, is assigned here, so each constructor runs this before
	 * any input can arrive.
	 */
	protected void buildUI() {
		_toastPreventSearch = Toast.makeText(getContext(), getResources()
				.getString(R.string.afdpreader_search_view_cannot_search_during_indexation), Toast.LENGTH_SHORT);
		_textLengthForAutomaticSearch = getContext().getResources().getInteger(R.integer.min_text_length_auto_search);
		_rootLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_search_view, null);

		// get views
		_searchEditText = (ClearableEditText) _rootLayout.findViewById(R.id.search_clearable_edittext);
		_progressBarLayout = (LinearLayout) _rootLayout.findViewById(R.id.search_progress_layout);
		_indexationInfo = (TextView) _rootLayout.findViewById(R.id.search_indexation_text);
		_progressBar = (ProgressBar) _rootLayout.findViewById(R.id.search_progress_bar);
		_listView = (ListView) _rootLayout.findViewById(R.id.search_listview);

		_searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// At or above the threshold the current text is searched; below it an empty query
				// is sent instead, so with a threshold of 3, typing "ab" searches "" and typing
				// "abc" searches "abc".
				if (s.length() >= _textLengthForAutomaticSearch) {
					if (!_indexationInProgress) {
						_impl.search(s.toString());
					} else if (!_toastPreventSearch.getView().isShown()) {
						_toastPreventSearch.show();
					}
				} else {
					// text shorter than _textLengthForAutomaticSearch
					if (!_indexationInProgress) {
						_impl.search("");
					} else if (!_toastPreventSearch.getView().isShown()) {
						_toastPreventSearch.show();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		_searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The editor action searches whatever text is present, ignoring the
				// automatic-search threshold; returning false leaves the event unconsumed, so the
				// default editor handling still runs.
				if (!_indexationInProgress) {
					_impl.search(v.getText().toString());
				} else if (!_toastPreventSearch.getView().isShown()) {
					_toastPreventSearch.show();
				}
				return false;
			}
		});

		_listView.setOnItemClickListener(new OnItemClickListenerImplementation(_searchEditText));

		_searchEditText.requestFocus();
		setContentView(_rootLayout);
	}

	public void setSearchImpl(SearchBar.SearchBarImpl impl) {
		_impl = impl;
	}

	/**
	 * Hides the soft keyboard when the panel is hidden. When it is shown, the keyboard opens only
	 * if the field is empty, so a kept query is redisplayed without the keyboard. The listener is
	 * told the new visibility last.
	 */
	@Override
	public void setState(boolean show, boolean animate, boolean motionBehavior) {
		super.setState(show, animate, motionBehavior);
		if (!show) {
			InputMethodManager lInputMgr = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			lInputMgr.hideSoftInputFromWindow(_searchEditText.getApplicationWindowToken(), 0);
		} else {
			if (TextUtils.isEmpty(_searchEditText.getText())) {
				// show keyboard
				InputMethodManager lInputMgr = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				lInputMgr.showSoftInput(_searchEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		}

		if (_viewListener != null) {
			_viewListener.isViewVisible(show);
		}
	}

	/**
	 * Drives the indexation state from numeric message ids: 1 ends an active indexation, 2 and 3
	 * start one, and 4 starts one if needed and also reports a progress value; any other id is
	 * ignored. UI changes are posted to a Handler on the main looper so they run on the UI thread
	 * whatever thread calls this. The flag changes and the id 4 progress update are applied at
	 * once on the calling thread.
	 */
	public void alertIndexationInProgress(int messageId, Bundle params) {

		// Acts only while an indexation is active, so a repeated id 1 does nothing; the fade-out
		// is scheduled only when the progress area is visible.
		if ((messageId == 1) && _indexationInProgress) {
			_indexationInProgress = false;

			_stopSearchTimer = true;

			if (_progressBarLayout.getVisibility() == View.VISIBLE) {
				Handler handler = new Handler(getContext().getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {

						_indexationInfo.setText(getResources().getString(
								R.string.afdpreader_search_view_indexation_complete));
						Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_out);
						hideAnimation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Visibility becomes GONE only after the fade finishes, so the
								// animation stays visible; requestLayout then lets the surrounding
								// layout reclaim the space.
								_progressBarLayout.setVisibility(View.GONE);
								_progressBarLayout.requestLayout();

							}
						});
						_progressBarLayout.startAnimation(hideAnimation);

					}
				});

			}
		} else if ((messageId == 2)
				|| (messageId == 3)) {
			// The flag check means repeated start ids show and fade in the progress area only once
			// per indexation.
			if (!_indexationInProgress) {
				_indexationInProgress = true;
				Handler handler = new Handler(getContext().getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						_progressBarLayout.setVisibility(View.VISIBLE);
						_progressBar.setIndeterminate(true);
						_progressBarLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in));
					}
				});
			}
		} else if (messageId == 4) {
			if (!_indexationInProgress) {
				_indexationInProgress = true;
				Handler handler = new Handler(getContext().getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						_progressBarLayout.setVisibility(View.VISIBLE);
						_progressBar.setIndeterminate(true);
						_progressBarLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in));
					}
				});
			}

			// Without params the bar receives -1. Bundle.getInt returns 0 when the key is absent,
			// so a bundle holding 40 under the key sets progress 40 and an empty bundle sets 0.
			int progress = -1;
			if (params != null) {
				progress = params.getInt("AndroidRalvavan.IndexationInProgress");
			}
			if (_progressBar != null) {
				_progressBar.setIndeterminate(false);
				_progressBar.setProgress(progress);
			}
		}
	}

	/**
	 * Reports whether an active indexation has been ended through message id 1 since construction.
	 */
	public boolean getStopSearchTimer() {
		return _stopSearchTimer;
	}

	/**
	 * Set the tint color of the SearchView. A text color will automatically be picked in
	 * accordance with the background color.
	 * 
	 * @param backgroundColor
	 *            the background color the SearchView is shown on.
	 * @param tintColor
	 *            the color used to tint the edittext border.
	 */
	public void setColors(@ColorInt int backgroundColor, @ColorInt int tintColor) {
		// get the color the best looking on the background
		int textColor = AQColorUtils.getVibrantColorFromBackground(backgroundColor);
		setColors(backgroundColor, tintColor, textColor);
	}

	/**
	 * Set the tint color and the text color of the SearchView.
	 * 
	 * @param backgroundColor
	 *            the background color the SearchView is shown on.
	 * @param tintColor
	 *            the color used to tint the edittext border.
	 * @param textColor
	 *            the color of the text.
	 * 
	 */
	public void setColors(@ColorInt int backgroundColor, @ColorInt int tintColor, @ColorInt int textColor) {
		// set the text and hint color
		int hintColor;
		// Opaque text colors get a hint color from AQColorUtils.setColorAlpha with 0x90; text
		// colors that already carry transparency are reused unchanged as the hint color.
		if (Color.alpha(textColor) == 255) {
			hintColor = AQColorUtils.setColorAlpha(textColor, (byte) 0x90);
		} else {
			hintColor = textColor;
		}

		_searchEditText.setTextColor(textColor);
		_searchEditText.setHintTextColor(hintColor);
		// use the textColor for the edittext highlight
		_searchEditText.setHighlightColor(textColor);

		// tint the edittext with the hintColor when the search edittext is not focused
		int[][] states = new int[][] { new int[] { -android.R.attr.state_checked },
				new int[] { android.R.attr.state_checked }, new int[] { -android.R.attr.state_focused },
				new int[] { android.R.attr.state_focused } };

		int[] colors = new int[] { hintColor, tintColor, hintColor, tintColor };
		// Wrapping with DrawableCompat lets the tint list apply even on platform versions without
		// native drawable tinting; the wrapped drawable is then set back as the field's
		// background.
		Drawable emailBackground = DrawableCompat.wrap(_searchEditText.getBackground());
		DrawableCompat.setTintList(emailBackground, new ColorStateList(states, colors));
		AQViewUtils.setBackgroundDrawable(_searchEditText, emailBackground);

	}

	/**
	 * Hides the keyboard using the field's window token and passes the clicked SearchResult to
	 * _impl.processSearch; a null adapter item is ignored, and the indexation flag does not gate
	 * this path.
	 */
	private final class OnItemClickListenerImplementation implements AdapterView.OnItemClickListener {
		private final EditText _text;

		private OnItemClickListenerImplementation(EditText text) {
			this._text = text;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SearchResult result = (SearchResult) parent.getAdapter().getItem(position);
			if (result != null) {
				InputMethodManager lInputMgr = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				lInputMgr.hideSoftInputFromWindow(_text.getApplicationWindowToken(), 0);
				_impl.processSearch(result);
			}
		}
	}

	/**
	 * Receives the visibility passed to setState, after the sliding state and the keyboard have
	 * been updated.
	 */
	public interface SearchViewListener {
		public void isViewVisible(boolean isVisible);
	}

}
