/*
 * Checks the Temple and HotPoint models parsed from the bundled sample JSON. It covers the
 * temple's position, the picture and voice paths under the shared files directory, how bad or
 * missing JSON falls back to defaults, how deep clones behave and how ToSort orders temples by
 * distance.
 */
package com.renritor.asia.Models;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.renritor.asia.TestData;
import com.renritor.asia.global.ToSort;
import com.renritor.asia.global.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TempleTest {

    @Test
    public void jsonTempleGivesItsGuidePointsPositionAndFiles() throws Exception {
        Temple temple = TestData.sampleTemple();
        assertEquals(new LatLng(13.412462, 103.866993), temple.getGPSPos());
        // The picture path is the shared files directory plus a trailing slash, and a point's
        // voice path appends its file name to that directory.
        assertEquals(Utility.getShareFilesDir() + "/", temple.getPicPath());
        ArrayList<HotPoint> points = temple.buildHotPoints();
        assertEquals(2, points.size());
        assertEquals("13.4125,103.8650", points.get(0).location);
        assertEquals(Utility.getShareFilesDir() + "/1", points.get(0).getVoicePath());

        // isValidVoice depends on a file existing at the voice path: false before the empty file
        // is created, true after.
        assertFalse(points.get(0).isValidVoice());
        File voice = new File(points.get(0).getVoicePath());
        voice.getParentFile().mkdirs();
        voice.createNewFile();
        assertTrue(points.get(0).isValidVoice());
    }

    @Test
    public void badOrMissingFieldsFallBackToDefaults() throws Exception {
        // A bare Temple yields (0, 0) and no points, and unparsable guide_points also gives an
        // empty list instead of throwing.
        Temple temple = new Temple();
        assertEquals(new LatLng(0, 0), temple.getGPSPos());
        assertTrue(temple.buildHotPoints().isEmpty());
        temple.guide_points = "not json";
        assertTrue(temple.buildHotPoints().isEmpty());
        // With no offline map info set, the zoom level falls back to 13.
        assertEquals(13, temple.OfflineMapInfoObj().zoom_level);

        // Only some fields are given; the picture name comes back prefixed with the shared files
        // directory.
        temple.offline_map_img_info = "{\"pic_name\":\"m.png\",\"zoom_level\":16,\"lat\":13.4}";
        OfflineMapInfo info = temple.OfflineMapInfoObj();
        assertEquals(16, info.zoom_level);
        assertEquals(13.4, info.lat, 1e-9);
        assertEquals(Utility.getShareFilesDir() + "/m.png", info.getPicName());
    }

    @Test
    public void deepClonesAreIndependentCopies() throws Exception {
        Temple temple = TestData.sampleTemple();
        Temple copy = temple.deepClone();
        // Changing the copy's distance leaves the original at 0.0, while the guide point JSON text
        // is equal in both.
        copy.distance = 9.0;
        assertEquals(0.0, temple.distance, 0);
        assertEquals(temple.guide_points, copy.guide_points);

        HotPoint point = temple.buildHotPoints().get(0);
        HotPoint pointCopy = point.deepClone();
        pointCopy.title = "x";
        assertEquals("正門", point.title);

        // The marker bitmap is shared by reference in a HotPoint clone, not copied.
        point.markIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        assertSame(point.markIcon, point.deepClone().markIcon);
    }

    @Test
    public void templesSortByDistance() {
        List<Temple> temples = new ArrayList<>();
        // Distances 3.0, 0.5 and 1.2 come back in ascending order.
        for (double distance : new double[]{3.0, 0.5, 1.2}) {
            Temple temple = new Temple();
            temple.distance = distance;
            temples.add(temple);
        }
        temples.sort(new ToSort());
        assertEquals(Arrays.asList(0.5, 1.2, 3.0), Arrays.asList(temples.get(0).distance, temples.get(1).distance, temples.get(2).distance));
    }
}
