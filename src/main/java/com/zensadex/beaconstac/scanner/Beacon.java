package com.zensadex.beaconstac.scanner;

import android.bluetooth.le.ScanRecord;
import android.os.Parcel;
import android.os.Parcelable;

import com.zensadex.beaconstac.scanner.filters.ArmaFilter;
import com.zensadex.beaconstac.scanner.filters.FilterMode;
import com.zensadex.beaconstac.scanner.filters.GaussianFilter;
import com.zensadex.beaconstac.scanner.filters.RunningAverageFilter;
import com.zensadex.beaconstac.scanner.filters.SignalFilter;
import com.zensadex.beaconstac.scanner.utils.IBeaconParser;

import java.util.UUID;

/**
 * The Beacon class encapsulates a Beacon detected by {@link ScanService}. It exposes
 * the public accessor methods required to lookup various BLE device attributes like
 * <ul>
 * <li>Unique identifier of a Beacon</li>
 * <li>UUID, Major and Minor identifiers as defined by the iBeacon specification</li>
 * <li>Eddystone UidFrame identifiers like Namespace and Instance</li>
 * <li>Eddystone TlmFrame data like battery percentage and temperature</li>
 * <li>Eddystone UrlFrame data like URL</li>
 * <li>Other iBeacon/Eddystone attributes like TxPower</li>
 * <li>Tells whether the Beacon is currently in range</li>
 * <li>Tells the last time the Beacon was seen</li>
 * <li>Calculates the distance of Beacon from the scanning device</li>
 * </ul>
 *
 */
public class Beacon implements Parcelable {

    /**
     * deviceAddress is the identity used by equals, so it must be set before two beacons are
     * compared.
     */
    private String deviceAddress;
    private String deviceName;
    /**
     * Represents the transmission interval for eddystone beacons
     */
    private int transmissionInterval;
    /**
     * Represents whether Eddystone frames were seen for this beacon
     */
    private boolean eddystone = false;
    //iBeacon fields
    private UUID uuid;
    private int major;
    private int minor;
    private boolean iBeacon = false;

    private int iBeaconTxPower;
    private long lastSeen;
    private String id;
    //Eddystone UrlFrame fields
    private String url;
    //Eddystone TlmFrame fields
    private int batteryPercentage;
    private int temperature;
    private int eddyStoneTxPower;
    //Eddystone UidFrame fields
    private String namespace;
    private String instance;

    private SignalFilter signalFilter;
    /**
     * Starts as ARMA, but signalFilter stays null until the first update, so getRssi returns -100
     * before then.
     */
    private FilterMode filterMode = FilterMode.ARMA;

    protected Beacon(){
    }

    private void addRssi(int rssi) {
        if (signalFilter != null) {
            signalFilter.onRange(rssi);
        }
    }

    /**
     * Gets the UUID value for an iBeacon. This attribute is not set
     * for other Beacon types.
     *
     * @return The UUID attribute for an iBeacon.
     */
    private UUID getUuid() {
        return uuid;
    }

    private void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * @param uuid UUID value for the Beacon
     */
    private void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * @see GaussianFilter#getBias()
     */
    int getFilterBias() {
        if (signalFilter != null && signalFilter instanceof GaussianFilter)
            return ((GaussianFilter) signalFilter).getBias();
        else
            return 0;
    }

    /**
     * Resets the attributes of object to default value denoting that the Beacon is out of range
     */
    void resetRange() {
        // A lastSeen of 0 makes isOutOfRange true for any signal loss time shorter than the
        // current epoch time in milliseconds.
        if (signalFilter != null)
            signalFilter.onOutOfRange();
        setLastSeen(0);
        setiBeaconTxPower(0);
    }

