/*
 * Runs location updates from the network and GPS providers, filters each fix and passes accepted
 * ones on as an in-process broadcast carrying latitude and longitude. Listeners are registered
 * only when a bound client calls resetDetect on the LocalBinder, which goes through resetListener
 * and then clears the static filter state; onDestroy removes them. Each fix reaches
 * MyLocationListner, which runs CheckIfCorrectLocation against the static Pre_Location and
 * Pre_Distance, stores an accepted fix in currentLocation and broadcasts it. The binder also
 * returns currentLocation and a list seeded from the best last-known location.
 */
package com.renritor.asia;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renritor.asia.global.LocationEx;
import com.renritor.asia.global.Utility;

import java.util.ArrayList;
import java.util.List;

public class GPSService extends Service {

    /**
     * Distance thresholds in meters for checkUpdate: a GPS pair must be under 9 apart, a network
     * pair under 700, and a mixed pair under the GPS limit.
     */
    private static final int CHECK_GPS_DISTANCE = 9;
    private static final int CHECK_NETWORK_DISTANCE = 700;
    public static final String BROADCAST_GPS = "com.g.pulse.bike.BROADCAST_GPS";
    public static final String BROADCAST_GPS_DATA = "com.mr.angkor.BROADCAST_GPS_DATA";
    public static final String EXTRA_VALUE_LAT = "com.mr.angkor.EXTRA_VALUE_LAT";
    public static final String EXTRA_VALUE_LON = "com.mr.angkor.EXTRA_VALUE_LON";
    public static final String EXTRA_LOCATION = "com.g.pulse.bike.EXTRA_LOCATION";
    public static final String EXTRA_LAT = "com.g.pulse.bike.EXTRA_LAT";
    public static final String EXTRA_LONG = "com.g.pulse.bike.EXTRA_LONG";
    /**
     * Update intervals in milliseconds passed to resetDetect; resetDetect compares against them
     * only to pick a log message, and any other value is still used.
     */
    public static final int DEFAULT_GPS_DETECT_DURATION = 10 * 1000;
    public static final int MAP_GPS_DETECT_DURATION = 1 * 1000;

    LocationManager mLocationManager;
    public static Location lastLocation;

    /**
     * Static filter state shared by every instance: the last fix seen and the distance between the
     * last two fixes. resetDetect clears both.
     */
    public static Location Pre_Location;
    public static float Pre_Distance = 0f;
    /**
     * Ratio limit for CheckIfCorrectLocation: a fix is rejected when its step grew by 3 or more
     * times the previous step.
     */
    public static int nLimit = 3;


    private LocationManager manager = null;
    private Boolean isStart = false;
    private Location currentLocation=null;
    private Location mLastReceiveLocation = null;
    private int mCurrentDetectTime = 0;
    private int mCurrentDetectDistance = 0;
    private boolean isInArea;
    /**
     * Set by resetListener and reused by reRegistListen and _removeUpdates; both stay null until
     * resetListener runs.
     */
    private LocationListener gpsListener = null;
    private LocationListener networkListner = null;
    /**
     * Filled only by GetLocateData, and only while it is empty.
     */
    public ArrayList<LocationEx> LocateData = new ArrayList<>();

    @Override
    public void onCreate() {
        try {
            // Only the manager is obtained here; no updates are requested until a bound client
            // calls resetDetect.
            manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!checkPermission()) {
                return;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager)getApplicationContext().getSystemService(LOCATION_SERVICE);
        // Only enabled providers are considered; the fix with the smallest accuracy radius wins,
        // and null is returned when none has a cached fix or permission is missing.
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        if (!checkPermission()) {
            return null;
        }
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (!checkPermission()) {
                // START_STICKY asks the system to recreate the service after it is killed; the
                // same value is returned whether or not permission is granted.
                return Service.START_STICKY;
            }
        }catch(NullPointerException e){};
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {

        if (!checkPermission()) {
            return;
        }
        // Listeners are removed only while permission is still held; otherwise onDestroy returns
        // early.
        _removeUpdates();
    }

