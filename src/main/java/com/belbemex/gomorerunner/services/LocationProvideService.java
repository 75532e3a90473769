/*
 * Runs as a started Android service that obtains the device location and posts each fix as a
 * LocationEvent on the default EventBus. onStartCommand builds a one-second, high-accuracy fused
 * request, starts an asynchronous GoogleApiClient connection, registers a satellite-status
 * listener that turns the number of satellites used in the fix into a 0–3 strength level, and
 * subscribes this service to EventBus. When the client connects, onConnected posts the last known
 * fix and starts fused updates. If the client is not connected there, or onConnectionFailed fires,
 * mUsingAndroidApi is set and the platform LocationManager feeds onLocationChanged instead.
 * mSignalStrength is shared state: the satellite listener writes it and every outgoing event
 * copies it, while onDestroy uses mUsingAndroidApi to decide which update source to remove.
 */
package com.belbemex.gomorerunner.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.PermissionChecker;

import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.LastKnownLocation;
import com.belbemex.gomorerunner.utils.LocationEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The service is its own ConnectionCallbacks, OnConnectionFailedListener and LocationListener, so
 * the GoogleApiClient result and platform location updates both come back into methods of this one
 * instance and share its fields.
 */
public class LocationProvideService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Passed to startForeground on every start; because the id is the same each time, repeated
     * onStartCommand calls replace the one foreground notification instead of stacking new ones.
     */
    private static final int NOTIFICATION_GPS_ID = 1;

    /**
     * Every registration, last-location read and cleanup step below requires both of these
     * permissions together; if either is missing, that step is silently skipped and nothing is
     * posted for it.
     */
    private static final String PERMISSION_COARSE_LOCATION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String PERMISSION_FINE_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Set in onStartCommand. It always serves satellite status, but it serves location updates
     * only when mUsingAndroidApi is true.
     */
    private LocationManager mLocationManager;

    /**
     * The outcome of this client's connect call chooses the location source: fused updates when
     * onConnected sees it connected, platform updates otherwise.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built in onStartCommand and consumed only by the fused requestLocationUpdates calls in
     * onConnected.
     */
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * At most one of these two fields is assigned on a given device, chosen by the SDK level test
     * against N; onDestroy uses the same test to pick which one to unregister.
     */
    private GnssStatus.Callback mGnssStatusCallback;
    private GpsStatus.Listener mGpsStatusListener;
    /**
     * Fused-provider callback. A single LocationResult can carry several Location objects, so one
     * LocationEvent is posted per location, in batch order.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Each event takes mSignalStrength as it stands when the batch is delivered, which is
            // the latest satellite count and not necessarily the one at the moment each fix was
            // taken.
            for (Location location : locationResult.getLocations()) {
                double lat = location.getLatitude();
                GoMoreUtils.PrintLog(LocationProvideService.class, "Update Latitude = " + lat);
                double lon = location.getLongitude();
                GoMoreUtils.PrintLog(LocationProvideService.class, "Update Longitude = " + lon);
                double alt = location.getAltitude();
                GoMoreUtils.PrintLog(LocationProvideService.class, "Update Altitude = " + alt);
                float accu = location.getAccuracy();
                GoMoreUtils.PrintLog(LocationProvideService.class, "Update Accuracy = " + accu);

                LocationEvent event = new LocationEvent();
                event.setLatitude(location.getLatitude());
                event.setLongitude(location.getLongitude());
                event.setAltitude(location.getAltitude());
                event.setAccuracy(location.getAccuracy());
                event.setStrength(mSignalStrength);
                EventBus.getDefault().post(event);
            }
        }

        // Availability changes are only logged and post no event, so when location becomes
        // unavailable subscribers simply stop receiving updates and keep whatever fix they last
        // saw.
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            boolean locationAvailable = locationAvailability.isLocationAvailable();
            GoMoreUtils.PrintLog(LocationProvideService.class, "onLocationAvailability = " + locationAvailable);
        }
    };


    /**
     * Count from the latest satellite-status callback. It is reset to 0 before every recount, so
     * it never accumulates across callbacks.
     */
    private int mUseInFixSatellite = 0;
    /**
     * Starts false and is set to true only by the two fallback paths; nothing in this class sets
     * it back to false, so after a fallback all later requests and cleanup use the platform path.
     */
    private boolean mUsingAndroidApi = false;
    /**
     * Strength level 0–3 derived from mUseInFixSatellite. It stays 0 until the first
     * satellite-status callback, so early events, including the first last-known event from
     * onConnected, may report 0.
     */
    private int mSignalStrength = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // check for Android 8.0 and need to show a foreground service with a notification bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Others";
            String channelName = "Others";
            // IMPORTANCE_MIN and setShowBadge(false) keep the required foreground notification as
            // quiet as possible. The channel must exist before the builder below uses its id on
            // Android 8.0 and later.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setShowBadge(false);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            Notification notification = builder.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.request_gps_title))
                    .setContentText(getString(R.string.request_gps_message))
                    .build();

            // Foreground status is set before any location work. If the service was launched with
            // startForegroundService, Android 8.0 and later stop it unless startForeground is
            // called shortly after it starts.
            startForeground(NOTIFICATION_GPS_ID, notification);
        }

        GMSharedPreferences.initialize(this);
        GoMoreUtils.PrintLog(LocationProvideService.class, "Start LocationProvideService");

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Desired and fastest intervals are both 1000 ms, so the fused provider aims for one fix
        // per second and does not deliver faster. PRIORITY_HIGH_ACCURACY lets it use the most
        // precise sources available.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Obtained here but used only after onConnected confirms the GoogleApiClient is connected,
        // and only while mUsingAndroidApi is false.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(LocationProvideService.this);
        builder.addOnConnectionFailedListener(LocationProvideService.this);
        mGoogleApiClient = builder.build();
        // connect returns at once. The result arrives later through onConnected or
        // onConnectionFailed, so no location is posted until one of those runs.
        mGoogleApiClient.connect();

        // Track satellites used in fix to derive the signal strength
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later the runtime check uses Context.checkSelfPermission. The matching else
            // branch below does the same work through PermissionChecker.
            if ((checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {

                // On N and later satellite status comes from GnssStatus.Callback. Below N the
                // older GpsStatus.Listener is used, which has to fetch the status itself on each
                // event.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mGnssStatusCallback = new GnssStatus.Callback() {
                        @Override
                        public void onStarted() {
                            super.onStarted();
                        }

                        @Override
                        public void onStopped() {
                            super.onStopped();
                        }

                        @Override
                        public void onFirstFix(int ttffMillis) {
                            super.onFirstFix(ttffMillis);
                        }

                        @Override
                        public void onSatelliteStatusChanged(GnssStatus status) {
                            super.onSatelliteStatusChanged(status);
                            mUseInFixSatellite = 0;
                            for (int i = 0; i < status.getSatelliteCount(); i++) {
                                if (status.getConstellationType(i) == GnssStatus.CONSTELLATION_GPS && status.usedInFix(i))
                                {
                                    mUseInFixSatellite++;
                                }
                            }
                            // Maps the count to a level: 0–1 gives 0, 2–3 gives 1, 4–6 gives 2,
                            // and 7 or more gives 3. Every non-negative count falls into exactly
                            // one branch. Tracing the example above, a count of 6 gives level 2.
                            if (mUseInFixSatellite < 2) {
                                // No Singal
                                mSignalStrength = 0;
                            } else if (mUseInFixSatellite >= 2 && mUseInFixSatellite < 4) {
                                // Low Singal
                                mSignalStrength = 1;
                            } else if (mUseInFixSatellite >= 4 && mUseInFixSatellite < 7) {
                                // Medium Singal
                                mSignalStrength = 2;
                            } else if (mUseInFixSatellite >= 7) {
                                // High Singal
                                mSignalStrength = 3;
                            }
                            GoMoreUtils.PrintLog(LocationProvideService.class, "GnssStatus = " + mUseInFixSatellite);
                        }
                    };
                    // The boolean result is only logged. If registration fails, the status
                    // callback never runs and mSignalStrength stays at 0 in every event.
                    boolean registerStatus = mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
                    GoMoreUtils.PrintLog(LocationProvideService.class, "GnssStatus = " + registerStatus);

                } else {
                    // FIRST_FIX only clears the count and leaves mSignalStrength unchanged until
                    // the next SATELLITE_STATUS event recomputes both. Other event codes match no
                    // case and are ignored.
                    mGpsStatusListener = event -> {
                        switch (event) {
                            case GpsStatus.GPS_EVENT_FIRST_FIX:
                                mUseInFixSatellite = 0;
                                break;

                            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                                // getGpsStatus(null) tells LocationManager to allocate a new
                                // GpsStatus object instead of filling an existing one. It is
                                // called only after the same permission pair is re-checked.
                                GpsStatus gpsStatus = null;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if ((checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                                            (checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {
                                        gpsStatus = mLocationManager.getGpsStatus(null);
                                    }
                                } else {
                                    if ((PermissionChecker.checkSelfPermission(this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                                            (PermissionChecker.checkSelfPermission(this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {
                                        gpsStatus = mLocationManager.getGpsStatus(null);
                                    }
                                }
                                mUseInFixSatellite = 0;
                                // Unlike the GnssStatus branch, this loop counts every satellite
                                // used in the fix with no constellation filter. The same sky can
                                // therefore give a higher count, and so a higher level, on pre-N
                                // devices.
                                for (GpsSatellite satellite : gpsStatus.getSatellites()) {
                                    if (satellite.usedInFix()) {
                                        mUseInFixSatellite++;
                                    }
                                }
                                // Same thresholds as the GnssStatus branch: below 2 gives 0, below
                                // 4 gives 1, below 7 gives 2, and anything higher gives 3.
                                if (mUseInFixSatellite < 2) {
                                    // No Singal
                                    mSignalStrength = 0;
                                } else if (mUseInFixSatellite >= 2 && mUseInFixSatellite < 4) {
                                    // Low Singal
                                    mSignalStrength = 1;
                                } else if (mUseInFixSatellite >= 4 && mUseInFixSatellite < 7) {
                                    // Medium Singal
                                    mSignalStrength = 2;
                                } else if (mUseInFixSatellite >= 7) {
                                    // High Singal
                                    mSignalStrength = 3;
                                }
                                GoMoreUtils.PrintLog(LocationProvideService.class, "GpsStatus = " + mUseInFixSatellite);
                                break;
                        }
                    };

                    // As with the GnssStatus registration, the result is only logged. A false
                    // return leaves the strength at 0.
                    boolean addGpsStatus = mLocationManager.addGpsStatusListener(mGpsStatusListener);
                    GoMoreUtils.PrintLog(LocationProvideService.class, "GpsStatus = " + addGpsStatus);
                }
            }

        } else {
            // Below M, PermissionChecker performs the permission test, and the listener setup
            // mirrors the branch above.
            if ((PermissionChecker.checkSelfPermission(this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                    (PermissionChecker.checkSelfPermission(this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mGnssStatusCallback = new GnssStatus.Callback() {
                        @Override
                        public void onStarted() {
                            super.onStarted();
                        }

                        @Override
                        public void onStopped() {
                            super.onStopped();
                        }

                        @Override
                        public void onFirstFix(int ttffMillis) {
                            super.onFirstFix(ttffMillis);
                        }

                        @Override
                        public void onSatelliteStatusChanged(GnssStatus status) {
                            super.onSatelliteStatusChanged(status);
                            mUseInFixSatellite = 0;
                            for (int i = 0; i < status.getSatelliteCount(); i++) {
                                if (status.getConstellationType(i) == GnssStatus.CONSTELLATION_GPS && status.usedInFix(i))
                                {
                                    mUseInFixSatellite++;
                                }
                            }
                            if (mUseInFixSatellite < 2) {
                                // No Singal
                                mSignalStrength = 0;
                            } else if (mUseInFixSatellite >= 2 && mUseInFixSatellite < 4) {
                                // Low Singal
                                mSignalStrength = 1;
                            } else if (mUseInFixSatellite >= 4 && mUseInFixSatellite < 7) {
                                // Medium Singal
                                mSignalStrength = 2;
                            } else if (mUseInFixSatellite >= 7) {
                                // High Singal
                                mSignalStrength = 3;
                            }
                            GoMoreUtils.PrintLog(LocationProvideService.class, "GnssStatus = " + mUseInFixSatellite);
                        }
                    };
                    // Unlike the M-and-later branch, the registration result here is not logged.
                    mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
                } else {
                    mGpsStatusListener = event -> {
                        switch (event) {
                            case GpsStatus.GPS_EVENT_FIRST_FIX:
                                mUseInFixSatellite = 0;
                                break;

                            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                                GpsStatus gpsStatus = null;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if ((checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                                            (checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {
                                        gpsStatus = mLocationManager.getGpsStatus(null);
                                    }
                                } else {
                                    if ((PermissionChecker.checkSelfPermission(this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                                            (PermissionChecker.checkSelfPermission(this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {
                                        gpsStatus = mLocationManager.getGpsStatus(null);
                                    }
                                }
                                mUseInFixSatellite = 0;
                                for (GpsSatellite satellite : gpsStatus.getSatellites()) {
                                    if (satellite.usedInFix()) {
                                        mUseInFixSatellite++;
                                    }
                                }
                                if (mUseInFixSatellite < 2) {
                                    // No Singal
                                    mSignalStrength = 0;
                                } else if (mUseInFixSatellite >= 2 && mUseInFixSatellite < 4) {
                                    // Low Singal
                                    mSignalStrength = 1;
                                } else if (mUseInFixSatellite >= 4 && mUseInFixSatellite < 7) {
                                    // Medium Singal
                                    mSignalStrength = 2;
                                } else if (mUseInFixSatellite >= 7) {
                                    // High Singal
                                    mSignalStrength = 3;
                                }
                                GoMoreUtils.PrintLog(LocationProvideService.class, "GpsStatus = " + mUseInFixSatellite);
                                break;
                        }
                    };
                    // The listener result is likewise discarded on this path.
                    mLocationManager.addGpsStatusListener(mGpsStatusListener);
                }
            }
        }

        // onStartCommand can run repeatedly, and EventBus throws if the same subscriber is
        // registered twice, so registration happens only on the first run. Registration is what
        // lets onRequestEvent receive LastKnownLocation events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent. The intent is never read here, so the
        // setup runs the same way.
        return START_STICKY;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mGoogleApiClient.isConnected()) {
            GoMoreUtils.PrintLog(LocationProvideService.class, "Use FusedLocationApi");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                        (checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {

                    // getLastLocation completes asynchronously. If no cached fix exists, an event
                    // with latitude, longitude, altitude and accuracy all set to 0 is still
                    // posted, so subscribers always get one event here; unlike onRequestEvent, it
                    // is not flagged as last known.
                    mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
                        LocationEvent event = new LocationEvent();
                        if (location == null) {
                            event.setLatitude(0);
                            event.setLongitude(0);
                            event.setAltitude(0);
                            event.setAccuracy(0);
                            event.setStrength(mSignalStrength);
                        } else {
                            event.setLatitude(location.getLatitude());
                            event.setLongitude(location.getLongitude());
                            event.setAltitude(location.getAltitude());
                            event.setAccuracy(location.getAccuracy());
                            event.setStrength(mSignalStrength);
                        }
                        EventBus.getDefault().post(event);
                    });

                    // A null Looper makes the fused provider deliver mLocationCallback on the
                    // calling thread's Looper, which is the thread that delivered onConnected.
                    mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
                }
            } else {
                // Below M the same last-location post and update request run behind the
                // PermissionChecker test.
                if ((PermissionChecker.checkSelfPermission(this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                        (PermissionChecker.checkSelfPermission(this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {

                    mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
                        LocationEvent event = new LocationEvent();
                        if (location == null) {
                            event.setLatitude(0);
                            event.setLongitude(0);
                            event.setAltitude(0);
                            event.setAccuracy(0);
                            event.setStrength(mSignalStrength);
                        } else {
                            event.setLatitude(location.getLatitude());
                            event.setLongitude(location.getLongitude());
                            event.setAltitude(location.getAltitude());
                            event.setAccuracy(location.getAccuracy());
                            event.setStrength(mSignalStrength);
                        }
                        EventBus.getDefault().post(event);
                    });

                    mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
                }

            }
        } else {
            // Platform fallback. The flag is set first so that onRequestEvent and onDestroy switch
            // to the LocationManager path from here on.
            GoMoreUtils.PrintLog(LocationProvideService.class, "Use AndroidApi");
            mUsingAndroidApi = true;
            // Asks for a provider with fine accuracy, allowing cost and high power use. Passing
            // true to getBestProvider limits the choice to enabled providers, and the same
            // criteria are rebuilt in onRequestEvent.
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            String provide = mLocationManager.getBestProvider(criteria, true);
            GoMoreUtils.PrintLog(LocationProvideService.class, "Best Provide = " + provide);

            //noinspection ConstantConditions
            Location location = mLocationManager.getLastKnownLocation(provide);

            // As on the fused path, a missing cached fix is posted as an all-zero event rather
            // than being skipped.
            LocationEvent event = new LocationEvent();
            if (location == null) {
                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Latitude = 0");
                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Longitude = 0");
                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Altitude = 0");
                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Accuracy = 0");
                event.setLatitude(0);
                event.setLongitude(0);
                event.setAltitude(0);
                event.setAccuracy(0);
                event.setStrength(mSignalStrength);
            } else {
                double lat = location.getLatitude();
                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Latitude = " + lat);
                double lon = location.getLongitude();
                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Longitude = " + lon);
                double alt = location.getAltitude();
                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Altitude = " + alt);
                float accu = location.getAccuracy();
                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Accuracy = " + accu);

                event.setLatitude(location.getLatitude());
                event.setLongitude(location.getLongitude());
                event.setAltitude(location.getAltitude());
                event.setAccuracy(location.getAccuracy());
                event.setStrength(mSignalStrength);
            }
            EventBus.getDefault().post(event);

            // minTime 1000 ms with minDistance 0 means updates are limited only by time, to about
            // one per second, matching the fused interval. They arrive in onLocationChanged.
            mLocationManager.requestLocationUpdates(provide, 1000, 0, this);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (connectionResult.getErrorCode() != ConnectionResult.SUCCESS) {
            mUsingAndroidApi = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                        (checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                }
            } else {
                if ((PermissionChecker.checkSelfPermission(this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                        (PermissionChecker.checkSelfPermission(this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                }
            }

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        GoMoreUtils.PrintLog(LocationProvideService.class, "Update Latitude = " + lat);
        double lon = location.getLongitude();
        GoMoreUtils.PrintLog(LocationProvideService.class, "Update Longitude = " + lon);
        double alt = location.getAltitude();
        GoMoreUtils.PrintLog(LocationProvideService.class, "Update Altitude = " + alt);
        float accu = location.getAccuracy();
        GoMoreUtils.PrintLog(LocationProvideService.class, "Update Accuracy = " + accu);

        LocationEvent event = new LocationEvent();
        event.setLatitude(location.getLatitude());
        event.setLongitude(location.getLongitude());
        event.setAltitude(location.getAltitude());
        event.setAccuracy(location.getAccuracy());
        event.setStrength(mSignalStrength);
        EventBus.getDefault().post(event);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Subscribe
    public void onRequestEvent(LastKnownLocation lastKnownLocation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {

                // The fused path is used only while the client is connected and no fallback has
                // happened. If neither condition below holds, for example before the connection
                // result arrives, the request gets no reply.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    if (!mUsingAndroidApi) {

                        mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
                            if (location != null) {
                                double lat = location.getLatitude();
                                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Latitude = " + lat);
                                double lon = location.getLongitude();
                                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Longitude = " + lon);
                                double alt = location.getAltitude();
                                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Altitude = " + alt);
                                float accu = location.getAccuracy();
                                GoMoreUtils.PrintLog(LocationProvideService.class, "Last Accuracy = " + accu);

                                LocationEvent event = new LocationEvent();
                                event.setLatitude(location.getLatitude());
                                event.setLongitude(location.getLongitude());
                                event.setAltitude(location.getAltitude());
                                event.setAccuracy(location.getAccuracy());
                                event.setStrength(mSignalStrength);
                                event.setLastKnown(true);
                                EventBus.getDefault().post(event);
                            }
                        });
                    }
                }
                // This is a separate check rather than an else. Once mUsingAndroidApi is true, the
                // platform cache answers even if the GoogleApiClient is connected.
                if (mUsingAndroidApi) {
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    criteria.setCostAllowed(true);
                    criteria.setPowerRequirement(Criteria.POWER_HIGH);
                    String provide = mLocationManager.getBestProvider(criteria, true);
                    Location location = mLocationManager.getLastKnownLocation(provide);

                    if (location != null) {
                        double lat = location.getLatitude();
                        GoMoreUtils.PrintLog(LocationProvideService.class, "Last Latitude = " + lat);
                        double lon = location.getLongitude();
                        GoMoreUtils.PrintLog(LocationProvideService.class, "Last Longitude = " + lon);
                        double alt = location.getAltitude();
                        GoMoreUtils.PrintLog(LocationProvideService.class, "Last Altitude = " + alt);
                        float accu = location.getAccuracy();
                        GoMoreUtils.PrintLog(LocationProvideService.class, "Last Accuracy = " + accu);

                        LocationEvent event = new LocationEvent();
                        event.setLatitude(location.getLatitude());
                        event.setLongitude(location.getLongitude());
                        event.setAltitude(location.getAltitude());
                        event.setAccuracy(location.getAccuracy());
                        event.setStrength(mSignalStrength);
                        event.setLastKnown(true);
                        EventBus.getDefault().post(event);
                    }
                }
            }
        } else {
            if ((PermissionChecker.checkSelfPermission(this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                    (PermissionChecker.checkSelfPermission(this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {
                // Below M the reply also requires Lollipop or later; on older releases the request
                // is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        if (!mUsingAndroidApi) {

                            mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
                                if (location != null) {
                                    double lat = location.getLatitude();
                                    GoMoreUtils.PrintLog(LocationProvideService.class, "Last Latitude = " + lat);
                                    double lon = location.getLongitude();
                                    GoMoreUtils.PrintLog(LocationProvideService.class, "Last Longitude = " + lon);
                                    double alt = location.getAltitude();
                                    GoMoreUtils.PrintLog(LocationProvideService.class, "Last Altitude = " + alt);
                                    float accu = location.getAccuracy();
                                    GoMoreUtils.PrintLog(LocationProvideService.class, "Last Accuracy = " + accu);

                                    LocationEvent event1 = new LocationEvent();
                                    event1.setLatitude(location.getLatitude());
                                    event1.setLongitude(location.getLongitude());
                                    event1.setAltitude(location.getAltitude());
                                    event1.setAccuracy(location.getAccuracy());
                                    event1.setStrength(mSignalStrength);
                                    event1.setLastKnown(true);
                                    EventBus.getDefault().post(event1);
                                }
                            });
                        }
                    }
                    if (mUsingAndroidApi) {
                        Criteria criteria = new Criteria();
                        criteria.setAccuracy(Criteria.ACCURACY_FINE);
                        criteria.setCostAllowed(true);
                        criteria.setPowerRequirement(Criteria.POWER_HIGH);
                        String provide = mLocationManager.getBestProvider(criteria, true);
                        Location location1 = mLocationManager.getLastKnownLocation(provide);

                        if (location1 != null) {
                            double lat = location1.getLatitude();
                            GoMoreUtils.PrintLog(LocationProvideService.class, "Last Latitude = " + lat);
                            double lon = location1.getLongitude();
                            GoMoreUtils.PrintLog(LocationProvideService.class, "Last Longitude = " + lon);
                            double alt = location1.getAltitude();
                            GoMoreUtils.PrintLog(LocationProvideService.class, "Last Altitude = " + alt);
                            float accu = location1.getAccuracy();
                            GoMoreUtils.PrintLog(LocationProvideService.class, "Last Accuracy = " + accu);

                            LocationEvent event1 = new LocationEvent();
                            event1.setLatitude(location1.getLatitude());
                            event1.setLongitude(location1.getLongitude());
                            event1.setAltitude(location1.getAltitude());
                            event1.setAccuracy(location1.getAccuracy());
                            event1.setStrength(mSignalStrength);
                            event1.setLastKnown(true);
                            EventBus.getDefault().post(event1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Provider enable, disable and status changes are received through LocationListener but not
     * acted on, so the service keeps its current request when GPS is switched off or on.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        GoMoreUtils.PrintLog(LocationProvideService.class, "onTaskRemoved LocationProvideService");
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GoMoreUtils.PrintLog(LocationProvideService.class, "Destroy LocationProvideService");

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (!mUsingAndroidApi) {
                mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            }
        }

        if (mUsingAndroidApi) {
            mLocationManager.removeUpdates(this);
        }

        // The status listener is removed using the same SDK-level and permission tests that chose
        // it at registration, so the callback and listener fields are paired the same way they
        // were assigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
                } else {
                    mLocationManager.removeGpsStatusListener(mGpsStatusListener);
                }
            }

        } else {
            if ((PermissionChecker.checkSelfPermission(this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) &&
                    (PermissionChecker.checkSelfPermission(this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
                } else {
                    mLocationManager.removeGpsStatusListener(mGpsStatusListener);
                }
            }
        }

        // Matches the guarded register in onStartCommand. After this, LastKnownLocation events no
        // longer reach this instance.
        EventBus.getDefault().unregister(this);
    }
}
