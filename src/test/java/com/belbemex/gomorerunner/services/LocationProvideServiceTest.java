/*
 * Robolectric tests check that the location services turn fixes from the location manager into
 * LocationEvent posts on the default EventBus, and that they answer a posted LastKnownLocation
 * with exactly one event. started() registers the test as a subscriber, so every delivered event
 * lands in mEvents, and tearDown undoes both the registration and any running service. After each
 * simulated fix or post, the tests idle the main looper so queued callbacks run before they
 * assert.
 */
package com.belbemex.gomorerunner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.belbemex.gomorerunner.utils.LastKnownLocation;
import com.belbemex.gomorerunner.utils.LocationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationProvideServiceTest {
    /**
     * Shared by the subscriber and both tests; the tests clear it before each step whose events
     * they count.
     */
    private final List<LocationEvent> mEvents = new ArrayList<>();
    /**
     * Set by started(); a test that destroys the service itself nulls it so tearDown does not
     * destroy it a second time.
     */
    private ServiceController<? extends Service> mController;

    @Subscribe
    public void onLocationEvent(LocationEvent event) {
        mEvents.add(event);
    }

    @After
    public void tearDown() {
        // The default EventBus is process-wide, so a subscriber left registered would keep
        // collecting events during later tests.
        EventBus.getDefault().unregister(this);
        if (mController != null) mController.destroy();
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fixed altitude 12 and accuracy 5 are the values the first test expects to see
        // carried into the event.
        location.setAltitude(12);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** WorkoutService's request for the last known location on a phone running Android 5.1. */
    private List<LocationEvent> lastKnownBelowAndroidM() {
        // Saves the real SDK_INT so the finally block can restore it even if posting throws,
        // because the field is static and shared with later tests.
        int sdk = Build.VERSION.SDK_INT;
        // The returned list is mEvents itself, so callers can read the answer through mEvents
        // afterwards.
        mEvents.clear();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            EventBus.getDefault().post(new LastKnownLocation());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        return mEvents;
    }

    /** The service started as WorkoutFragment starts it, with location permitted and GPS on; returns the location manager. */
    private LocationManager started(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the service is created, because the service checks the permissions when
        // it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Registering before create() ensures the event emitted while the service starts is
        // captured.
        EventBus.getDefault().register(this);
        mController = Robolectric.buildService(type, new Intent().setClass(app, type));
        mController.create().startCommand(0, 1);
        return locationManager;
    }

    @Test
    public void locationsFromLocationManagerBecomeLocationEvents() {
        LocationManager locationManager = started(LocationProvideService.class);
        shadowOf(Looper.getMainLooper()).idle();
        // no fix yet: the first event is the empty last known location
        assertEquals(1, mEvents.size());
        // Latitude 0 here means no fix has been simulated yet.
        assertEquals(0, mEvents.get(0).getLatitude(), 0);

        shadowOf(locationManager).simulateLocation(location(25.0330, 121.5654));
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the newest event, since events from startup may come before it.
        LocationEvent event = mEvents.get(mEvents.size() - 1);
        assertEquals(25.0330, event.getLatitude(), 1e-9);
        assertEquals(121.5654, event.getLongitude(), 1e-9);
        assertEquals(12, event.getAltitude(), 1e-9);
        // Accuracy gets a looser tolerance than the other values.
        assertEquals(5, event.getAccuracy(), 1e-6);

        // WorkoutService asks for the last known location when a workout starts
        mEvents.clear();
        EventBus.getDefault().post(new LastKnownLocation());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mEvents.size());
        assertEquals(121.5654, mEvents.get(0).getLongitude(), 1e-9);

        // a phone below Android M asks for the permissions the old way and gets the last known location too
        assertEquals(1, lastKnownBelowAndroidM().size());
        assertEquals(121.5654, mEvents.get(0).getLongitude(), 1e-9);

        // after the service stops no more events
        mController.destroy();
        // Nulled so tearDown skips a second destroy.
        mController = null;
        mEvents.clear();
        shadowOf(locationManager).simulateLocation(location(25.04, 121.57));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void theChinaVariantsServiceGivesTheLastKnownLocationBelowAndroidMToo() {
        // The location manager returned by started() is used directly to feed a fix to the China
        // variant.
        shadowOf(started(CNLocationProvideService.class)).simulateLocation(location(31.2304, 121.4737));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lastKnownBelowAndroidM().size());
        assertEquals(31.2304, mEvents.get(0).getLatitude(), 1e-9);
    }
}
