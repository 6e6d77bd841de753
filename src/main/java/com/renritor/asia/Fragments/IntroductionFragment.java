/*
 * Shows one Temple taken from the host activity's Intent: its HTML goes into a ScrollWebView, and
 * text views show its title, how far away it is, and either a countdown time or a fare estimate.
 * Locations come from a bound GPSService, both on connect and through a local broadcast, and each
 * one goes into _UpdateDistanceView, which recomputes mTemple.distance and refreshes the distance
 * and price text. The start button confirms with a dialog and then drives a Handler loop.
 * MSG_START_TIMER starts the Stopwatch, and MSG_UPDATE_TIMER reposts itself until the time runs
 * out. At that point a tone thread and a blink thread start, and they run until _Reset or
 * _StopAllAction stops them. The service is bound in onStart and unbound in onStop; the receivers
 * are registered in onCreateView and unregistered in onDestroy.
 */
package com.renritor.asia.Fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.markushi.ui.CircleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.flyco.tablayout.SegmentTabLayout;
import com.renritor.asia.DetailActivity;
import com.renritor.asia.GPSService;
import com.renritor.asia.Models.Temple;
import com.renritor.asia.R;
import com.renritor.asia.Widgets.ScrollWebView;
import com.renritor.asia.global.Const;
import com.renritor.asia.global.Stopwatch;
import com.renritor.asia.global.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * _this and id come from BaseFragent, and _this is only assigned inside onCreateView. Any method
 * here that uses _this before that point, or after setup failed early, works with whatever value
 * BaseFragent left in it.
 */
public class IntroductionFragment extends BaseFragent {
    final String TAG = IntroductionFragment.class.getSimpleName();

    /**
     * Tab 相关
     */
    private SegmentTabLayout mTabLayout_3;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<Fragment> mFragments2 = new ArrayList<>();

    /**
     * segment tab
     */
    private String mTitle;
    private String[] mTitles_3 = {"充電"};

    /**
     * 其他
     */
    private long exitTime = 0;

    /**
     * Android view
     */
    private TextView mtextViewTime;
    private TextView mtextViewLabel;
    private TextView mtextViewTitle;
    private TextView mtextViewDis;
    private ScrollWebView mWebView;
    private ImageButton mButtonStart;
    private View mDecorView;
    TextView tvTip;

    static boolean isChargeing;
    private int currenBatteryLevel = -1;
    private static long beginChargeTime;
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntentStopCharge;
    Handler _Handler;
    final int MSG_START_TIMER = 0;
    final int MSG_PAUSE_TIMER = 1;
    final int MSG_UPDATE_TIMER = 2;
    final int MSG_HIDE_BUTTOM = 3;
    /**
     * Delay in milliseconds between MSG_UPDATE_TIMER posts. The text only changes once per whole
     * second, so most refreshes write the same string again.
     */
    final int REFRESH_RATE = 100;
    Stopwatch timer = new Stopwatch();
    private LinearLayout mMainLayout = null;
    private RelativeLayout mLayout2 = null;
    private ImageView mTimeImage = null;
    /**
     * Countdown length in seconds, copied from mTemple.time. A value of 0 means there is no
     * countdown: _UpdateDistanceView then shows R.string.all and _Reset hides mLayout2.
     */
    private Integer mLeftTime = 0;
    private CountDownTimer mCountDownTimer;
    private BroadcastReceiver mReceiver = null;
    Temple mTemple = null;
    /**
     * True from just before this fragment launches an outside activity until onActivityResult sees
     * request code 101–104. Only the map-link path resets it when the launch itself throws.
     */
    public Boolean mIsLauchAction = false;
    /**
     * Only ScreenReceiver writes this field, and only ever to false. Being static, the value
     * outlives a single fragment instance.
     */
    public static boolean wasScreenOn = true;
    private static final int PERMISION_CAMERA = 1001;

    @BindView(R.id.btnCam)
    CircleButton btnCam;

    @BindView(R.id.buttonGPS)
    CircleButton buttonGPS;

    @BindView(R.id.lyTitlebar)
    RelativeLayout lyTitlebar;

