/*
 * Holds the SDK's shared constants: string keys, event type names, error messages, scan durations
 * and signal thresholds, API endpoint strings built by concatenation, and integer request codes in
 * a nested class. Most members are compile-time constants. The only members with mutable state are
 * the two SimpleDateFormat instances, which every caller shares.
 */
package com.zensadex.beaconstac.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MSConstants {

    /**
     * Stored as a double, so any code comparing it with another version number compares
     * floating-point values; 2.0 is exactly representable.
     */
    public static final double EVENT_LOG_VERSION = 2.0;

    public static final String NEARBY_NAMESPACE = "beaconstac-1043";

    public static final String IS_DATA_PRESENT = "DataPresent";
    public static final String LAST_SESSION_KEY = "BSLastEventSessionId";
    public static final String LAST_EVENT_TIME_KEY = "BSLastEventTime";

    /**
     * 15 * 60 is folded at compile time to 900.
     */
    public static final int ANALYTICS_SESSION_DURATION = 15 * 60;
    public static final int ANALYTICS_SESSION_DISTANCE = 1000;

    public static final String LAST_EVENT_LOCATION_LAT_KEY = "BSLastEventLatitude";
    public static final String LAST_EVENT_LOCATION_LONG_KEY = "BSLastEventLongitude";

    public static final String EVENT_ENTERED_REGION = "ENTERED_REGION";
    public static final String EVENT_EXITED_REGION = "EXITED_REGION";

    public static final String EVENT_RANGED_BEACON = "RANGED_BEACON";
    public static final String EVENT_CAMPED_BEACON = "CAMPED_BEACON";
    public static final String EVENT_EXITED_BEACON = "EXITED_BEACON";

    public static final String BEACONSTAC_NOTIFICATION_ID = "beaconstac_notification";
    public static final String BEACONSTAC_BACKGROUND_NOTIFICATION_ID =
            "beaconstac_background_notification";

    /**
     * Like every primitive or String static final here, this is a compile-time constant that javac
     * copies into each class reading it, so changing it only takes effect once those classes are
     * recompiled.
     */
    public static final boolean IS_DEBUG = false;

    public static final String SYNC_PLACES = "sync_places";

    public static final String ERROR_BLE_NOT_SUPPORTED = "BLE not supported on your device";
    public static final String ERROR_LOCATION_SERVICES = "Location Services not enabled";
    public static final String ERROR_BLUETOOTH_NOT_FOUND = "Bluetooth not found in your device";
    public static final String ERROR_BEACON_SYNC_FAILURE = "Beacon could not be synced";
    public static final String ERROR_RULE_SYNC_FAILURE = "Rule could not be synced";

    /**
     * SimpleDateFormat keeps mutable parsing state, so threads must not use this shared instance
     * at the same time. No time zone is set, so it formats and parses in the device's default
     * zone.
     */
    public static final SimpleDateFormat iso8601Format =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * The quoted 'Z' is a literal character, not a zone pattern, so a trailing Z is matched but
     * not applied. Times are read and written in the default zone unless a caller sets another.
     */
    public static final SimpleDateFormat apiDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    /**
     * The values 0x00, 0x10 and 0x20 are all below 0x80, so they compare equal to a Java byte read
     * from a packet without sign problems.
     */
    public static final byte UID_FRAME_TYPE = 0X00;
    public static final byte URL_FRAME_TYPE = 0X10;
    public static final byte TLM_FRAME_TYPE = 0X20;

    public static final int REQUEST_LOCATION_PERMISSION = 101;
    public static final long RANGING_WAIT_DURATION = 15000L;

    public static final int BLE_SCAN_ACTIVE_FACTOR = 1;
    public static final int BLE_SCAN_PASSIVE_FACTOR = 3;
    public static final int BLE_SCAN_DURATION_ACTIVE = 1000;
    public static final int BLE_SCAN_DURATION_PASSIVE = 3100;

    public static final String BLE_SCAN_DURATION_ACTIVE_KEY = "scandurationactive";
    public static final String BLE_SCAN_DURATION_PASSIVE_KEY = "scandurationpassive";

    public static final String ANALYTICS_FIRST_NAME = "analytics_first_name";
    public static final String ANALYTICS_LAST_NAME = "analytics_last_name";
    public static final String ANALYTICS_EMAIL = "analytics_email";
    public static final String ANALYTICS_AGE = "analytics_age";
    public static final String ANALYTICS_GENDER = "analytics_gender";

    public static final String SHARED_PREFERENCE_KEY = "BeaconstacSDK";
    /**
     * 10 * 1000 evaluates to 10000.
     */
    public static final int BEACON_CACHE_DURATION = 10 * 1000;

    /**
     * The entry threshold of -75 is 10 above the exit threshold of -85. For example, a reading of
     * -80 is below the first and above the second.
     */
    public static final int RSSI_ENTRY_THRESHOLD = -75;
    public static final int RSSI_EXIT_THRESHOLD = -85;
    public static final int MIN_BROADCAST_DELAY = 1000;

    public static final int BLE_SCAN_DURATION_ACTIVE_V7 = 3100;
    /**
     * The bounds 20 and 30 * 1000 = 30000 bracket both scan durations declared above, 1000 and
     * 3100.
     */
    public static final int BLE_SCAN_DURATION_MIN = 20;
    public static final int BLE_SCAN_DURATION_MAX = 30 * 1000;

    public static final String REGION_IDENTIFIER = "region_identifier";
    public static final String FILTER_ACCOUNT_BEACONS_ON_RANGING = "filter_account_beacons";

    public static final String COLOUR_WHITE = "white";
    public static final String UUID = "F94DBB23-2266-7822-3782-57BEAC0952AC";

    public static final String BEACON_AFFINITY_KEY = "msbeaconaffinity";

    public static final String ORGANIZATION_ID = "organization_id";
    public static final String DEVELOPER_TOKEN = "developer_token";

    /**
     * Every endpoint below is concatenated at compile time from this base, so editing it moves all
     * of them. For example, API_BEACON_URL is this base plus "2.0/" plus "beacons/".
     */
    public static final String API_BASE_URL = "https://beaconstac.zensadex.com/api/";
    public static final String API_VERSION_URL = API_BASE_URL + "1.0/";
    public static final String API_VERSION_URL_V2 = API_BASE_URL + "2.0/";
    public static final String API_BEACON_URL = API_VERSION_URL_V2 + "beacons/";
    public static final String API_RULE_URL = API_VERSION_URL_V2 + "rules/";
    public static final String API_EVENT_LOGGER_URL = API_VERSION_URL_V2 + "eventlogger/";

    /**
     * A non-static inner class, yet allowed to declare these fields because they are compile-time
     * constants. Outside code reads them as MSConstants.VolleyRequests.X. The five codes 44, 55,
     * 66, 67 and 77 are distinct, so they can serve together as switch case labels.
     */
    public class VolleyRequests {
        public static final int LIST_OF_BEACONS = 44;
        public static final int LIST_OF_RULES = 55;
        public static final int WEBHOOK_POST = 66;
        public static final int ANALYTICS_POST = 77;
        public static final int WEBHOOK_POST_PENDING = 67;
    }
}
