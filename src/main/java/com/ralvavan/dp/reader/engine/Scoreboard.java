/*
 * Shows a game's saved high scores in a dialog and lets the player save the current score once
 * under a typed name. The constructor loads the stored scores, sorts them and builds a list whose
 * footer row holds a name field and the score; show() must run before any submit, since submitting
 * reads the dialog's neutral button. A submit from the keyboard action or the Save button stores
 * the score in persistence, adds it to the in-memory list, re-sorts, refreshes the list and hides
 * the keyboard. Closing or cancelling the dialog calls the listener's sendDidSaveScore.
 */
package com.ralvavan.dp.reader.engine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Highscore;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.Collections;
import java.util.List;

public class Scoreboard
{

	private Context _context;
	private ScoreboardListener _scoreboardListener;
	private InputMethodManager _inputManager;
	private ListView _listView;
	private LinearLayout _contents;
	private LinearLayout _scoreForm;
	private EditText _nameView;
	private TextView _scoreView;
	private AlertDialog _dialog;
	private long _score = 0;
	/**
	 * Set by the first submit; later submits return at once because of it.
	 */
	private boolean _submitted = false;

	private List<Highscore> _list;
	private String _gameId;
	private AFGenAdapter<Highscore> _adapter;

	public Scoreboard(final Context context, final String gameId, ScoreboardListener listener, final long score)
	{
		this._context = context;
		this._gameId = gameId;
		this._scoreboardListener = listener;
		this._score = score;
		this._inputManager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
		this._list = ReaderPersistance.getInstance().getHighscores(_gameId);
		// Sorted with Collections.sort, so the order is Highscore's natural ordering.
		Collections.sort(_list);
		_adapter = new AFGenAdapter(_context, _list, HighscoreItem.class);
		buildUI();
	}

	private void buildUI()
	{
		_listView = new ListView(_context);
		// Weight 1 lets the list fill the height left in the vertical container.
		_listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		_contents = new LinearLayout(_context);
		_contents.setOrientation(LinearLayout.VERTICAL);
		_contents.addView(_listView);
		_contents.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		_scoreForm = new LinearLayout(_context);
		_nameView = new EditText(_context);
		new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1).setMargins(0, 0, 25, 0);
		_nameView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		_nameView.setSingleLine();
		_nameView.setHint(R.string.afdpreaderengine_name_request);
		_nameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// Any editor action, including one with a null event, submits the score if not yet
		// submitted, and it only updates the list once the footer is removed.
		_nameView.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				performSubmitScore();
				return true;
			}
		});
		_scoreView = new TextView(_context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, Pixels.convertDipsToPixels(10), 0);
		_scoreView.setLayoutParams(params);
		_scoreView.setGravity(Gravity.RIGHT);
		_scoreView.setTextSize(18);

		_scoreForm.addView(_nameView);
		_scoreForm.addView(_scoreView);
		_scoreView.setText(String.valueOf(_score));

		// The name and score form is the last row of the list until a submit removes it.
		_listView.addFooterView(_scoreForm);
		_nameView.requestFocus();

	}

	public void addScore(String name, long score)
	{
		Highscore item = new Highscore(name, score);
		this._list.add(item);
	}

	public void sort()
	{
		Collections.sort(_list);
		_adapter.notifyDataSetChanged();
	}

	public void show()
	{
		// The footer was added in buildUI before the adapter is set here; older platform versions
		// accept footers only in that order.
		_listView.setAdapter(_adapter);
		_dialog = new AlertDialog.Builder(_context).setView(_contents).setTitle(R.string.afdpreaderengine_scores).setOnCancelListener(new OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				_scoreboardListener.sendDidSaveScore();
			}
		}).setNegativeButton(R.string.afdpreaderengine_dialog_btn_close, new OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				_scoreboardListener.sendDidSaveScore();
			}
		}).setNeutralButton("Save", null).create();
		_dialog.show();
		// Clearing these window flags lets the name field inside the dialog bring up the soft
		// keyboard.
		_dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// getButton returns the button only once the dialog has been shown.
		Button btn = _dialog.getButton(Dialog.BUTTON_NEUTRAL);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				performSubmitScore();
			}
		});

		// Brings the end of the list, where the name form sits, into view.
		scrollToBottom();

	}

	private void scrollToBottom()
	{
		// Posted so the selection runs after the list has its adapter and layout; with 5 scores,
		// getCount() - 1 selects row 4, the last score.
		_listView.post(new Runnable()
		{

			@Override
			public void run()
			{
				_listView.setSelection(_adapter.getCount() - 1);
			}
		});
	}

	/**
	 * The score is saved once; later editor actions are ignored and the neutral button is
	 * disabled.
	 */
	private void performSubmitScore()
	{
		if (_submitted)
		{
			return;
		}
		_submitted = true;
		// Removing the footer takes the name form out of the list so it cannot be edited again.
		_listView.removeFooterView(_scoreForm);
		Button btn = _dialog.getButton(Dialog.BUTTON_NEUTRAL);
		if (btn != null)
		{
			btn.setEnabled(false);
		}
		// The entry is written to persistence and, separately, added to the shown list, each with
		// the same name text and score.
		ReaderPersistance.getInstance().addHighcore(_gameId, new Highscore(_nameView.getText().toString(), _score));
		addScore(_nameView.getText().toString(), _score);
		sort();
		// Hides the keyboard that was opened for the name field.
		_inputManager.hideSoftInputFromWindow(_nameView.getWindowToken(), 0);
	}

	/**
	 * Notified when the dialog is closed or cancelled, not when a score is saved.
	 */
	public interface ScoreboardListener
	{

		void sendDidSaveScore();

	}

}