    private Unbinder unbinder;

    /**
     * Sets mTitle and the inherited id directly on the new instance rather than through an
     * arguments Bundle.
     */
    public static IntroductionFragment getInstance(int id, String title) {
        IntroductionFragment sf = new IntroductionFragment();
        sf.mTitle = title;
        sf.id = id;
        return sf;
    }

    @Override
    public void initView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not resolved against any
        // container.
        View view = inflater.inflate(R.layout.fr_introduction, null);

        // Binds btnCam, buttonGPS and lyTitlebar. The Unbinder is kept so onDestroy can release
        // those bindings.
        unbinder = ButterKnife.bind(this, view);


        try
        {
            //bind complete
            _this = getActivity();

            Intent intent = _this.getIntent();
            Temple temple = (Temple) intent.getSerializableExtra("temple");
            // mTemple holds the result of deepClone(), and mTemple is the object whose distance
            // later gets written. If the "temple" extra is missing, temple is null and this call
            // throws, so the outer catch skips all remaining setup and the bare layout is
            // returned.
            mTemple = temple.deepClone();

            String dis = (String) intent.getSerializableExtra("dis.string");
            // The flag defaults to false when the extra is absent. It only decides which distance
            // message the first _UpdateDistanceView call shows.
            Boolean has_gps = intent.getBooleanExtra("has.gps", false);
            mtextViewTime = view.findViewById(R.id.textViewTime);
            mButtonStart = view.findViewById(R.id.buttonStart);
            mWebView = view.findViewById(R.id.webview);
            mtextViewTitle = view.findViewById(R.id.textViewTile);
            mtextViewLabel = view.findViewById(R.id.textViewTip);
            mMainLayout = view.findViewById(R.id.layout1);
            mLayout2 = view.findViewById(R.id.layout2);
            mtextViewDis = view.findViewById(R.id.textViewDis);
            mTimeImage = view.findViewById(R.id.imageTime);

            //find view by id
            View btnDummyBack = view.findViewById(R.id.btnDummyBack);
            btnDummyBack.setOnClickListener(mOnClickListener);

            // WebView settings: JavaScript, file access and content access are on; cross-origin
            // access from file URLs is off; pinch zoom works without on-screen controls; the cache
            // is never used; and text is laid out in a single column.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // shouldOverrideUrlLoading returns true on every path, so the WebView never leaves the
            // loaded content and each tapped link is handled here in code instead. onPageFinished
            // asks the host to build its map fragment once a page has finished loading.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,String url){
                    // image links are swallowed, map links open a map app, voice links jump to the map tab
                    boolean ret = Utility.IsImageURL(url).length() > 0? true:false;
                    if(ret){
                    }
                    else
                    {
                        // Checks whether the Google Maps package is installed.
                        // NameNotFoundException leaves pkgInfo null, so hasGoogleMap stays false.
                        final PackageManager packageManager = _this.getPackageManager();
                        PackageInfo pkgInfo = null;
                        try {
                            pkgInfo = packageManager.getPackageInfo("com.google.android.apps.maps", 0);
                        }catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        boolean hasGoogleMap = false;
                        if(pkgInfo != null)
                        {
                            hasGoogleMap = true;
                        }

                        ret = Utility.IsMapURL(url);
                        if(ret)
                        {
                            // With the map app installed, web map prefixes (plain and CN) become
                            // the geo prefix, and every '&' becomes '?'. For example,
                            // PRE_TAG_MAP_URL + "a&b" turns into PRE_TAG_MAP_GEO + "a?b".
                            if(hasGoogleMap)
                                url = url.replace(Const.PRE_TAG_MAP_URL, Const.PRE_TAG_MAP_GEO).replace(Const.PRE_TAG_MAP_URL_CN, Const.PRE_TAG_MAP_GEO).replace("&", "?");
                            else
                            {
                                // Without the app, the link goes the other way: a geo link's '?'
                                // turns back into '&', and the geo prefix becomes the web map URL,
                                // using the CN form when Utility.Is_ZH_CN() is true.
                                if(url.startsWith(Const.PRE_TAG_MAP_GEO))
                                    url = url.replace("?", "&");
                                if(Utility.Is_ZH_CN())
                                    url = url.replace(Const.PRE_TAG_MAP_GEO, Const.PRE_TAG_MAP_URL_CN);
                                else
                                    url = url.replace(Const.PRE_TAG_MAP_GEO, Const.PRE_TAG_MAP_URL);
                            }



                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                            try
                            {
                                // The flag is set before the launch. If no activity can handle the
                                // Intent, startActivityForResult throws, and the catch clears the
                                // flag again.
                                mIsLauchAction = true;
                                startActivityForResult(intent, 104);
                            }
                            catch (Exception e)
                            {
                                mIsLauchAction = false;
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            if(url.contains(Const.VOICE_URL)){
                                try {


                                    DetailActivity detailActivity = (DetailActivity) _this;
                                    // This assumes page TAB_IDX_MAP of the host's fragment list is
                                    // the MapFragment. A cast failure lands in the catch and goes to
                                    // Utility.Assert.
                                    MapFragment mapFragment = (MapFragment) detailActivity.mFragments.get(DetailActivity.TAB_IDX_MAP);
                                    // The map is only recentred and the pager only switched to the
                                    // map tab when the host reports host points; otherwise a voice
                                    // link does nothing.
                                    if(detailActivity.hasHostPoints() ==true) {

                                        mapFragment.changeCenterTo(url);
                                        detailActivity.mView_pager.setCurrentItem(DetailActivity.TAB_IDX_MAP);
                                    }

                                }catch (Exception e)
                                {
                                    Utility.Assert(e);
                                }
                            }
                        }

                    }

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // This runs after every finished load. A host that is not a DetailActivity
                    // throws ClassCastException, which is handed to Utility.Assert.
                    try {
                        DetailActivity dc = (DetailActivity) getActivity();
                        dc.createMapFrag();
                    }catch (Exception e){
                        Utility.Assert(e);
                    }
                }
            });
            mWebView.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener()
            {

                @Override
                public void onPageEnd(int l, int t, int oldl, int oldt)
                {
                }

                @Override
                public void onPageTop(int l, int t, int oldl, int oldt)
                {
                }

                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt)
                {
                    // ButterKnife sets bound fields back to null on unbind in onDestroy, so both
                    // buttons are null-checked before use.
                    if(buttonGPS != null) {
                        buttonGPS.setVisibility(View.GONE);
                    }

                    if(btnCam != null)
                        btnCam.setVisibility(View.GONE);

                    // At most one MSG_HIDE_BUTTOM is pending, so the 2 s delay counts from the
                    // first scroll, not the last. When it fires, both buttons are made visible
                    // again.
                    if(!mHandler.hasMessages(MSG_HIDE_BUTTOM))
                        mHandler.sendEmptyMessageDelayed(MSG_HIDE_BUTTOM, 2000);
                }

            });
            // The empty base URL makes the page's relative links resolve against nothing; the HTML
            // string is taken from mTemple.content as is.
            mWebView.loadDataWithBaseURL("", mTemple.content, "text/html", "utf-8", null);

            mLeftTime = mTemple.time;

            mButtonStart.setOnClickListener(startListener);

            mtextViewTitle.setText(mTemple.title);

            mtextViewDis.setText(dis);

            // The screen receiver is registered only while mReceiver is null, so a second
            // onCreateView on the same instance does not register it twice. It subscribes to three
            // actions but only acts on screen-off.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            if(mReceiver == null) {
                mReceiver = new ScreenReceiver();
                _this.registerReceiver(mReceiver, filter);
            }

            // Registers for GPS data broadcasts. The first distance view then uses the has_gps
            // flag from the Intent and no location, so mTemple.distance keeps whatever value the
            // Temple arrived with.
            LocalBroadcastManager.getInstance(_this).registerReceiver(mBroadcastReceiver, makeIntentFilter());
            _UpdateDistanceView(has_gps, null);



        }catch (Exception e)
        {
            e.printStackTrace();
            // Any failure above ends setup at that point and reports through Utility.Assert. The
            // view is still returned, with whatever parts had already been set.
            Utility.Assert(e.getMessage());
        }



        return view;
    }

    /**
     * Stays null until onServiceConnected runs. A GPS broadcast that arrives earlier throws inside
     * the receiver's try block and is only printed.
     */
    private GPSService.LocalBinder mGPSService = null;
    private ServiceConnection mServiceConnectionCallback = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Starts updates through the binder and reads the current location right away. A null
            // location means has_gps is false, so the distance text shows R.string.gps_tip.
            try {
                mGPSService = (GPSService.LocalBinder) service;
                mGPSService.Start();
                mLocation = mGPSService.GetCurrentLocation();


                Boolean has_gps = false;
                if(mLocation != null)
                    has_gps = true;

                _UpdateDistanceView(has_gps, mLocation);

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * On each BROADCAST_GPS_DATA it reads the latest location from the binder and passes has_gps
     * as true even when that location is null. In that case the distance is not recomputed, and
     * the old mTemple.distance is compared against the radius.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            try {
                if (GPSService.BROADCAST_GPS_DATA.equals(action))
                {
                    mLocation = mGPSService.GetCurrentLocation();
                    _UpdateDistanceView(true, mLocation);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GPSService.BROADCAST_GPS_DATA);
        return intentFilter;
    }


    @Override
    public void onResume()
    {
        super.onResume();

    }

    /**
     * Only btnDummyBack is handled. It finishes the activity without going through finishEx, so
     * mIsBackPress stays false on this path.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try
            {
                if(v.getId() == R.id.btnDummyBack) {

                    _this.finish();
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    /**
     * Stops the tone and blink threads. If the countdown is running, it also drops the pending
     * MSG_UPDATE_TIMER so the loop ends, resets the Stopwatch, and shows the tip1 toast.
     */
    public void _StopAllAction()
    {
        try {
            //////////stop all actions////////////
            _StopTone();
            _StopBlink();

            ///////////////////////////////////////
            if(timer.isRunning() == true)
            {
                mHandler.removeMessages(MSG_UPDATE_TIMER);
                timer.reset();
                Toast toast;
                String message  = getString(R.string.tip1);
                toast  = Toast.makeText(_this.getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.show();

            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return;
    }

    private void _InitActionBar()
    {

        // getActionBar() returns the framework ActionBar, which is null for activities that lack
        // one; this method does not catch that case.
        ActionBar mActionBar = _this.getActionBar();
        {
            // Custom layout and center it
            mActionBar.setCustomView(R.layout.actionbar_custom);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayUseLogoEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setTitle("");
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();
        try {
            Intent intent = new Intent(_this, GPSService.class);
            // Flag 0 means the call does not create the service, so onServiceConnected only fires
            // once GPSService is running.
            _this.bindService(intent, mServiceConnectionCallback, 0);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void onStop()
    {
        super.onStop();
        try {

            // Unbinding here pairs with the bind in onStart.
            _this.unbindService(mServiceConnectionCallback);

            // For a priced temple, the time area shows a fare instead. For example, price 0.5 and
            // distance 7.3 give 3.65, which Math.ceil turns into 4, followed by the literal
            // currency suffix. When distance is at least pricemaxdist, the "too far" literal is
            // shown instead, and the start button is disabled in both cases.
            if(mTemple.price > 0)
            {
                mtextViewLabel.setText("嘟嘟車資預估：");


                if(mTemple.pricemaxdist > mTemple.distance)
                {
                    Double cost = mTemple.price * mTemple.distance;

                    cost  = Math.ceil(cost);
                    mtextViewTime.setText(cost.intValue() + " 美金");
                }
                else
                {
                    mtextViewTime.setText("距離過遠");
                }


                mButtonStart.setEnabled(false);
            }
            else
            {
                // The countdown is stopped on onStop only after finishEx has set mIsBackPress; for
                // any other stop it keeps running.
                if(mIsBackPress == true)
                    _StopAllAction();

                mIsPowerKey = true;
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Receivers are unregistered before the ButterKnife bindings are released. _StopAllAction runs
     * last; it only touches the threads, the Stopwatch and a toast.
     */
    public void onDestroy()
    {
        if(mReceiver != null) {
            _this.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if(mBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(_this).unregisterReceiver(mBroadcastReceiver);

        unbinder.unbind();

        // Leaving by any way (btnDummyBack calls finish directly) stops the countdown, tone and blink.
        _StopAllAction();

        super.onDestroy();
    }

    /**
     * Called from the time-up dialog, either its OK button or the back key. It silences the alarm,
     * re-enables start, and restores the full countdown text, or hides mLayout2 when there is no
     * countdown.
     */
    private void _Reset()
    {
        try {
            _StopTone();
            _StopBlink();
            mButtonStart.setEnabled(true);

            if (mLeftTime > 0)
                mtextViewTime.setText(Utility.GetWatchTimeString(mLeftTime, getString(R.string.time_format)));
            else
            {
                mLayout2.setVisibility(View.GONE);
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The dialog title reads tip3 plus the full countdown time, or is empty when mLeftTime is 0.
     * The only button is OK, which disables start and posts MSG_START_TIMER; closing the dialog
     * any other way leaves everything unchanged.
     */
    private View.OnClickListener startListener = new View.OnClickListener() {

        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(_this);
            String message  = "";
            if(mLeftTime > 0)
                message=  getString(R.string.tip3) + ": " + Utility.GetWatchTimeString(mLeftTime, getString(R.string.time_format));
            builder.setTitle(message)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mButtonStart.setEnabled(false);
                            mHandler.sendEmptyMessage(MSG_START_TIMER);

                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    };
    /**
     * ACTION_SCREEN_ON and ACTION_USER_PRESENT are delivered here too, but they are ignored.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                wasScreenOn = false;
            }
        }

    }

    ;
    /**
     * The no-argument Handler is tied to the Looper of the thread that builds the fragment. That
     * is why every timer step can touch views directly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_TIMER:
                    timer.start(); // start timer
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
                    break;
                // Elapsed milliseconds are cut down to whole seconds. For example, with mLeftTime
                // 60 and 12345 ms elapsed, v is 12 and 48 is shown. From 60000 ms onward, leftTime
                // is 0 or below and the final branch runs.
                case MSG_UPDATE_TIMER:
                    Long v = timer.getElapsedTime();

                    v = v / 1000;
                    Integer leftTime = mLeftTime - v.intValue();

                    if (leftTime > 0) {
                        mtextViewTime.setText(Utility.GetWatchTimeString(leftTime, getString(R.string.time_format)));
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE);
                    } else {
                        // Time is up. No further MSG_UPDATE_TIMER is posted, so the loop stops
                        // here. The dialog's key listener consumes every key, and back also calls
                        // _Reset.
                        AlertDialog.Builder builder ;



                        builder = new AlertDialog.Builder(_this);
                        AlertDialog dialog;

                        builder.setTitle(getString(R.string.tip2))
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        _Reset();

                                    }
                                });
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    _Reset();
                                }
                                return true;
                            }
                        });

                        dialog = builder.create();
                        dialog.show();

                        // The Stopwatch is reset, and the displayed value is the final leftTime,
                        // which is 0 or below.
                        timer.reset();
                        mtextViewTime.setText(Utility.GetWatchTimeString(leftTime, getString(R.string.time_format)));

                        _StartTone();
                        _StartBlink();
                    }

                    break;

                // Pending updates are removed before the pause so the display freezes on its last
                // value.
                case MSG_PAUSE_TIMER:
                    mHandler.removeMessages(MSG_UPDATE_TIMER);
                    timer.pause(); // pause timer

                    break;
                // Runs two seconds after the first scroll and makes both floating buttons visible
                // again.
                case MSG_HIDE_BUTTOM:
                    if(buttonGPS!= null) {
                        buttonGPS.setVisibility(View.VISIBLE);
                    }
                    if(btnCam != null)
                        btnCam.setVisibility(View.VISIBLE);

                    break;

            }
        }
    };

    private Thread runnableTone = null;
    /**
     * Volatile so the tone thread sees the stop flag written from the UI thread.
     */
    volatile boolean mInterrupt = false;

    /**
     * Only one tone thread can exist while runnableTone is non-null. Each loop creates a
     * ToneGenerator, plays TONE_CDMA_ALERT_AUTOREDIAL_LITE for about 1 s, and releases it before
     * checking mInterrupt again.
     */
    private void _StartTone() {


        if (runnableTone == null) {
            runnableTone = new Thread() {
                public void run() {
                    while (mInterrupt == false) {
                        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
                        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE);

                        try {
                            // An interrupt from _StopTone only cuts this sleep short. The tone is
                            // still stopped and released before the loop checks mInterrupt again.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }

                        toneGenerator.stopTone();
                        toneGenerator.release();
                    }
                }
            };

            // The flag is cleared before start so that a flag left true by an earlier stop does
            // not end the new thread at once.
            mInterrupt = false;
            runnableTone.start();
        }
    }


    /**
     * runnableTone is set back to null so the next _StartTone builds a new thread. The old thread
     * ends after its current pass through the loop.
     */
    private void _StopTone() {
        try {
            if (runnableTone != null) {
                runnableTone.interrupt();
                mInterrupt = true;
                runnableTone = null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private Thread runnableBlink = null;
    volatile boolean mInterrupt2 = false;
    /**
     * Read and written only inside the Runnable posted to the UI thread.
     */
    Boolean state = false;

    /**
     * Every 500 ms, the UI thread flips mMainLayout between red and main_color. The first toggle
     * goes to main_color because state starts false, and a toggle after _StopBlink leaves main_color.
     */
    private void _StartBlink() {
        if (runnableBlink == null) {
            runnableBlink = new Thread() {
                public void run() {
                    while (mInterrupt2 == false) {

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }

                        _this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (state && !mInterrupt2) {
                                    state = false;
                                    mMainLayout.setBackgroundColor(_this.getResources().getColor(R.color.red));
                                } else {
                                    state = true;
                                    mMainLayout.setBackgroundColor(_this.getResources().getColor(R.color.main_color));
                                }
                            }
                        });
                    }
                }
            };

            // As with the tone, the stop flag is reset before the new blink thread starts.
            mInterrupt2 = false;
            runnableBlink.start();
        }
    }

    /**
     * runnableBlink is set back to null so a later _StartBlink can start a new thread. The old
     * thread may post one more toggle before it exits.
     */
    private void _StopBlink() {
        try {
            if (runnableBlink != null) {
                runnableBlink.interrupt();
                mInterrupt2 = true;
                runnableBlink = null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * gps_pos is "lat,lng": index 0 is the latitude and index 1 the longitude. A malformed value
     * throws, the catch swallows it, and the rest of the refresh is skipped. A null location
     * leaves mTemple.distance (in km, from the haversine call) unchanged.
     */
    private void _UpdateDistanceView(Boolean has_gps, Location location)
    {
        try {
            String[] gps_pos_array = mTemple.gps_pos.split(",");

            if(location != null) {
                mTemple.distance = Utility.haversine_km(location.getLatitude(), location.getLongitude(), Double.parseDouble(gps_pos_array[0]), Double.parseDouble(gps_pos_array[1]));
            }
            if (mLeftTime > 0)
                mtextViewTime.setText(Utility.GetWatchTimeString(mLeftTime, getString(R.string.time_format)));
            else
            {
                mtextViewTime.setText(getString(R.string.all));


            }

            if(has_gps == true)
            {
                // Inside the radius, dis_tip1 is shown. Otherwise the distance left to the radius
                // is formatted with one decimal and passed as dis_tip3's format argument. For
                // example, distance 3.46 and radius 1.0 give "2.5", or "2,5" in a locale that uses
                // a decimal comma.
                if(mTemple.distance <= mTemple.radius)
                {
                    mtextViewDis.setText(getString(R.string.dis_tip1));

                }
                else
                {
                    String originalString, updatedString;
                    originalString = getString(R.string.dis_tip3);
                    updatedString = String.format("%.1f", (mTemple.distance - mTemple.radius));
                    String myStringText = String.format(originalString, updatedString);
                    mtextViewDis.setText(myStringText);
                }
            }
            else
            {
                mtextViewDis.setText(getString(R.string.gps_tip));
            }

            // A price overrides the time text written above with a fare. For example, price 1.2
            // and distance 2.6 give 3.12, which Math.ceil turns into 4, shown with item_text2.
            // When distance is not below pricemaxdist, item_text3 is shown instead.
            if(mTemple.price > 0)
            {
                mtextViewLabel.setText(getString(R.string.item_text1));
                mTimeImage.setImageResource(R.drawable.money2);
                if(mTemple.pricemaxdist > mTemple.distance)
                {
                    Double cost = mTemple.price * mTemple.distance;

                    cost  = Math.ceil(cost);

                    mtextViewTime.setText(cost.intValue() + getString(R.string.item_text2));
                }
                else
                {
                    mtextViewTime.setText(getString(R.string.item_text3));
                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Static, so the last location read from the binder is shared by all instances and outlives
     * any one of them.
     */
    static Location mLocation = null;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a successful capture, a media scan of desFile is broadcast so the photo shows up
        // in galleries. The toast names the folder path as Pictures/stopasia/ plus the temple
        // title.
        if(requestCode == 101)
        {
            if (resultCode == Activity.RESULT_OK) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(desFile);
                mediaScanIntent.setData(contentUri);
                _this.sendBroadcast(mediaScanIntent);
                String tip4 = getString(R.string.tip4);
                String filedir = "Pictures/stopasia/" + mTemple.title;
                String message = tip4 + " " + filedir;


                Toast toast  = Toast.makeText(_this.getApplicationContext(), message, Toast.LENGTH_LONG);
                toast.show();

            }
        }

        // Codes 101 (camera), 103 (geo intent) and 104 (map link) are the ones launched in this
        // class. Any of the four codes ends the outside-activity state.
        if(requestCode == 101 || requestCode == 102 || requestCode == 103 || requestCode== 104)
        {
            mIsLauchAction = false;
        }
    }

    public Boolean mIsBackPress = false;
    public Boolean mIsPowerKey = false;
    @Override
    public void finishEx() {
        try
        {
            super.finishEx();

            mIsBackPress = true;



        }catch (Exception e)
        {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }

    }

    /**
     * Builds a geo URI that both centres on and queries the temple position. For example, gps_pos
     * "13.41,103.86" gives "geo:13.41,103.86?q=13.41,103.86". If the launch throws, the catch does
     * not clear mIsLauchAction.
     */
    public void doGPS() {
        try
        {

            mIsLauchAction = true;
            String pos = mTemple.gps_pos;
            String url = String.format("geo:%s?q=%s",pos,pos);
            Uri intentUri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
            startActivityForResult(intent, 103);


        }catch (Exception e)
        {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
    }

    /**
     * Creates Pictures/stopasia and then a subfolder named after the title, one level at a time
     * with mkdir. A failed mkdir returns early with mIsLauchAction still true. The photo file is
     * named from the current time in milliseconds plus ".jpg", and the camera writes to it through
     * EXTRA_OUTPUT.
     */
    public void doCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // create a folder to store file
            mIsLauchAction = true;
            File dirFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "/stopasia/");

            if (!dirFile.exists() && !dirFile.mkdir()) {
                return;
            }

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(dirFile);
            mediaScanIntent.setData(contentUri);
            _this.sendBroadcast(mediaScanIntent);

            dirFile = new File(dirFile, "/" + mTemple.title);
            if (!dirFile.exists() && !dirFile.mkdir()) {
                return;
            }
            Time t = new Time();
            t.setToNow();
            String picName = Long.toString(t.toMillis(false)) + ".jpg";
            desFile = new File(dirFile, picName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(desFile));
            startActivityForResult(intent, 101);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Goes through finishEx, which sets mIsBackPress, unlike the direct finish in
     * mOnClickListener.
     */
    public void doDummyBack() {

        try
        {
            finishEx();

        }catch (Exception e)
        {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }

    }
    /**
     * Target file of the latest capture. doCamera writes it and onActivityResult reads it for
     * request code 101, so it must survive until the camera returns.
     */
    File desFile = null;
}
