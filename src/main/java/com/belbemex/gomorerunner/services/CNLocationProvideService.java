/*
 * Runs a sticky foreground service that gets positions from the AMap location client and
 * republishes them on the default EventBus as LocationEvent objects. On each start it checks both
 * location permissions. If both are granted, it registers a satellite-status listener that keeps a
 * 0 to 3 signal grade in a field: a GnssStatus callback on N and later, the older GpsStatus
 * listener before that. It then starts AMap updates about once per second. Each successful AMap
 * fix is posted with the current grade, and a LastKnownLocation event from the bus makes the
 * service post the client's cached fix flagged as last known. onDestroy stops the client, removes
 * the satellite listener and unregisters from the bus.
 */
package com.belbemex.gomorerunner.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.PermissionChecker;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belbemex.gomorerunner.R;
import com.belbemex.gomorerunner.utils.GMSharedPreferences;
import com.belbemex.gomorerunner.utils.GoMoreUtils;
import com.belbemex.gomorerunner.utils.LastKnownLocation;
import com.belbemex.gomorerunner.utils.LocationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements both the AMap and the platform location listener interfaces; only the AMap callback
 * produces events.
 */
public class CNLocationProvideService extends Service implements AMapLocationListener, LocationListener {

    private static final String PERMISSION_FINE_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String PERMISSION_COARSE_LOCATION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Number of satellites counted as used in the latest fix. It is written from the
     * satellite-status listener and reset to 0 before every recount, so it reflects one status
     * snapshot rather than a running total.
     */
    private int mUseInFixSatellite = 0;
    /**
     * Signal grade from 0 to 3, derived from mUseInFixSatellite and copied into every posted
     * LocationEvent. It stays 0 until the first satellite status arrives.
     */
    private int mSignalStrength = 0;
    /**
     * Created only in initGPS, which runs only when both permissions were granted at start. It can
     * therefore still be null when a LastKnownLocation request or onDestroy arrives.
     */
    private AMapLocationClient mAMapLocationClient;
    private LocationManager mLocationManager;
    /**
     * Assigned only below N; from N on, mGnssStatusCallback is used instead.
     */
    private GpsStatus.Listener mGpsStatusListener;
    /**
     * Assigned only on N and later, so at most one of these two listener fields is set by a given
     * start.
     */
    private GnssStatus.Callback mGnssStatusCallback;

    /**
     * Id of the foreground notification; the same value is passed on every start.
     */
    private static final int NOTIFICATION_GPS_ID = 1;

