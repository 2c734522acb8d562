/*
 * Wraps a Google Maps view behind the IMapView interface that the map layout element uses. The
 * GoogleMap object arrives asynchronously after initialize, so map operations are packaged as Job
 * objects and passed to runJob. runJob runs a job at once when the map exists; otherwise it queues
 * the job until onMapReady replays the queue in order. Map types are translated between the
 * element's enum and Google's integer constants, and camera, gesture, control, marker and location
 * settings are forwarded to the map. Camera and location queries read the map directly and return
 * null or false before it is ready.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapType;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.MapPinColor;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class MapGoogleMapView extends com.google.android.gms.maps.MapView implements IMapView
{

    /**
     * A deferred operation on the map; it receives the GoogleMap once one exists.
     */
    private interface Job
    {
        void run(GoogleMap map);
    }

    /**
     * Null until onMapReady; runJob checks it to decide between running a job and queueing it.
     */
    private GoogleMap _googleMap;

    /**
     * Jobs queued before the map is ready, kept in insertion order; the list is also the lock
     * shared by runJob and onMapReady.
     */
    private List<Job> jobs = new ArrayList<Job>();

    private MarkerOptions _markerOptions;

    private Location _myLocation;

    private MapCameraPosition _mapCameraPosition;

    /**
     * The initial camera and normal map type are passed through GoogleMapOptions, so the view
     * opens at the given point before any job has run; the int zoom widens to the float the
     * builder takes.
     */
    public MapGoogleMapView(Context context, double latitude, double longitude, int zoom)
    {
        super( context, new GoogleMapOptions().mapType( GoogleMap.MAP_TYPE_NORMAL ).camera( new CameraPosition.Builder()
                .zoom( zoom ).target( new LatLng( latitude, longitude ) ).build() ) );
    }

    /**
     * Runs the job on the map, or queues it until the map is ready.
     */
    public void runJob( Job job )
    {
        // Checking and adding under the same lock that onMapReady holds while draining means a job
        // cannot be queued after the drain and then be left unrun.
        synchronized ( jobs )
        {
            if ( _googleMap == null )
            {
                jobs.add( job );
            }
            else
            {
                job.run( _googleMap );
            }
        }
    }

    /**
     * Maps the element's map type to Google's constant. An unknown value throws, and a null type
     * throws a NullPointerException from the switch.
     */
    int internalMapTypeToAPI( LEMapType mapType )
    {
        switch ( mapType )
        {
            case STANDARD:
                return GoogleMap.MAP_TYPE_NORMAL;
            case SATELLITE:
                return GoogleMap.MAP_TYPE_SATELLITE;
            case TERRAIN:
                return GoogleMap.MAP_TYPE_TERRAIN;
            case HYBRID:
                return GoogleMap.MAP_TYPE_HYBRID;
            default:
                throw new RuntimeException( "Unexpected type" );
        }
    }

    /**
     * Inverse of internalMapTypeToAPI, except that MAP_TYPE_NONE also comes back as STANDARD, so a
     * map with no tiles is reported as standard.
     */
    LEMapType apiMapTypeToInternal( int mapType )
    {
        switch ( mapType )
        {
            case GoogleMap.MAP_TYPE_NORMAL:
            case GoogleMap.MAP_TYPE_NONE:
                return LEMapType.STANDARD;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return LEMapType.SATELLITE;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return LEMapType.TERRAIN;
            case GoogleMap.MAP_TYPE_HYBRID:
                return LEMapType.HYBRID;
            default:
                throw new RuntimeException( "Unexpected type" );
        }
    }

    @Override
    public void changeMapType( final LEMapType mapType )
    {
        runJob( new Job()
        {
            @Override
            public void run( GoogleMap map )
            {
                map.setMapType( internalMapTypeToAPI( mapType ) );
            }
        } );
    }

    @Override
    public void addMapMarker( double latitude, double longitude, String title, String snippet, MapPinColor pinColor )
    {

        // For red, violet and green, one chain sets the position, title, snippet and icon; the
        // icon is the default marker tinted with that hue.
        MarkerOptions markerOptions = new MarkerOptions();

        if ( pinColor == MapPinColor.RED )
        {
            markerOptions.position( new LatLng( latitude, longitude ) ).title( title ).snippet( snippet )
                    .icon( BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_RED ) );
        }
        else if ( pinColor == MapPinColor.VIOLET )
        {
            markerOptions.position( new LatLng( latitude, longitude ) ).title( title ).snippet( snippet )
                    .icon( BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_VIOLET ) );
        }
        else if ( pinColor == MapPinColor.GREEN )
        {
            markerOptions.position( new LatLng( latitude, longitude ) ).title( title ).snippet( snippet )
                    .icon( BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_GREEN ) );
        }
        // The options are captured in a final local so the queued job adds this marker even if
        // another call replaces _markerOptions before the map is ready.
        _markerOptions = markerOptions;
        final MarkerOptions opts = _markerOptions;
        runJob( new Job()
        {
            @Override
            public void run( GoogleMap map )
            {
                map.addMarker( opts );
                // The adapter is set again with each marker added, and it applies to every marker
                // on the map.
                map.setInfoWindowAdapter( new InfoWindowAdapter()
                {

                    @Override
                    public View getInfoWindow( Marker marker )
                    {
                        // Returning null here keeps the default window frame and makes the map ask
                        // getInfoContents for the inner view.
                        return null;
                    }

                    @Override
                    public View getInfoContents( Marker marker )
                    {
                        // A new view is built each time a window opens, with the bubble background
                        // turned off.
                        MapMarkerInfoWindow addMarkerInfoWindow = new MapMarkerInfoWindow( getContext() );
                        addMarkerInfoWindow.addInfoWindow( marker.getTitle(), marker.getSnippet(), false );
                        return addMarkerInfoWindow;
                    }
                } );
            }
        } );
    }

    @Override
    public void clearAllMarkers()
    {
        runJob( new Job()
        {
            @Override
            public void run( GoogleMap map )
            {
                // GoogleMap.clear removes all markers and any other overlays drawn on the map.
                map.clear();
            }
        } );
    }

    @Override
    public void setGeolocalisation( final boolean enable, final boolean BtnEnable )
    {
        runJob( new Job()
        {
            @Override
            public void run( GoogleMap map )
            {
                // enable switches the location layer on or off; BtnEnable only shows or hides the
                // button that recentres on the user.
                map.setMyLocationEnabled( enable );
                map.getUiSettings().setMyLocationButtonEnabled( BtnEnable );
            }
        } );

    }

    @Override
    public void goToMyLocation()
    {
        // Jumps to the user's position at zoom level 13; the move is animated, so scrolling is
        // locked while it runs.
        Location location;
        location = getMyLocation();
        if ( location != null )
        {
            _myLocation = location;
            animateCameraTo( _myLocation.getLatitude(), _myLocation.getLongitude(), 13.0f );
        }
        else
        {
            Log.d( "Location", "Location value is null!!!" );
        }
    }

    @Override
    public Location getMyLocation()
    {
        // The map object is needed because the first source tried is the map's own location layer.
        if ( _googleMap == null )
            return null;

        // Turns the location layer on if it is off; the job runs at once here because the map is
        // known to exist.
        if ( !isGeolocEnabled() )
        {
            setGeolocalisation( true, false );
        }

        // try to get location from mapView
        _myLocation = _googleMap.getMyLocation();

        if ( _myLocation != null )
        {
            return _myLocation;
        }
        // else get location from LocationManager
        LocationManager locationManager = (LocationManager) getContext().getSystemService( Context.LOCATION_SERVICE );

        // get last known location
        _myLocation = locationManager.getLastKnownLocation( locationManager.getBestProvider( new Criteria(), false ) );
        // The fallback is the last fix from the best provider for an empty Criteria, whether that
        // provider is enabled or not, so the value can be stale or null.
        return _myLocation;

    }

    /**
     * Set once the map first reports a location through the listener that isMyLocationAvailable
     * installs; nothing shown resets it.
     */
    private boolean _isLocationAvailable = false;

    /**
     * Set by setOnMyLocationChangeListener; updates that reach the availability listener are also
     * passed on to it.
     */
    private MapOnMyLocationChangeListener _myLocationChangeListener;

    @Override
    public boolean isMyLocationAvailable()
    {
        // The listener installed below sets the flag later, so an early call returns false even
        // when a fix is about to arrive. The listener also forwards updates to any set through
        // setOnMyLocationChangeListener.
        if ( _googleMap == null )
            return false;

        runJob( new Job()
        {
            @Override
            public void run( GoogleMap map )
            {
                map.setOnMyLocationChangeListener( new OnMyLocationChangeListener()
                {

                    @Override
                    public void onMyLocationChange( Location location )
                    {
                        _isLocationAvailable = true;
                        if ( _myLocationChangeListener != null )
                        {
                            _myLocationChangeListener.onMyLocationChanged( location );
                        }
                    }
                } );
            }
        } );

        return _isLocationAvailable;
    }

    @Override
    public boolean isGeolocEnabled()
    {
        // Reports false before the map is ready instead of throwing.
        if ( _googleMap == null )
            return false;

        return _googleMap.isMyLocationEnabled();
    }

    // If animate is true use animateCamera else use moveCamera
    private void updateCamera( final CameraUpdate update, final boolean animate )
    {
        // Goes through runJob, so a camera change requested before the map loads is applied in
        // onMapReady.
        runJob( new Job()
        {
            @Override
            public void run( final GoogleMap map )
            {
                // Animate to coordinates
                if ( animate )
                {
                    // Lock the scroll during animation
                    map.getUiSettings().setScrollGesturesEnabled( false );
                    map.animateCamera( update, new CancelableCallback()
                    {
                        @Override
                        public void onFinish()
                        {
                            // Unlock the scroll when the animation is finished
                            map.getUiSettings().setScrollGesturesEnabled( true );
                        }

                        @Override
                        public void onCancel()
                        {
                            // On cancel, all gestures are enabled, which also restores scrolling.
                            map.getUiSettings().setAllGesturesEnabled( true );
                        }
                    } );
                }
                else
                {
                    // moveCamera jumps without animation and leaves the gesture settings
                    // unchanged.
                    map.moveCamera( update );
                }
            }
        } );
    }

    @Override
    public void animateCameraTo( double latitude, double longitude, float zoomLevel )
    {
        // The four camera methods differ only in whether the zoom changes and whether updateCamera
        // animates.
        updateCamera( CameraUpdateFactory.newLatLngZoom( new LatLng( latitude, longitude ), zoomLevel ), true );
    }

    @Override
    public void animateCameraTo( double latitude, double longitude )
    {
        updateCamera( CameraUpdateFactory.newLatLng( new LatLng( latitude, longitude ) ), true );
    }

    @Override
    public void moveCameraTo( double latitude, double longitude, float zoomLevel )
    {
        updateCamera( CameraUpdateFactory.newLatLngZoom( new LatLng( latitude, longitude ), zoomLevel ), false );
    }

    @Override
    public void moveCameraTo( double latitude, double longitude )
    {
        updateCamera( CameraUpdateFactory.newLatLng( new LatLng( latitude, longitude ) ), false );
    }

    @Override
    public void setMapGesturesSettings( final boolean zoomGesture, final boolean rotateGesture,
            final boolean scrollGesture, final boolean tiltGesture )
    {
        runJob( new Job()
        {

            @Override
            public void run( GoogleMap map )
            {
                // Each flag switches the matching UiSettings gesture.
                map.getUiSettings().setZoomGesturesEnabled( zoomGesture );
                map.getUiSettings().setRotateGesturesEnabled( rotateGesture );
                map.getUiSettings().setScrollGesturesEnabled( scrollGesture );
                map.getUiSettings().setTiltGesturesEnabled( tiltGesture );
            }
        } );
    }

    @Override
    public void setMapControlsSettings( final boolean zoomControl, final boolean compass, final boolean myLocButton )
    {
        runJob( new Job()
        {

            @Override
            public void run( GoogleMap map )
            {
                map.getUiSettings().setZoomControlsEnabled( zoomControl );
                map.getUiSettings().setCompassEnabled( compass );
                // Shares the my-location button setting with setGeolocalisation; whichever call
                // runs later wins.
                map.getUiSettings().setMyLocationButtonEnabled( myLocButton );
            }
        } );
    }

    @Override
    public MapCameraPosition getCameraPosition()
    {
        // Null before onMapReady, so callers must handle a missing position.
        if ( _googleMap == null )
            return null;

        // For example, a satellite map centred on 48.85, 2.35 at zoom 12 gives
        // MapCameraPosition(48.85, 2.35, 12.0, SATELLITE); each call builds a new object and also
        // keeps it in _mapCameraPosition.
        LEMapType type = apiMapTypeToInternal( _googleMap.getMapType() );
        _mapCameraPosition = new MapCameraPosition( _googleMap.getCameraPosition().target.latitude,
                _googleMap.getCameraPosition().target.longitude, _googleMap.getCameraPosition().zoom, type );
        return _mapCameraPosition;
    }

    @Override
    public void setOnMyLocationChangeListener( final MapOnMyLocationChangeListener mapOnMyLocationChangeListener )
    {
        _myLocationChangeListener = mapOnMyLocationChangeListener;
        runJob( new Job()
        {
            @Override
            public void run( GoogleMap map )
            {
                // GoogleMap holds one location listener, so this replaces any listener set
                // earlier, including the one from isMyLocationAvailable.
                map.setOnMyLocationChangeListener( new OnMyLocationChangeListener()
                {
                    @Override
                    public void onMyLocationChange( Location location )
                    {
                        mapOnMyLocationChangeListener.onMyLocationChanged( location );
                    }
                } );
            }
        } );
    }

    @Override
    public void setOnCameraChangeListener( final MapOnCameraChangeListener mapOnCameraChangeListener )
    {
        runJob( new Job()
        {
            @Override
            public void run( GoogleMap map )
            {
                map.setOnCameraChangeListener( new OnCameraChangeListener()
                {
                    @Override
                    public void onCameraChange( CameraPosition position )
                    {
                        // The position argument is not used; getCameraPosition is read again so
                        // that the map type is reported along with the camera.
                        mapOnCameraChangeListener.onCameraChanged( getCameraPosition() );
                    }
                } );
            }
        } );
    }

    @Override
    public void initialize( Context context )
    {
        try
        {
            // MapsInitializer prepares the Maps factory classes, such as BitmapDescriptorFactory,
            // before the asynchronous load starts.
            MapsInitializer.initialize( getContext() );
            getMapAsync( new OnMapReadyCallback()
            {
                @Override
                public void onMapReady( GoogleMap googleMap )
                {
                    // The field is set before the queue is drained, so jobs that arrive from now
                    // on run directly instead of being queued.
                    _googleMap = googleMap;
                    synchronized ( jobs )
                    {
                        // Queued jobs run in the order they were added, and then the queue is
                        // emptied.
                        for ( Job job : jobs )
                        {
                            job.run( googleMap );
                        }
                        jobs.clear();
                    }

                }
            } );
        }
        catch ( Exception e )
        {
            // Failures are only printed; without onMapReady, the queued jobs are not run.
            e.printStackTrace();
        }

    }

    @Override
    public MapView getView()
    {
        // The wrapper is itself the Android view that gets placed in a layout.
        return this;
    }
}
