package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Widget TextViewReadMore.
 * This widget allows to show a text and add a button named "Read more" to expand the text on click on it.
 * To collapse the text, the "Read more" button change his name into "Back" and clic on it collapse the text.
 * 
 * By default this widget after his instanciation, he show when he is built only 4 lines of the string text and
 * he shows the "Read more" button.
 * To add other behavior you can set some parameters by calling functions like setReadMoreString or setTextSize
 */
public class TextViewReadMore extends LinearLayout
{
	// TextView to show the text
	private TextView _textViewMessage;
	// TextView to show the "Read More" button
	private TextView _textViewReadMore;
	// String to to show the text add to the "Read more" Button 
	private String _readMoreString = "";
	// String to to show the text add to the "Back" Button 
	private String _backString = "";
	// Boolean that chek if the text is full or shortened
	private boolean _textViewIsFull = false;
	// The expanding / shortening action when on click
	private View.OnClickListener _clickExpand;
	// Line layout that contain the "Read more" button and his background
	private LinearLayout _lineReadMore;
	// The image of arrow on the "Read more" button
	private ImageView _imageViewArrow;
	
	/**
	 * True because buildUI adds the button line. onLayout keeps this flag matching whether the
	 * line is attached.
	 */
	private boolean _isAddedLineReadMore = true;
	
	
	public TextViewReadMore(Context context)
	{
		super(context);
		_readMoreString = "Lire la suite...";
		_backString = "Réduire";
	    buildUI();
	}
	
