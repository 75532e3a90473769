/*
 * Shows a workout's route on a Google map and extends it live. The fragment loads stored points
 * for the workout id kept in preferences, and once the map is ready it draws a start marker, a
 * current-position marker and a red geodesic line through them. Location events arrive through
 * EventBus while the fragment is resumed (registered in onResume, unregistered in onPause). Each
 * event is posted to a Handler, which appends the point and redraws the whole route. The last
 * location is saved on pause and centres the camera the next time the map opens.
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

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.LocationEvent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Workout detail by Map fragment
 */
public class WorkoutDetailMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Message code for one location update carried in a Bundle.
     */
    private static final int HANDLER_UPDATE_LOCATION = 0;

    /**
     * When true, each location update moves the camera to the new point at zoom 16; the button
     * toggles it.
     */
    private boolean mShowMyLocation = true;

    /**
     * Stays null until onMapReady, so every drawing path checks it first.
     */
    private GoogleMap mGoogleMap;
    private MapView mMapView;
    /**
     * Set by each location event and written to preferences in onPause; null before the first
     * event.
     */
    private LatLng mLastLatLng;
    /**
     * Created in onCreateView before getMapAsync, so onMapReady and the handler can rely on it
     * being non-null.
     */
    private ArrayList<LatLng> mPath;


    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment, and all map calls happen there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_LOCATION: {
                    // A missing key reads as 0.
                    LatLng curLatLng = new LatLng(msg.getData().getDouble("LATITUDE", 0),
                            msg.getData().getDouble("LONGITUDE", 0));
                    // Appended even when the map is not ready, so onMapReady later draws these
                    // points too.
                    mPath.add(curLatLng);
                    if (mGoogleMap != null) {
                        // Clearing and redrawing everything keeps one line and two markers on the
                        // map, but the work grows with the path length.
                        mGoogleMap.clear();
                        mGoogleMap.addMarker(new MarkerOptions().position(mPath.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark)));
                        mGoogleMap.addMarker(new MarkerOptions().position(curLatLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current)));
                        Polyline polyline = mGoogleMap.addPolyline(new PolylineOptions().width(10f).color(Color.RED).geodesic(true));
                        polyline.setPoints(mPath);
                        if (mShowMyLocation) {
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
                        }
                    }
                    break;
                }
            }
            return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_workout_detail_map, container, false);

        final Button btnMyLocation = (Button) v.findViewById(R.id.btn_my_location);
        // Both branches move the camera to the last location; they differ only in the flag and the
        // button background.
        btnMyLocation.setOnClickListener(view -> {
            if (mShowMyLocation) {
                mShowMyLocation = false;
                btnMyLocation.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_my_location_disable, null));
                if (mLastLatLng != null && mGoogleMap != null)
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLastLatLng, 16));
            } else {
                mShowMyLocation = true;
                btnMyLocation.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_my_location_enable, null));
                if (mLastLatLng != null && mGoogleMap != null)
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLastLatLng, 16));
            }
        });

        // Rebuilt on each view creation, so live points from an earlier view are lost.
        mPath = new ArrayList<>();
        List<GMWorkoutData> workoutDatas = GMDBManager.getWorkoutDataById(GMSharedPreferences.getInt("KEY_WORKOUT_ID_TEMP"));
        // A null result leaves the path empty, and onMapReady then draws no markers.
        if (workoutDatas != null) {
            for (GMWorkoutData workoutData : workoutDatas) {
                mPath.add(new LatLng(workoutData.getLatitude(), workoutData.getLongitude()));
            }
        }

        mMapView = (MapView) v.findViewById(R.id.mapview);
        // Passing null means the map view restores no saved state.
        mMapView.onCreate(null);
        mMapView.getMapAsync(this);

        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Centres on the location stored in onPause as floats, which lose some precision compared
        // with the doubles.
        LatLng curLatLng = new LatLng(GMSharedPreferences.getFloat("KEY_LAST_LOCATION_LAT"),
                GMSharedPreferences.getFloat("KEY_LAST_LOCATION_LONG"));
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 16));
        // Markers and the line appear only when stored points exist; otherwise only the camera
        // moves.
        if (!mPath.isEmpty()) {
            mGoogleMap.addMarker(new MarkerOptions().position(mPath.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark)));
            mGoogleMap.addMarker(new MarkerOptions().position(mPath.get(mPath.size() - 1)).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current)));
            mGoogleMap.addPolyline(new PolylineOptions().width(10f).color(Color.RED).geodesic(true)).setPoints(mPath);
        }
    }

    @Subscribe
    public void onLocationEvent(LocationEvent locationEvent) {
        // Copies the coordinates into a message so the map is updated on the handler's thread, not
        // the thread that posted the event.
        Message msg = new Message();
        msg.what = HANDLER_UPDATE_LOCATION;
        Bundle data = new Bundle();
        data.putDouble("LATITUDE", locationEvent.getLatitude());
        data.putDouble("LONGITUDE", locationEvent.getLongitude());
        msg.setData(data);
        mHandler.sendMessage(msg);
        // Set after the message is queued, so the button reads this value even if the handler has
        // not yet run.
        mLastLatLng = new LatLng(locationEvent.getLatitude(), locationEvent.getLongitude());
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without any event this visit, the previously stored location is kept.
        if (mLastLatLng != null) {
            GMSharedPreferences.putFloat("KEY_LAST_LOCATION_LAT", (float) mLastLatLng.latitude);
            GMSharedPreferences.putFloat("KEY_LAST_LOCATION_LONG", (float) mLastLatLng.longitude);
        }
        mMapView.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onDestroyView() {
        super.onDestroyView();
        mMapView.onDestroy();
        // Drops queued updates so none redraws on the map after its view is destroyed.
        mHandler.removeMessages(HANDLER_UPDATE_LOCATION);
    }
}
