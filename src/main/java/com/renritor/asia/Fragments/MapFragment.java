/*
 * Shows the temple's guide points as map markers and as a list, and lets the user pick one to show
 * its title and play its voice. onCreateView builds the point list from the temple in the
 * activity's intent. The adapter, the markers (tagged by index) and selectPoint all refer to that
 * one list by position. Location broadcasts from GPSService refill each point's distance, and the
 * list shows distances once the first broadcast arrives. The MapView is fed each fragment
 * lifecycle call, and the service bound in onStart is unbound in onStop.
 */
package com.renritor.asia.Fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renritor.asia.DetailActivity;
import com.renritor.asia.GPSService;
import com.renritor.asia.Models.HotPoint;
import com.renritor.asia.Models.Temple;
import com.renritor.asia.R;
import com.renritor.asia.global.Const;
import com.renritor.asia.global.Utility;

import java.util.ArrayList;

/**
 * Map tab: the temple's guide points on a map and in a list; choosing one shows its play bar.
 */
public class MapFragment extends BaseFragent implements OnMapReadyCallback {

    @BindView(R.id.slidingContainer)
    LinearLayout slidingContainer;

    @BindView(R.id.mapContainer)
    MapView mapContainer;

    @BindView(R.id.lyTitlebar)
    RelativeLayout lyTitlebar;

    @BindView(R.id.layoutListExpand)
    RelativeLayout layoutListExpand;

    /**
     * Overlay that is visible, covering the map, only when the temple yields no guide points.
     */
    @BindView(R.id.disableMap)
    View disableMap;

    @BindView(R.id.listStation)
    ListView lvStation;

    @BindView(R.id.btnPlay)
    ImageButton btnPlay;

    @BindView(R.id.tvTip)
    TextView tvTip;

    @BindView(R.id.textViewTile)
    TextView textViewTile;

    @BindView(R.id.lyPlay)
    LinearLayout lyPlay;

    /**
     * Arrow beside the list toggle: rotation 0 while the list is shown, 180 while it is hidden.
     */
    @BindView(R.id.ivExpand)
    ImageView ivExpand;

    private Unbinder unbinder;
    private String mTitle;
    Temple mTemple = null;
    /**
     * ArrayAdapter keeps this same list, so distances written here show after
     * notifyDataSetChanged, and each marker's tag is an index into it.
     */
    private ArrayList<HotPoint> mHotPoints = new ArrayList<>();
    private ArrayAdapter<HotPoint> mAdapter;
    /**
     * Null until selectPoint runs; _PlayVoice and onMapReady read it.
     */
    private HotPoint mCurrentPoint = null;
    /**
     * False until the first location broadcast, so rows show an empty distance before any fix.
     */
    private boolean mHasGPS = false;
    /**
     * Null until onMapReady, so selectPoint moves the camera only once the map exists.
     */
    private GoogleMap mMap = null;
    /**
     * Non-null exactly while a voice is loaded; the play button toggles on this, not on its
     * selected state.
     */
    private MediaPlayer mPlayer = null;
    private GPSService.LocalBinder mGPSService = null;

    /**
     * Sets the title and the base class's id field directly on the new instance.
     */
    public static MapFragment getInstance(int id, String title) {
        MapFragment sf = new MapFragment();
        sf.mTitle = title;
        sf.id = id;
        return sf;
    }

