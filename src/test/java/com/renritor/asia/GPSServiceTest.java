/*
 * Exercises GPSService against Robolectric's shadow LocationManager, with fine-location permission
 * granted before each test. Fixes are injected with simulateLocation, and the main looper is idled
 * so the service's callbacks and local broadcasts run before anything is asserted. The tests cover
 * the jump check on incoming fixes, the choice among last-known fixes, and how the detail screen's
 * distance texts follow the fixes.
 */
package com.renritor.asia;

import static com.renritor.asia.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {
    private Context app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Shadow of the app's LocationManager, through which tests set last-known fixes, count
        // listeners and push simulated updates.
        locations = shadowOf(app.getSystemService(LocationManager.class));
    }

    /**
     * Builds a fix with 5 m accuracy stamped with the current wall-clock time, so each simulated
     * fix looks fresh.
     */
    private static Location fix(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void fixesPassTheJumpCheckBeforeTheyAreBroadcast() {
        GPSService service = bindableGPSService();
        GPSService.LocalBinder binder = (GPSService.LocalBinder) service.onBind(null);
        List<Intent> broadcasts = new ArrayList<>();
        // Collects every BROADCAST_GPS_DATA intent, so the test can count how many fixes got
        // through.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(GPSService.BROADCAST_GPS_DATA));

        // Restarting detection registers exactly one listener on the GPS provider and one on the
        // network provider, as the next two asserts check.
        binder.resetDetect(GPSService.MAP_GPS_DETECT_DURATION, 0);
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        Location first = fix(LocationManager.GPS_PROVIDER, 13.4, 103.8);
        locations.simulateLocation(first);
        ShadowLooper.idleMainLooper();
        // The first fix has nothing to jump from, so it is both broadcast and kept as the current
        // location.
        assertEquals(1, broadcasts.size());
        assertEquals(13.4, broadcasts.get(0).getDoubleExtra(GPSService.EXTRA_VALUE_LAT, 0), 1e-9);
        assertEquals(103.8, broadcasts.get(0).getDoubleExtra(GPSService.EXTRA_VALUE_LON, 0), 1e-9);
        assertEquals(first, binder.GetCurrentLocation());

        // about 1 km from a standstill is a jump: neither kept nor broadcast
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 13.409, 103.8));
        ShadowLooper.idleMainLooper();
        assertEquals(1, broadcasts.size());
        assertEquals(first, binder.GetCurrentLocation());
    }

    @Test
    public void locateDataStartsFromTheBestLastKnownFix() {
        GPSService.LocalBinder binder = (GPSService.LocalBinder) bindableGPSService().onBind(null);
        // The network fix has 5 m accuracy and the GPS fix 1 m; the single entry GetLocateData
        // returns is built from the GPS fix.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1, 2));
        Location best = fix(LocationManager.GPS_PROVIDER, 13.4, 103.8);
        best.setAccuracy(1);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, best);
        assertEquals(1, binder.GetLocateData().size());
        assertEquals(13.4, binder.GetLocateData().get(0).LatitudeData, 1e-9);
        assertEquals(103.8, binder.GetLocateData().get(0).LongitudeData, 1e-9);
    }

    @Test
    public void detailScreenDistancesFollowTheFixes() throws Exception {
        // The service is made bindable before the activity starts, so the detail screen that binds
        // GPSService gets this instance and its fixes.
        GPSService service = bindableGPSService();
        DetailActivity activity = startDetail(sampleTemple()).get();
        finishPage(activity);
        TextView distance = intro(activity).getView().findViewById(R.id.textViewDis);

        // A fix due north of the temple: the intro text then uses the dis_tip3 format with 1.5,
        // and the first guide point's row reads 2.0 km.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 13.430462, 103.866993));
        ShadowLooper.idleMainLooper();
        assertEquals(String.format(activity.getString(R.string.dis_tip3), "1.5"), distance.getText().toString());
        ListView list = map(activity).getView().findViewById(R.id.listStation);
        ListAdapter points = list.getAdapter();
        View row = points.getView(0, null, list);
        assertEquals("2.0 公里", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        ((GPSService.LocalBinder) service.onBind(null)).resetDetect(GPSService.MAP_GPS_DETECT_DURATION, 0);
        // This fix is about 60 m north of the temple's position, which switches the intro text to
        // dis_tip1.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 13.413, 103.867));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.dis_tip1), distance.getText().toString());
    }
}