    void setBatteryPercentage(int batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    /**
     * Calculates the distance of user from beacon.
     *
     * @return Estimated distance of user from beacon in meters, or -1 if the signal is unknown
     */
    public double calculateDistance() {
        // -100 is treated as an unknown signal, matching what getRssi returns when there is no
        // filter.
        if (signalFilter != null && signalFilter.calculateRSSI() != -100) {
            // Combines the iBeacon Tx power, which resetRange sets to 0, with the filtered RSSI.
            return IBeaconParser.calculateDistance(getiBeaconTxPower(), getRssi());
        }
        return -1;
    }

    /**
     * Sets the signal strength bias value calculated by the {@link GaussianFilter}
     * Note that this function is only valid, if {@link GaussianFilter}
     * is being used
     *
     * @param m Bias to be set
     */
    void setBias(int m) {
        if (signalFilter != null && signalFilter instanceof GaussianFilter) {
            ((GaussianFilter) signalFilter).setBias(m);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public boolean equals(Object obj) {
        //noinspection SimplifiableIfStatement
        if (obj == null || !(obj instanceof Beacon)) {
            return false;
        }
        Beacon beaconObj = (Beacon) obj;
        // Only the device address decides equality; UUID, major, minor and frame data are ignored.
        return this.deviceAddress.equals(beaconObj.getDeviceAddress());
    }

    @Override
    public int hashCode() {
        return deviceAddress != null ? deviceAddress.hashCode() : 0;
    }

    void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    void setEddyStoneTxPower(int eddyStoneTxPower) {
        this.eddyStoneTxPower = eddyStoneTxPower;
    }

    public int getBatteryPercentage() {
        return batteryPercentage;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getEddyStoneTxPower() {
        return eddyStoneTxPower;
    }

    /**
     * Returns the unique identifier (ID) corresponding to a Beacon. The ID
     * is formed using the (UUID, major, minor) combination; it is null while no UUID is known.
     *
     * @return ID corresponding to a Beacon
     */
    public String getId() {
        // Built once and cached, so later changes to UUID, major or minor do not alter an ID
        // already formed. Example: major 1 and minor 2 give "<UUID>:1:2" in upper case.
        if (id == null && getUuid() != null) {
            id = String.format("%1$s:%2$s:%3$s", getUuidString(), getMajor(), getMinor()).toUpperCase();
        }
        return id;
    }

    public String getInstance() {
        return instance;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * Gives the final signal strength for a Beacon based on multiple cycles
     * of {@link ScanService},
     * as opposed to a single callback used for detecting BLE devices notified as an {@link Beacon}
     *
     * @return Signal strength (RSSI) of a Beacon
     */
    public int getRssi() {
        if (signalFilter == null) //Signal Filtering not enabled
            return -100; //Range unknown, so assigning lowest possible RSSI value
        else
            return signalFilter.calculateRSSI();
    }

    public int getTemperature() {
        return temperature;
    }

    public int getTransmissionInterval() {
        return transmissionInterval;
    }

    public String getUrl() {
        return url;
    }

    public String getUuidString() {
        return (getUuid() != null) ? getUuid().toString().toUpperCase() : null;
    }

    public int getiBeaconTxPower() {
        return iBeaconTxPower;
    }

    void setEddystone(boolean eddystone) {
        this.eddystone = eddystone;
    }

    void setIBeacon(boolean iBeacon) {
        this.iBeacon = iBeacon;
    }

    public boolean isEddystone() {
        return eddystone;
    }

    public boolean isIBeacon() {
        return iBeacon;
    }

    /**
     * Tells whether a Beacon is in range or not.
     * The Beacon signal loss is calculated based on the {@link ScanService#SCAN_STOP_TIMEOUT}
     * millisecond value in {@link ScanService}.
     *
     * @return true if the beacon is not in range, false otherwise
     */
    public boolean isOutOfRange() {
        return isOutOfRange(ScanService.SCAN_STOP_TIMEOUT);
    }

    /**
     * Tells whether a Beacon is in range or not.
     * User defined value of signalLossTime value is used.
     *
     * @param signalLossTime time in millisecond for beacon signal loss calculation
     * @return true if the beacon is not in range, false otherwise
     */
    public boolean isOutOfRange(long signalLossTime) {
        // Wall-clock difference in milliseconds. With lastSeen 2000 ms ago and a limit of 5000,
        // the beacon is still in range.
        return (System.currentTimeMillis() - getLastSeen()) > signalLossTime;
    }

    void setInstance(String instance) {
        this.instance = instance;
    }

    void setMajor(int major) {
        this.major = major;
    }

    void setMinor(int minor) {
        this.minor = minor;
    }

    void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    protected void setTransmissionInterval(int transmissionInterval) {
        this.transmissionInterval = transmissionInterval;
    }

    void setUrl(String url) {
        this.url = url;
    }

    void setiBeaconTxPower(int iBeaconTxPower) {
        this.iBeaconTxPower = iBeaconTxPower;
    }

    /**
     * Updates the attributes of Beacon on every callback of {@link ScanService},
     * as opposed to a single callback used for detecting a BLE device at start.
     *
     * @param filterMode  signal filter mode selected by user for incoming ble frame
     * @param scanRecord  raw advertisement bytes of the BLE frame
     */
    void update(FilterMode filterMode, byte[] scanRecord, int rssi, boolean isIBeacon, boolean isEddystone, ScanRecord bleScanRecord) {
        // A change of filter mode replaces the filter, discarding all RSSI history gathered so
        // far.
        if (signalFilter == null || (filterMode != this.filterMode)) {
            // filterMode must not be null here, since switching on a null enum throws
            // NullPointerException.
            switch (filterMode) {
                case ARMA:
                    signalFilter = new ArmaFilter();
                    break;
                case GAUSSIAN:
                    signalFilter = new GaussianFilter();
                    break;
                case RUNNING_AVERAGE:
                    signalFilter = new RunningAverageFilter();
                    break;
            }
            this.filterMode = filterMode;
        }

        //Updating the time and calculate accurate RSSI
        setLastSeen(System.currentTimeMillis());
        addRssi(rssi);

        // iBeacon fields are overwritten only for iBeacon frames; for other frames the earlier
        // values stay.
        if (isIBeacon) {
            //Updating the iBeacon fields if present
            setUuid(IBeaconParser.getUUID(scanRecord));
            setMajor(IBeaconParser.getMajor(scanRecord));
            setMinor(IBeaconParser.getMinor(scanRecord));
            setiBeaconTxPower(IBeaconParser.getTxPower(scanRecord));
        }

        if (isEddystone) {
            //Updating the eddystone fields if present
            EddyStoneParser mEddyStoneParser = new EddyStoneParser(this);
            mEddyStoneParser.setUp(scanRecord, bleScanRecord);
        }
    }

    /*
        implementation of parcelable for passing objects
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields must be written in exactly the order the Parcel constructor reads them; any
        // change needs matching edits in both places.
        out.writeString(deviceAddress);
        out.writeInt(major);
        out.writeInt(minor);
        out.writeInt(iBeaconTxPower);
        out.writeLong(lastSeen);
        out.writeByte((byte) (iBeacon ? 1 : 0));
        out.writeByte((byte) (eddystone ? 1 : 0));
    }

    public static final Parcelable.Creator<Beacon> CREATOR
            = new Parcelable.Creator<Beacon>() {
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    /**
     * Only the fields written by writeToParcel come back. uuid and the filter stay null, so on the
     * copy getId returns null and getRssi returns -100.
     */
    protected Beacon(Parcel in) {
        deviceAddress = in.readString();
        major = in.readInt();
        minor = in.readInt();
        iBeaconTxPower = in.readInt();
        lastSeen = in.readLong();
        iBeacon = (in.readByte() != 0);
        eddystone = (in.readByte() != 0);
    }
}
