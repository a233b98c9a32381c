package com.zensadex.beaconstac.scanner;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import com.zensadex.beaconstac.scanner.utils.MSLogger;

import java.util.Arrays;

/**
 * The helper class to parse Eddystone frame information from byte[] array obtained
 * from a BLE device after a successful BLE scan
 */
public class EddyStoneParser {

    static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final int MIN_VOLT = 2000;
    private static final int MAX_VOLT = 3000;
    private Beacon mBeacon;

    /**
     * 0xFEAA, the Eddystone 16-bit service UUID, expanded into the Bluetooth base UUID.
     */
    private ParcelUuid SERVICE_UUID = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");

    public EddyStoneParser(Beacon mBeacon) {
        this.mBeacon = mBeacon;
    }

    /**
     * Calculates the estimated battery percentage of a battery powered beacon based on input voltage
     *
     * @param batteryMilliVolts Voltage input in millivolts
     * @return 100 at or above MAX_VOLT, 0 at or below MIN_VOLT, otherwise the linear percentage above MIN_VOLT
     */
    private double batteryLevelInPercent(double batteryMilliVolts) {
        // Linear between MIN_VOLT and MAX_VOLT: 2500 mV gives 50, and 3000 mV or more gives 100.
        if (batteryMilliVolts >= MAX_VOLT)
            return 100;
        if (batteryMilliVolts <= MIN_VOLT)
            return 0;

        return 100 * ((batteryMilliVolts - MIN_VOLT) / 1000);
    }

    /**
     * Convenience method to convert an 8.8 fixed point value from a eddystone frame into a double value.
     *
     * @param hi Signed integer part
     * @param lo Unsigned fractional part (in 1/256 steps)
     * @return converted double value
     */
    private static double from88FixedPoint(byte hi, byte lo) {
        // Example: hi 0x19 and lo 0x80 give 25 + 128/256 = 25.5; hi 0xFF gives an integer part of
        // -1.
        double integerPart = hi < 0 ? hi + 256 : hi;
        if (integerPart >= 128) {
            integerPart -= 256;
        }
        double fraction = lo < 0 ? lo + 256 : lo;
        // 0.00390625 is 1/256, one step of the fractional byte.
        return 0.0 + integerPart + fraction * 0.00390625;
    }

    /**
     * Reads the Eddystone service data, falling back to the raw advertisement bytes,
     * and parses the frame according to its frame type.
     *
     * @param scanRecord raw advertisement bytes from a BLE device
     * @param bleScanRecord parsed scan record from a BLE device
     */
    private void getServiceData(byte[] scanRecord, ScanRecord bleScanRecord) {

        // Service data keyed by 0xFEAA holds the frame from its frame type byte onward.
        byte[] serviceData = bleScanRecord.getServiceData(SERVICE_UUID);

        if (serviceData == null) {
            try {
                // Fallback when the parsed record has no service data: the frame is taken from
                // offset 11 of the raw bytes. Records under 13 bytes mark the beacon as not
                // Eddystone.
                if (scanRecord.length >= 13) {
                    // trailing zero bytes are padding
                    int index = 12;
                    // Finds the last non-zero byte. In a 30-byte record that is all zeros after
                    // offset 19, bytes 11 through 19 are used; an all-zero record yields only the
                    // byte at offset 11.
                    for (int i = scanRecord.length - 1; i > -1; i--) {
                        if (scanRecord[i] != (byte) 0) {
                            index = i + 1;
                            break;
                        }
                    }
                    serviceData = Arrays.copyOfRange(scanRecord, 11, index);

                } else {
                    mBeacon.setEddystone(false);
                }
            } catch (Exception e) {
                e.getCause();
            } finally {
                // A return inside finally ends the method even after a caught exception, so a
                // missing or empty frame never reaches the frame-type switch.
                if (serviceData == null || serviceData.length < 1) {
                    mBeacon.setEddystone(false);
                    return;
                }
            }
        }

        if (serviceData == null || serviceData.length < 1) {
            mBeacon.setEddystone(false);
            return;
        }

        // Byte 0 is the Eddystone frame type; other values leave the beacon unchanged.
        int frameType = serviceData[0];
        switch (frameType) {
            case 0x20: // TLM frame
                getTLMData(serviceData);
                break;
            case 0x10: // URL frame
                setURL(serviceData);
                setTxPower(serviceData);
                break;
            case 0x00: // UID frame
                parseUidFrame(serviceData);
                break;
            default:
                break;
        }
    }

