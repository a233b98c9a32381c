/*
 * Extracts beacon identity fields and an estimated distance from a raw BLE advertisement byte
 * array. Each field getter first locates the same four-byte marker with indexOfByte and reads at
 * fixed offsets after it: a 16-byte UUID, then a two-byte major and a two-byte minor. isBeacon
 * checks that the marker and all those fields fit in the record, and getBeaconID relies on it
 * before calling the getters. The static startIndex is overwritten by each getter, so its value
 * only reflects the most recent call.
 */
package com.zensadex.beaconstac.scanner.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public class IBeaconParser {
    private static final int VENDOR_ID_LENGTH = 4;
    private static final int UUID_LENGTH = 16;
    private static final int MAJOR_LENGTH = 2;
    private static final int MINOR_LENGTH = 2;
    private static final int TX_POWER_OFFSET = 29;

    private static int startIndex = -1;

    /**
     * Marker searched for in the record; its length equals VENDOR_ID_LENGTH, so the fields after
     * it start at index + 4.
     */
    private static final byte[] beaconPatternArray = {76, 0, 2, 21};

    private static final String UUID_PATTERN = "([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]+)";


    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase hex digits, high nibble first; masking with 0xFF stops
     * negative bytes from sign-extending, so -1 becomes FF.
     */
    private static String bytesToHex(final byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;

            hexChars[i * 2] = HEX_ARRAY[v >>> 4];
            hexChars[i * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * A BLE distance calculator using Power and RSSI values.
     * The distance is calculated using the formula given below. -1 is returned
     * when either value is 0.
     * Formula : ratio = RSSI / txPower
     * if (ratio < 1.0){
     * distance = ratio ^ 10;
     * }
     * else {
     * distance = (0.89976) * ratio ^ 7.7095 + 0.111
     * }
     *
     * @param txPower Transmission power of the sending device
     * @param rssi    RSSI value of the sending device
     * @return Distance in metres, rounded to two decimals
     */
    public static double calculateDistance(int txPower, int rssi) {
        if (txPower == 0 || rssi == 0) {
            return -1;
        }
        // The root locale keeps '.' as the decimal separator so the formatted text parses back
        // with Double.parseDouble, and the pattern rounds to at most two decimals. Example:
        // txPower -59 and rssi -65 give ratio 1.1017, so the second branch yields about 2.0095,
        // returned as 2.01.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(java.util.Locale.ROOT);
        df.applyPattern("#.##");
        if (rssi == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / txPower;
        double distance = (ratio < 1.0) ? Math.pow(ratio, 10) : ((0.89976) * (Math.pow(ratio, 7.7095))) + (0.111);
        distance = Double.parseDouble(df.format(distance));
        return distance;
    }

    public static String getBeaconID(byte[] scanRecord) {
        String beaconID = null;

        // Returns null for records that are null or too short to hold every field.
        if (isBeacon(scanRecord)) {
            UUID uuid = getUUID(scanRecord);
            int major = getMajor(scanRecord);
            int minor = getMinor(scanRecord);

            // UUID.toString gives lowercase hex, so the whole id is uppercased into
            // UUID:MAJOR:MINOR with decimal major and minor.
            beaconID = String.format("%1$s:%2$s:%3$s", uuid.toString(),
                    major, minor).toUpperCase();
        }

        return beaconID;
    }

    public static int getMajor(byte[] scanRecord) {
        int index = indexOfByte(scanRecord, beaconPatternArray);
        int endIndex = index + VENDOR_ID_LENGTH + UUID_LENGTH;
        startIndex = endIndex;
        // Big-endian unsigned 16-bit value; bytes 0x01 and 0x02 give 1 * 256 + 2 = 258.
        int major = (scanRecord[startIndex] & 0xff) * 0x100 + (scanRecord[startIndex + 1] & 0xff);
        return major;
    }

    public static int getMinor(byte[] scanRecord) {
        int index = indexOfByte(scanRecord, beaconPatternArray);
        int endIndex = index + VENDOR_ID_LENGTH + UUID_LENGTH + MAJOR_LENGTH;
        startIndex = endIndex;
        return (scanRecord[startIndex] & 0xff) * 0x100 + (scanRecord[startIndex + 1] & 0xff);
    }

    public static int getTxPower(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length <= TX_POWER_OFFSET) {
            return 0;
        }
        // Read at a fixed position regardless of where the marker was found, and returned as a
        // signed byte, so 0xC5 yields -59; a record that is too short gives 0, which makes
        // calculateDistance return -1.
        return scanRecord[TX_POWER_OFFSET];
    }

    public static UUID getUUID(byte[] scanRecord) {
        int index = indexOfByte(scanRecord, beaconPatternArray);
        startIndex = index + VENDOR_ID_LENGTH;
        byte[] uuidBytes = Arrays.copyOfRange(scanRecord, startIndex, startIndex + UUID_LENGTH);
        // The 32 hex digits are split into groups of 8, 4, 4, 4 and the remaining 12 and joined
        // with dashes so UUID.fromString accepts them.
        String hexString = bytesToHex(uuidBytes).replaceFirst(UUID_PATTERN, "$1-$2-$3-$4-$5");
        UUID uuid = UUID.fromString(hexString);
        return uuid;
    }

    /**
     * Returns the first offset at which the whole pattern matches, or -1; data must not be null,
     * which isBeacon checks before calling it.
     */
    private static int indexOfByte(byte[] data, byte[] patt) {
        for (int i = 0; i < data.length - patt.length; i++) {
            boolean found = true;
            for (int j = 0; j < patt.length; j++) {
                if (data[i + j] != patt[j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isBeacon(byte[] scanRecord) {
        if (scanRecord == null) {
            return false;
        }
        int index = indexOfByte(scanRecord, beaconPatternArray);
        // Requires the 4-byte marker plus the 20 bytes of UUID, major and minor to lie within the
        // record.
        return (index > -1 && index + VENDOR_ID_LENGTH + UUID_LENGTH + MAJOR_LENGTH + MINOR_LENGTH <= scanRecord.length);
    }
}
