/*
 * Builds and shows the player's three dialogs entirely in code, with no layout resources: a
 * settings dialog with two checkboxes bound to PlayerSettings, a scrolling instructions dialog,
 * and an error dialog whose OK button finishes an activity. Every dialog takes its icon from
 * AFPlayerRessources and its title, labels and button text from AFLocalizedStrings keys, and every
 * view is created from the Context given to the constructor. Each show method keeps a created
 * dialog in a field that its OK listener dismisses. Only the settings dialog changes state: its
 * checkboxes call PlayerSettings setters as they toggle, and its OK button calls save().
 */
package com.ralvavan.playerscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.playerscreen.globalization.AFLocalizedStrings;
import com.ralvavan.utils.players.PlayerSettings;

/**
 * AFDialogManager is class to manage all dialog displayed in the AFPlayer application.
 */
public class AFDialogManager
{
	/**
	 * Set once in the constructor and used for every builder, view and resource lookup in this
	 * class.
	 */
	private Context 		_context;
	/**
	 * Dialog created by the latest showSettingDialog call; that call's OK listener dismisses it.
	 */
	private AlertDialog 	_settingsDial;
	/**
	 * Assigned before the instructions dialog is shown, so its OK listener always finds it set
	 * when a click arrives.
	 */
	private AlertDialog 	_instructionsDial;	
	/**
	 * Dialog created by the latest showErrorComicExist call; that call's OK listener dismisses it.
	 */
	private AlertDialog 	_errorDial;	
	private PlayerSettings	_playerSettings;

	/**
	 * The context must be able to host dialog windows, such as an Activity, because showing an
	 * AlertDialog from an application context fails.
	 */
	public AFDialogManager(Context context)
	{
		_context = context;
		// Fetched once here; the settings dialog reads the current values from this object and
		// writes each checkbox toggle back into it.
		_playerSettings = PlayerSettings.getInstance(context);
	}

	/**
	 * Builds a cancelable dialog whose body is a two-row table, each row a white label followed by
	 * a checkbox, for the mask and keypad options; the back key closes it without going through
	 * the OK button.
	 */
	public void showSettingDialog()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setCancelable(true);
		builder.setIcon(AFPlayerRessources.getInstance(_context).ic_dialog_settings);
		builder.setTitle(AFLocalizedStrings.getInstance().getString("dialog_settings_title"));

		// The table holds both rows and is padded on all sides, while each row gets only left and
		// right padding.
		TableLayout table = new TableLayout(_context);
		table.setOrientation(LinearLayout.VERTICAL);
		table.setGravity(Gravity.CENTER);
		int padding = Pixels.convertDipsToPixels(10);
		table.setPadding(padding, padding, padding, padding);
		table.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// One params object for the label column, with weight 1 set below; the keypad label is
		// given this same instance as well.
		TableRow.LayoutParams rowFillParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		TableRow taskRowMask = new TableRow(_context);
		taskRowMask.setOrientation(LinearLayout.HORIZONTAL);
		padding = Pixels.convertDipsToPixels(10);
		taskRowMask.setPadding(padding, 0, padding, 0);
		taskRowMask.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView textViewMask = new TextView(_context);
		textViewMask.setText(AFLocalizedStrings.getInstance().getString("settings_mask"));
		textViewMask.setTextColor(Color.parseColor("#FFFFFF"));
		rowFillParams.weight = 1;
		textViewMask.setLayoutParams(rowFillParams);
		CheckBox checkboxMask = new CheckBox(_context);
		checkboxMask.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		taskRowMask.addView(textViewMask);
		taskRowMask.addView(checkboxMask);

