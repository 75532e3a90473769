/*
 * Draws the running route on an AMap 2D map while a workout is tracked. The route is seeded from
 * the stored workout points for the workout id kept in preferences. It is then extended by
 * LocationEvent posts received between onResume and onPause. Each event is handed to mHandler,
 * which appends the point, redraws the start marker, the current marker and the polyline, and
 * moves the camera when following is on. The last received position is saved to preferences on
 * pause and becomes the initial camera target the next time the view is created.
 */
package com.belbemex.gomorerunner.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.LocationEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 应用名        运动追踪 界面
 * 描述        运动追踪中地图的显示界面
 */
public class WorkoutDetailMapCNFragment extends Fragment {

    private static final int HANDLER_UPDATE_LOCATION = 0;
    /**
     * When true, every location update recentres the camera on the new point. The button toggles
     * it.
     */
    private boolean mShowMyLocation = true;

    private MapView mAMapView;
    private AMap mAMap;
    /**
     * The route only grows. Each update redraws the whole list as one polyline.
     */
    private ArrayList<LatLng> mPath;
    /**
     * Null until the first LocationEvent arrives. The button and onPause use it.
     */
    private LatLng mLastLatLng;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_workout_detail_map, container, false);

        Button btnMyLocation = view.findViewById(R.id.btn_my_location);
        // Both branches flip the flag, swap the button background and, once a position is known,
        // recentre at zoom 18. Only later updates differ, depending on the new flag value.
        btnMyLocation.setOnClickListener(v -> {
            if (mShowMyLocation) {
                mShowMyLocation = false;
                btnMyLocation.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_my_location_disable, null));
                if (mLastLatLng != null) {
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLastLatLng, 18));
                }
            } else {
                mShowMyLocation = true;
                btnMyLocation.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_my_location_enable, null));
                if (mLastLatLng != null) {
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLastLatLng, 18));
                }
            }
        });

        mPath = new ArrayList<>();
        // If no data is returned for the stored id, the route starts empty and nothing is drawn
        // until the first location event.
        List<GMWorkoutData> workoutDatas = GMDBManager.getWorkoutDataById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));

        if (workoutDatas != null) {
            for (GMWorkoutData workoutData : workoutDatas) {
                mPath.add(new LatLng(workoutData.getLatitude(), workoutData.getLongitude()));
            }
        }

        // The layout holds both map views. The Google view is hidden and the AMap view shown.
        com.google.android.gms.maps.MapView googleMapView = view.findViewById(R.id.mapview);
        googleMapView.setVisibility(View.GONE);

        mAMapView = view.findViewById(R.id.amapview);
        mAMapView.setVisibility(View.VISIBLE);
        // The map view is created with no saved state and must exist before getMap. The lifecycle
        // methods below forward onResume, onPause and onDestroy to it.
        mAMapView.onCreate(null);
        mAMap = mAMapView.getMap();
        mAMap.getUiSettings().setZoomControlsEnabled(false);

        // The initial camera target is the position saved as floats in onPause, not the first
        // point of the route.
        LatLng lastLatLng = new LatLng(GMSharedPreferences.getFloat("KEY_LAST_LOCATION_LAT"),
                GMSharedPreferences.getFloat("KEY_LAST_LOCATION_LONG"));
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 18));
        // The first point gets the start marker. The last point gets the current marker, centred
        // on the point by anchor 0.5, 0.5.
        if (!mPath.isEmpty()) {
            mAMap.addMarker(new MarkerOptions().position(mPath.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark)));
            mAMap.addMarker(new MarkerOptions().position(mPath.get(mPath.size() - 1)).anchor(0.5F, 0.5F)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current)));
            mAMap.addPolyline(new PolylineOptions().width(10).color(Color.RED).geodesic(true)).setPoints(mPath);
        }

        return view;
    }

    @Subscribe
    public void onLocationEvent(LocationEvent event) {
        // The coordinates travel in the message bundle, while mLastLatLng is set at once, before
        // the handler has drawn anything.
        Message msg = new Message();
        msg.what = HANDLER_UPDATE_LOCATION;
        Bundle bundle = new Bundle();
        bundle.putDouble("LATITUDE", event.getLatitude());
        bundle.putDouble("LONGITUDE", event.getLongitude());
        msg.setData(bundle);

        mHandler.sendMessage(msg);
        mLastLatLng = new LatLng(event.getLatitude(), event.getLongitude());
    }

    @Override
    public void onResume() {
        super.onResume();
        mAMapView.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is stored as float, so it keeps less precision than the double LatLng.
        // Nothing is saved if no event arrived.
        if (mLastLatLng != null) {
            GMSharedPreferences.putFloat("KEY_LAST_LOCATION_LAT", (float) mLastLatLng.latitude);
            GMSharedPreferences.putFloat("KEY_LAST_LOCATION_LONG", (float) mLastLatLng.longitude);
        }

        mAMapView.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAMapView.onDestroy();
        // Drops queued location updates so none are handled after the map view is destroyed.
        mHandler.removeMessages(HANDLER_UPDATE_LOCATION);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LOCATION:
                    LatLng latLng = new LatLng(msg.getData().getDouble("LATITUDE"), msg.getData().getDouble("LONGITUDE"));
                    mPath.add(latLng);

                    if (mAMap != null) {
                        // The map is cleared and rebuilt on every update, so the cost of each
                        // update grows with the length of mPath.
                        mAMap.clear();
                        mAMap.addMarker(new MarkerOptions().position(mPath.get(0))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark)));
                        mAMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5F, 0.5F)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current)));
                        mAMap.addPolyline(new PolylineOptions().width(10).color(Color.RED).geodesic(true)).setPoints(mPath);

                        // The camera follows the new point only while following is on; otherwise
                        // the view stays where the user left it.
                        if (mShowMyLocation) {
                            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
                        }
                    }
                    break;
            }
            return false;
        }
    });
}
