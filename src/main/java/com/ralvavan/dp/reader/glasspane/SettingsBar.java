/*
 * Builds, once, a sliding settings panel for the glasspane with two table rows: a spinner that
 * chooses the page display mode and a seek bar for the maximum zoom. Both controls write straight
 * into the document's ReaderSettings, held through a WeakReference taken in initView, so each
 * change applies as the user makes it, with no save step. getView, setFeatureState, getBarState
 * and onApplyTheme all work on the view that initView creates, so initView has to run before them.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

import java.lang.ref.WeakReference;
import java.util.List;

public class SettingsBar extends Glasspane.GlasspaneBar {

	/**
	 * Parallel to modeValues: the label at index i is displayed for the value at the same index,
	 * so both arrays must keep the same length and order.
	 */
	@StringRes
	public static final int[] modeLabels = new int[] {
			R.string.afdpreader_glasspane_settings_mode_fit,
			R.string.afdpreader_glasspane_settings_mode_fit_spread,
			R.string.afdpreader_glasspane_settings_mode_fill };

	@StringRes
	public static final Constants.PageDisplay[] modeValues = new Constants.PageDisplay[] {
			Constants.PageDisplay.PageDisplayDefault,
			Constants.PageDisplay.PageDisplayFit,
			Constants.PageDisplay.PageDisplayFill };

	/**
	 * Null until the first initView call; after that every call returns this same view.
	 */
	SlidingView _view;
	WeakReference<ReaderSettings> _settings;
	Spinner _pageMode;
	SeekBar _maxZoom;

	public SettingsBar(@NonNull Glasspane glasspane) {
		super(glasspane, 101, 0);
	}

	@Override
	@NonNull
	public View initView(@NonNull Context context, @Nullable String contentId, @NonNull AVEDocument avedoc,
			List<Reader> readers, @NonNull ReaderView readerView) {
		// Later calls skip construction and keep the settings reference and controls from the
		// first document, ignoring the new arguments.
		if (_view == null) {
			final int padding = Pixels.convertDipsToPixels(8);
			_settings = new WeakReference<>(avedoc.getReaderSettings());
			_view = new SlidingView(context) {
				{
					setLayoutParams(
							new GlasspaneLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT,
									GlasspaneLayout.LayoutParams.Position.CONTENT));
					setSlidingSide(5);
					setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
					setContentView(new TableLayout(getContext()) {
						{
							setGravity(Gravity.CENTER_VERTICAL);
							addView(new TableRow(getContext()) {
								{
									addView(new TextView(getContext()) {
										{
											// Weight 0 keeps the label at its own width, while the
											// control in the same row has weight 1 and fills the
											// rest.
											setLayoutParams(new TableRow.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.WRAP_CONTENT,
													0));
											setText(getContext().getString(R.string.afdpreader_glasspane_settings_mode) + ":");
											setPadding(padding, padding, padding, padding);
											setGravity(Gravity.CENTER);
										}
									});
									addView(_pageMode = new Spinner(getContext()) {
										{
											setLayoutParams(new TableRow.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.WRAP_CONTENT,
													1));
											setAdapter(new BaseAdapter() {
												@Override
												public int getCount() {
													return modeValues.length;
												}

												@Override
												public Object getItem(int i) {
													return modeValues[i];
												}

												@Override
												public long getItemId(int i) {
													return i;
												}

												@Override
												public View getView(int i, View view, ViewGroup viewGroup) {
													// Reuses the recycled view when the spinner supplies
													// one and otherwise creates a padded TextView; since
													// BaseAdapter's dropdown view defaults to this
													// method, the same code renders the closed spinner
													// and its dropdown entries.
													TextView tv = ((TextView) view);
													if (view == null) {
														tv = new TextView(getContext()) {
															{
																setPadding(padding, padding, padding, padding);
															}
														};
													}
													tv.setText(modeLabels[i]);
													return tv;
												}
											});
											// Selects the entry whose value is the same object as
											// the stored page display. If none matches, the first
											// entry is selected and its value is written back, so
											// the settings and the spinner agree.
											boolean found = false;
											for (int i = 0; i < getAdapter().getCount(); i++) {
												if (getAdapter().getItem(i) == _settings.get().getPageDisplay()) {
													setSelection(i);
													found = true;
													break;
												}
											}
											if (!found) {
												setSelection(0);
												_settings.get().setPageDisplay(modeValues[0]);
											}
											// Attached after the initial selection is chosen; from
											// then on each selection stores modeValues at the
											// chosen position.
											setOnItemSelectedListener(new OnItemSelectedListener() {
												@Override
												public void onItemSelected(AdapterView<?> parent, View
														view, int pos, long id) {
													_settings.get().setPageDisplay(modeValues[pos]);
												}

												@Override
												public void onNothingSelected(AdapterView<?> parent) {
													//Nothing to do here
												}
											});
										}
									});
								}
							});
							addView(new TableRow(getContext()) {
								{
									addView(new TextView(getContext()) {
										{
											setLayoutParams(new TableRow.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.WRAP_CONTENT,
													0));
											setText(getContext().getString(R.string.afdpreader_glasspane_settings_zoom) + ":");
											setPadding(padding, padding, padding, padding);
											setGravity(Gravity.CENTER_VERTICAL);
										}
									});
									addView(_maxZoom = new SeekBar(getContext()) {
										{
											setLayoutParams(new TableRow.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.WRAP_CONTENT,
													1));
											// Progress counts hundredths of a zoom factor, so the
											// bar spans 0 to 8.0. A stored maximum zoom of 2.5
											// shows as 250, and dragging to 325 stores 3.25. The
											// int cast truncates, so 2.555 shows as 255.
											setMax(800);
											setProgress((int) (_settings.get()
											                            .getZoomMax() * 100));
											setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
												@Override
												public void onProgressChanged(SeekBar seekBar, int
														progress, boolean b) {
													_settings.get().setZoomMax(progress / 100f);
												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {
													//Nothing to do here
												}

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {
													//Nothing to do here
												}
											});
										}
									});
								}
							});
						}
					});
				}
			};
		}
		return _view;
	}

	@NonNull
	@Override
	public View getView() {
		return _view;
	}

	@Override
	public void setFeatureState(boolean show, boolean animate, Object motionBehavior) {
		// The base class state is updated before the panel slides in or out.
		super.setFeatureState(show, animate, motionBehavior);
		_view.setState(show, animate);
	}

	@Override
	public boolean getBarState() {
		// View.isShown is false when the panel or any ancestor is hidden or detached, so this
		// reflects what is on screen rather than the last requested state.
		return _view.isShown();
	}

	@Override
	public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
		// The background color comes from the glasspane's reader theme; the supplied theme is then
		// applied to the same content view.
		_view.getContentView().setBackgroundColor(getGlasspane().getReaderTheme().getUIBackgroundColor());
		theme.apply(_view.getContentView());
	}
}
