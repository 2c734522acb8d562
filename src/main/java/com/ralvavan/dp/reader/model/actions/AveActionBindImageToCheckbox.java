/*
 * Data holder for a special action of type -29 that links a checkbox, named by a string id, to a
 * checked and an unchecked bitmap, along with an answer string and a numeric score. It also keeps
 * six boolean flags that callers set and read. No accessor changes any other field, so what the
 * flags mean and the order they are set in come from the code that uses them.
 */
package com.ralvavan.dp.reader.model.actions;

import android.graphics.Bitmap;

public class AveActionBindImageToCheckbox extends AveActionDescription {

	private boolean _hasBeenInitialized = false;
	private boolean _hasToBeChecked = false;
	private boolean _isUpdated = false;
	/**
	 * _isCheck is the only flag that starts true. The score starts at 0, and the checkbox id,
	 * answer and both bitmaps start at null.
	 */
	private boolean _isCheck = true;
	private boolean _isInitialized = false;
	private String _leCheckbox;
	private Bitmap _checkImage;
	private Bitmap _uncheckImage;
	private String _answer;
	private double _score = 0;
	private boolean _stopEdition = false;

	public AveActionBindImageToCheckbox() {
		// createActionDescription has no case for -29, so the name "-29" gives a plain
		// AveActionDescription, not this class.
		super(SPECIAL_ACTION_BIND_IMAGE_TO_CHECKBOX);
	}

	public boolean getHasBeenInitialized() {
		return _hasBeenInitialized;
	}

	public void setHasBeenInitialized(boolean hasBeenInitialized) {
		_hasBeenInitialized = hasBeenInitialized;
	}

	public String getCheckboxId() {
		return _leCheckbox;
	}
	public void setCheckboxId(String checkboxId) {
		_leCheckbox = checkboxId;
	}
	public boolean isCheck() {
		return _isCheck;
	}
	public void setIsCheck(boolean isCheck) {
		_isCheck = isCheck;
	}
	
	public Bitmap getCheckImage() {
		return _checkImage;
	}
	public void setCheckImage(Bitmap checkImage) {
		_checkImage = checkImage;
	}
	public Bitmap getUncheckImage() {
		return _uncheckImage;
	}
	public void setUncheckImage(Bitmap uncheckImage) {
		_uncheckImage = uncheckImage;
	}
	public String getAnswer() {
		return _answer;
	}
	public void setAnswer(String answer) {
		_answer = answer;
	}
	public double getScore() {
		return _score;
	}
	public void setScore(double score) {
		_score = score;
	}
	
	public boolean hasToBeChecked() {
		return _hasToBeChecked;
	}

	public void setHasToBeChecked(boolean hasToBeChecked) {
		_hasToBeChecked = hasToBeChecked;
	}

	public boolean isUpdated() {
		return _isUpdated;
	}

	public void setIsUpdated(boolean isUpdated) {
		_isUpdated = isUpdated;
	}

	public boolean isInitialized() {
		return _isInitialized;
	}

	public void setIsInitialized(boolean isInitialized) {
		_isInitialized = isInitialized;
	}

	public boolean stopEdition() {
		return _stopEdition;
	}

	public void setStopEdition(boolean stopEdition) {
		_stopEdition = stopEdition;
	}
	
}
