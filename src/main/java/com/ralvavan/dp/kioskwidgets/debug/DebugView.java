/*
 * Inflates the debug layout into this LinearLayout, looks up the monitoring checkbox and the four
 * action buttons, and exposes them through getters for DebugController. The monitoring block is
 * hidden when DEBUG_ENABLE is off. The getters return null until the layout is inflated in the
 * constructor, which happens before any caller can reach them.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.kiosk.R;

public class DebugView extends LinearLayout {

	private CheckBox _toggleMonitoring =    null;
	private Button _wipeDatabase =          null;
    private Button _showRepport =           null;
    private Button _sendDeviceId =          null;
    private Button _crashApplication =      null;
    private FrameLayout _monitoringLayout = null;

	public DebugView(Context context) {
		super(context);

        // Runs in the constructor so the widgets exist before DebugController reads them.
        this.init();
	}

    private void inflateView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated views directly to this layout, so findViewById on
        // this view finds them.
        inflater.inflate(R.layout.afdpkw_debug_layout, this, true);
    }

    private void bindWidgets(){
        this._toggleMonitoring = (CheckBox) findViewById(R.id.debug_popup_toggle_monitoring);
        this._wipeDatabase = (Button) findViewById(R.id.debug_popup_wide_database);
        this._showRepport = (Button) findViewById(R.id.debug_popup_show_report);
        this._sendDeviceId = (Button) findViewById(R.id.debug_popup_send_device_id);
        this._crashApplication = (Button) findViewById(R.id.debug_generate_crash);
        this._monitoringLayout = (FrameLayout) findViewById(R.id.debug_monitoring_layout);
    }

    private void init(){
        this.inflateView();
        this.bindWidgets();
        // Must follow bindWidgets, since it uses the monitoring layout found there.
        this.adjust();
    }

    private void adjust() {
        // Hides the monitoring block and the checkbox inside it; DebugController also ignores
        // checkbox changes when the flag is off.
        if (!ConnectionHelper.DEBUG_ENABLE) {
            _monitoringLayout.setVisibility(GONE);
        }
    }

    // GETTER
    public Button getWipeDataBaseButton() {
		return _wipeDatabase;
	}

    public Button getShowRepportButton() {
        return _showRepport;
    }

    public Button getSendDeviceIdButton() {
        return _sendDeviceId;
    }

    public CheckBox getMonitoringCheckBox() {
		return _toggleMonitoring;
	}

    public Button getCrashApplicationButton() {
        return _crashApplication;
    }
}