    @Override
    public void initView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_map, null);

        // Binds the @BindView fields to this view; onDestroyView releases them through unbinder.
        unbinder = ButterKnife.bind(this, view);

        // Any failure below is logged and the view is still returned, possibly only partly set up.
        try {
            _this = getActivity();

            // Without a temple extra this yields null, so the next line throws into the catch.
            Temple temple = (Temple) _this.getIntent().getSerializableExtra("temple");
            mTemple = temple.deepClone();
            mHotPoints = mTemple.buildHotPoints();

            textViewTile.setText(mTemple.title);
            // Example: an empty point list has size 0, so the overlay becomes visible over the
            // map.
            disableMap.setVisibility(mHotPoints.size() > 0 ? View.GONE : View.VISIBLE);
            lyPlay.setVisibility(View.GONE);

            mAdapter = new ArrayAdapter<HotPoint>(_this, android.R.layout.simple_list_item_2, android.R.id.text1, mHotPoints) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // super.getView fills text1 from the item's toString(). The next lines
                    // overwrite both lines from the point: the distance is in km to one decimal
                    // (1.234 shows as "1.2 公里") and stays empty until a fix sets mHasGPS.
                    View row = super.getView(position, convertView, parent);
                    HotPoint point = getItem(position);
                    ((TextView) row.findViewById(android.R.id.text1)).setText(point.title);
                    ((TextView) row.findViewById(android.R.id.text2)).setText(mHasGPS ? String.format("%.1f 公里", point.distance) : "");
                    return row;
                }
            };
            lvStation.setAdapter(mAdapter);
            lvStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The row position equals the index in mHotPoints because the adapter wraps
                    // that list.
                    selectPoint(position);
                }
            });

            layoutListExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list's own visibility is the toggle state; anything other than VISIBLE
                    // counts as hidden.
                    boolean show = lvStation.getVisibility() != View.VISIBLE;
                    lvStation.setVisibility(show ? View.VISIBLE : View.GONE);
                    ivExpand.setRotation(show ? 0 : 180);
                }
            });

            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A live player means a voice is playing, so a tap stops it; otherwise it
                    // starts the current point's voice.
                    if (mPlayer != null) {
                        _StopVoice();
                    } else {
                        _PlayVoice();
                    }
                }
            });

            // MapView needs onCreate before getMapAsync; onMapReady runs once the map is ready.
            mapContainer.onCreate(savedInstanceState);
            mapContainer.getMapAsync(this);

            // Location broadcasts arrive for as long as the view exists; onDestroyView unregisters
            // the receiver.
            LocalBroadcastManager.getInstance(_this).registerReceiver(mBroadcastReceiver, new IntentFilter(GPSService.BROADCAST_GPS_DATA));
        } catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e);
        }

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mTemple.getGPSPos(), mTemple.zoom_level));
        for (int i = 0; i < mHotPoints.size(); i++) {
            HotPoint point = mHotPoints.get(i);
            Marker marker = mMap.addMarker(new MarkerOptions().position(_ToLatLng(point.location)).title(point.title));
            // The tag is the point's index, which the click listener hands to selectPoint.
            marker.setTag(i);
        }
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                selectPoint((Integer) marker.getTag());
                // Returning false keeps the map's default marker handling, which also shows the
                // title in an info window.
                return false;
            }
        });
        // selectPoint skipped the camera move for a point chosen before the map was ready, so the
        // move is applied here.
        if (mCurrentPoint != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(_ToLatLng(mCurrentPoint.location)));
        }
    }

    /**
     * The point at position in guide_points becomes the current one and its play bar shows.
     */
    public void selectPoint(int position) {
        // The previous point's voice is released first, so it does not keep playing.
        _StopVoice();
        // A position outside mHotPoints throws IndexOutOfBoundsException to the caller.
        mCurrentPoint = mHotPoints.get(position);
        lvStation.setItemChecked(position, true);
        lyPlay.setVisibility(View.VISIBLE);
        tvTip.setText(mCurrentPoint.title);
        btnPlay.setEnabled(mCurrentPoint.isValidVoice());
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(_ToLatLng(mCurrentPoint.location)));
        }
    }

    /**
     * A voice link's id parameter names a guide point, counted from 1.
     */
    public void changeCenterTo(String url) {
        // Example: a parameter value of 2 selects position 1, the second point. A missing or
        // non-numeric value makes parseInt throw NumberFormatException.
        String id = Uri.parse(url).getQueryParameter(Const.VOICE_GPS_DATA_TAG);
        selectPoint(Integer.parseInt(id) - 1);
    }

    private LatLng _ToLatLng(String location) {
        // Expects "lat,lon" in degrees: "13.41,103.86" becomes LatLng(13.41, 103.86).
        String[] xy = location.split(",");
        return new LatLng(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
    }

    private void _PlayVoice() {
        try {
            // A new player is made for each play; _StopVoice releases it on completion, on failure
            // or on the next toggle.
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mCurrentPoint.getVoicePath());
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    _StopVoice();
                }
            });
            // prepare() loads the source synchronously before start.
            mPlayer.prepare();
            mPlayer.start();
            btnPlay.setSelected(true);
        } catch (Exception e) {
            // Any load or start failure is logged and the half-built player is released.
            Utility.Assert(e);
            _StopVoice();
        }
    }

    private void _StopVoice() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // After unbinder.unbind() nulls the bound fields, btnPlay can be null here.
        if (btnPlay != null) {
            btnPlay.setSelected(false);
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Missing coordinates default to 0.
                double lat = intent.getDoubleExtra(GPSService.EXTRA_VALUE_LAT, 0);
                double lon = intent.getDoubleExtra(GPSService.EXTRA_VALUE_LON, 0);
                // Each point gets its great-circle distance in km from the reported position; the
                // list order is left as it is.
                for (HotPoint point : mHotPoints) {
                    LatLng pos = _ToLatLng(point.location);
                    point.distance = (float) Utility.haversine_km(lat, lon, pos.latitude, pos.longitude);
                }
                mHasGPS = true;
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Utility.Assert(e);
            }
        }
    };

    private ServiceConnection mServiceConnectionCallback = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mGPSService = (GPSService.LocalBinder) service;
                // The binder arrives asynchronously after bindService in onStart, and detection
                // restarts with the map's duration.
                mGPSService.resetDetect(GPSService.MAP_GPS_DETECT_DURATION, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGPSService = null;
        }
    };

    /**
     * Navigation and photos are the introduction page's, which stays in the pager.
     */
    private IntroductionFragment _Introduction() {
        // Requires a DetailActivity whose fragment list holds an IntroductionFragment at
        // TAB_IDX_DETAIL; otherwise the cast throws.
        return (IntroductionFragment) ((DetailActivity) _this).mFragments.get(DetailActivity.TAB_IDX_DETAIL);
    }

    public void doGPS() {
        _Introduction().doGPS();
    }

    public void doCamera() {
        _Introduction().doCamera();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every lifecycle call from here down is forwarded to the MapView, which needs them to run
        // its map.
        mapContainer.onStart();
        // BIND_AUTO_CREATE creates the service if needed; onStop unbinds this connection.
        _this.bindService(new Intent(_this, GPSService.class), mServiceConnectionCallback, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapContainer.onResume();
    }

    @Override
    public void onPause() {
        mapContainer.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        _this.unbindService(mServiceConnectionCallback);
        mapContainer.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapContainer != null) {
            mapContainer.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapContainer.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // The voice stops while btnPlay is still bound, and the receiver is removed before the
        // list it redraws is released.
        _StopVoice();
        mapContainer.onDestroy();
        LocalBroadcastManager.getInstance(_this).unregisterReceiver(mBroadcastReceiver);
        unbinder.unbind();
        super.onDestroyView();
    }
}