    /**
     * Detects and parse Eddystone TlmFrame information from ingoing byte[] data from
     * a BLE device
     *
     * @param bytes byte[] data for an Eddystone TlmFrame type
     */
    private void getTLMData(byte[] bytes) {
        // A non-zero version is only logged; parsing still goes on with the same byte layout.
        if (bytes.length <= 2 || bytes[1] != 0x00) {
            MSLogger.error(mBeacon.getDeviceAddress() +
                ": Invalid TLM version, only 0 is supported");
        }

        // Each TLM field is read only if the frame is long enough. A missing voltage stays 0 and
        // missing counts stay -1.
        int batteryMilliVolts = 0;
        if (bytes.length >= 4) {
            byte[] voltage = {
                    bytes[2],
                    bytes[3]
            };
            batteryMilliVolts = intFromBytes(voltage);
        }

        double temperature = 0;
        if (bytes.length >= 6) {
            temperature = from88FixedPoint(bytes[4], bytes[5]);
        }

        double pduCount = -1;
        if (bytes.length >= 10) {
            byte[] advCount = {
                    bytes[6],
                    bytes[7],
                    bytes[8],
                    bytes[9]
            };
            pduCount = intFromBytes(advCount);
        }

        double uptime = -1;
        if (bytes.length >= 14) {
            byte[] timeSinceBoot = {
                    bytes[10],
                    bytes[11],
                    bytes[12],
                    bytes[13]
            };
            uptime = intFromBytes(timeSinceBoot);
        }

        if (uptime > -1 && pduCount > -1) {
            // Uptime is in 0.1 s units, so uptime * 100 is milliseconds. Example: uptime 1000 with
            // 1000 PDUs gives 100 ms per PDU, stored as 300.
            mBeacon.setTransmissionInterval((int) (((uptime * 100) / pduCount) * 3.0));
        }

        int batteryPercent = (int) batteryLevelInPercent(batteryMilliVolts);
        mBeacon.setBatteryPercentage(batteryPercent);
        mBeacon.setTemperature((int) temperature);
    }

    /**
     * Search data for an occurrence of a byte[] pattern and returns its position.
     */
    private static int indexOfByte(byte[] data, byte[] pattern) {
        boolean matching;
        // Returns the first start index of pattern in data, or -1.
        for (int i = 0; i <= data.length - pattern.length; i++) {
            matching = true;
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    matching = false;
                    break;
                }
            }
            if (matching) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Convenience method to convert bytes from a eddystone frame into an integer value.
     *
     * @param theBytes Array of bytes
     * @return converted int value
     */
    private static int intFromBytes(byte[] theBytes) {
        int theInt = 0;
        // Big-endian unsigned: {0x0B, 0xB8} gives 11 * 256 + 184 = 3000.
        for (int i = 0; i < theBytes.length; i++) {
            int exponent = theBytes.length - (i + 1);
            int thisByte = theBytes[i] < 0 ? 256 + theBytes[i] : theBytes[i];
            theInt += (thisByte) * Math.pow(256, exponent);
        }
        return theInt;
    }

    /**
     * Looks for the Eddystone 16bit service UUID 0xFEAA (bytes AA FE)
     * to detect Eddystone devices.
     *
     * @param scanRecord The scanned devices BLE record
     * @return true if the data contains an Eddystone packet, false otherwise
     */
    public static boolean isEddyStone(byte[] scanRecord) {
        // 0xFEAA appears little-endian in advertisement data as AA FE, and may match anywhere in
        // the record.
        byte[] eddystoneServiceUUID = new byte[]{(byte) 0xAA, (byte) 0xFE};
        return indexOfByte(scanRecord, eddystoneServiceUUID) > -1;
    }

    /**
     * Reads the Eddystone TxPower from incoming byte[] data from
     * a BLE device
     *
     * @param scanRecord byte[] data from a BLE device for an Eddystone frame
     */
    private void setTxPower(byte[] scanRecord) {
        // Byte 1 of a URL frame is the signed Tx power, so 0xEE is read as -18.
        int txPower = scanRecord[1];
        mBeacon.setEddyStoneTxPower(txPower);
    }

    /**
     * Detect and parse Eddystone URL information from incoming byte[] data from
     * a BLE device
     *
     * @param scanRecord byte[] data from a BLE device for an Eddystone UrlFrame type
     */
    private void setURL(byte[] scanRecord) {
        String url = EddyStoneUrlUtils.decodeUrl(scanRecord);
        mBeacon.setUrl(url);
    }

    /**
     * Detect and parse Eddystone UID frame information from incoming byte[] data from
     * a BLE device
     *
     * @param bytes byte[] data from a BLE device for an Eddystone UID frame type
     */
    protected void parseUidFrame(byte[] bytes) {
        StringBuilder nameSpace = new StringBuilder();
        StringBuilder instance = new StringBuilder();

        // Bytes 2 to 11 form the 10-byte namespace and bytes 12 to 17 the 6-byte instance, each
        // written as two lower-case hex digits per byte. Bytes after 17 are ignored.
        if (bytes.length > 2) {
            for (int i = 2; i < bytes.length; i++) {
                String s = Integer.toHexString(bytes[i] & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                if (i <= 11) {
                    nameSpace.append(s);
                } else if (i <= 17) {
                    instance.append(s);
                }
            }
        }
        String namespace = nameSpace.toString();
        String inst = instance.toString();
        // Frames shorter than 18 bytes fail this check and leave namespace and instance as they
        // were.
        if (namespace.length() == 20 && inst.length() == 12) {
            mBeacon.setNamespace(namespace);
            mBeacon.setInstance(inst);
        } else {
            MSLogger.log("Invalid UID frame");
        }
    }

    /**
     * Analyzes incoming byte[] data from a BLE device and sets the appropriate frame information
     * according to Eddystone specification
     *
     * @param scanRecord byte[] data from a BLE device
     * @return The {@link Beacon} this parser updates
     */
    public Beacon setUp(byte[] scanRecord, ScanRecord bleScanRecord) {
        // Returns the same beacon passed to the constructor, now updated in place.
        getServiceData(scanRecord, bleScanRecord);
        return mBeacon;
    }
}
