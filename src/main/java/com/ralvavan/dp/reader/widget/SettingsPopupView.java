/*
 * Arrow popup for editing reader settings. It offers five content-mode buttons, a snap toggle, a
 * maximum-zoom slider and a read-menu detector toggle. Each control writes straight into the
 * `ReaderSettings` passed to the constructor. The content mode decides whether snap can be
 * changed: snap is enabled only for smart display modes. When a non-smart mode is chosen, snap is
 * shown unchecked without the stored setting being overwritten.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.utils.widgets.ArrowPopup;

public class SettingsPopupView extends ArrowPopup
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private ReaderSettings _readerSettings;

	private ImageView _defautCMButton = null;
	private ImageView _fillCMButton = null;
	private ImageView _fitCMButton = null;
	private ImageView _smartCenterCMButton = null;
	private ImageView _smartCMButton = null;

	private TextView _snapTextView = null;
	private ToggleButton _snapToggleButton = null;

	private SeekBar _zoomSeekBar = null;

	private ToggleButton _showRMMenuToggleButton = null;

	public SettingsPopupView(Context context, ReaderSettings readerSettings) {
		// The second argument is passed to the `ArrowPopup` constructor.
		super(context, 500);

		// The view is built and its listeners attached first, and the settings are assigned before
		// `loadInitialValues`. Setting initial values fires the listeners, which write to
		// `_readerSettings`, so it must not be null by then.
		this._containerLayout.addView(this.buildView());

        this._readerSettings = readerSettings;

        this.loadInitialValues();
	}

    private void loadInitialValues() {

        // Content mode
        setContentModeSelected(_readerSettings.getPageDisplay());

        // This setter fires `onCheckedChanged`, which writes the value back only if the snap
        // toggle is enabled.
        _snapToggleButton.setChecked(_readerSettings.isSnapActivated());

        // Zoom max
        int progress = (int) (_readerSettings.getZoomMax() * 100.0f + 0.5f);
        this._zoomSeekBar.setProgress(progress);

        _showRMMenuToggleButton.setChecked(_readerSettings.isRMDetectorActivated());
    }

	private View buildView() {

		LayoutInflater inflaterAnimation = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ScrollView mainContainer = (ScrollView) inflaterAnimation.inflate(R.layout.afdpreader_settings_layout, null);

		// CONTENT MODE
		this._defautCMButton = (ImageView) mainContainer.findViewById(R.id.afdpreaderContentModeDefaultButton);
		this._defautCMButton.setOnClickListener(this);
		// Each content-mode button carries its `PageDisplay` as a tag. `onClick` reads the mode
		// from the tag, and the enum overload of `setContentModeSelected` matches against it.
		this._defautCMButton.setTag(Constants.PageDisplay.PageDisplayDefault);

		this._fillCMButton = (ImageView) mainContainer.findViewById(R.id.afdpreaderFillButton);
		this._fillCMButton.setOnClickListener(this);
		this._fillCMButton.setTag(Constants.PageDisplay.PageDisplayFill);

		this._fitCMButton = (ImageView) mainContainer.findViewById(R.id.afdpreaderFitButton);
		this._fitCMButton.setOnClickListener(this);
        this._fitCMButton.setTag(Constants.PageDisplay.PageDisplayFit);

        this._smartCenterCMButton = (ImageView) mainContainer.findViewById(R.id.afdpreaderSmartFitCenterButton);
        this._smartCenterCMButton.setOnClickListener(this);
        this._smartCenterCMButton.setTag(Constants.PageDisplay.PageDisplaySmartFitCenter);

        this._smartCMButton = (ImageView) mainContainer.findViewById(R.id.afdpreaderSmartFitButton);
        this._smartCMButton.setOnClickListener(this);
        this._smartCMButton.setTag(Constants.PageDisplay.PageDisplaySmartFit);

		this._snapTextView = (TextView) mainContainer.findViewById(R.id.afdpreaderSnapTextView);
		this._snapToggleButton = (ToggleButton) mainContainer.findViewById(R.id.afdpreaderSnapOnOff);
		this._snapToggleButton.setOnCheckedChangeListener(this);

		this._zoomSeekBar = (SeekBar) mainContainer.findViewById(R.id.afdpreaderZoomMaxSeek);
		// Slider units are hundredths of a zoom step, so the maximum zoom ranges from 0 to 8.0.
		this._zoomSeekBar.setMax(8 * 100);
        this._zoomSeekBar.setOnSeekBarChangeListener(this);

		this._showRMMenuToggleButton = (ToggleButton) mainContainer.findViewById(R.id.afdpreaderShowReadMenuOnOff);
		this._showRMMenuToggleButton.setOnCheckedChangeListener(this);

		return mainContainer;
	}

	@Override
	public void onClick(View v) {
		// The tag check makes only the content-mode buttons change the page display.
		if (v instanceof ImageView && v.getTag() instanceof Constants.PageDisplay) {
			setContentModeSelected((ImageView) v);
			_readerSettings.setPageDisplay((Constants.PageDisplay) v.getTag());
		}
	}

	/**
	 * Marks exactly the clicked button as selected and enables snap only for smart modes.
	 */
	private void setContentModeSelected(@NonNull ImageView v) {
		this._defautCMButton.setSelected(v == this._defautCMButton);
		this._fillCMButton.setSelected(v == this._fillCMButton);
		this._fitCMButton.setSelected(v == this._fitCMButton);
		this._smartCenterCMButton.setSelected(v == this._smartCenterCMButton);
		this._smartCMButton.setSelected(v == this._smartCMButton);

		boolean isSmartDisplay = Constants.PageDisplay.isSmart((Constants.PageDisplay) v.getTag());
		this.enableSnapSetting(isSmartDisplay);
	}

    private void setContentModeSelected(Constants.PageDisplay pageDisplay) {
        // Tags are compared by identity with the enum constant. A `PageDisplay` with no matching
        // button leaves all five unselected.
        this._defautCMButton.setSelected(pageDisplay == this._defautCMButton.getTag());
        this._fillCMButton.setSelected(pageDisplay == this._fillCMButton.getTag());
        this._fitCMButton.setSelected(pageDisplay == this._fitCMButton.getTag());
        this._smartCenterCMButton.setSelected(pageDisplay == this._smartCenterCMButton.getTag());
        this._smartCMButton.setSelected(pageDisplay == this._smartCMButton.getTag());

        boolean isSmartDisplay = Constants.PageDisplay.isSmart(pageDisplay);
        this.enableSnapSetting(isSmartDisplay);
    }

	private void enableSnapSetting(boolean enable) {
		// The toggle is disabled before it is unchecked. `onCheckedChanged` then ignores the
		// resulting change, so the user's stored snap preference survives a switch to a non-smart
		// mode.
		this._snapToggleButton.setEnabled(enable);
		if (!enable) {
            this._snapToggleButton.setChecked(false);
        } else {
            // Re-enabling restores the stored preference instead of keeping the forced false.
            this._snapToggleButton.setChecked(_readerSettings.isSnapActivated());
        }

		// White text for an enabled snap label, dark grey (55, 55, 55) when disabled.
		int colorValue = enable ? Color.WHITE : Color.rgb(55, 55, 55);
		this._snapTextView.setTextColor(colorValue);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A change from a disabled snap toggle is programmatic and is not saved.
		if ((buttonView == this._snapToggleButton) && this._snapToggleButton.isEnabled()) {
			_readerSettings.setSnapActivated(isChecked);
		} else if (buttonView == this._showRMMenuToggleButton) {
			_readerSettings.setRMDetectorActivated(isChecked);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show(@NonNull View anchoredView) {
		super.show(anchoredView);
	}

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Converts slider units back to zoom, e.g. 250 becomes 2.5. It stores on every change,
        // including ones made from code.
        _readerSettings.setZoomMax((float) i / 100.0f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
