/*
 * Shows a weather map inside a fragment, centres it on a default point and re-centres it as the
 * device location becomes known. newInstance packs an optional traffic configuration and an
 * optional max-map configuration into the arguments. The traffic configuration picks which geo
 * overlays to turn on, and the max-map configuration supplies member and map ids and a starting
 * point. onCreateView builds the map view and the lifecycle methods forward to it, while onStart
 * connects a Google API client whose onConnected either asks for fine-location permission or
 * starts fused location updates. Every path that learns a new position writes DEFAULT_LAT_LONG and
 * then calls setDefaultZoomLevelIfNecessary, which acts only once the map view has a non-zero
 * size.
 */
package com.meldatia.sahara.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.meldatia.sahara.R;
import com.meldatia.sahara.common.CarnivalPushManager;
import com.meldatia.sahara.common.TrafficMappingConstant;
import com.meldatia.sahara.model.menu.MaxMap;
import com.meldatia.sahara.model.menu.TrafficMap;
import com.meldatia.sahara.util.Utils;
import com.wsi.android.framework.map.WSIMapGeoOverlay;
import com.wsi.android.framework.map.WSIMapRasterLayer;
import com.wsi.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.wsi.android.framework.map.WSIMapRasterLayerTimeDisplayMode;
import com.wsi.android.framework.map.WSIMapType;
import com.wsi.android.framework.map.WSIMapView;
import com.wsi.android.framework.map.WSIMapViewDelegate;
import com.wsi.android.framework.map.overlay.geodata.GeoDataType;
import com.wsi.android.framework.map.settings.rasterlayer.SweepArmLength;
import com.wsi.android.framework.map.settings.rasterlayer.SweepArmLengthUnit;
import com.wsi.android.framework.map.settings.rasterlayer.SweepArmSpeed;
import com.wsi.android.framework.map.settings.rasterlayer.SweepArmSpeedUnit;

import java.util.List;

/**
 * Serves as its own map delegate, map-ready callback, Google API connection listener, permission
 * result receiver and fused location listener, so all of these callbacks land on this one
 * instance.
 */
