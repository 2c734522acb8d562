/*
 * Shows a map layout element, and builds a Google map view only when Google Play Services report
 * success, OpenGL ES 2.0 is present and two required permissions are granted; otherwise it shows a
 * grey placeholder with an error image. The reader drives it through lifecycle callbacks in order:
 * the constructor creates bare views, onPreload initializes the map from the element description
 * and fills the toolbar popup, onStart attaches the views and asks for fine location, and the
 * pause, unload and destroy callbacks release the map. The _googlePlayServiceAvailable flag gates
 * _iMap use in the lifecycle callbacks, since _iMap stays null when the map was not built. In
 * full-screen mode, setFullScreenEnable(true) and setBundle need to be called before onPreload for
 * them to take effect.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapItems;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapType;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.MapPinColor;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

public class LEMap extends LayoutElement<LEMapDescription>
{

    /**
     * Image buttons overlaid at the top-left of the map; the full-screen and quit buttons are
     * alternatives, and onStart adds only one of them depending on _isFullScreenEnabled.
     */
    private ImageView _fullScreenButton, _quitFullScreenButton, _toolBarButton;

    /**
     * Placeholder built by buildFakeMap only when the map cannot be built, then added by onStart
     * in place of the map view.
     */
    private FrameLayout _fakeMapLayout;

    /**
     * Toolbar actions are created once in buildToolBar and reused; initToolBar sets their text and
     * listeners and re-adds them to the popup each time it runs.
     */
    private Button _geolocalisation, _goToOrigin, _mapTypeStandard;

    private Button _mapTypeSatellite, _mapTypeHybrid, _mapTypeTerrain;

    /**
     * Returned by getEventWellListener so the reader can route gestures to this element.
     */
    private LEMapEventWellListener _gestureDetector = new LEMapEventWellListener(this);

    /**
     * True only when Play Services report SUCCESS, OpenGL ES 2.0 is present and both required
     * permissions are granted; while false, _iMap is never created.
     */
    private boolean _googlePlayServiceAvailable = false;

    /**
     * Popup anchored on _toolBarButton and holding _toolBarItemsLinearLayout; it is dismissed
     * after each toolbar action and on unload or destroy.
     */
    private ArrowPopup _toolBarItemPopup;

    private LinearLayout _toolBarItemsLinearLayout;

    /**
     * Map wrapper, null unless _googlePlayServiceAvailable is true.
     */
    private IMapView _iMap;

    /**
     * Enables the go-to-origin button only when the camera has moved away from the start position.
     */
    private MapOnCameraChangeListener _mapOnCameraChangeListener;

    private MapOnMyLocationChangeListener _mapOnMyLocationListener;

    /**
     * Saved state given by setBundle; onPreload uses it only in full-screen mode, while inline
     * mode uses a bundle stored in the activity intent.
     */
    private Bundle _bundle;

    private boolean _isFullScreenEnabled = false;

    /**
     * Display size in pixels, refreshed on configuration change; its x sets the popup width and
     * the per-item maximum button width.
     */
    private Point _deviceSize;

    /**
     * True when both the package-specific MAPS_RECEIVE permission and READ_GSERVICES are granted;
     * the map is only built when it holds.
     */
    private boolean _hasPermission;

    /**
     * True when coarse or fine location is granted; it decides whether the geolocation item is
     * shown and whether the map's location is switched on and off. onStart updates it from the
     * runtime permission result.
     */
    private boolean _hasOptionnelPermission;

    public LEMap(Context context)
    {
        super(context);

        // The display size must be read before buildUI, because buildToolBar sizes the popup from
        // it.
        _deviceSize = DeviceUtils.getDisplaySize(getContext());

        buildUI();
    }

    private void buildUI()
    {
        // The required permissions are combined with AND, so both must be granted, while the
        // location permissions below are combined with OR, so either one is enough.
        _hasPermission = checkIfManifestHasPermission(getContext().getApplicationContext().getPackageName()
            + ".permission.MAPS_RECEIVE");
        _hasPermission = _hasPermission && checkIfManifestHasPermission("com.google.android.providers.gsf.permission.READ_GSERVICES");

        _hasOptionnelPermission = checkIfManifestHasPermission("android.permission.ACCESS_COARSE_LOCATION");
        _hasOptionnelPermission = _hasOptionnelPermission || checkIfManifestHasPermission("android.permission.ACCESS_FINE_LOCATION");

        // Any Play Services result other than SUCCESS leaves the flag false and leads to the
        // placeholder path.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS)
        {
            // Checks if OpenGL ES 2.0 is supported on the current device.
            if (!detectOpenGLES20() || !_hasPermission)
                Log.d("LEMAP", "Open GL ES 2.0 was not found on device or _hasPermission == " + _hasPermission);
            else
            {
                _googlePlayServiceAvailable = true;
            }
        }
        else
        {
            Log.d("LEMAP", "Google Play Service is not available");
        }

        if (_googlePlayServiceAvailable)
            buildGoogleMapView();

        // The toolbar and both full-screen buttons are built even without a map, so the later init
        // calls in onPreload find non-null views.
        buildToolBar();

        buildFullScreenButton();
        buildQuitFullScreenButton();
    }

    private void buildGoogleMapView()
    {
        // Initial values given to the wrapper; initMap later moves the camera to the description's
        // start position.
        _iMap = new MapGoogleMapView(getContext(), 43.6000, 3.8833, 10);
    }

    private void buildFakeMap()
    {
        // Grey full-size frame with the error image centered; onStart shows it whenever the map is
        // unavailable.
        _fakeMapLayout = new FrameLayout(getContext());
        _fakeMapLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _fakeMapLayout.setBackgroundColor(Color.rgb(176, 176, 176));

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_map_error);

        ImageView fakeMap_img = new ImageView(getContext());
        fakeMap_img.setImageBitmap(bmp);

        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER);
        fakeMap_img.setLayoutParams(imgParams);

        _fakeMapLayout.addView(fakeMap_img);
    }

    /**
     * Initialise la mapview
     */
    private void initMap()
    {
        // onPreload calls onCreate on the wrapper before reaching this method, in both inline and
        // full-screen mode.
        _iMap.initialize(getContext());

        // Location is turned on here only if a location permission was held at this point; onStart
        // may turn it on later once the runtime grant arrives.
        if (_hasOptionnelPermission)
            _iMap.setGeolocalisation(true, false);

        // Default control and gesture settings, which the description's zoom and pan flags
        // override further down after the camera move.
        _iMap.setMapControlsSettings(true, false, false);

        _iMap.setMapGesturesSettings(true, false, true, false);

        _iMap.changeMapType(_layoutElementDescription.getMapType());

        _mapOnCameraChangeListener = new MapOnCameraChangeListener()
        {
            @Override
            public void onCameraChanged(MapCameraPosition cameraPosition)
            {
                // Both coordinates are truncated to four decimals before comparing, so small
                // drifts still count as being at the origin: 43.60004 scales to 436000.4, floors
                // to 436000 and returns to 43.6, equal to a start latitude of 43.6, so the button
                // is disabled.
                if (Math.floor(cameraPosition.getLat() * 10000) / 10000 == Math.floor(_layoutElementDescription.getStartPosition()
                                                                                              .getLatLng()
                                                                                              .getLatitude() * 10000) / 10000
                    && Math.floor(cameraPosition.getLng() * 10000) / 10000 == Math.floor(_layoutElementDescription.getStartPosition()
                                                                                                 .getLatLng()
                                                                                                 .getLongitude() * 10000) / 10000)
                {
                    _goToOrigin.setEnabled(false);
                }
                else
                    _goToOrigin.setEnabled(true);

            }
        };
        _iMap.setOnCameraChangeListener(_mapOnCameraChangeListener);

        if (_hasOptionnelPermission)
        {
            _mapOnMyLocationListener = new MapOnMyLocationChangeListener()
            {
                @Override
                public void onMyLocationChanged(Location location)
                {
                    // Location is known only after the first fix, so the geolocation button, which
                    // initToolBar leaves disabled with a waiting text, becomes usable here.
                    _geolocalisation.setEnabled(true);
                    _geolocalisation.setText(R.string.afdpreaderengine_lemap_btn_geolocalitaion_ok);
                }
            };
            _iMap.setOnMyLocationChangeListener(_mapOnMyLocationListener);
        }

        // The camera is placed on the start position without animation; the go-to-origin action
        // uses the animated variant.
        _iMap.moveCameraTo(_layoutElementDescription.getStartPosition().getLatLng().getLatitude(),
            _layoutElementDescription.getStartPosition().getLatLng().getLongitude(),
            _layoutElementDescription.getStartPosition().getZoom());

        boolean isZoomEnabled = _layoutElementDescription.isZoomEnabled();
        boolean isPanEnabled = _layoutElementDescription.isPanEnabled();

        // The description's zoom flag is passed to both the zoom control and the first gesture
        // slot, and its pan flag to the third gesture slot.
        _iMap.setMapControlsSettings(isZoomEnabled, false, false);
        _iMap.setMapGesturesSettings(isZoomEnabled, false, isPanEnabled, false);

        // Position des callout
        for (MapAnnotationDescription mapAnnotation : _layoutElementDescription.getAnnotations())
        {
            // Only annotations whose callout is shown become markers; the others are skipped
            // entirely.
            if (mapAnnotation.isCallOutShowed())
            {
                double lat = mapAnnotation.getLatLng().getLatitude();
                double lng = mapAnnotation.getLatLng().getLongitude();
                String title = mapAnnotation.getTitle();
                String snippet = mapAnnotation.getSubTitle();
                MapPinColor pinColor = mapAnnotation.getPinColor();


                // Each handled color is passed through unchanged; a color outside RED, VIOLET and
                // GREEN adds no marker.
                switch (pinColor)
                {
                case RED:
                    _iMap.addMapMarker(lat, lng, title, snippet, MapAnnotationDescription.MapPinColor.RED);
                    break;
                case VIOLET:
                    _iMap.addMapMarker(lat, lng, title, snippet, MapAnnotationDescription.MapPinColor.VIOLET);
                    break;
                case GREEN:
                    _iMap.addMapMarker(lat, lng, title, snippet, MapAnnotationDescription.MapPinColor.GREEN);
                    break;
                }
            }
        }
    }

    private void buildToolBar()
    {
        _toolBarButton = new ImageView(getContext());
        _toolBarButton.setOnTouchListener( ButtonUtils.getFilterTouchListener() );

        // The popup width is the full display width measured in the constructor.
        _toolBarItemPopup = new ArrowPopup(getContext(), _deviceSize.x);

        // LinearLayout qui va contenir les boutons
        _toolBarItemsLinearLayout = new LinearLayout(getContext());
        _toolBarItemsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Items added by initToolBar each get width 0 and weight 1, so they share the row by
        // weight.
        _toolBarItemsLinearLayout.setWeightSum(1f);

        _toolBarItemPopup.setContentView(_toolBarItemsLinearLayout);

        // Clicking the image button shows the popup anchored on it; initToolBar fills the popup's
        // content later.
        _toolBarButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                _toolBarItemPopup.show(_toolBarButton);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.NO_GRAVITY);
        // A 3dp offset from the top-left corner; the full-screen button sits at 56dp, which is 3 +
        // 50 + 3, so it stacks under this 50dp button with a 3dp gap.
        params.setMargins(Pixels.convertDipsToPixels(3), Pixels.convertDipsToPixels(3), 0, 0);
        params.width = Pixels.convertDipsToPixels(50);
        params.height = Pixels.convertDipsToPixels(50);
        _toolBarButton.setLayoutParams(params);

        // Buttons are only created here; initToolBar supplies their text, listeners and place in
        // the popup, and it can run several times.
        _geolocalisation = new Button(getContext());
        _goToOrigin = new Button(getContext());
        _mapTypeStandard = new Button(getContext());
        _mapTypeSatellite = new Button(getContext());
        _mapTypeHybrid = new Button(getContext());
        _mapTypeTerrain = new Button(getContext());
    }

    /**
     * Création de la popup pour choisir une action dans une des mapview
     */
    public void initToolBar()
    {
        // Clearing first lets repeated calls, on preload and on each orientation change, refill
        // the row, since adding a button that still has a parent throws.
        _toolBarItemsLinearLayout.removeAllViews();

        // A custom toolbar image is decoded from its file path only when both the image
        // description and its file source exist; otherwise no bitmap is set here.
        if (_layoutElementDescription.getToolBarImageButton() != null
            && _layoutElementDescription.getToolBarImageButton().getFileSource() != null)
        {
            Bitmap bmp = BitmapFactory.decodeFile(_layoutElementDescription.getToolBarImageButton().getFileSource().getAbsoluteFilePath());
            _toolBarButton.setImageBitmap(bmp);
        }

        // The 300dp default applies only when no items are listed; otherwise the display width is
        // split evenly, so 1080 px with 4 items gives 270 px per button, using integer division
        // before the rounding.
        int maxWidthOfToolBar = Pixels.convertDipsToPixels(300);

        if (_layoutElementDescription.getToolBarItems().size() > 0)
        {
            maxWidthOfToolBar = Math.round((_deviceSize.x / _layoutElementDescription.getToolBarItems().size()));
        }

        // Configuration et création des items de la toolbar
        // Item de la géolocalisation
        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.GEOLOCALISATION) && _hasOptionnelPermission)
        {
            _geolocalisation.setEnabled(false);
            _geolocalisation.setEllipsize(TruncateAt.END);
            _geolocalisation.setText(R.string.afdpreaderengine_lemap_btn_geolocalisation_waiting);
            _geolocalisation.setMaxWidth(maxWidthOfToolBar);
            _geolocalisation.setSingleLine();
            _geolocalisation.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The popup is dismissed before the camera moves to the user's location.
                    _toolBarItemPopup.dismiss();
                    _iMap.goToMyLocation();
                }
            });

            _toolBarItemsLinearLayout.addView(_geolocalisation, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        // Item du retour a l'origine
        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.GO_TO_ORIGIN))
        {
            _goToOrigin.setText(R.string.afdpreaderengine_lemap_btn_go_to_origine);
            _goToOrigin.setMaxWidth(maxWidthOfToolBar);
            _goToOrigin.setEllipsize(TruncateAt.END);
            _goToOrigin.setSingleLine();
            _goToOrigin.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Animates back to the description's start position; the camera listener then
                    // disables this button once the coordinates match to four decimals.
                    _iMap.animateCameraTo(_layoutElementDescription.getStartPosition().getLatLng().getLatitude(),
                        _layoutElementDescription.getStartPosition().getLatLng().getLongitude(),
                        _layoutElementDescription.getStartPosition().getZoom());
                    _toolBarItemPopup.dismiss();
                }
            });

            _toolBarItemsLinearLayout.addView(_goToOrigin, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        // Item CarteNormal
        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.STANDARD))
        {
            _mapTypeStandard.setText(R.string.afdpreaderengine_lemap_btn_maptype_standard);
            _mapTypeStandard.setMaxWidth(maxWidthOfToolBar);
            _mapTypeStandard.setEllipsize(TruncateAt.END);
            _mapTypeStandard.setSingleLine();
            _mapTypeStandard.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Changes the type on the shared map wrapper; satellite, hybrid and terrain
                    // below follow the same pattern.
                    _iMap.changeMapType(LEMapType.STANDARD);
                    _toolBarItemPopup.dismiss();
                }
            });

            _toolBarItemsLinearLayout.addView(_mapTypeStandard, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        // Item Satellite
        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.SATELLITE))
        {
            _mapTypeSatellite.setText(R.string.afdpreaderengine_lemap_btn_maptype_satellite);
            _mapTypeSatellite.setMaxWidth(maxWidthOfToolBar);
            _mapTypeSatellite.setEllipsize(TruncateAt.END);
            _mapTypeSatellite.setSingleLine();
            _mapTypeSatellite.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    _iMap.changeMapType(LEMapType.SATELLITE);
                    _toolBarItemPopup.dismiss();
                }
            });

            _toolBarItemsLinearLayout.addView(_mapTypeSatellite, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        // Item Hybride
        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.HYBRID))
        {
            _mapTypeHybrid.setText(R.string.afdpreaderengine_lemap_btn_maptype_hybrid);
            _mapTypeHybrid.setMaxWidth(maxWidthOfToolBar);
            _mapTypeHybrid.setEllipsize(TruncateAt.END);
            _mapTypeHybrid.setSingleLine();
            _mapTypeHybrid.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    _iMap.changeMapType(LEMapType.HYBRID);
                    _toolBarItemPopup.dismiss();
                }
            });

            _toolBarItemsLinearLayout.addView(_mapTypeHybrid, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        // Item Relief
        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.TERRAIN))
        {
            _mapTypeTerrain.setText(R.string.afdpreaderengine_lemap_btn_maptype_terrain);
            _mapTypeTerrain.setMaxWidth(maxWidthOfToolBar);
            _mapTypeTerrain.setEllipsize(TruncateAt.END);
            _mapTypeTerrain.setSingleLine();
            _mapTypeTerrain.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    _iMap.changeMapType(LEMapType.TERRAIN);
                    _toolBarItemPopup.dismiss();
                }
            });

            _toolBarItemsLinearLayout.addView(_mapTypeTerrain, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void buildFullScreenButton()
    {
        _fullScreenButton = new ImageView(getContext());
        _fullScreenButton.setOnTouchListener( ButtonUtils.getFilterTouchListener() );

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.NO_GRAVITY);
        params.width = Pixels.convertDipsToPixels(50);
        params.height = Pixels.convertDipsToPixels(50);
        // The 56dp top margin places this button directly below the toolbar button.
        params.setMargins(Pixels.convertDipsToPixels(3), Pixels.convertDipsToPixels(56), 0, 0);
        _fullScreenButton.setLayoutParams(params);
    }

    private void initFullScreenButton()
    {
        Bitmap bmp;

        // A custom image from the description is used when it has a file source, otherwise the
        // bundled full-screen drawable.
        if (_layoutElementDescription.getImageButtonFullScreen() != null
            && _layoutElementDescription.getImageButtonFullScreen().getFileSource() != null)
        {
            bmp = BitmapFactory.decodeFile(_layoutElementDescription.getImageButtonFullScreen().getFileSource().getAbsoluteFilePath());
        }
        else
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_map_fullscreen_btn);

        _fullScreenButton.setImageBitmap(bmp);
        // Clicking opens the full-screen activity through startFullscreen.
        _fullScreenButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startFullscreen();
            }
        });
    }

    private void buildQuitFullScreenButton()
    {
        _quitFullScreenButton = new ImageView(getContext());
        _quitFullScreenButton.setOnTouchListener( ButtonUtils.getFilterTouchListener() );

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.NO_GRAVITY);
        // The 50dp top margin puts this quit button just under the toolbar button in full-screen
        // mode.
        params.setMargins(Pixels.convertDipsToPixels(3), Pixels.convertDipsToPixels(50), 0, 0);
        params.width = Pixels.convertDipsToPixels(50);
        params.height = Pixels.convertDipsToPixels(50);
        _quitFullScreenButton.setLayoutParams(params);
    }

    private void initQuitFullScreenButton()
    {
        Bitmap bmp;

        // The description's quit image is used when it has a file source, otherwise the bundled
        // drawable.
        if (_layoutElementDescription.getImageButtonQuitFullScreen() != null
            && _layoutElementDescription.getImageButtonQuitFullScreen().getFileSource() != null)
        {
            bmp = BitmapFactory.decodeFile(_layoutElementDescription.getImageButtonQuitFullScreen().getFileSource().getAbsoluteFilePath());
        }
        else
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_map_fullscreen_btn);

        // No click listener is set here; getQuitFullScreenButton exposes the view so the caller
        // can attach one.
        _quitFullScreenButton.setImageBitmap(bmp);
    }

    @Override
    public void onPreload()
    {
        // Without a map the placeholder is built instead, and the toolbar setup below still runs.
        if (_googlePlayServiceAvailable)
        {
            // In full-screen mode the bundle from setBundle is used, and the map is initialized on
            // the current thread.
            if (_isFullScreenEnabled)
            {
                _iMap.onCreate(_bundle);
                initMap();
            }
            else
                SafeHandler.getInstance().postAndWait(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        // When the activity intent has no GOOGLEMAPS bundle, one is created and
                        // stored there, so later preloads in the same activity find it instead of
                        // creating another.
                        Bundle b;
                        // Appel onCreate qui instancie la mapview et qui va
                        // nous permettre de la remplir(initialisation)
                        if ((b = ((Activity) getContext()).getIntent().getBundleExtra("GOOGLEMAPS")) == null)
                        {
                            b = new Bundle();
                            ((Activity) getContext()).getIntent().putExtra("GOOGLEMAPS", b);
                        }
                        // The wrapper's onCreate receives the bundle before initMap configures the
                        // map.
                        _iMap.onCreate(b);


                        initMap();
                    }
                });
        }
        else
            buildFakeMap();

        // Toolbar and button images are set up here, and the element is marked Loaded only after
        // they are ready.
        Runnable toExecute = new Runnable()
        {
            @Override
            public void run()
            {
                initToolBar();
                initFullScreenButton();
                initQuitFullScreenButton();

                setLoadContentState(Status.LoadState.Loaded);
            }
        };

        // The work runs inline when already on the main looper; otherwise it is posted to this
        // view's queue so the views are touched from the UI thread.
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            toExecute.run();
        }
        else
        {
            post(toExecute);
        }
    }

    @Override
    public void onActivityResume()
    {
        super.onActivityResume();

        if (_googlePlayServiceAvailable)
        {
            // The map is resumed, and location is turned back on if a location permission is held
            // and onActivityPause had switched it off.
            _iMap.onResume();

            if (_hasOptionnelPermission && !_iMap.isGeolocEnabled())
                _iMap.setGeolocalisation(true, false);
        }
    }

    @Override
    public void onActivityPause()
    {
        super.onActivityPause();

        if (_googlePlayServiceAvailable)
        {
            _iMap.onPause();

            // Location is switched off while the activity is paused, and onActivityResume restores
            // it.
            if (_hasOptionnelPermission && _iMap.isGeolocEnabled())
                _iMap.setGeolocalisation(false, false);
        }
    }

    @Override
    public void onStart()
    {
        // Fine location is requested at runtime through Dexter; the result updates
        // _hasOptionnelPermission, which the later resume and pause calls read.
        Dexter.withActivity((Activity) getContext())
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(new BasePermissionListener()
            {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response)
                {
                    // On a grant, location is turned on at once when a map exists;
                    // _googlePlayServiceAvailable is checked first because _iMap is null
                    // otherwise.
                    _hasOptionnelPermission = true;

                    // On active la géoloc si elle ne l'est pas déjà
                    if (_googlePlayServiceAvailable && _hasOptionnelPermission && !_iMap.isGeolocEnabled())
                        _iMap.setGeolocalisation(true, false);
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response)
                {
                    // A denial clears the flag, so the resume and pause calls no longer change the
                    // map's location setting.
                    _hasOptionnelPermission = false;
                }
            }).check();

        // Views are attached here rather than at construction, and onUnload removes them all
        // again.
        if (_googlePlayServiceAvailable)
        {
            addView(_iMap.getView());
            addView(_toolBarButton);

            // Full-screen mode shows the quit button; inline mode shows the full-screen button and
            // resumes the map itself.
            if (_isFullScreenEnabled)
                addView(_quitFullScreenButton);
            else
            {
                addView(_fullScreenButton);
                _iMap.onResume();
            }
        }
        else
        {
            addView(_fakeMapLayout);
        }
    }

    @Override
    public void onPause()
    {
        if (_googlePlayServiceAvailable)
        {
            // Same steps as onActivityPause, without the superclass call.
            _iMap.onPause();

            if (_hasOptionnelPermission && _iMap.isGeolocEnabled())
                _iMap.setGeolocalisation(false, false);
        }
    }

    @Override
    public void onLoad()
    {
    }

    @Override
    public void onUnload()
    {
        // The map is paused and the popup closed before all child views are detached; onStart adds
        // them back.
        if (_googlePlayServiceAvailable)
        {
            _iMap.onPause();

            _toolBarItemPopup.dismiss();
        }
        removeAllViews();
    }

    @Override
    public void onDestroy()
    {
        if (_googlePlayServiceAvailable)
        {
            // The popup is dismissed first and then the map is released, and both happen only when
            // a map was built.
            _toolBarItemPopup.dismiss();
            _iMap.onDestroy();
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return _gestureDetector;
    }

    /**
     * Demarre la version Full Screen
     */
    @Override
    public void startFullscreen()
    {
        if (_googlePlayServiceAvailable)
        {
            // The description and the current camera position are passed as extras to
            // LEMapFullScreenActivity, which is launched for a result with request code 6000.
            Intent fullScreenIntent = new Intent(getContext(), LEMapFullScreenActivity.class);
            fullScreenIntent.putExtra("ExtraDescription", _layoutElementDescription);
            fullScreenIntent.putExtra("ExtraCameraPosition", _iMap.getCameraPosition());
            ((Activity) getContext()).startActivityForResult(fullScreenIntent, 6000);
        }

        // The event with code 1051 is dispatched only when the context implements
        // AVEReaderContext; the fade-in transition below is applied in every case.
        if (getContext() instanceof AVEReaderContext)
            EventBusUtils.dispatchLEEvent(((AVEReaderContext) getContext()), 1051, getLayoutElementDescription());

        ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    public void goToLocation(double lat, double lng, float zoom, LEMapType type)
    {
        // Requires a built map, because _iMap is null when Play Services were unavailable.
        _iMap.moveCameraTo(lat, lng, zoom);
        _iMap.changeMapType(type);
    }

    public ImageView getQuitFullScreenButton()
    {
        return _quitFullScreenButton;
    }

    public MapCameraPosition getCameraPosition()
    {
        // Requires a built map for the same reason; the returned position is what startFullscreen
        // sends as an extra.
        return _iMap.getCameraPosition();
    }

    public void setFullScreenEnable(boolean isFullScreenEnable)
    {
        this._isFullScreenEnabled = isFullScreenEnable;
    }

    public void setBundle(Bundle bundle)
    {
        this._bundle = bundle;
    }

    public void updateMap(MapCameraPosition cameraPosition)
    {
        // The map type is applied first, then the camera moves without animation; a built map is
        // required.
        _iMap.changeMapType(cameraPosition.getMapType());
        _iMap.moveCameraTo(cameraPosition.getLat(), cameraPosition.getLng(), cameraPosition.getZoom());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);

        // The display size is re-read so the button widths computed by initToolBar match the new
        // screen width.
        _deviceSize = DeviceUtils.getDisplaySize(getContext());

        // Both orientations rebuild the toolbar the same way, detaching the button, refilling the
        // items and reattaching it; any other orientation value changes nothing.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            removeView(_toolBarButton);
            _toolBarItemsLinearLayout.removeAllViews();
            initToolBar();
            addView(_toolBarButton);
        }
        else
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                _toolBarItemsLinearLayout.removeAllViews();
                removeView(_toolBarButton);
                initToolBar();
                addView(_toolBarButton);
            }
    }

    public boolean isGooglePlayServiceAvailable()
    {
        return _googlePlayServiceAvailable;
    }

    private boolean checkIfManifestHasPermission(String permission)
    {
        // Only PERMISSION_GRANTED counts, for a permission held either by this process or by its
        // caller.
        return getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Check if OpenGL ES 2.0 is supported on the current device
    private boolean detectOpenGLES20()
    {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor in the lower
        // 16, so 0x20000 means 2.0, and 0x30000 (3.0) also passes.
        return (info.reqGlEsVersion >= 0x20000);
    }
}
