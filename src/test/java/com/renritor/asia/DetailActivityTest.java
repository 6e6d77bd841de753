/*
 * Robolectric tests that start DetailActivity with a sample temple and drive its tabs, links and
 * buttons. Pages are reached through the TestData helpers. finishPage is called before anything
 * that needs the map page, because the first test shows tab taps are refused until then. Intents
 * that a tap starts are read back from the shadow activity's next started intent.
 */
package com.renritor.asia;

import static com.renritor.asia.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.renritor.asia.Models.Temple;
import com.renritor.asia.global.Const;
import com.renritor.asia.global.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * The tab layout's first child holds one view per tab, so position picks the view to tap.
     */
    private static View tab(CommonTabLayout tabs, int position) {
        return ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
    }

    @Test
    public void tabsOpenTheMapPageOnceTheIntroductionHasLoaded() throws Exception {
        DetailActivity activity = startDetail(sampleTemple()).get();
        CommonTabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_list2), tabs.getTitleView(0).getText().toString());
        assertEquals(R.mipmap.map_g, shadowOf(tabs.getIconView(1).getDrawable()).getCreatedFromResId());
        // The registration tip is hidden here; only the logged-out, unregistered case below shows
        // it.
        assertEquals(View.GONE, activity.findViewById(R.id.tvGotoWeb).getVisibility());

        // Before the page has finished loading, tapping the map tab keeps page 0.
        tap(tab(tabs, 1));
        assertEquals(0, activity.mView_pager.getCurrentItem());

        // Once loaded, both fragments exist, the map page has a view and the tabs switch pages
        // both ways.
        finishPage(activity);
        assertEquals(2, activity.mFragments.size());
        assertNotNull(map(activity).getView());
        tap(tab(tabs, 1));
        assertEquals(1, activity.mView_pager.getCurrentItem());
        tap(tab(tabs, 0));
        assertEquals(0, activity.mView_pager.getCurrentItem());
    }

    @Test
    public void templeWithoutGuidePointsKeepsTheMapTabGreyAndDisabled() throws Exception {
        Temple temple = sampleTemple();
        // An empty guide_points string yields no points, which greys out the map tab.
        temple.guide_points = "";
        DetailActivity activity = startDetail(temple).get();
        CommonTabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(R.mipmap.tab_map_disable, shadowOf(tabs.getIconView(1).getDrawable()).getCreatedFromResId());

        finishPage(activity);
        // Even after loading, the disabled tab does not switch, and the map page's overlay is
        // visible, matching MapFragment's empty-list check.
        tap(tab(tabs, 1));
        assertEquals(0, activity.mView_pager.getCurrentItem());
        assertEquals(View.VISIBLE, map(activity).getView().findViewById(R.id.disableMap).getVisibility());
    }

    @Test
    public void unregisteredTipOpensTheWebPage() throws Exception {
        // Setting both flags to false is the case that shows the tip.
        Preference.setLogin(RuntimeEnvironment.getApplication(), false);
        Preference.setRigster(RuntimeEnvironment.getApplication(), false);
        DetailActivity activity = startDetail(sampleTemple()).get();
        TextView tip = activity.findViewById(R.id.tvGotoWeb);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.res_msg2), tip.getText().toString());

        tip.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(WEB_URL), web.getData());
    }

    @Test
    public void navigateOpensTheTempleInAMapAppFromEitherPage() throws Exception {
        DetailActivity activity = startDetail(sampleTemple()).get();
        // Both pages must produce this same geo link, with the coordinates repeated as the q
        // parameter.
        String geo = "geo:13.412462,103.866993?q=13.412462,103.866993";
        intro(activity).getView().findViewById(R.id.buttonGPS).performClick();
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, first.getAction());
        assertEquals(geo, first.getDataString());

        finishPage(activity);
        // setCurrentItem moves the pager directly, without a tab tap.
        activity.mView_pager.setCurrentItem(DetailActivity.TAB_IDX_MAP);
        map(activity).getView().findViewById(R.id.buttonGPS).performClick();
        assertEquals(geo, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void photoGoesToTheTempleFolderAndIsScannedWhenTaken() throws Exception {
        DetailActivity activity = startDetail(sampleTemple()).get();
        intro(activity).getView().findViewById(R.id.btnCam).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes to Pictures/stopasia/<temple title>/<digits>.jpg, using the title the
        // introduction test reads.
        assertTrue(output.getPath(), output.getPath().matches(".*/Pictures/stopasia/範例寺廟/\\d+\\.jpg"));

        // A successful result broadcasts the same file to the media scanner and toasts the folder
        // relative to storage.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> output.equals(i.getData())).findFirst().get();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(activity.getString(R.string.tip4) + " Pictures/stopasia/範例寺廟", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingHidesGpsAndCameraButtonsForTwoSeconds() throws Exception {
        DetailActivity activity = startDetail(sampleTemple()).get();
        View page = intro(activity).getView();
        // Any scroll hides both buttons; two seconds of main-looper time bring them back.
        webView(activity).scrollTo(0, 40);
        assertEquals(View.GONE, page.findViewById(R.id.buttonGPS).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btnCam).getVisibility());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, page.findViewById(R.id.buttonGPS).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnCam).getVisibility());
    }

    @Test
    public void backButtonsAndBackKeyFinishTheScreen() throws Exception {
        // Three routes must finish the screen: the back image button, the dummy back button and
        // the back key.
        DetailActivity byButton = startDetail(sampleTemple()).get();
        intro(byButton).getView().findViewById(R.id.imageButtonBack).performClick();
        assertTrue(byButton.isFinishing());

        DetailActivity byDummy = startDetail(sampleTemple()).get();
        intro(byDummy).getView().findViewById(R.id.btnDummyBack).performClick();
        assertTrue(byDummy.isFinishing());

        DetailActivity byKey = startDetail(sampleTemple()).get();
        // The key needs both down and up, and idling the looper runs the queued work before the
        // check.
        byKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        byKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(byKey.isFinishing());
        assertTrue(intro(byKey).mIsBackPress);

        // Even without a temple extra, the screen still finishes on back.
        Intent noTemple = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        DetailActivity empty = Robolectric.buildActivity(DetailActivity.class, noTemple).setup().get();
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void linksInTheTextOpenMapsOrTheVoiceGuide() throws Exception {
        DetailActivity activity = startDetail(sampleTemple()).get();
        // Image links, matched by extension regardless of case, are consumed (true) and open
        // nothing.
        assertTrue(webClient(activity).shouldOverrideUrlLoading(webView(activity), "http://x.example/a.JPG"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no maps app installed, a geo link becomes a web map link whose query "?" turns into
        // "&": geo:13.41,103.86?z=16 gives PRE_TAG_MAP_URL + "13.41,103.86&z=16".
        String link = "geo:13.41,103.86?z=16";
        webClient(activity).shouldOverrideUrlLoading(webView(activity), link);
        assertEquals(Const.PRE_TAG_MAP_URL + "13.41,103.86&z=16", shadowOf(activity).getNextStartedActivity().getDataString());
        // A link that already starts with the web map prefix is opened unchanged.
        String webLink = Const.PRE_TAG_MAP_URL + "18.79,98.98&z=17";
        webClient(activity).shouldOverrideUrlLoading(webView(activity), webLink);
        assertEquals(webLink, shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the maps app package is installed, the geo link is passed on as it is.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(activity.getPackageManager()).installPackage(maps);
        webClient(activity).shouldOverrideUrlLoading(webView(activity), link);
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());

        finishPage(activity);
        // A voice link with id 2 switches to the map tab and selects index 1, the second guide
        // point, showing its play bar and title.
        webClient(activity).shouldOverrideUrlLoading(webView(activity), Const.VOICE_URL + "?id=2");
        ShadowLooper.idleMainLooper();
        assertEquals(DetailActivity.TAB_IDX_MAP, activity.mView_pager.getCurrentItem());
        View mapPage = map(activity).getView();
        assertEquals(View.VISIBLE, mapPage.findViewById(R.id.lyPlay).getVisibility());
        assertEquals("中央塔", ((TextView) mapPage.findViewById(R.id.tvTip)).getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void mapLinkGoesToTheChineseWebMapInChina() throws Exception {
        DetailActivity activity = startDetail(sampleTemple()).get();
        webClient(activity).shouldOverrideUrlLoading(webView(activity), "geo:13.41,103.86");
        assertEquals(Const.PRE_TAG_MAP_URL_CN + "13.41,103.86", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