public class WSIMapFragment extends Fragment
        implements WSIMapViewDelegate, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FragmentCompat.OnRequestPermissionsResultCallback, LocationListener, OnMapReadyCallback
{
   private static final String TAG = WSIMapFragment.class.getSimpleName();

   /**
    * Bundle keys for the two display flags, written in onSaveInstanceState and read back in
    * onRestoreInstanceState.
    */
   private static final String KEY_IS_CURRENT_LAYER_TIME_VISIBLE = "current_layer_time_visible";
   private static final String KEY_IS_CURRENT_LAYER_LEGEND_VISIBLE = "current_layer_legend_visible";
   /**
    * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
    */
   private static final String TRAFFIC_MAP = "traffic_map";
   private static final String MAX_MAP="max_map";


   private WSIMapView mMapView;

   // True until the first layout, which centres the map once the map view has a size.
   private boolean isAwaitingFirstLayout = true;

   /**
    * Carried across recreation through the saved-state bundle.
    */
   private boolean isLayerTimeShown = true;
   private boolean isLayerLegendShown = true;
   /**
    * Despite the constant-style name this changes: onCreate replaces it from the max-map
    * arguments, and each location fix replaces it again; the camera centring and onMapReady read
    * whatever it holds at that moment.
    */
   private LatLng DEFAULT_LAT_LONG=new LatLng(29.422, -98.497);

   /**
    * Overwritten in onCreate by the argument, which may be null; a null value makes
    * setConfiguredOverlayes turn on only the first overlay.
    */
   private TrafficMap trafficMap = new TrafficMap();

   private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener =  new ViewTreeObserver.OnGlobalLayoutListener()
   {
      @Override
      public void onGlobalLayout()
      {
         // While the fragment is hidden the flag stays set, so the first layout pass that happens
         // while visible does the centring.
         if (!WSIMapFragment.this.isHidden() && WSIMapFragment.this.isAwaitingFirstLayout)
         {
            WSIMapFragment.this.isAwaitingFirstLayout = false;
            // Exceptions are swallowed so a failure during a layout pass cannot crash the view
            // tree.
            try {
            setDefaultZoomLevelIfNecessary();
            } catch(Exception e){
               e.printStackTrace();
            }
         }
      }
   };

   /**
    * Passed with DEFAULT_LAT_LONG to every geo overlay that has a location when the map becomes
    * ready.
    */
   private static final double RADIUS = 80.56;
   /**
    * Matched in onRequestPermissionsResult to recognise the answer to the fine-location request.
    */
   private int REQUEST_LOCATION_ACCESS = 123;
   private Snackbar snackbar;
   private View fragmentView;
   /**
    * Limits the permission prompt from onConnected to once per fragment instance; later
    * connections with the permission still denied fall through to the other branches.
    */
   private boolean permissionShown = false;

   private GoogleApiClient mGoogleApiClient;
   private LocationRequest mLocationRequest;
   private Location mLastLocation;


   @Override
   public void onAttach(Context context) {

      super.onAttach(context);

      // The client is built once and kept across re-attach, while a fresh LocationRequest with
      // default settings is created on every attach.
      if (mGoogleApiClient == null)
      {
         mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
      }

      mLocationRequest = LocationRequest.create();
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Requires arguments to have been set, as newInstance does; without them getArguments
      // returns null and this throws.
      trafficMap = (TrafficMap) getArguments().getSerializable(TRAFFIC_MAP);
      maxMap=(MaxMap)getArguments().getSerializable(MAX_MAP);
      if (maxMap!=null){
         // Expects at least two strings, latitude then longitude, parsed as floats; for example
         // {"29.5", "-98.4"} gives LatLng(29.5, -98.4), while a non-numeric entry throws
         // NumberFormatException.
         String location[]=maxMap.getDefaultLocation();
         String lat=location[0];
         String longitude=location[1];
         DEFAULT_LAT_LONG=new LatLng(Float.valueOf(lat),Float.valueOf(longitude));
      }
   }

   /**
    * Null when no max-map argument was given; the resource ids and the built-in point are then
    * used.
    */
   private MaxMap maxMap;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      Log.d(TAG, "onCreateView :: inflater = " + inflater + "; container = " + container + "; savedInstanceState = " + savedInstanceState);

      fragmentView = inflater.inflate(R.layout.fragment_map, container, false);
      // With attachToRoot false the inflated view normally has no parent; the removal only guards
      // a view that already has one.
      if (fragmentView != null && fragmentView.getParent() != null)
      {
         ((ViewGroup)fragmentView.getParent()).removeView(fragmentView);
      }

      // initMap may set mMapView to null after a Google Play services error, so later code checks
      // it before use.
      initMap(savedInstanceState,fragmentView);
      fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
      // Runs after initMap, so the map view has already received the same bundle in its own
      // onCreate.
      onRestoreInstanceState(savedInstanceState);

      return fragmentView;
   }

   @Override
   public void onStart()
   {
      Log.d(TAG, "onStart");
      super.onStart();
      if (mMapView != null)
      {
         mMapView.onStart();
      }
      // Retried here because the layout listener fires only once, so a restart after onStop relies
      // on this call to re-centre.
      try {
      setDefaultZoomLevelIfNecessary();
      } catch(Exception e){
         e.printStackTrace();
      }

      // Connect the GoogleApi client to handle getting current location
      mGoogleApiClient.connect();
   }

   @Override
   public void onResume()
   {
      Log.d(TAG, "onResume");
      super.onResume();
      if (mMapView!= null)
      {
         mMapView.onResume();
      }
   }

   @Override
   public void onPause()
   {
      Log.d(TAG, "onPause");
      super.onPause();
      if (mMapView != null)
      {
         mMapView.onPause();
      }
      // The snackbar is made indefinite in showSnackBar, so it is dismissed here rather than left
      // on screen.
      if (snackbar != null)
         snackbar.dismiss();
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);

      Log.d(TAG, "onSaveInstanceState");
      if (mMapView != null)
      {
         mMapView.onSaveInstanceState(outState);
      }

      outState.putBoolean(KEY_IS_CURRENT_LAYER_TIME_VISIBLE, isLayerTimeShown);
      outState.putBoolean(KEY_IS_CURRENT_LAYER_LEGEND_VISIBLE, isLayerLegendShown);
   }

   @Override
   public void onStop()
   {
      Log.d(TAG, "onStop");
      super.onStop();
      if (mMapView != null)
      {
         mMapView.onStop();
      }

      // Make sure to disconnect the Google API client
      mGoogleApiClient.disconnect();
      if (snackbar != null)
         snackbar.dismiss();
   }

   @Override
   public void onDestroyView()
   {
      Log.d(TAG, "onDestroyView");
      // Removed before super.onDestroyView so getView still returns the inflated view.
      getView().getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
      super.onDestroyView();

      if (mMapView != null)
      {
         // The delegate is cleared before destroying so no further map callbacks reach this
         // fragment.
         mMapView.setDelegate(null);
         mMapView.onDestroy();
         mMapView = null;
      }
   }

   @Override
   public void onLowMemory()
   {
      super.onLowMemory();
      if (mMapView != null)
      {
         mMapView.onLowMemory();
      }
   }

   private void onRestoreInstanceState(Bundle savedInstanceState)
   {
      if (savedInstanceState != null)
      {
         // getBoolean returns false for a missing key.
         isLayerTimeShown = savedInstanceState.getBoolean(KEY_IS_CURRENT_LAYER_TIME_VISIBLE);
         isLayerLegendShown = savedInstanceState.getBoolean(KEY_IS_CURRENT_LAYER_LEGEND_VISIBLE);
      }
   }

   private void initMap(Bundle savedInstanceState,final View content)
   {
      Log.d(TAG, "initMap");
      mMapView = (WSIMapView) content.findViewById(R.id.map_view);
      if (mMapView == null)
      {
         Log.e(TAG, "initMap null WSIMapView");
         Log.d(TAG, Log.getStackTraceString(new Exception())); // make a stack trace to learn the cause
      }

      String memberId = getString(R.string.wsi_member_id);
      String mapId = getString(R.string.wsi_map_id);
      // The resource ids are replaced only when the max map provides both ids; one id alone is
      // ignored.
      if (maxMap!=null && maxMap.getMemberId() != null && maxMap.getMapId() != null) {
         memberId = maxMap.getMemberId();
         mapId = maxMap.getMapId();
      }
      Log.i(TAG, "initMap Member="+memberId+" map="+mapId);

      mMapView.setMemberIdAndMapId(memberId, mapId);

      String tesseraId = "0000";
      String radarName = "MyRadar";
      LatLng location = DEFAULT_LAT_LONG;
      SweepArmLength sweepArmLen = new SweepArmLength(SweepArmLengthUnit.MILES, 300);
      SweepArmSpeed sweepArmSpeed = new SweepArmSpeed(SweepArmSpeedUnit.SECONDS, 7);
      float sweepOpacity = 0.5f;
      if (!tesseraId.equals("0000")){
         mMapView.addLocalRadarLayer(tesseraId, radarName, location, sweepArmLen, sweepArmSpeed, sweepOpacity);
      }

      // Delegate and ready callback are registered before the map view's onCreate runs.
      mMapView.setDelegate(this);
      mMapView.setOnMapReadyCallback(this);

      try
      {
         // Throws when Google Play services is unavailable; the error dialog is shown and mMapView
         // is nulled, so every later null check skips the map.
         mMapView.onCreate(savedInstanceState);
      }
      catch (GooglePlayServicesNotAvailableException gpsnae)
      {
         Log.e(TAG, "initMap :: Google Play Services error", gpsnae);
         handleGooglePlayServicesError(gpsnae.errorCode);
         mMapView = null;
      }
   }

   private void setDefaultZoomLevelIfNecessary()
   {
      if(mMapView!=null){
         try
         {
            // Before layout the size is zero and nothing happens; since no state is cleared, the
            // next caller retries.
            if (mMapView.getHeight() > 0 && mMapView.getWidth() > 0)
            {
               // Moves the camera to the centre at once, then animates the zoom to level 10 over
               // 1500 ms.
               CameraUpdate center = CameraUpdateFactory.newLatLng(DEFAULT_LAT_LONG);
               mMapView.getWSIMap().setMapType(WSIMapType.HYBRID);
               mMapView.getWSIMap().moveCamera(center);
               mMapView.getWSIMap().animateCamera(CameraUpdateFactory.zoomTo(10), 1500, null);
               // Selects the second available raster layer; with fewer than two the index throws
               // and is caught below, after the camera has already moved and before any overlay is
               // turned on.
               mMapView.getWSIMap().setActiveRasterLayer((WSIMapRasterLayer) mMapView.getWSIMap().getAvailableRasterLayers().get(1));
               List<WSIMapGeoOverlay> overlayList=mMapView.getWSIMap().getAvailableGeoOverlays();
               setConfiguredOverlayes(overlayList);
            }
         }
         catch(Exception e)
         {
            // Any failure in this block is logged at verbose level and swallowed.
            Log.v(TAG,"Error while zooming to location");
         }
      }
   }

   private void handleGooglePlayServicesError(int resultCode)
   {
      // Dismissing the error dialog finishes the host activity.
      if (resultCode != ConnectionResult.SUCCESS)
      {
         Dialog d = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), -1);
         d.setOnDismissListener(new DialogInterface.OnDismissListener()
         {
            @Override
            public void onDismiss(final DialogInterface dialog)
            {
               WSIMapFragment.this.getActivity().finish();
            }
         });
         d.show();
      }
   }

   @Override
   public void onActiveRasterLayerTilesFrameChanged(final int frameIndex, final int frameCount, final long timestampMillis)
   {
   }

   @Override
   public void onActiveRasterLayerTilesUpdateFailed()
   {
   }

   @Override
   public void onActiveRasterLayerDataDisplayModeChanged(final WSIMapRasterLayerDataDisplayMode wsiMapRasterLayerDataDisplayMode)
   {
   }

   @Override
   public void onActiveRasterLayerTimeDisplayModeChanged(final WSIMapRasterLayerTimeDisplayMode wsiMapRasterLayerTimeDisplayMode)
   {
   }

   @Override
   public void onGeoOverlayUpdated(final WSIMapGeoOverlay wsiMapGeoOverlay)
   {
   }

   @Override
   public void onGeoOverlayUpdateFailed(final WSIMapGeoOverlay wsiMapGeoOverlay)
   {
   }

   @Override
   public boolean onShowGeoCalloutView(View view, GeoDataType geoDataType)
   {
      return false;
   }

   @Override
   public void onDismissGeoCalloutView()
   {
   }

   /**
    * Both values may be null; onCreate reads them back from the arguments.
    */
   public static WSIMapFragment newInstance(TrafficMap trafficData,MaxMap maxMap){
      WSIMapFragment mapFragment = new WSIMapFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable(TRAFFIC_MAP, trafficData);
      bundle.putSerializable(MAX_MAP,maxMap);
      mapFragment.setArguments(bundle);
      return mapFragment;
   }

   private void setConfiguredOverlayes(List<WSIMapGeoOverlay> overlayList){
      if(trafficMap==null){
         // With no traffic configuration only the first overlay is turned on; an empty overlay
         // list throws here, which the caller catches.
         overlayList.get(0).turnOnOverlay();
      } else {
         List<String> overlays = trafficMap.getOverlays();
         // A traffic configuration without overlay names turns nothing on.
         if(overlays == null || overlays.size() == 0)
            return;

         // Each configured name is mapped through TrafficMappingConstant.getWeatherConfigValue and
         // compared case-insensitively with every available overlay name; every match is turned
         // on, and a name with no match is ignored.
         for (String overlay : overlays) {
            for (WSIMapGeoOverlay wsiMapGeoOverlay : overlayList) {
               if (wsiMapGeoOverlay.getName().equalsIgnoreCase(TrafficMappingConstant.getWeatherConfigValue(overlay))) {
                  wsiMapGeoOverlay.turnOnOverlay();
               }
            }
         }
      }
   }

   @RequiresApi(api = Build.VERSION_CODES.M)
   @Override
   public void onConnected(Bundle bundle) {
      // The prompt is issued only while the permission is missing and has not yet been requested
      // by this instance.
      if((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && !permissionShown){
         requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_ACCESS);
         permissionShown = true;
      }
      else if (Utils.isLocationEnabled(getActivity()))
      {
         if((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
         {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            // The last location can be null when no fix exists yet; the centre then stays
            // unchanged until onLocationChanged delivers one.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(mLastLocation!=null)
               DEFAULT_LAT_LONG=new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude());
         }
         setDefaultZoomLevelIfNecessary();
      } else {
         // With location services off, the map is centred and the settings snackbar shown only
         // when permission is granted; otherwise nothing happens.
         if((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            setDefaultZoomLevelIfNecessary();
            showSnackBar(fragmentView, getActivity(), getActivity().getString(R.string.enable_loaction), "SETTINGS", Gravity.TOP);
         }
      }
   }

   @Override
   public void onConnectionSuspended(int i)
   {
   }

   @Override
   public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
   {
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if(requestCode == REQUEST_LOCATION_ACCESS){
         // On a grant, location services still have to be on and the coarse permission granted as
         // well before updates start.
         if (grantResults.length > 0
                 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (!Utils.isLocationEnabled(getActivity()))
               showSnackBar(fragmentView, getActivity(), getActivity().getString(R.string.enable_loaction), "SETTINGS", Gravity.TOP);
            else if (ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
               LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
               mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
               if(mLastLocation!=null)
                  DEFAULT_LAT_LONG=new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude());
            }


         }
         // Runs for this request code whether the permission was granted or denied.
         setDefaultZoomLevelIfNecessary();
      }
   }

   @Override
   public void onLocationChanged(Location location) {
      // Each fix re-runs the whole centring step, so every update moves the camera, re-animates
      // the zoom and reapplies the raster layer and overlays.
      DEFAULT_LAT_LONG=new LatLng(location.getLatitude(),location.getLongitude());
      setDefaultZoomLevelIfNecessary();
      // Also passes each fix on to the push manager.
      CarnivalPushManager.sendLocationToCarnival(location);
   }

   private void showSnackBar(View parentView, final Context context, String msg, String actionText, int gravity) {
      // The action button opens the system location settings through the captured context.
      snackbar = Snackbar.make(parentView, msg, Snackbar.LENGTH_LONG).setAction(actionText, new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
         }
      });
      // Overrides the long duration set above, so the bar stays until onPause, onStop or
      // hideSnackBar dismisses it.
      snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
      View view = snackbar.getView();
      // Assumes the snackbar view sits in FrameLayout params; gravity such as Gravity.TOP moves
      // the bar to the top of its parent.
      FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)view.getLayoutParams();
      params.gravity = gravity;
      view.setLayoutParams(params);
      snackbar.show();
   }

   public void hideSnackBar(){
      if(snackbar!=null)
         snackbar.dismiss();
   }

   @Override
   public void onMapReady(GoogleMap googleMap) {
      mMapView.getWSIMap().getUiSettings().setMyLocationButtonEnabled(true);
      mMapView.getWSIMap().setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
         @Override
         public void onMapLongClick(LatLng point) {
            Log.i("test","onLongMapClick");
         }
      });
      // Overlays with a location are given the point held when the map becomes ready; later
      // location fixes do not update them.
      for (WSIMapGeoOverlay wmgo:mMapView.getWSIMap().getAvailableGeoOverlays())
         if (wmgo.hasLocation())
            wmgo.setLocation(DEFAULT_LAT_LONG,RADIUS);
   }

}
