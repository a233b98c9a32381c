package com.zensadex.beaconstac.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zensadex.beaconstac.DB.BeaconsDB;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The MSBeacon class represents an individual beacon and stores all the information related to a beacon.
 */
public class MSBeacon implements Parcelable {

    private String mBeaconUUID;
    private int mMajor;
    private int mMinor;
    private int RSSI;
    private double distance;
    private boolean mIsCampedOn;
    private String name;
    private boolean isEddystoneEnabled;
    private boolean isIBeaconEnabled;
    private String eddystoneUrl;
    private String eddystoneNID;

    private String eddystoneBID;
    private String beaconState;
    private String customerType;
    private int temperature;
    private int advertisingInterval;
    private int battery;
    private double latitude;
    private double longitude;
    private String serialNumber;
    private int txPower;
    private String firmwareVersion;
    private String kitType;
    private int id;
    private int placeId;
    private String placeName;
    private String beaconMeta;
    private int[] tags;
    private long organization;
    private ArrayList<String> tags_names;
    private String mBeaconKey;

    /**
     * tags stays null until setTagIDs or the parcel sets it. It must be set before this is called.
     * Returns a new boxed list, so changing the result leaves tags unchanged.
     */
    public ArrayList<Integer> getTagIDs() {
        ArrayList<Integer> list = new ArrayList<>();
        for (Integer i : tags) {
            list.add(i);
        }
        return list;
    }

    /**
     * Read order must match writeToParcel field for field. It starts with distance and ends with
     * organization, unlike the MBeacon layout.
     */
    protected MSBeacon(Parcel in) {
        distance = in.readDouble();
        mMinor = in.readInt();
        mBeaconKey = in.readString();
        name = in.readString();
        RSSI = in.readInt();
        temperature = in.readInt();
        battery = in.readInt();
        advertisingInterval = in.readInt();
        txPower = in.readInt();
        serialNumber = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        id = in.readInt();
        mBeaconUUID = in.readString();
        mMajor = in.readInt();
        customerType = in.readString();
        eddystoneUrl = in.readString();
        eddystoneNID = in.readString();
        eddystoneBID = in.readString();
        placeId = in.readInt();
        mIsCampedOn = in.readByte() != 0;
        firmwareVersion = in.readString();
        kitType = in.readString();
        beaconMeta = in.readString();
        // Parcel stores a null array as length -1 and createIntArray returns null for it, so an
        // unset tags array survives the round trip.
        tags = in.createIntArray();
        tags_names = in.createStringArrayList();
        placeName = in.readString();
        beaconState = in.readString();
        organization = in.readLong();
        isEddystoneEnabled = in.readByte() != 0;
        isIBeaconEnabled = in.readByte() != 0;
    }

    public static final Creator<MSBeacon> CREATOR = new Creator<MSBeacon>() {
        @Override
        public MSBeacon createFromParcel(Parcel in) {
            return new MSBeacon(in);
        }

        @Override
        public MSBeacon[] newArray(int size) {
            return new MSBeacon[size];
        }
    };

    public void setBID(String eBID) {
        eddystoneBID = eBID;
    }

    public void setBeaconState(String beaconState) {
        this.beaconState = beaconState;
    }

    /**
     * Constructor to instantiate a MSBeacon object
     *
     * @param mBeaconUUID Proximity UUID of the beacon
     * @param mMajor      Major of the beacon to instantiate
     * @param mMinor      Minor of the beacon to instantiate
     */
    public MSBeacon(UUID mBeaconUUID, int mMajor, int mMinor) {
        this.mBeaconUUID = mBeaconUUID.toString();
        this.mMajor = mMajor;
        this.mMinor = mMinor;
        // Key format is UUID:major:minor with the UUID upper-cased. For example, major 1 and minor
        // 2 give "<UUID IN UPPER CASE>:1:2".
        this.mBeaconKey = mBeaconUUID.toString().toUpperCase() + ":" + mMajor + ":" + mMinor;
        this.mIsCampedOn = false;
        this.customerType = "BSK";
        this.eddystoneUrl = "";
    }

