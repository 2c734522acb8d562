/*
 * Shows a map layout element full screen and hands its camera back to the activity that launched
 * it. The map description and an optional starting camera arrive as serializable intent extras.
 * onCreate builds, loads and wires the map to a quit button. Lifecycle calls are forwarded to the
 * map element, and the starting camera is applied on the first resume only. Leaving by the back
 * key or the quit button returns the description and the current camera as the result.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.utils.exception.AQReportableActivity;

public class LEMapFullScreenActivity extends AQReportableActivity
{
    private LEMap _leMap;
    private LEMapDescription _layoutElemMapDesc;
    private MapCameraPosition _mapCameraPosition;

    /**
     * The same keys are used for the launch extras and the result extras, so the caller reads the
     * result under the names it sent.
     */
    public static final String EXTRA_DESCRIPTION = "ExtraDescription";
    public static final String EXTRA_CAMERA_POSITION = "ExtraCameraPosition";
    public static final int REQUEST_CODE_LEMAP = 6000;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        
        // Without extras both fields stay null, and the map element is given a null description.
        if (intent != null && intent.getExtras() != null)
        {
            _layoutElemMapDesc = (LEMapDescription) intent.getSerializableExtra(EXTRA_DESCRIPTION);
            _mapCameraPosition = (MapCameraPosition) intent.getSerializableExtra(EXTRA_CAMERA_POSITION);
        }
        
        _leMap = new LEMap(this);
        _leMap.setLayoutElementDescription(_layoutElemMapDesc);
        _leMap.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        _leMap.setFullScreenEnable(true);
        // The full-screen flag and saved state are set before loadManually, so they are already in
        // place when the map loads.
        _leMap.setBundle(savedInstanceState);
        _leMap.loadManually();
        
        // The quit button goes through onBackPressed so the result is set exactly as it is for the
        // back key.
        _leMap.getQuitFullScreenButton().setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        
        setContentView(_leMap);
    }
    @Override
    public void onResume()
    {
        super.onResume();
         _leMap.onActivityResume();
         
         // The camera from the launching screen is applied on the first resume only.
         if(_mapCameraPosition != null)
         {
             _leMap.updateMap(_mapCameraPosition);
             _mapCameraPosition = null;
         }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        _leMap.onActivityPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        _leMap.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }
    
    @Override
    public void onBackPressed() 
    {
        // The result has to be set before super finishes the activity, or the caller would not
        // receive it.
        setResult();
        super.onBackPressed();
    }
    private void setResult()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_DESCRIPTION, _layoutElemMapDesc);
        // Carries the camera as it stands at the moment the screen is left.
        resultIntent.putExtra(EXTRA_CAMERA_POSITION, _leMap.getCameraPosition());
        setResult(Activity.RESULT_OK, resultIntent);
    }
}