    /**
     * Started service only: returning null means clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Performs the whole setup on every start command. The order is foreground notification,
     * preferences, location manager, a permission-gated satellite listener and AMap client, and
     * finally EventBus registration. The bus registration happens whatever the permission outcome,
     * so LastKnownLocation requests are received even when no client exists.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From O a notification needs a channel, so the "Others" channel is created first with
        // minimum importance and no badge. Creating an existing channel again is harmless, which
        // lets this run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("Others", "Others", NotificationManager.IMPORTANCE_MIN);
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
            Notification notification =
                    new NotificationCompat.Builder(this,"Others")
                            .setSmallIcon(R.drawable.ic_notification)
                            .build();

            // Runs the service in the foreground with the small notification built above. This
            // applies only on O and later; older versions skip the notification entirely.
            startForeground(NOTIFICATION_GPS_ID, notification);
        }

        GMSharedPreferences.initialize(this);

        GoMoreUtils.PrintLog(CNLocationProvideService.class, "Start CNLocationProvideService");

        // Needed by both listener variants and later by onDestroy to unregister them.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Register for status changes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both coarse and fine must be granted. If either is missing, neither a satellite
            // listener nor an AMap client is created, and the service only joins the bus.
            if (checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Satellite callback for N and later. Only onSatelliteStatusChanged does work;
                    // the other overrides just defer to the base class.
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
                            // Reset first so satellites from an earlier snapshot are not added to
                            // this one.
                            mUseInFixSatellite = 0;
                            for (int i = 0; i < status.getSatelliteCount(); i++) {
                                // Only satellites of the GPS constellation raise the count.
                                // Satellites of other constellations that are used in the fix are
                                // ignored, so the grade can be lower than the real fix quality.
                                if (status.getConstellationType(i) == GnssStatus.CONSTELLATION_GPS) {
                                    if (status.usedInFix(i)) {
                                        mUseInFixSatellite++;
                                    }
                                }
                            }

                            // Grade bands are: fewer than 2 satellites gives 0, 2 to 3 gives 1, 4
                            // to 6 gives 2, and 7 or more gives 3. For example, 5 GPS satellites
                            // used in the fix give mSignalStrength = 2, and 1 satellite gives 0.
                            if (mUseInFixSatellite < 2) {
                                mSignalStrength = 0;
                            } else if (mUseInFixSatellite >= 2 && mUseInFixSatellite < 4) {
                                mSignalStrength = 1;
                            } else if (mUseInFixSatellite >= 4 && mUseInFixSatellite < 7) {
                                mSignalStrength = 2;
                            } else if (mUseInFixSatellite >= 7) {
                                mSignalStrength = 3;
                            }
                            GoMoreUtils.PrintLog(CNLocationProvideService.class, "GnssStatus = " + mUseInFixSatellite);
                        }
                    };
                    // The boolean tells whether the location manager accepted the callback; it is
                    // only logged.
                    boolean result = mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
                    GoMoreUtils.PrintLog(CNLocationProvideService.class, "GnssStatus = " + result);
                } else {
                    // Before N, the legacy listener receives only an event code, so satellite data
                    // has to be fetched from the location manager inside the callback.
                    mGpsStatusListener = new GpsStatus.Listener() {
                        @Override
                        public void onGpsStatusChanged(int event) {
                            switch (event) {
                                case GpsStatus.GPS_EVENT_FIRST_FIX:
                                    // A first fix resets only the count; the grade keeps its old
                                    // value until the next satellite-status event recomputes it.
                                    mUseInFixSatellite = 0;
                                    break;
                                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                                    // The status object is queried here, and permission is checked
                                    // again right before the query because getGpsStatus requires
                                    // location permission.
                                    GpsStatus status = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                                            status = mLocationManager.getGpsStatus(null);
                                        }
                                    } else if (PermissionChecker.checkSelfPermission(CNLocationProvideService.this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(CNLocationProvideService.this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                                        status = mLocationManager.getGpsStatus(null);
                                    }
                                    mUseInFixSatellite = 0;
                                    // Unlike the GnssStatus path, there is no constellation
                                    // filter: every reported satellite flagged usedInFix adds to
                                    // the count.
                                    for (GpsSatellite satellite : status.getSatellites()) {
                                        if (satellite.usedInFix()) {
                                            mUseInFixSatellite++;
                                        }
                                    }
                                    // Same bands as the GnssStatus path, so both API levels map
                                    // equal counts to equal grades, e.g. 7 or more gives 3.
                                    if (mUseInFixSatellite < 2) {
                                        mSignalStrength = 0;
                                    } else if (mUseInFixSatellite >= 2 && mUseInFixSatellite < 4) {
                                        mSignalStrength = 1;
                                    } else if (mUseInFixSatellite >= 4 && mUseInFixSatellite < 7) {
                                        mSignalStrength = 2;
                                    } else if (mUseInFixSatellite >= 7) {
                                        mSignalStrength = 3;
                                    }
                                    GoMoreUtils.PrintLog(CNLocationProvideService.class, "GpsStatus = " + mUseInFixSatellite);
                                    break;
                            }
                        }
                    };
                    boolean result = mLocationManager.addGpsStatusListener(mGpsStatusListener);
                    GoMoreUtils.PrintLog(CNLocationProvideService.class, "GpsStatus = " + result);
                }
                // Positioning starts only after a satellite listener is registered, so the grade
                // can begin updating alongside the first fixes.
                initGPS();
            }
        } else {
            // Below M there are no runtime permissions on Context, so the androidx
            // PermissionChecker is used with the same both-permissions rule.
            if (PermissionChecker.checkSelfPermission(CNLocationProvideService.this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(CNLocationProvideService.this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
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
                                if (status.getConstellationType(i) == GnssStatus.CONSTELLATION_GPS) {
                                    if (status.usedInFix(i)) {
                                        mUseInFixSatellite++;
                                    }
                                }
                            }
                            if (mUseInFixSatellite < 2) {
                                mSignalStrength = 0;
                            } else if (mUseInFixSatellite >= 2 && mUseInFixSatellite < 4) {
                                mSignalStrength = 1;
                            } else if (mUseInFixSatellite >= 4 && mUseInFixSatellite < 7) {
                                mSignalStrength = 2;
                            } else if (mUseInFixSatellite >= 7) {
                                mSignalStrength = 3;
                            }
                            GoMoreUtils.PrintLog(CNLocationProvideService.class, "GnssStatus = " + mUseInFixSatellite);
                        }
                    };
                    // Registered as in the branch above, except that the result is not logged.
                    mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
                } else {
                    mGpsStatusListener = new GpsStatus.Listener() {
                        @Override
                        public void onGpsStatusChanged(int event) {
                            switch (event) {
                                case GpsStatus.GPS_EVENT_FIRST_FIX:
                                    mUseInFixSatellite = 0;
                                    break;
                                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                                    GpsStatus status = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                                            status = mLocationManager.getGpsStatus(null);
                                        }
                                    } else if (PermissionChecker.checkSelfPermission(CNLocationProvideService.this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(CNLocationProvideService.this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                                        status = mLocationManager.getGpsStatus(null);
                                    }
                                    mUseInFixSatellite = 0;
                                    // Same unfiltered count over every satellite in the queried
                                    // status as in the earlier legacy listener.
                                    for (GpsSatellite satellite : status.getSatellites()) {
                                        if (satellite.usedInFix()) {
                                            mUseInFixSatellite++;
                                        }
                                    }
                                    if (mUseInFixSatellite < 2) {
                                        mSignalStrength = 0;
                                    } else if (mUseInFixSatellite >= 2 && mUseInFixSatellite < 4) {
                                        mSignalStrength = 1;
                                    } else if (mUseInFixSatellite >= 4 && mUseInFixSatellite < 7) {
                                        mSignalStrength = 2;
                                    } else if (mUseInFixSatellite >= 7) {
                                        mSignalStrength = 3;
                                    }
                                    GoMoreUtils.PrintLog(CNLocationProvideService.class, "GpsStatus = " + mUseInFixSatellite);
                                    break;
                            }
                        }
                    };
                    mLocationManager.addGpsStatusListener(mGpsStatusListener);
                }
                // Same ordering as above: listener first, then the AMap client.
                initGPS();
            }
        }

        // Register this class to the EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // onStartCommand can run several times on the same instance, and EventBus throws if
            // one subscriber is registered twice, hence the isRegistered guard.
            EventBus.getDefault().register(this);
        }

        // START_STICKY asks the system to recreate the service after killing it and call
        // onStartCommand again. The intent argument is not read, so a null intent on restart does
        // not matter here.
        return START_STICKY;
    }

    /**
     * Creates a new AMap client with this service as listener, sets high-accuracy mode and a 1000
     * ms interval, then starts it. Results arrive in onLocationChanged(AMapLocation).
     */
    private void initGPS() {
        // High Accuracy
        GoMoreUtils.PrintLog(CNLocationProvideService.class, "Initial GPS");
        mAMapLocationClient = new AMapLocationClient(this);
        mAMapLocationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 1*1000 = 1000 ms, so AMap is asked for a fix about once per second.
        option.setInterval(1*1000); // in milliseconds
        mAMapLocationClient.setLocationOption(option);
        mAMapLocationClient.startLocation();
    }