	/**
	 * Builds the text view and a button line below it. In that line a weight-1 spacer pushes the
	 * arrow and label to the right end.
	 */
	public void buildUI(){
		
		// Check if the text is full add set the text to full
		_clickExpand = new OnClickListener() 
	    {
			@Override
			public void onClick(View v) {
				// Toggles between 4 lines and 255 lines. Text longer than 255 lines stays cut even
				// when expanded.
				if(_textViewIsFull == false){
					// Set the number of line max current to 255
					_textViewMessage.setMaxLines(255);
					// Set the boolean _textViewIsFull to true
					_textViewIsFull = true;
					// Set the string of the "Read more" Button to Back
					_textViewReadMore.setText(_backString);
				} else
				{
					// Set the number of line max to 4 line 
					_textViewMessage.setMaxLines(4);
					// Set the boolean _textViewIsFull to false
					_textViewIsFull = false;
					// Set the string of the "Read more" Button to Read more
					_textViewReadMore.setText(_readMoreString);
				};
			}
		};
		
		// Instance the TextView that contain the text
		_textViewMessage = new TextView(this.getContext());
		// Set the TextView Text Gravity to TOP
		_textViewMessage.setGravity(Gravity.TOP);
		// Set the TextView number of lines maxi to 4
		_textViewMessage.setMaxLines(4);
		// Set the TextView text color to black
		_textViewMessage.setTextColor(Color.BLACK);
		// Set the text Padding in the TextView
		_textViewMessage.setPadding(0, 5, 0, 5);
		// Set the LayoutParams to the TextView
		_textViewMessage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// Instance the image of the arrow in the "Read more" button
		_imageViewArrow = new ImageView(this.getContext());
		
		// Instance the TextView that contain the "Read more" button
		_textViewReadMore = new TextView(this.getContext());
	    // Matches the default _readMoreString set in the constructor. setReadMoreString replaces
	    // it.
	    _textViewReadMore.setText("Lire la suite...");
	    _textViewReadMore.setTypeface(Typeface.DEFAULT_BOLD);
	    
	    // Set the event listener on the textview to set read more or back
	    _textViewMessage.setOnClickListener(_clickExpand);
	    // Both the text and the label toggle, so tapping the text itself expands or collapses it.
	    _textViewReadMore.setOnClickListener(_clickExpand);
	    
	    // Instance the layout line that contain the Read more button
	    _lineReadMore = new LinearLayout(this.getContext());
	    // Set the orientation of the line to horizontal
	    _lineReadMore.setOrientation(HORIZONTAL);
	    // Set the line padding
	    _lineReadMore.setPadding(0, 0, 0, 5);
	    // Set the line LayoutParams
	    _lineReadMore.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	    
	    // Create the layout params for the spacer line in the "Read more" line
	    LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // Define the weight of the spacer line
	    llp.weight = 1;
	    // Define the height of the spacer line
	    llp.height = 1;
	    // Create the layout params for the arrow image
	    LayoutParams llp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // Set the arrow image gravity to center_vertical
	    llp2.gravity = Gravity.CENTER_VERTICAL;
	    // Set the right margin in the "Read more" line to 5
	    llp2.rightMargin = 5;
	    // Create the layout params for the "Read more" button
	    LayoutParams llp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // Add the spacer with params into the "read more" line
	    _lineReadMore.addView(new View(getContext()), llp);
	    // Add the arrow image with params into the "read more" line
	    _lineReadMore.addView(_imageViewArrow, llp2);
	    // Add the Text View "Read more" with params into the "read more" line
	    _lineReadMore.addView(_textViewReadMore, llp3);
	    
	    // Set the orientation of the TextViewReadMore to VERTICAL
	    setOrientation(LinearLayout.VERTICAL);
	    // Add the TextView that contain the text into the widget
	    // Add the "Read more" line into the widget
	    addView(_textViewMessage);
	    addView(_lineReadMore);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The button line is attached only when the text needs more than the 4 collapsed lines.
		// The child list is changed before super.onLayout places the children.
		if(_textViewMessage.getLineCount() > 4){
			if(!_isAddedLineReadMore){
				addView(_lineReadMore);
				_isAddedLineReadMore = true;
			}
		}else{
			if(_isAddedLineReadMore){
				removeView(_lineReadMore);
				_isAddedLineReadMore = false;
			}
		}
		
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * Method that get the Shown Text in the TextViewReadMore.
	 * 
	 * @return (String) the text get in the TextViewReadMore.
	 */
	public String getText(){
		return _textViewMessage.getText().toString();
	}
	
	/**
	 * Method that set the Shown Text in the TextViewReadMore.
	 * 
	 * @param text1 (String) The string that you want that the TextViewReadMore shows.
	 */
	public void setText(String text1){
		_textViewMessage.setText(text1);
	}
	
	/**
	 * Method that set the Text Size both in the represented text and in the "read more" button at the same time.
	 * 
	 * @param dipsSize (Int) the text size in scaled pixels (sp). 
	 */
	public void setTextSize(int dipsSize){
		_textViewMessage.setTextSize(dipsSize);
		_textViewReadMore.setTextSize(dipsSize);
	}
	
	/**
	 * Method that go back the "Read more" String that will be shown on the "Read more" button.
	 * 
	 * @return (String) the "Read more" String.
	 */
	public String getReadMoreString(){
		return _readMoreString;
	}
	
	/**
	 * Method that set the "Read more" String to shows on the "Read more" button
	 * 
	 * @param readMoreText (String) The "Read more" string to show.
	 */
	public void setReadMoreString(String readMoreText){
		// The label shown depends on the state, so a new read-more string is visible only while
		// collapsed.
		_readMoreString = readMoreText;
		// If the text is full shows "back" string
		if(_textViewIsFull){
			_textViewReadMore.setText(_backString);
		}else
		{
			_textViewReadMore.setText(_readMoreString);
		}
	}
	
	/**
	 * Method that go back the "Back" String that will be shown on the "read more" button.
	 * 
	 * @return (String) the "Back" String.
	 */
	public String getBackString(){
		return _backString;
	}
	
	/**
	 * Method that set the "Back" String to shows on the "read more" button
	 * 
	 * @param backText (String) The "Back" string to show.
	 */
	public void setBackString(String backText){
		_backString = backText;
		// If the text is not full shows "read more" string
		if(_textViewIsFull){
			_textViewReadMore.setText(_backString);
		}else
		{
			_textViewReadMore.setText(_readMoreString);
		}
	}
	
	
	
	/**
	 * Expands the text for good and removes both toggles. Nothing is left that can collapse it,
	 * and the label is hidden.
	 */
	public void disableReadMore(){
		if(_textViewIsFull == false){
			// Set the number of line max current to 255
			_textViewMessage.setMaxLines(255);
			// Set the boolean _textViewIsFull to true
			_textViewIsFull = true;
			// Set the string of the "Read more" Button to Back
			_textViewReadMore.setText(_backString);
		}
		
		_textViewMessage.setOnClickListener(null);
	    _textViewReadMore.setOnClickListener(null);
	    _textViewReadMore.setVisibility(View.GONE);
	}
}