    /**
     * Fills the remaining fields from the stored beacon with the same UUID, major and minor. NID,
     * BID, tags, place name, state, meta, firmware version, kit type and organization are not
     * copied.
     */
    public MSBeacon(Context ctx, UUID mBeaconUUID, int mMajor, int mMinor) {
        this.mBeaconUUID = mBeaconUUID.toString();
        this.mMajor = mMajor;
        this.mMinor = mMinor;
        // Key format matches the three-argument constructor: UUID upper-cased, then major and minor.
        this.mBeaconKey = mBeaconUUID.toString().toUpperCase() + ":" + mMajor + ":" + mMinor;
        // Reading values from beacon database
        MSBeacon msBeacon = BeaconsDB.getInstance(ctx).getBeaconFromMajorMinor(mBeaconUUID, mMajor, mMinor);
        // Camped-on and customer type are always reset here, whatever the stored beacon holds.
        this.mIsCampedOn = false;
        this.customerType = "BSK";
        this.eddystoneUrl = msBeacon.getEddystoneUrl();
        this.name = msBeacon.getName();
        this.RSSI = msBeacon.getRSSI();
        this.temperature = msBeacon.getTemperature();
        this.advertisingInterval = msBeacon.getAdvertisingInterval();
        this.battery = msBeacon.getBattery();
        this.serialNumber = msBeacon.getSerialNumber();
        this.latitude = msBeacon.getLatitude();
        this.longitude = msBeacon.getLongitude();
        this.txPower = msBeacon.getTxPower();
        this.id = msBeacon.getId();
        this.placeId = msBeacon.getPlaceId();
        this.isEddystoneEnabled = msBeacon.isEddystoneEnabled();
        this.isIBeaconEnabled = msBeacon.isIBeaconEnabled();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Getting advertising interval of the beacon
     *
     * @return Interval at which the beacon sends advertising packet
     */
    public int getAdvertisingInterval() {
        return advertisingInterval;
    }

    /**
     * Get Eddystone BID of the beacon.
     *
     * @return Eddystone BID of the beacon in String format.
     */

    public String getBID() {
        return eddystoneBID;
    }


    /**
     * Getting battery percentage of the beacon
     *
     * @return Battery percentage in integer
     */
    public int getBattery() {
        return battery;
    }

    /**
     * Get beacon key in string format
     *
     * @return Beacon key in string format
     */
    public String getBeaconKey() {
        return mBeaconKey;
    }

    public String getBeaconMeta() {
        return beaconMeta;
    }

    public String getBeaconState() {
        return beaconState;
    }

    /**
     * Getting proximity UUID of the beacon
     *
     * @return Proximity UUID of the beacon in string format
     */
    public String getBeaconUUID() {
        return this.mBeaconUUID;
    }

    /**
     * Getting customer type of the beacon
     *
     * @return Customer type of the beacon
     */
    public String getCustomerType() {
        return customerType;
    }

    /**
     * Getting distance of the beacon
     *
     * @return Distance attribute of the beacon, which might be dynamic
     * depending on current status of the beacon
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Checking whether eddystone packet is enabled or not
     *
     * @return Eddystone packet status enabled (true) or disabled (false)
     */
    public boolean isEddystoneEnabled() {
        return this.isEddystoneEnabled;
    }

    /**
     * Getting eddystone url of the beacon
     *
     * @return Eddystone url of the beacon in string format
     */
    public String getEddystoneUrl() {
        return eddystoneUrl;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Getting id of the beacon
     *
     * @return Id of the beacon
     */
    public int getId() {
        return id;
    }

    /**
     * Checking current proximity of the beacon
     *
     * @return Beacon's condition if it is camped on (true) or walking away(false)
     */
    public boolean getIsCampedOn() {
        return mIsCampedOn;
    }

    public String getKitType() {
        return kitType;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Getting longitude of the beacon
     *
     * @return Longitude of location in double
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Getting major of the beacon
     *
     * @return Major of the beacon in integer.
     */
    public int getMajor() {
        return mMajor;
    }

    /**
     * Getting minor of the beacon
     *
     * @return Minor of the beacon in integer.
     */
    public int getMinor() {
        return mMinor;
    }

    /**
     * Get namespace ID from the advertisement.
     *
     * @return Namespace ID of the beacon in String format.
     */

    public String getNID() {
        return eddystoneNID;
    }

    /**
     * Getting name of the beacon
     *
     * @return Name of the beacon in String format.
     */
    public String getName() {
        return name;
    }

    /**
     * Getting organization ID
     *
     * @return OrganizationID of the beacon
     */
    public long getOrganization() {
        return organization;
    }

    public int getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    /**
     * Getting current rssi value of beacon
     *
     * @return Rssi value of the beacon<br/>
     * This can be a dynamic parameter depending on connectivity.
     */
    public int getRSSI() {
        return RSSI;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Get tag names associated with the beacon.
     */

    public ArrayList<String> getTags() {
        return tags_names;
    }

    /**
     * Get temperature of the beacon
     *
     * @return Temperature of the beacon in integer.
     */
    public int getTemperature() {
        return temperature;
    }

    /**
     * Get transmit power (broadcast power) of the beacon
     *
     * @return Transmit power of the beacon in integer.
     */
    public int getTxPower() {
        return txPower;
    }

    /**
     * Checking if iBeacon is enabled in beacon
     *
     * @return iBeacon enabled or disabled in boolean
     */
    public boolean isIBeaconEnabled() {
        return this.isIBeaconEnabled;
    }

    /**
     * Checking if beacon is far or near depending on rssi parameter
     *
     * @return Beacon when far (true) or near (false)
     */
    public boolean isFar() {
        // Strictly below -85: an RSSI of -86 counts as far, -85 does not.
        return (this.getRSSI() < -85);
    }

    /**
     * Resetting the camped-on state of the beacon
     */
    public void reset() {
        // Only the camped-on flag is cleared. RSSI, distance and state keep their values.
        this.mIsCampedOn = false;
    }

    /**
     * Setting advertising interval
     *
     * @param advertisingInterval Advertising interval in integer
     */
    public void setAdvertisingInterval(int advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    /**
     * Setting current battery percentage
     *
     * @param battery Battery percentage of beacon in integer
     */
    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setBeaconMeta(String beaconMeta) {
        this.beaconMeta = beaconMeta;
    }

    /**
     * Setting customer type of beacon
     *
     * @param customerId Customer type in String format
     */
    public void setCustomerType(String customerId) {
        this.customerType = customerId;
    }

    /**
     * Setting distance parameter of the beacon
     *
     * @param distance Distance in double
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Setting eddystone capability of the beacon
     *
     * @param eddystoneNetwork status as enabled (true) or disabled (false)
     */
    public void setEddystoneEnabled(boolean eddystoneNetwork) {
        this.isEddystoneEnabled = eddystoneNetwork;
    }

    public void setEddystoneUrl(String eddystoneURL) {
        this.eddystoneUrl = eddystoneURL;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Setting iBeacon capability of the beacon
     *
     * @param iBeaconEnabled Setting iBeacon packet (true) or iBeacon packet disabled (false)
     */
    public void setIBeaconEnabled(boolean iBeaconEnabled) {
        this.isIBeaconEnabled = iBeaconEnabled;
    }

    /**
     * Setting id of beacon
     *
     * @param id Id of beacon in integer
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setIsCampedOn(boolean isCampedOn) {
        this.mIsCampedOn = isCampedOn;
    }

    public void setKitType(String kitType) {
        this.kitType = kitType;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Setting longitude to the given value
     *
     * @param longitude Longitude in double
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Setting Namespace id
     */
    public void setNID(String eddystoneNID) {
        this.eddystoneNID = eddystoneNID;
    }

    /**
     * Setting name of the beacon
     *
     * @param name Name of the beacon in String format.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Setting organization ID
     */
    public void setOrganization(long organization) {
        this.organization = organization;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    /**
     * Setting rssi value
     *
     * @param rssi RSSI value of beacon in integer
     */
    public void setRSSI(int rssi) {
        this.RSSI = rssi;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTagIDs(ArrayList<Integer> tagIDs) {
        // The list must be non-null. A null element throws when it is unboxed into the int array.
        this.tags = new int[tagIDs.size()];
        for (int i = 0; i<tagIDs.size(); i++) {
            this.tags[i] = tagIDs.get(i);
        }
    }

    public void setTags(ArrayList<String> tags_names) {
        this.tags_names = tags_names;
    }

    /**
     * Setting temperature of beacon
     *
     * @param temperature Temperature in integer
     */
    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    /**
     * Setting txpower of the beacon
     *
     * @param txPower Transmit power of beacon
     */
    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format read by MSBeacon(Parcel). Adding, removing or
        // moving a field needs the same change there.
        dest.writeDouble(distance);
        dest.writeInt(mMinor);
        dest.writeString(mBeaconKey);
        dest.writeString(name);
        dest.writeInt(RSSI);
        dest.writeInt(temperature);
        dest.writeInt(battery);
        dest.writeInt(advertisingInterval);
        dest.writeInt(txPower);
        dest.writeString(serialNumber);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(id);
        dest.writeString(mBeaconUUID);
        dest.writeInt(mMajor);
        dest.writeString(customerType);
        dest.writeString(eddystoneUrl);
        dest.writeString(eddystoneNID);
        dest.writeString(eddystoneBID);
        dest.writeInt(placeId);
        dest.writeByte((byte) (mIsCampedOn ? 1 : 0));
        dest.writeString(firmwareVersion);
        dest.writeString(kitType);
        dest.writeString(beaconMeta);
        // A null tags array is written as length -1 and is read back as null.
        dest.writeIntArray(tags);
        dest.writeStringList(tags_names);
        dest.writeString(placeName);
        dest.writeString(beaconState);
        dest.writeLong(organization);
        dest.writeByte((byte) (isEddystoneEnabled ? 1 : 0));
        dest.writeByte((byte) (isIBeaconEnabled ? 1 : 0));
    }
}