    /**
     * An error code of 0 means AMap delivered a usable fix. Latitude, longitude, altitude and
     * accuracy are logged and copied into a new LocationEvent with the current grade, then posted
     * on the default bus. On any other code, only the code and detail text are logged and nothing
     * is posted, so subscribers see gaps rather than error events.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (null != location) {
            if (location.getErrorCode() == 0) {
                double latitude = location.getLatitude();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Update Latitude = " + latitude);
                double longitude = location.getLongitude();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Update Longitude = " + longitude);
                double altitude = location.getAltitude();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Update Altitude = " + altitude);
                float accuracy = location.getAccuracy();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Update Accuracy = " + accuracy);
                LocationEvent event = new LocationEvent();
                event.setLatitude(location.getLatitude());
                event.setLongitude(location.getLongitude());
                event.setAltitude(location.getAltitude());
                event.setAccuracy(location.getAccuracy());
                // The grade comes from whichever satellite callback ran last. Satellite and
                // position callbacks are independent, so the grade may lag behind this fix.
                event.setStrength(mSignalStrength);
                EventBus.getDefault().post(event);
            } else {
                int gpsResultCode = location.getErrorCode();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "ERROR = " + gpsResultCode);
                String gpsResultDetail = location.getLocationDetail();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "ERROR = " + gpsResultDetail);
            }
        } else {
            GoMoreUtils.PrintLog(CNLocationProvideService.class, "Location NULL");
        }
    }

    /**
     * Platform LocationListener callbacks have empty bodies; positions reach subscribers only
     * through the AMap callback above.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    /**
     * Triggered by any LastKnownLocation posted on the default bus; its contents are not read. It
     * answers with a LocationEvent built from the client's cached fix and flagged lastKnown, using
     * the same fields and grade as a live update.
     */
    @Subscribe
    public void onRequestEvent(LastKnownLocation lastKnownLocation) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                // The client is null when permissions were missing at start, and the cached fix is
                // null before AMap has located once. In either case the request is dropped without
                // posting anything.
                AMapLocation location = mAMapLocationClient != null ? mAMapLocationClient.getLastKnownLocation() : null;
                if (location == null) {
                    return;
                }
                double latitude = location.getLatitude();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Last Latitude = " + latitude);
                double longitude = location.getLongitude();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Last Longitude = " + longitude);
                double altitude = location.getAltitude();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Last Altitude = " + altitude);
                float accuracy = location.getAccuracy();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Last Accuracy = " + accuracy);
                LocationEvent event = new LocationEvent();
                event.setLatitude(location.getLatitude());
                event.setLongitude(location.getLongitude());
                event.setAltitude(location.getAltitude());
                event.setAccuracy(location.getAccuracy());
                event.setStrength(mSignalStrength);
                // Lets subscribers tell a cached answer from a fresh fix, since the other fields
                // match a live event.
                event.setLastKnown(true);
                EventBus.getDefault().post(event);
            }
        } else if (PermissionChecker.checkSelfPermission(this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            // Below M, the cached fix is fetched only on Lollipop and later; on older versions the
            // request posts nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AMapLocation location = mAMapLocationClient.getLastKnownLocation();
                double latitude = location.getLatitude();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Last Latitude = " + latitude);
                double longitude = location.getLongitude();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Last Longitude = " + longitude);
                double altitude = location.getAltitude();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Last Altitude = " + altitude);
                float accuracy = location.getAccuracy();
                GoMoreUtils.PrintLog(CNLocationProvideService.class, "Last Accuracy = " + accuracy);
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

    /**
     * When the user removes the app's task, the service stops itself, which leads to onDestroy and
     * its cleanup.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        GoMoreUtils.PrintLog(CNLocationProvideService.class, "CNLocationProvideService TaskRemoved");
        stopSelf();
    }

    /**
     * Undoes the setup from onStartCommand: it stops positioning, removes the satellite listener
     * and leaves the bus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GoMoreUtils.PrintLog(CNLocationProvideService.class, "Destroy CNLocationProvideService");

        // Stop location updates
        if (mAMapLocationClient != null && mAMapLocationClient.isStarted()) {
            // Stopping and unregistering happen only when a client exists and is running. A client
            // that was never created, when permissions were missing at start, is skipped.
            mAMapLocationClient.stopLocation();
            mAMapLocationClient.unRegisterLocationListener(this);
        }

        // The permission and API checks mirror those at start, so the same listener variant that
        // was registered is the one removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
                } else {
                    mLocationManager.removeGpsStatusListener(mGpsStatusListener);
                }
            }
        } else {
            if (PermissionChecker.checkSelfPermission(CNLocationProvideService.this, PERMISSION_COARSE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(CNLocationProvideService.this, PERMISSION_FINE_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
                } else {
                    mLocationManager.removeGpsStatusListener(mGpsStatusListener);
                }
            }
        }

        // Leaving the bus ensures that LastKnownLocation requests posted later are no longer
        // delivered to this destroyed instance.
        EventBus.getDefault().unregister(this);
    }
}
