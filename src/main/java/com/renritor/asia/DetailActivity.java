/*
 * Shows one temple's detail screen as a two-tab pager whose pages are fragments held in
 * mFragments. onCreate reads the temple and a web address from the launching intent, builds hot
 * points from the temple, adds the introduction fragment and calls initTabLayout, which links the
 * tab bar and the pager to each other and leaves the tabs disabled. createMapFrag later appends
 * the map fragment once and re-enables the tabs when there are hot points. Clicks, the back key
 * and the UI-hidden trim signal go to whichever fragment the pager currently shows, picked by
 * comparing its id with FRAG_ID_INTRODUCTION or FRAG_ID_MAP.
 */
package com.renritor.asia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.renritor.asia.Fragments.BaseFragent;
import com.renritor.asia.Fragments.IntroductionFragment;
import com.renritor.asia.Fragments.MapFragment;
import com.renritor.asia.Fragments.TabEntity;
import com.renritor.asia.Models.HotPoint;
import com.renritor.asia.Models.Temple;
import com.renritor.asia.global.BlinkTextView;
import com.renritor.asia.global.CustomViewPager;
import com.renritor.asia.global.Preference;
import com.renritor.asia.global.Utility;
import com.renritor.asia.global.ViewFindUtils;

import java.util.ArrayList;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    final String TAG = "DetailActivity";

    public static final int CHARGER_CONNECT_ID_NONE = 0;
    public static final String PRE_FIREBASE_AUTH_USER_ID = "user_id";
    final String RT_DB_NODE_PROFILE_ROOT = "UserProfile";   //暫時無用
    final String RT_DB_NODE_PROFILE_EMAIL = "email";        //暫時無用
    final String RT_DB_NODE_PROFILE_PW = "password";        //暫時無用
    final String RT_DB_NODE_RD_ROOT = "AndroidUser-posts";
    final String RT_DB_NODE_RD_CHARGE_RECORD = "charge_record";
    final String RT_DB_NODE_RD_START_CHARGE_TIME = "start_charge_time_a_day";
    final String RT_DB_NODE_RD_CHARGE_TIME = "charge_time_a_day";


    static final int REQ_BT_ENABLE = 101;


    //private
    private int FRAG_ID_INTRODUCTION = 1001;
    /**
     * Id given to the map fragment in createMapFrag; onClick matches it against the current
     * fragment's id to send GPS and camera clicks to that page.
     */
    private int FRAG_ID_MAP = 1002;

    /************************************************************************
     * dynamic Variables
     ************************************************************************/
    private Temple mTemple;

    private FragAdapter mFragAdapter;
    public CommonTabLayout mTabLayout;
    /**
     * Pager positions: the introduction fragment is always at 0, and the map fragment is at 1 once
     * createMapFrag adds it.
     */
    public static final int TAB_IDX_DETAIL = 0;
    public static final int TAB_IDX_MAP = 1;

    /**
     * Pages in pager order; FragAdapter reads this list live, so any change must be followed by
     * notifyDataSetChanged on mFragAdapter.
     */
    public ArrayList<Fragment> mFragments = new ArrayList<>();
    public CustomViewPager mView_pager;

    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private String[] stringUnselectIds = new String[]{"文章介紹", "語音導覽"};
    /**
     * In each icon array, index 0 is the introduction tab and index 1 the map tab, matching the
     * loop index in initTabLayout.
     */
    private int[] iconUnselectIds = new int[]{
            R.mipmap.introduction_g, R.mipmap.map_g};
    private int[] iconSelectIds = new int[]{
            R.mipmap.introduction_h, R.mipmap.map_h};
    //disable 圖示
    private int[] iconUnselectIds_disable = new int[]{R.mipmap.introduction_g, R.mipmap.tab_map_disable};
    /**
     * Used in place of the normal icon arrays when the temple yields an empty hot point list, so
     * the map tab shows its disabled icon.
     */
    private int[] iconSelectIds_disable = new int[]{R.mipmap.introduction_h, R.mipmap.tab_map_disable};

    private ArrayList<HotPoint> mListHotPoints = new ArrayList<>();
    /************************************************************************/

    private View mDecorView;
    private BlinkTextView tvGotoWeb;
    TextView tvTip;
    private String mWebURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_detail);

            Intent intent = getIntent();
            // The temple may be absent; then mTemple stays null and mListHotPoints keeps its empty
            // list, which initTabLayout treats as no hot points.
            mTemple=(Temple)intent.getSerializableExtra("temple");
            if(mTemple!=null){
                // The activity keeps the deepClone result rather than the deserialized extra, and
                // derives the hot points from it.
                mTemple = mTemple.deepClone();
                mListHotPoints = mTemple.buildHotPoints();
            }
            // Address opened by tapping tvGotoWeb in onClick.
            mWebURL=intent.getStringExtra("url");

            //intro frag
            mFragments.add(IntroductionFragment.getInstance(FRAG_ID_INTRODUCTION, "Introduction "));

            //detail view
            mDecorView = getWindow().getDecorView();

            // initTabLayout needs mDecorView, the tab layout and the single introduction fragment
            // in place before it builds the adapter.
            mTabLayout = ViewFindUtils.find(mDecorView, R.id.tab_layout);
            tvGotoWeb = findViewById(R.id.tvGotoWeb);
            initTabLayout();

            //if false, show some TIP
            if (!Preference.getRigster(this.getApplicationContext())) {
                // The tip view becomes visible only for unregistered users, but its text is set in
                // every case.
                tvGotoWeb.setVisibility(View.VISIBLE);
            }
            tvGotoWeb.setText(Preference.getUnrigsterTip(this));


        }catch(Exception e){
            // Any failure during setup is printed and passed to Utility.Assert instead of ending
            // onCreate with an exception.
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
    }

    private long exitTime = 0;


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Adds the map fragment at most once: the scan below sets b when a MapFragment is already
     * present, so repeated calls do nothing.
     */
    public void createMapFrag(){
        try {
            boolean b=false;
            for (Fragment fragment: mFragments){
                if(fragment instanceof MapFragment){
                    b=true;
                    break;
                }
            }
            if(!b){
                mFragments.add(MapFragment.getInstance(FRAG_ID_MAP, "Map "));
                // The adapter must be told about the new page before the pager can show position
                // 1.
                mFragAdapter.notifyDataSetChanged();
                // Tabs were disabled in initTabLayout; they come back only when hasHostPoints is
                // true, so a temple with an empty hot point list keeps them disabled.
                if(hasHostPoints()){
                    disableEnableControls(true, mTabLayout);
                }
            }
        } catch (Exception e) {
            Utility.Assert(e);
        }
    }

    /***********************************************************
     * UI
     ***********************************************************/

    /*
    為建立底端切換條跟chart情形，所定義的function
     */
    private void initTabLayout() {
        mTabLayout.setDividerColor(ContextCompat.getColor(this, R.color.green_gray_dark));
        mTabLayout.setDividerWidth(1);
        mTabLayout.setIndicatorColor(ContextCompat.getColor(this, R.color.main_color1));
        mTabLayout.setIconHeight(16); //tab 尺寸？
        mTabLayout.setIconWidth(16);
        mTabLayout.setIconMargin(12);  //文字跟icon之間
        mTabLayout.setTextSelectColor(ContextCompat.getColor(this, R.color.orange3));   //選取到的tab字色
        mTabLayout.setTextUnselectColor(ContextCompat.getColor(this, R.color.green_gray_dark)); //為選取到的tab字色
        mTabLayout.setTextsize(18);

        mView_pager = ViewFindUtils.find(mDecorView, R.id.view_pager);
        mFragAdapter = new FragAdapter(getSupportFragmentManager());
        mView_pager.setAdapter(mFragAdapter);

        // Only a non-null empty list counts as no hot points; a null list takes the else branch
        // and gets the normal icons, matching hasHostPoints.
        if(mListHotPoints!=null && mListHotPoints.size()<=0){
            for (int i = 0; i < 2; i++) {
                String title = "";
                if(i==1){
                    title = getString(R.string.tab_map2);
                }else if(i==0){
                    title = getString(R.string.tab_list2);
                }
                tabs.add(new TabEntity(title
                        , iconSelectIds_disable[i], iconUnselectIds_disable[i]));
            }
            mView_pager.setPagingEnabled(false);
        }else{
            for (int i = 0; i < 2; i++) {
                String title = "";
                if(i==1){
                    title = getString(R.string.tab_map2);
                }else if(i==0){
                    title = getString(R.string.tab_list2);
                }
                tabs.add(new TabEntity(title
                        , iconSelectIds[i], iconUnselectIds[i]));
            }
        }
        // setTabData builds the tab views from tabs, so the titles and icons chosen above must be
        // complete before this call.
        mTabLayout.setTabData(tabs);


        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Ignores taps on a tab that has no page yet; for example, before createMapFrag
                // mFragments has size 1, so tapping position 1 returns here and the pager stays on
                // the introduction.
                if(position>mFragments.size()-1){
                    return;
                }
                mView_pager.setCurrentItem(position);

                MapFragment mapFrag = null;
                for(Fragment frag : mFragments){
                    if(frag instanceof MapFragment){
                        mapFrag =(MapFragment)frag;
                        break;
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });


        mView_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the pager changes page by other means, such as
                // setCurrentItem.
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mView_pager.setCurrentItem(TAB_IDX_DETAIL);
        // Swipe paging is turned off in every case, so pages change only through the tab bar or
        // setCurrentItem.
        mView_pager.setPagingEnabled(false);

        //tabs stay disabled until the map fragment is created
        disableEnableControls(false, mTabLayout);
    }

    /*
     * UI method
     *
     * */
    public boolean hasHostPoints(){
        // Returns true when the list is null or has at least one entry; only a non-null empty list
        // gives false. For example, an empty list from buildHotPoints yields false and
        // createMapFrag then leaves the tabs disabled.
        Boolean b=false;
        try {
            if (mListHotPoints == null || mListHotPoints.size() > 0) {
                b = true;
            }
        }catch(Exception e){
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }

        return b;
    }

    private class FragAdapter extends FragmentPagerAdapter {

        public FragAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Counts mFragments at each call, so the page count grows from 1 to 2 once
            // createMapFrag adds the map.
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the tab layout, so the pager supplies none.
            return "";
        }
    }


    /**
     * Recursively disables/enables a view's children. This assumes that the
     * view and the children extends ViewGroup, otherwise nothing will happen.
     *
     * @param enable if you want to enable/disable view
     * @param vg     the view to recurse.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        // vg keeps its own enabled state; for the tab layout this means each tab view and
        // everything nested inside it is switched while the container itself is not.
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    //對於introduction frag用到
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The cast assumes every page extends BaseFragent; the key code is checked without the
            // action, so both the press and the release of back set these flags.
            BaseFragent frag = (BaseFragent) mFragments.get(mView_pager.getCurrentItem());

            if (FRAG_ID_INTRODUCTION == frag.id) {
                IntroductionFragment intFrag = (IntroductionFragment) frag;
                intFrag.mIsBackPress = true;
                intFrag.mIsPowerKey = false;
            }
        }


        // The event is always passed on, so the fragment flags are set in addition to, not instead
        // of, normal back handling.
        return super.dispatchKeyEvent(event);
    }

    //檢查目前frag id，判斷使用何frag，UI隱藏的時候被執行
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer visible; the introduction
        // page's actions are stopped then unless its mIsLauchAction flag is set.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            BaseFragent frag = (BaseFragent) mFragments.get(mView_pager.getCurrentItem());

            if (FRAG_ID_INTRODUCTION == frag.id) {
                //on exist
                IntroductionFragment intFrag = (IntroductionFragment) frag;
                if (!intFrag.mIsLauchAction) {
                    intFrag.mIsPowerKey = false;
                    intFrag._StopAllAction();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The current fragment is looked up before the click id is checked, so even the web
            // link click depends on the pager position being a valid index.
            int nIdx = mView_pager.getCurrentItem();
            BaseFragent frag = (BaseFragent) mFragments.get(nIdx);
            int id = v.getId();

            // The web link is handled the same way whichever page is shown.
            if (id == R.id.tvGotoWeb) {
                // jump to web
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebURL));
                this.startActivity(intent);
            }
            else if (FRAG_ID_INTRODUCTION == frag.id) {
                IntroductionFragment intFrag = (IntroductionFragment) frag;

                // Back, dummy back and the other controls act only when the introduction page is
                // current; on the map page only GPS and camera are handled.
                if (id == R.id.imageButtonBack) {
                    intFrag.finishEx();
                }
                else if (id == R.id.buttonGPS) {
                    intFrag.doGPS();
                }else if (id == R.id.btnCam) {
                    intFrag.doCamera();
                }
                else if (id == R.id.btnDummyBack) {
                    intFrag.doDummyBack();
                }
            }

            else if (FRAG_ID_MAP == frag.id) {
                MapFragment mapFrag = (MapFragment) frag;
                if (id == R.id.buttonGPS) {
                    mapFrag.doGPS();
                }else if (id == R.id.btnCam) {
                    mapFrag.doCamera();
                }
            }

        } catch (Exception e) {
            // Failures in a click handler are only printed, so a failed click leaves the screen as
            // it was.
            e.printStackTrace();
        }
    }
}
