/*
 * Starts and stops the BLE scan service and holds the debug flag that controls printLog.
 * initialize stores the debug flag and the scan type in static state before it starts the service.
 * The service class is chosen by Android version, and stopScan resolves it the same way.
 */
package com.belbemex.gmbtsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class GMBTManager {
    private static boolean mDebug = false;

    public static void initialize(Context context, boolean debug, GMBTScanType scanType) {
        mDebug = debug;
        GMBTUtils.ScanType = scanType;
        printLog(GMBTManager.class, "Initialize, scan type " + scanType);
        context.startService(new Intent(context, getScanServiceClass()));
    }

    public static void stopScan(Context context) {
        printLog(GMBTManager.class, "Stop scan");
        context.stopService(new Intent(context, getScanServiceClass()));
    }

    static void printLog(Class cls, String message) {
        if (mDebug) Log.d(cls.getSimpleName(), message);
    }

    /**
     * API 21 and later get GMBTScanBLEService, earlier versions GMBTEarlyScanBLEService. On a
     * given device stopScan resolves the same class, so it stops the service that initialize
     * started.
     */
    private static Class getScanServiceClass() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return GMBTScanBLEService.class;
        else
            return GMBTEarlyScanBLEService.class;
    }
}
