/*
 * Settings row holding a restore control: tapping it shows a store-kit restore dialog and sends an
 * analytics event. The two shorter constructors chain into the three-argument one, so styling and
 * inflation run once per instance. The dialog is built once during init and reused for every tap.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.storekit.view.restore.RestoreDialog;

/**
 * Settings view containing the restore button.
 */
public class RestoreView extends LinearLayout implements View.OnClickListener
{

    /**
     * Created in init with this view's context and shown again on each tap.
     */
    private RestoreDialog _restoreDialog;


    public RestoreView(Context context)
    {
        this(context, null);
    }

    public RestoreView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public RestoreView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setLayoutParams();
        init();
    }

    private void setLayoutParams()
    {
        // Full width, vertical, padded on all sides, with animated child changes, the same styling
        // the privacy-policy row uses.
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = (int) getResources().getDimension(R.dimen.settings_layout_padding);
        setPadding(padding, padding, padding, padding);
        setLayoutTransition(new LayoutTransition());
        setLayoutParams(layoutParams);
    }

    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the returned view is this row, so the lookup below searches the
        // inflated children.
        View v = inflater.inflate(R.layout.restore_view, this, true);
        _restoreDialog = new RestoreDialog(getContext());

        TextView restoreView = (TextView) v.findViewById(R.id.restore_control);
        // The control's background comes from a fixed app color resource, not from the store-kit
        // theme.
        int color = ContextCompat.getColor(getContext(), R.color.app_solid_primary_dark_color);
        restoreView.setBackgroundColor(color);
        restoreView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        // Only the restore control is wired to this listener, but the id check keeps other clicks
        // from opening the dialog.
        if(v.getId() == R.id.restore_control)
        {
            _restoreDialog.show();
            trackAnalyticsEvent();
        }
    }

    /**
     * Sends one event whose action is the name of the ks_restore tracking type and whose category
     * is ks_restore_event, through the kiosk's analytics controller.
     */
    public void trackAnalyticsEvent()
    {
        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController()
                .sendEvent(new DefaultAnalyticsEvent()
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, ModuleTrackingImpl.ModuleTrackingType.ks_restore.name())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ks_restore_event"));
    }


}