    private void resetListener(int duration_ms, int distance_m) {
        try {
            if (!checkPermission()) {
                return;
            }
            if (manager != null) {

                // Old listeners are removed first, so calling this again replaces the
                // registrations instead of adding more; a new listener is made for each provider
                // the device has.
                _removeUpdates();
                if (manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    networkListner = new MyLocationListner();
                    manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, duration_ms, distance_m, networkListner);
                }
                if (manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                    gpsListener = new MyLocationListner();
                    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, duration_ms, distance_m, gpsListener);
                }

            }

        } catch (NullPointerException e) {
            Utility.Assert(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new LocalBinder is returned on each bind; all binders act on this one service
        // instance.
        return new GPSService.LocalBinder();
    }

    private void broadcastLocation(Location location) {
        Intent i = new Intent(GPSService.BROADCAST_GPS_DATA);
        i.putExtra(EXTRA_VALUE_LAT, location.getLatitude());
        i.putExtra(EXTRA_VALUE_LON, location.getLongitude());
        // LocalBroadcastManager delivers only inside this app's process; receivers must register
        // for BROADCAST_GPS_DATA and read the two double extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public boolean CheckIfCorrectLocation(Location newLocation) {
        // The first fix after a reset is always accepted and becomes the reference point.
        if (Pre_Location == null) {
            Pre_Location = newLocation;
            return true;
        }
        if (Pre_Distance == 0) {
            Pre_Distance = 1; //防止下面分母為零。
        }
        // Compares this step with the previous one. For example, with Pre_Distance 10 and a new
        // step of 50, (50 - 10) / 10 = 4, which is not below 3, so the fix is rejected; a
        // following step of 55 gives (55 - 50) / 50 = 0.1 and is accepted.
        float Dis_Between = newLocation.distanceTo(Pre_Location);
        // The reference point and step length are updated even when the fix is rejected, so the
        // next fix is measured from the rejected one.
        Pre_Location = newLocation;
        float Speed_Change = (Dis_Between - Pre_Distance) / Pre_Distance;
        if (Speed_Change < nLimit) {
            Pre_Distance = Dis_Between;
            return true;
        }
        else {
            Pre_Distance = Dis_Between;
            return false;
        }
    }

    private boolean checkUpdate(Location currentLoc, Location  loc){
        boolean b = false;
        // With no current fix the new one is always taken. Providers other than GPS and network
        // match none of the branches below and give false.
        if(currentLoc==null){
            b =true;
        }else{
            try{
                Boolean isSameProvider = isSameProvider(currentLoc.getProvider(), loc.getProvider());
                Float f = currentLoc.distanceTo(loc);

                if(isSameProvider){
                    if(currentLoc.getProvider().equals(LocationManager.GPS_PROVIDER)){
                        // For example, a GPS fix 12 meters from the current GPS fix fails this 9
                        // meter test and gives false, while a network fix 500 meters from a
                        // network fix passes the 700 meter test.
                        if(f<CHECK_GPS_DISTANCE){
                            b = true;
                        }
                    }else if(currentLoc.getProvider().equals(LocationManager.NETWORK_PROVIDER)){
                        if(f<CHECK_NETWORK_DISTANCE){
                            b = true;
                        }
                    }
                }else if(!isSameProvider){
                    if(currentLoc.getProvider().equals(LocationManager.GPS_PROVIDER) &&
                            loc.getProvider().equals(LocationManager.NETWORK_PROVIDER)){
                        if(f<CHECK_GPS_DISTANCE){
                            b = true;
                        }
                    }else if(currentLoc.getProvider().equals(LocationManager.NETWORK_PROVIDER) &&
                            loc.getProvider().equals(LocationManager.GPS_PROVIDER)){
                        if(f<CHECK_GPS_DISTANCE){
                            b = true;
                        }
                    }
                }


            }catch (Exception e){
                e.printStackTrace();
                Utility.Assert(e.getMessage());
            }
        }
        return b;
    }

    private class MyLocationListner implements LocationListener {
        /**
         * The same listener class serves both providers, so GPS and network fixes pass through one
         * filter and share one reference point.
         */
        public void onLocationChanged(Location loc) {
            if (loc == null) {
                return;
            }
            //caculate distance
            Log.v("aa", "1");
            if (CheckIfCorrectLocation(loc)) {
                Log.v("aa", "2");
                currentLocation = loc;
                broadcastLocation(loc);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

    }

    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();

        // mCurrentDetectTime is the time window in milliseconds: with 1000, a fix 1500 ms newer
        // wins outright and one 1500 ms older loses outright; fixes inside the window are decided
        // by accuracy.
        boolean isSignificantlyNewer = timeDelta > mCurrentDetectTime;
        boolean isSignificantlyOlder = timeDelta < -mCurrentDetectTime;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in meters, so a positive delta means the new fix is less accurate;
        // the fraction is dropped by the int cast, and over 200 meters counts as significantly
        // worse.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > mCurrentDetectDistance;
        boolean isMoreAccurate = accuracyDelta < mCurrentDetectDistance;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private boolean checkPermission() {
        Boolean b = false;

        try{
            // Runtime location permission exists only from Android M; earlier versions treat it as
            // granted. Either fine or coarse permission is enough.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                b =true;
            }
        }catch(Exception e){
            e.printStackTrace();
            Utility.Assert(e.getMessage());
            // Permission to access the location is missing.
        }

        return b;
    }


    /**
     * Each listener is removed only if it was created; manager must already be set by onCreate.
     */
    private void _removeUpdates() {
        try {
            if (gpsListener != null) {
                manager.removeUpdates(gpsListener);
            }
            if (networkListner != null) {
                manager.removeUpdates(networkListner);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
    }

    /**
     * Reuses the listener objects and the current detect time and distance, so it relies on
     * resetListener having created the listeners first.
     */
    private void reRegistListen() {
        //may be permission deny.
        try {
            _removeUpdates();

            if (!checkPermission()) {
                return;
            }
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mCurrentDetectTime, mCurrentDetectDistance, networkListner);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mCurrentDetectTime, mCurrentDetectDistance, gpsListener);
        } catch (NullPointerException e) {
        }
    }

    public class LocalBinder extends Binder {
        public void Start() {

            isStart = true;

        }

        public ArrayList<LocationEx> GetLocateData() {

            // Seeds the list once, from the best last-known fix; if none exists the list is
            // returned empty and the next call tries again. The caller gets the service's own
            // list, not a copy.
            if (LocateData.size() == 0 && manager != null) {
                Criteria criteria = new Criteria();
                manager.getBestProvider(criteria, false);
                Location location = getLastKnownLocation();
                if( location != null){
                    LocationEx locationEx = new LocationEx(location.getLatitude(), location.getLongitude());
                    LocateData.add(locationEx);
                }
            }
            return LocateData;

        }

        public Location GetCurrentLocation() {
            // The last fix accepted by CheckIfCorrectLocation, or null before any.
            return currentLocation;
        }
        //---------------------------------------------------------------------
        public void resetDetect(int duration, int distance) {
            if (duration == MAP_GPS_DETECT_DURATION) {
                Log.v("bbb", "Map");
            } else if (duration == DEFAULT_GPS_DETECT_DURATION) {
                Log.v("bbb", "List");
            }
            // The filter state is cleared after the new registration, so the first fix in the new
            // mode is accepted as the reference point.
            resetListener(duration, distance);
            Pre_Location = null;
            Pre_Distance = 0f;
        }
    }
}
