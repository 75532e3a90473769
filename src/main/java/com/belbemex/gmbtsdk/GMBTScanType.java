/*
 * Scan filter choice that initialize stores in GMBTUtils.ScanType, which starts as ALL.
 */
package com.belbemex.gmbtsdk;

public enum GMBTScanType {
    ALL, GOMORE
}
