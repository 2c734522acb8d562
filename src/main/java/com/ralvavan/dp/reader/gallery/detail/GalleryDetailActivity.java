/*
 * Shows one gallery in a detail screen: a navigation bar above a layout that pairs an image pager
 * and its caption text with an HTML caption web view. onCreate takes the gallery and start
 * position from the shared GalleryControler when getInstance() returns one, otherwise from the
 * intent extras. An EXTRA_CURRENT_IMAGE extra can then override that position. createComponents
 * builds the views once, and buildUI places them side by side or stacked depending on orientation.
 * The pager pushes each shown image's caption into the text and web views, and the navigation bar
 * callbacks open full screen, return to the gallery grid or leave the gallery through the
 * controller.
 */
package com.ralvavan.dp.reader.gallery.detail;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBar;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBarListener;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.exception.AQReportableActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public  class GalleryDetailActivity extends AQReportableActivity implements GalleryNavigationBarListener
{
    
    /*
     * Extra
     * Gallery description
     * Current Diaporama
     */
    public static final String EXTRA_GALLERY                = "ExtraGalleryDescription";
    /**
     * A value of -1, which is also the default when the extra is absent, means "no position
     * given"; onCreate then falls back to the controller's stored item position.
     */
    public static final String EXTRA_GALLERY_POSITION                = "ExtraGalleryPosition";
    /**
     * Holds an image identifier string rather than an index; it is turned into a position with
     * getPositionOf.
     */
    public static final String EXTRA_CURRENT_IMAGE    = "ExtraDiaporamaIndex";
    
    private AVEGallery _gallery;
    private String _imageDisplay;
    /**
     * _position is the index the pager opens at; _actionPosition keeps the index resolved from
     * EXTRA_CURRENT_IMAGE.
     */
    private int _actionPosition,_position;
    
    private LinearLayout _detailLayout;
    private LinearLayout _pagerLayout;
    private LEImageListPagerView _pager;
    private GalleryWebView _webView;
    private TextView _currentImageCaption;
    
    private LinearLayout _rootLayout;
    
    private GalleryNavigationBar _navigationBar;
    
    /**
     * Pixel size of the display, refreshed by initDisplaySizes before every layout pass so that
     * rotation is picked up.
     */
    private float _widthDisplay;
    private float _heightDisplay;
    
    /**
     * Reads the stream line by line and appends "\n" after each line, so all line endings come out
     * as "\n" and the text always ends with one; an empty stream gives "".
     */
    public static String convertStreamToString(InputStream is) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null)
        {
            sb.append(line + "\n");
        }
        return sb.toString();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        
        if (GalleryControler.getInstance() != null)
        {
            _gallery = GalleryControler.getInstance().getGallery();
            // The position extra wins unless it is -1; for example, an extra of 4 opens at 4, and
            // a missing extra opens at the controller's getItemPosition().
            _position = (intent.getIntExtra(EXTRA_GALLERY_POSITION, -1) == -1) ? GalleryControler.getInstance().getItemPosition()
                    : intent.getIntExtra(EXTRA_GALLERY_POSITION, -1);
        }
        else if (intent!=null && intent.getExtras()!=null)
        {
            _gallery = (AVEGallery) intent.getSerializableExtra(EXTRA_GALLERY);
            if (_gallery!=null)
            {
                _imageDisplay= intent.getStringExtra(EXTRA_CURRENT_IMAGE);
                // The position is looked up before sortBy is applied with the first entry of
                // getSortType().
                _actionPosition = GalleryControler.getInstance(this, _gallery).getPositionOf(_imageDisplay);
                _position = _actionPosition;
                GalleryControler.getInstance(this, _gallery).sortBy(GalleryControler.getInstance(this, _gallery).getSortType()[0]);
            }
        }        
        
        // Must run before createComponents, because _pager.setPosition reads _position; it
        // overrides whichever position the branches above chose.
        testIntentAction();        
        createComponents();
        buildUI();
        
        setContentView(_rootLayout);
    }
    
    public void createComponents(){
        
        // Requires _gallery to be non-null, since its description supplies both the window and
        // root colours.
        final ColorDrawable background = new ColorDrawable(_gallery.getGalleryDescription().getFullScreenBackgroundColor());
        getWindow().setBackgroundDrawable(background);
        
        _rootLayout = new LinearLayout(this);
        _rootLayout.setOrientation(LinearLayout.VERTICAL);
        _rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        _detailLayout = new LinearLayout(this);
        _pagerLayout = new LinearLayout(this);

        // The root takes the caption colour, so this colour shows around and behind the child
        // layouts.
        _rootLayout.setBackgroundColor(_gallery.getGalleryDescription().getFullScreenCaptionColor());

        _pager = new LEImageListPagerView(this,_gallery);
        _currentImageCaption = new TextView(this);
        _currentImageCaption.setGravity(Gravity.CENTER);
        _currentImageCaption.setTextColor(Color.BLACK);
        String cssText;
        try
        {   
                FileInputStream fs = new FileInputStream(_gallery.getGalleryDescription().getFullscreenCaptionCSS());
                cssText = convertStreamToString(fs);
        }
        catch (Exception e)
        {
                e.printStackTrace();
                // Any failure to read the CSS file leaves cssText null, and the web view is still
                // built with it.
                cssText = null;
        }
        
        _webView = new GalleryWebView(this,cssText);
                
        // Set before the layout exists; the pager posts the actual navigation to its handler.
        _pager.setPosition(_position);
        _pager.setViewDescription(_webView);
        _pager.setImageCaption(_currentImageCaption);
        
        _navigationBar = new GalleryNavigationBar(this, _gallery, 2);
        _navigationBar.setListener(this);

        // Only the navigation bar and _detailLayout are attached here; buildLandscapeUI or
        // buildPortraitUI later fill _detailLayout.
        _rootLayout.addView(_navigationBar);
        _rootLayout.addView(_detailLayout);
        
    }
    
    private void initDisplaySizes() {
        //Get the dimension of the device
        Point displaySize = DeviceUtils.getDisplaySize(this);
        _heightDisplay = displaySize.y;
        _widthDisplay = displaySize.x;
    }
    
    /**
     * Web view on the left and pager column on the right. On a 1920x1080 display the pager is
     * 1280x720, the web view is 640 wide at full height, and the top padding is 54.
     */
    private void buildLandscapeUI(){
        
        initDisplaySizes();
        
        // Clearing both containers first lets this run again on rotation without adding a child
        // that still has a parent, which Android rejects with an exception.
        _detailLayout.removeAllViewsInLayout();
        _pagerLayout.removeAllViewsInLayout();
        
        _detailLayout.setOrientation(LinearLayout.HORIZONTAL);
        _detailLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        _pagerLayout.setOrientation(LinearLayout.VERTICAL);
        _pagerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        _pagerLayout.setPadding(0, (int) (_heightDisplay/20) ,0, 0);
        _pagerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          
        _pager.setLayoutParams(new ViewGroup.LayoutParams( (int) ( 2*(_widthDisplay)/3) , (int) (2*(_heightDisplay)/3)));
        // Must follow setLayoutParams, because initBackground sizes its shadow bitmap from these
        // pixel dimensions.
        _pager.initBackground();

        // -1 is MATCH_PARENT, so the web view spans the full height of the row.
        _webView.setLayoutParams(new ViewGroup.LayoutParams( (int) ( (_widthDisplay)/3) , -1));
        _webView.setPadding(0, 0 ,0, (int)(_heightDisplay/20));
        _webView.initLayoutParams();
        
        _pagerLayout.addView(_pager);
        _pagerLayout.addView(_currentImageCaption);
        
        _detailLayout.addView(_webView);
        _detailLayout.addView(_pagerLayout);
    }
    
    /**
     * Pager column on top and web view below. On a 1080x1920 display the pager is 1080x768, the
     * web view is 720 wide, and the top padding is 96.
     */
    private void buildPortraitUI(){
        
        initDisplaySizes();        
        
        _detailLayout.removeAllViewsInLayout();
        _pagerLayout.removeAllViewsInLayout();
        
        _pagerLayout.setOrientation(LinearLayout.VERTICAL);
        _pagerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        _pagerLayout.setPadding(0, (int) (_heightDisplay/20) ,0, 0);
        _pagerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        _detailLayout.setOrientation(LinearLayout.VERTICAL);
        _detailLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        _detailLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
  
        _pager.setLayoutParams(new ViewGroup.LayoutParams( (int) (_widthDisplay) , (int) (2*(_heightDisplay)/5)));
        _pager.initBackground();
        
        _webView.setLayoutParams(new ViewGroup.LayoutParams((int) (2*(_widthDisplay)/3), -1));
        _webView.initLayoutParams();

        _pagerLayout.addView(_pager);
        _pagerLayout.addView(_currentImageCaption);
        
        _detailLayout.addView(_pagerLayout);
        _detailLayout.addView(_webView);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        initDisplaySizes();
        
        float ratio;
        float _width;
        float _height;
        if(_widthDisplay>_heightDisplay){
            _width = _widthDisplay;
            _height = _heightDisplay;
        }
        else{
            _width = _heightDisplay;
            _height = _widthDisplay;
        }
        // Long side over short side, so the ratio does not depend on orientation. For example,
        // 1920x1080 gives 1.78 and rebuilds, while 1024x768 gives 1.33 and rebuilds nothing.
        ratio = _width/_height;
        if(ratio>1.5){
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                buildLandscapeUI();
            }
            else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                
                buildPortraitUI();        
            }
        }
    }
    
    /**
     * Applies the same ratio test as onConfigurationChanged, but any non-landscape orientation
     * gets the portrait layout. At a ratio of 1.5 or below, neither build method runs and
     * _detailLayout stays empty.
     */
    public void buildUI() {
        
        initDisplaySizes();

        float ratio;
        float _width;
        float _height;
        if(_widthDisplay>_heightDisplay){
            _width = _widthDisplay;
            _height = _heightDisplay;
        }
        else{
            _width = _heightDisplay;
            _height = _widthDisplay;
        }
        ratio = _width/_height;
        if(ratio>1.5){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                buildLandscapeUI();
            }
            else{
                buildPortraitUI();
            }
        }
    }
    
    /**
     * When the intent names an image, resolves its index through the controller, makes it the
     * current position and stores it back in the controller. Needs a controller instance, which
     * both onCreate branches obtain before this call.
     */
    private boolean testIntentAction() {
        
        Intent intent = getIntent();
        if(intent.getStringExtra(EXTRA_CURRENT_IMAGE)!=null && (_imageDisplay!=intent.getStringExtra(EXTRA_CURRENT_IMAGE))){
            _imageDisplay = intent.getStringExtra(EXTRA_CURRENT_IMAGE);
            _actionPosition = GalleryControler.getInstance().getPositionOf(_imageDisplay);
            _position = _actionPosition;
            GalleryControler.getInstance().setItemPosition(_position);
            return true;
        }

        return false;
    }
    
    /**
     * Adds a fade-in to every startActivity(Intent) call from here; startActivityForResult does
     * not pass through this override, so onFullscreenButtonPressed sets its transition itself.
     */
    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * The transition set after super.finish() is the last one applied, so it replaces any
     * transition a caller set just before calling finish.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

	@Override
	public void onDetailButtonPressed() {
		// Do nothing : its the detail Activity
	}

	@Override
	public void onQuitButtonPressed() {
		GalleryControler.getInstance().quitGallery();
		overridePendingTransition(android.R.anim.fade_in, 0);
		finish();
	}

	@Override
	public void onGalleryButtonPressed() {
	    // If the gallery activity is not marked as running, it is started with
	    // _sResumeFromActivity set and then recorded as running, and this screen stays open.
	    // Otherwise this screen finishes to go back to it.
	    if(!GalleryControler.getInstance().isGalleryActivityRun()){
	    	GalleryActivity._sResumeFromActivity = true;
	        
	        startActivity(new Intent(this, GalleryActivity.class));
	        GalleryControler.getInstance().galleryActivityRun();
	        overridePendingTransition(android.R.anim.fade_in, 0);
	        
	    }
	    else{
	        GalleryControler.getInstance().notQuitGallery();
	        overridePendingTransition(0, android.R.anim.fade_out);
	        finish();
	    }
	}

	@Override
	public void onFullscreenButtonPressed() {
		Intent i = new Intent(this, LEImageListFullScreenActivity.class);
        // Passes -1 for the position, the same value onCreate treats as unset.
        i.putExtra(EXTRA_GALLERY_POSITION, -1);
        
        // Request code 1; no result handler is defined in this class.
        startActivityForResult(i, 1);
        overridePendingTransition(android.R.anim.fade_in, 0);
        GalleryControler.getInstance().notQuitGallery();
	}
	
	@Override
	public void onBackPressed() {
	    // The controller is notified before the default back handling finishes the activity.
	    GalleryControler.getInstance().quitGallery();
  	    overridePendingTransition(0, android.R.anim.fade_out);
  	    super.onBackPressed();
	}
    
}
