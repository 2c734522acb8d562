/*
 * Connects the debug screen's buttons and monitoring checkbox to actions and keeps them in step
 * with DebugViewModel. It registers itself as the model's listener at construction, binds the
 * view's listeners and copies model state onto the widgets in onResume. It then acts on clicks:
 * opening the report activity, mailing the device id, throwing a test crash, or clearing the
 * database. The Activity is held weakly, and each action that needs it returns early once it is
 * gone.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.lang.ref.WeakReference;

public class DebugController implements DebugViewModelListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    DebugViewModel              _debugPopupViewModel;
	DebugView					_debugPopupView;
    /**
     * Weak so the controller does not keep a finished Activity in memory; every use checks for
     * null.
     */
    WeakReference<Activity>     _activity;
    DebugControllerHelper _debugControllerHelper;


    private static final String DEBUG_GENERATED_CRASH_MESSAGE = "Crash generated from debug activity";

	public DebugController(DebugViewModel viewModel, DebugView debugView, Activity activity, DebugControllerHelper debugControllerHelper) {
		_debugPopupViewModel           = viewModel;
		_debugPopupView                = debugView;
        _activity                       = new WeakReference<Activity>(activity);
		// From here on, changes to the model's monitoring or database flags call back into this
		// controller.
		_debugPopupViewModel.setModelListener(this);
        _debugControllerHelper = debugControllerHelper;
	}

    public DebugView getView(){
        return _debugPopupView;
    }

    @Override
    public void onClick(View v){
        // Views are matched by id, so each button in the layout needs a distinct id.
        if (v.getId() == _debugPopupView.getShowRepportButton().getId()){
            // The report button does nothing unless DEBUG_ENABLE is set.
            if(ConnectionHelper.DEBUG_ENABLE){
                showReport();
            }
        } else if (v.getId() == _debugPopupView.getSendDeviceIdButton().getId() ){
            sendDeviceId();
        } else if (v.getId() == _debugPopupView.getCrashApplicationButton().getId()){
            crashApplication();
        } else if (v.getId() == _debugPopupView.getWipeDataBaseButton().getId()){
            wipeDataBase();
        }
    }

    @Override
    public void onMonitoringChanged(DebugViewModel sender){
        Activity activity = _activity.get();
        if(activity == null){
            return;
        }

        // The new monitoring state is stored under "pref_request_monitor" in the app's default
        // shared preferences, and only when the model reports an actual change.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("pref_request_monitor", sender.isActivated());
        editor.commit();
    }

    @Override
    public void onCanViewReportChanged(DebugViewModel sender){

    }

    @Override
    public void onCanSendDeviceId(DebugViewModel sender){

    }

    @Override
    public void onHasDatabaseChanged(DebugViewModel sender){
        // Keeps the wipe button enabled only while the model says a database exists, so it turns
        // off after a wipe.
        _debugPopupView.getWipeDataBaseButton()
                .setEnabled(sender.hasDatabase());
    }

    public void onResume(){
        // Listeners are bound before synchro, so setChecked in synchro reaches onCheckedChanged.
        // With DEBUG_ENABLE set this calls setMonitor with the model's own value, and the model
        // stays silent because the value did not change.
        bindListener();
        synchro();
    }

    public void synchro(){
        _debugPopupView.getMonitoringCheckBox()
                .setChecked(_debugPopupViewModel.isActivated());

            _debugPopupView.getWipeDataBaseButton()
                    .setEnabled(_debugPopupViewModel.hasDatabase());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        if (buttonView.getId() == _debugPopupView.getMonitoringCheckBox().getId()) {
            if(ConnectionHelper.DEBUG_ENABLE){
                toggleMonitoring(isChecked);
            }
        }
    }

    private void bindListener(){
        _debugPopupView.getShowRepportButton().setOnClickListener(this);
        _debugPopupView.getSendDeviceIdButton().setOnClickListener(this);
        _debugPopupView.getWipeDataBaseButton().setOnClickListener(this);
        _debugPopupView.getMonitoringCheckBox().setOnCheckedChangeListener(this);
        _debugPopupView.getCrashApplicationButton().setOnClickListener(this);
    }

    public void showReport(){
        Activity activity = _activity.get();
        if(activity == null){
            return;
        }

        // Go to the destination activity
        Intent openReportIntent = new Intent(activity,
                _debugControllerHelper.getReportingActivityClass());
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing report activity forward and clears those
        // above it rather than stacking another copy.
        openReportIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(openReportIntent);
    }

    public void toggleMonitoring(boolean check){
        _debugPopupViewModel.setMonitor(check);
    }

    public void sendDeviceId(){
        Activity activity = _activity.get();
        if(activity == null){
            return;
        }

        DefaultShare share = new DefaultShare(activity);
        share.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);

        // Fallback subject name used when the label cannot be read or is not a string resource.
        String applicationName = "unknow";
        try{
            PackageManager packageManager = activity.getPackageManager();
            Resources resources = activity.getResources();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            // labelRes is 0 when the application label is not a string resource, so it is not
            // looked up.
            if (applicationInfo.labelRes != 0) {
                applicationName = resources.getString(applicationInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e){
          e.printStackTrace();
        }

        // Built as HTML so the label shows in bold once converted by Html.fromHtml below.
        String deviceId = "<strong>Device id</strong> : " + DeviceUtils.getOpenUDID(activity);

        String subject = "Reporting "
                + " from " + applicationName;
        // Mail is the only service added above. The picture, URL and last argument are left null.
        share.post(Html.fromHtml(deviceId), subject, null, null, null);

    }

    private void crashApplication(){
        // Deliberate uncaught exception for testing crash handling; it propagates out of onClick
        // on the UI thread.
        throw new RuntimeException(DEBUG_GENERATED_CRASH_MESSAGE);
    }

    public void wipeDataBase(){
        Activity activity = _activity.get();
        if(activity == null){
            return;
        }
        // The model flag is cleared after the wipe so the listener disables the wipe button.
        KioskKitController.getInstance(activity).clearDatabase();
        _debugPopupViewModel.setHasDatabase(false);
    }
}
