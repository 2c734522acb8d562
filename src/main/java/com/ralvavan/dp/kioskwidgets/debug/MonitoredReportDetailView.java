/*
 * Shows the details of one Monitored item as a list of key-value rows and exposes the close, email
 * and annotate buttons for a caller to wire up. update stores the item and rebuilds the list
 * adapter from its info map each time. It also sets the annotate button to annotate or unannotate
 * according to the item's current state.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Map;

public class MonitoredReportDetailView extends LinearLayout {

    ListView		        _infoListView =             null;
    AFGenAdapter<Map.Entry<String, String>>    _monitoredInfosAdapter;
    Button			    	_closeButton =		        null;
    Button			    	_emailButton =		        null;
    Button                  _annotateButton =           null;

    Monitored            _monitored =                null;

    public MonitoredReportDetailView(Context context){
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout lets init find the list and buttons with findViewById.
        inflater.inflate(R.layout.afdpkw_monitoring_report_monitored_detail, this, true);
        init();
    }

    private void init(){
        _infoListView = (ListView) findViewById(R.id.monitoring_report_detail_infos);
        _closeButton = (Button) findViewById(R.id.monitoring_report_detail_action_close);
        _emailButton = (Button) findViewById(R.id.monitoring_report_detail_action_email);
        _annotateButton = (Button) findViewById(R.id.monitoring_report_detail_action_annotate);
    }

    public void update(Monitored monitored){
        // A null item is ignored, so the view keeps showing the previous item.
        if(monitored == null){
            return;
        }

        _monitored = monitored;

        refresh();
    }

    private void refresh(){
        // A fresh adapter is built on every refresh, and each map entry becomes one row rendered
        // by MonitoringDetailRowView.
        Map<String, String> infos = supplyInfos(_monitored);
        _monitoredInfosAdapter
                = new AFGenAdapter<Map.Entry<String, String>>(
                getContext(),
                new ArrayList<Map.Entry<String, String>>(infos.entrySet()),
                MonitoringDetailRowView.class);
        _infoListView
                .setAdapter(_monitoredInfosAdapter);

        // The button text follows the item's annotation state at refresh time, so it needs another
        // update or toggle call after the state changes.
        toggleAnnotationText(_monitored.isAnnotated());
    }

    /**
     * Public so a subclass can choose which info pairs are shown; by default it returns the item's
     * own map.
     */
    public Map<String, String> supplyInfos(Monitored monitored) {
        return monitored.getInfos();
    }

    public Button getCloseButton(){
        return _closeButton;
    }

    public Button getEmailButton(){
        return _emailButton;
    }

    public Button getAnnotateButton(){
        return _annotateButton;
    }

    /**
     * The text names the action that is available, so an annotated item shows the unannotate
     * label.
     */
    public void toggleAnnotationText(boolean annotated){
        if(annotated){
            _annotateButton.setText(R.string.af_monitoring_report_detail_action_unannotate);
        } else{
            _annotateButton.setText(R.string.af_monitoring_report_detail_action_annotate);
        }
    }
}
