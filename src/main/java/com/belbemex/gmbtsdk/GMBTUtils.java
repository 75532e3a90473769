/*
 * Holds the BLE service UUIDs, the scan type chosen at initialize, and helpers for device names
 * and advertising data. ParseServiceUuids walks raw scan-record bytes and collects every service
 * UUID found in 16-bit and 128-bit list entries.
 */
package com.belbemex.gmbtsdk;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GMBTUtils {
    public final static ParcelUuid BLE_SERVICE_HEART_RATE = ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public final static ParcelUuid BLE_SERVICE_CADENCE = ParcelUuid.fromString("00001816-0000-1000-8000-00805f9b34fb");
    public final static ParcelUuid BLE_SERVICE_POWER = ParcelUuid.fromString("00001818-0000-1000-8000-00805f9b34fb");

    static GMBTScanType ScanType = GMBTScanType.ALL;

    static String GoMoreNameFilter(String name) {
        return name.replaceAll("[^\\x20-\\x7E]", "").trim();
    }

    /**
     * Each advertising structure is a length byte, which counts the type byte plus the data,
     * followed by the type byte. Example: length 3, type 0x03, data 0D 18. One loop pass reads
     * 0x180D and yields 0000180d-0000-1000-8000-00805f9b34fb. That leaves length at 1, so the
     * final skip adds 0.
     */
    static List<UUID> ParseServiceUuids(byte[] scanRecord) {
        List<UUID> uuids = new ArrayList<>();
        int offset = 0;
        while (offset < scanRecord.length - 2) {
            int length = scanRecord[offset++] & 0xFF;
            // A zero length marks padding at the end of the record, so parsing stops there.
            if (length == 0) break;
            int type = scanRecord[offset++] & 0xFF;
            switch (type) {
                case 0x02:
                case 0x03:
                    // Types 0x02 and 0x03 carry 16-bit UUIDs, low byte first, which are expanded
                    // into the Bluetooth base UUID.
                    for (; length > 2; length -= 2, offset += 2) {
                        int uuid16 = (scanRecord[offset] & 0xFF) | (scanRecord[offset + 1] & 0xFF) << 8;
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    offset += length - 1;
                    break;
                case 0x06:
                case 0x07:
                    for (; length > 16; length -= 16, offset += 16) {
                        // 128-bit UUIDs are little-endian, so the first eight bytes read form the
                        // least significant half.
                        ByteBuffer buffer = ByteBuffer.wrap(scanRecord, offset, 16).order(ByteOrder.LITTLE_ENDIAN);
                        long leastSignificant = buffer.getLong();
                        uuids.add(new UUID(buffer.getLong(), leastSignificant));
                    }
                    offset += length - 1;
                    break;
                default:
                    // Other types are skipped by length minus one, because the type byte was
                    // already consumed.
                    offset += length - 1;
                    break;
            }
        }
        return uuids;
    }
}