		TableRow taskRowKeypad = new TableRow(_context);
		taskRowKeypad.setOrientation(LinearLayout.HORIZONTAL);
		padding = Pixels.convertDipsToPixels(10);
		taskRowKeypad.setPadding(padding, 0, padding, 0);
		taskRowKeypad.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView textViewKeypad = new TextView(_context);
		textViewKeypad.setText(AFLocalizedStrings.getInstance().getString("settings_keypad"));
		textViewKeypad.setTextColor(Color.parseColor("#FFFFFF"));
		new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).weight = 1;
		// Reuses rowFillParams, the instance the mask label already holds, so both labels share
		// one params object with weight 1.
		textViewKeypad.setLayoutParams(rowFillParams);
		CheckBox checkboxKeypad = new CheckBox(_context);
		checkboxKeypad.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		taskRowKeypad.addView(textViewKeypad);
		taskRowKeypad.addView(checkboxKeypad);

		// Rows appear in the order added: mask first, keypad second.
		table.addView(taskRowMask);
		table.addView(taskRowKeypad);

		builder.setView(table);
		
		// Kept in the field that the OK listener below dismisses.
		_settingsDial = builder.create();

		// Set mask checkbox
		checkboxMask.setChecked(_playerSettings.isDisplayMask());
		// The listener is attached after setChecked, so loading the stored value into the checkbox
		// does not trigger a setDisplayMask call.
		checkboxMask.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Each toggle goes to PlayerSettings at once; the dialog itself calls save() only
				// from the OK button.
				_playerSettings.setDisplayMask(isChecked);
			}
		});

		// Set keypad checkbox
		checkboxKeypad.setChecked(_playerSettings.isKeypadActivated());
		// Attached after setChecked for the same reason as the mask listener: the initial value
		// does not call setKeypadActivated.
		checkboxKeypad.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				_playerSettings.setKeypadActivated(isChecked);
			}
		});
		
		builder.setNeutralButton(AFLocalizedStrings.getInstance().getString("dialog_button_ok"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				_settingsDial.dismiss();
				// Cancelling with the back key never reaches this save() call.
				_playerSettings.save();
			}
		});

		// show() creates a new dialog from the builder's current state, which by now includes the
		// OK button, and displays it.
		builder.show();
	}

	/**
	 * Builds a cancelable instructions dialog: a padded container holding a ScrollView, which in
	 * turn holds a vertical list made of a title, an image, three zone sections and four footer
	 * lines, so long localized text can still be scrolled through on small screens.
	 */
	public void showInstructionsDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setCancelable(true);
		builder.setIcon(AFPlayerRessources.getInstance(_context).ic_dialog_instructions);
		builder.setTitle(AFLocalizedStrings.getInstance().getString("dialog_instructions_title"));

		// Nesting is layoutInstructions, then scrollViewInstructions, then layoutTextInstructions,
		// which holds every text and image view.
		final LinearLayout layoutInstructions = new LinearLayout(_context);
		layoutInstructions.setGravity(Gravity.CENTER);
		layoutInstructions.setOrientation(LinearLayout.VERTICAL);
		// The same 5-dip padding value is applied to both the outer container and the inner text
		// layout.
		int padding = Pixels.convertDipsToPixels(5);
		layoutInstructions.setPadding(padding, padding, padding, padding);
		layoutInstructions.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// A ScrollView accepts a single direct child, so all content goes into
		// layoutTextInstructions rather than straight into it.
		ScrollView scrollViewInstructions = new ScrollView(_context);
		scrollViewInstructions.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout layoutTextInstructions = new LinearLayout(_context);
		layoutTextInstructions.setOrientation(LinearLayout.VERTICAL);
		layoutTextInstructions.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutTextInstructions.setPadding(padding, padding, padding, padding);

		// Instructions title
		TextView textViewInstructionsTitle = new TextView(_context);
		textViewInstructionsTitle.setTextColor(Color.parseColor("#FFFFFF"));
		// The title, the image, each zone title and footer part 1 get 10 dips of top padding to
		// open a section; content lines and footer parts 2 to 4 have none.
		textViewInstructionsTitle.setPadding(0, Pixels.convertDipsToPixels(10), 0, 0);
		textViewInstructionsTitle.setText(AFLocalizedStrings.getInstance().getString("instructions_title"));
		// Every view gets its own fresh LayoutParams, so changing one view's params leaves the
		// others untouched.
		LayoutParams linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewInstructionsTitle.setLayoutParams(linearLayoutParamsText);

		ImageView imageViewInstruction = new ImageView(_context);				
		imageViewInstruction.setPadding(0, Pixels.convertDipsToPixels(10), 0, 0);
		// CENTER_INSIDE shrinks the bitmap to fit the view when needed, never enlarges it, and
		// keeps its aspect ratio.
		imageViewInstruction.setScaleType(ScaleType.CENTER_INSIDE);
		imageViewInstruction.setImageBitmap(AFPlayerRessources.getInstance(_context).zone_lecture);
		LayoutParams linearLayoutParamsImg = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Centers the image horizontally within the vertical layout.
		linearLayoutParamsImg.gravity = Gravity.CENTER_HORIZONTAL;
		imageViewInstruction.setLayoutParams(linearLayoutParamsImg);

		// Zone 1 title
		TextView textViewZone1Title = new TextView(_context);
		textViewZone1Title.setTextColor(Color.parseColor("#FFFFFF"));
		textViewZone1Title.setPadding(0, Pixels.convertDipsToPixels(10), 0, 0);
		textViewZone1Title.setText(AFLocalizedStrings.getInstance().getString("instructions_zone1_title"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewZone1Title.setLayoutParams(linearLayoutParamsText);

		// Zone 1 content
		TextView textViewZone1Content = new TextView(_context);
		textViewZone1Content.setTextColor(Color.parseColor("#FFFFFF"));
		textViewZone1Content.setText(AFLocalizedStrings.getInstance().getString("instructions_zone1_content"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewZone1Content.setLayoutParams(linearLayoutParamsText);

		// Zone 2 title
		TextView textViewZone2Title = new TextView(_context);
		textViewZone2Title.setTextColor(Color.parseColor("#FFFFFF"));
		textViewZone2Title.setPadding(0, Pixels.convertDipsToPixels(10), 0, 0);
		textViewZone2Title.setText(AFLocalizedStrings.getInstance().getString("instructions_zone2_title"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewZone2Title.setLayoutParams(linearLayoutParamsText);

		// Zone 2 content
		TextView textViewZone2Content = new TextView(_context);
		textViewZone2Content.setTextColor(Color.parseColor("#FFFFFF"));
		textViewZone2Content.setText(AFLocalizedStrings.getInstance().getString("instructions_zone2_content"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewZone2Content.setLayoutParams(linearLayoutParamsText);

		// Zone 3 title
		TextView textViewZone3Title = new TextView(_context);
		textViewZone3Title.setTextColor(Color.parseColor("#FFFFFF"));
		textViewZone3Title.setPadding(0, Pixels.convertDipsToPixels(10), 0, 0);
		textViewZone3Title.setText(AFLocalizedStrings.getInstance().getString("instructions_zone3_title"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewZone3Title.setLayoutParams(linearLayoutParamsText);

		// Zone 3 part 1
		TextView textViewZone3Part1 = new TextView(_context);
		textViewZone3Part1.setTextColor(Color.parseColor("#FFFFFF"));
		textViewZone3Part1.setText(AFLocalizedStrings.getInstance().getString("instructions_zone3_content_part1"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewZone3Part1.setLayoutParams(linearLayoutParamsText);

		// Zone 3 part 2
		TextView textViewZone3Part2 = new TextView(_context);
		textViewZone3Part2.setTextColor(Color.parseColor("#FFFFFF"));
		textViewZone3Part2.setText(AFLocalizedStrings.getInstance().getString("instructions_zone3_content_part2"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewZone3Part2.setLayoutParams(linearLayoutParamsText);

		// Zone 3 part 3
		TextView textViewZone3Part3 = new TextView(_context);
		textViewZone3Part3.setTextColor(Color.parseColor("#FFFFFF"));
		textViewZone3Part3.setText(AFLocalizedStrings.getInstance().getString("instructions_zone3_content_part3"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewZone3Part3.setLayoutParams(linearLayoutParamsText);

		// Instruction footer text part 1
		TextView textViewInstructionsFooterPart1 = new TextView(_context);
		textViewInstructionsFooterPart1.setTextColor(Color.parseColor("#FFFFFF"));
		textViewInstructionsFooterPart1.setPadding(0, Pixels.convertDipsToPixels(10), 0, 0);
		textViewInstructionsFooterPart1.setText(AFLocalizedStrings.getInstance().getString("instructions_footer_part1"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewInstructionsFooterPart1.setLayoutParams(linearLayoutParamsText);

		// Instruction footer text part 2
		TextView textViewInstructionsFooterPart2 = new TextView(_context);
		textViewInstructionsFooterPart2.setTextColor(Color.parseColor("#FFFFFF"));
		textViewInstructionsFooterPart2.setText(AFLocalizedStrings.getInstance().getString("instructions_footer_part2"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewInstructionsFooterPart2.setLayoutParams(linearLayoutParamsText);

		// Instruction footer text part 3
		TextView textViewInstructionsFooterPart3 = new TextView(_context);
		textViewInstructionsFooterPart3.setTextColor(Color.parseColor("#FFFFFF"));
		textViewInstructionsFooterPart3.setText(AFLocalizedStrings.getInstance().getString("instructions_footer_part3"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewInstructionsFooterPart3.setLayoutParams(linearLayoutParamsText);

		// Instruction footer text part 4
		TextView textViewInstructionsFooterPart4 = new TextView(_context);
		textViewInstructionsFooterPart4.setTextColor(Color.parseColor("#FFFFFF"));
		textViewInstructionsFooterPart4.setText(AFLocalizedStrings.getInstance().getString("instructions_footer_part4"));
		linearLayoutParamsText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParamsText.weight = 1;
		textViewInstructionsFooterPart4.setLayoutParams(linearLayoutParamsText);

		// The order of these addView calls is the on-screen order, top to bottom.
		layoutTextInstructions.addView(textViewInstructionsTitle);
		layoutTextInstructions.addView(imageViewInstruction);
		layoutTextInstructions.addView(textViewZone1Title);
		layoutTextInstructions.addView(textViewZone1Content);
		layoutTextInstructions.addView(textViewZone2Title);
		layoutTextInstructions.addView(textViewZone2Content);
		layoutTextInstructions.addView(textViewZone3Title);
		layoutTextInstructions.addView(textViewZone3Part1);
		layoutTextInstructions.addView(textViewZone3Part2);
		layoutTextInstructions.addView(textViewZone3Part3);
		layoutTextInstructions.addView(textViewInstructionsFooterPart1);
		layoutTextInstructions.addView(textViewInstructionsFooterPart2);
		layoutTextInstructions.addView(textViewInstructionsFooterPart3);
		layoutTextInstructions.addView(textViewInstructionsFooterPart4);
		scrollViewInstructions.addView(layoutTextInstructions);
		layoutInstructions.addView(scrollViewInstructions);	
		builder.setView(layoutInstructions);

		// The button is set before create() below, so the stored dialog carries it.
		builder.setNeutralButton(AFLocalizedStrings.getInstance().getString("dialog_button_ok"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Safe to read here because the field is assigned at create() time, before show()
				// makes the button clickable.
				_instructionsDial.dismiss();
			}
		});

		// This stored instance is the one shown below, so the OK listener dismisses the visible
		// dialog.
		_instructionsDial = builder.create();		
		// FLAG_FULLSCREEN is applied to the dialog's window before show(), hiding the status bar
		// while the instructions are displayed.
		_instructionsDial.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		_instructionsDial.show();
	}

	/**
	 * Shows msgError as given in a cancelable dialog; OK finishes the passed activity, while the
	 * back key only closes the dialog and leaves the activity running.
	 */
	public void showErrorComicExist(final Activity activity, String msgError)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setCancelable(true);
		builder.setIcon(AFPlayerRessources.getInstance(_context).ic_menu_instructions);
		builder.setTitle(AFLocalizedStrings.getInstance().getString("dialog_error_title"));

		final LinearLayout layoutError = new LinearLayout(_context);
		// This padding is given directly in pixels rather than through Pixels.convertDipsToPixels.
		layoutError.setPadding(10, 10, 10, 10);

		LayoutParams layoutParamMsgError = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamMsgError.gravity = Gravity.CENTER_HORIZONTAL;
		layoutError.setLayoutParams(layoutParamMsgError);
		TextView textViewErrorMsg = new TextView(_context);
		textViewErrorMsg.setTextColor(Color.parseColor("#FFFFFF"));
		// The message is displayed verbatim, with no AFLocalizedStrings lookup.
		textViewErrorMsg.setText(msgError);

		LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewLayoutParams.weight = 1;
		textViewErrorMsg.setLayoutParams(textViewLayoutParams);

		layoutError.addView(textViewErrorMsg);
		builder.setView(layoutError);

		// Kept in the field that the OK listener below dismisses.
		_errorDial = builder.create();

		builder.setNeutralButton(AFLocalizedStrings.getInstance().getString("dialog_button_ok"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				_errorDial.dismiss();
				// Ends the activity passed to this method, which need not be the context given to
				// the constructor.
				activity.finish();
			}
		});

		// show() builds and displays a new dialog from the builder's current state, including the
		// OK button added after create().
		builder.show();
	}
}
