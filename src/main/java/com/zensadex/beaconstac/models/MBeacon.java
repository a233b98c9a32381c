/*
 * Holds a fixed copy of one beacon's details, taken from an MSBeacon and passed between Android
 * components as a Parcelable. The copy constructor takes identity, signal, hardware, place and tag
 * fields. Eddystone NID and BID, firmware version, kit type and meta are not copied there and stay
 * null, though the parcel path carries them. Equality and hashing use only the beacon key, so two
 * copies of the same beacon match in sets and maps whatever their RSSI or state. After
 * construction only RSSI and beacon state can change.
 */
package com.zensadex.beaconstac.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Model class for Beacon.
 */
public class MBeacon implements Parcelable {

    private String mBeaconKey;
    private String mBeaconUUID;
    private int mMajor;
    private int mMinor;
    private int RSSI;
    private boolean mIsCampedOn;
    private String name;
    private String customerType;
    private String eddystoneUrl;
    private String eddystoneNID;
    private String eddystoneBID;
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
    private String beaconState;
    private String beaconMeta;
    private ArrayList<String> tags_names;

    //Constructor to create MBeacon object
    public MBeacon(MSBeacon mBeacon) {
        // The tag-name list is assigned by reference, so this object and the source MSBeacon share
        // one list and changes to it show in both.
        mBeaconUUID = mBeacon.getBeaconUUID();
        mMajor = mBeacon.getMajor();
        mMinor = mBeacon.getMinor();
        mBeaconKey = mBeacon.getBeaconKey();
        mIsCampedOn = mBeacon.getIsCampedOn();
        customerType = mBeacon.getCustomerType();
        eddystoneUrl = mBeacon.getEddystoneUrl();
        name = mBeacon.getName();
        temperature = mBeacon.getTemperature();
        advertisingInterval = mBeacon.getAdvertisingInterval();
        battery = mBeacon.getBattery();
        serialNumber = mBeacon.getSerialNumber();
        latitude = mBeacon.getLatitude();
        longitude = mBeacon.getLongitude();
        txPower = mBeacon.getTxPower();
        id = mBeacon.getId();
        placeId = mBeacon.getPlaceId();
        placeName = mBeacon.getPlaceName();
        tags_names = mBeacon.getTags();
        RSSI = mBeacon.getRSSI();
        beaconState = mBeacon.getBeaconState();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later value into the wrong field.
     */
    protected MBeacon(Parcel in) {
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
        tags_names = in.createStringArrayList();
        placeName = in.readString();
        beaconState = in.readString();
    }

    /**
     * RSSI, state and every other field are ignored here, so a newer reading of the same beacon
     * counts as a duplicate in a set.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MBeacon && ((MBeacon) o).getBeaconKey()
                .equals(this.getBeaconKey());
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, and equal keys give equal hashes, which keeps this consistent
        // with equals.
        return mBeaconKey != null ? mBeaconKey.hashCode() : 0;
    }

    //Getter for Advertising Interval.
    public int getAdvertisingInterval() {
        return advertisingInterval;
    }

    //Getter for Eddystone BID
    public String getBID() {
        return eddystoneBID;
    }

    //Getter for Battery.
    public int getBattery() {
        return battery;
    }

    //Getter for Beacon key.
    public String getBeaconKey() {
        return mBeaconKey;
    }

    //Getter for Raw beacon meta information
    public String getBeaconMeta() {
        return beaconMeta;
    }

    //Getter for beacon state.
    public String getBeaconState() {
        return beaconState;
    }

    //Getter for Beacon UUID
    public String getBeaconUUID() {
        return mBeaconUUID;
    }

    //Getter for Customer type
    public String getCustomerType() {
        return customerType;
    }

    //Getter for Eddystone URL.
    public String getEddystoneUrl() {
        return eddystoneUrl;
    }

    //Getter for Firmware Version number
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    //Getter for Beacon ID.
    public int getId() {
        return id;
    }

    //Check if camped on a beacon to determine if currently connected or not.
    public boolean getIsCampedOn() {
        return mIsCampedOn;
    }

    //Getter for kit type
    public String getKitType() {
        return kitType;
    }

    //Latitude of beacon.
    public double getLatitude() {
        return latitude;
    }

    //Longitude of beacon.
    public double getLongitude() {
        return longitude;
    }

    //Major of beacon.
    public int getMajor() {
        return mMajor;
    }

    //Minor of beacon.
    public int getMinor() {
        return mMinor;
    }

    //Eddystone network ID
    public String getNID() {
        return eddystoneNID;
    }

    //Beacon device name.
    public String getName() {
        return name;
    }

    public int getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    //Get RSSI of beacon.
    public int getRSSI() {
        return RSSI;
    }

    //Serial number of beacon device.
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Get tag names associated with the beacon.
     */
    public ArrayList<String> getTags() {
        return tags_names;
    }

    //Temperature obtained from beacon.
    public int getTemperature() {
        return temperature;
    }

    //Get TxPower of the beacon.
    public int getTxPower() {
        return txPower;
    }

    //Check if Beacon is far using RSSI values
    public boolean isFar() {
        // The cutoff is strict: an RSSI of -90 counts as far, while -85 and anything above do not.
        return (getRSSI() < -85);
    }

    //Setter for current beacon state
    public void setBeaconState(String beaconState) {
        this.beaconState = beaconState;
    }

    //Setter for current beacon RSSI value
    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The camped-on flag goes as one byte, 1 or 0, and the tags go through writeStringList.
        // These match readByte and createStringArrayList in the parcel constructor.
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
        dest.writeStringList(tags_names);
        dest.writeString(placeName);
        dest.writeString(beaconState);
    }

    /**
     * Android finds this static field by name to rebuild MBeacon objects from a parcel.
     * createFromParcel hands off to the parcel constructor, so the read order is kept in one
     * place.
     */
    public static final Creator<MBeacon> CREATOR = new Creator<MBeacon>() {
        @Override
        public MBeacon createFromParcel(Parcel in) {
            return new MBeacon(in);
        }

        @Override
        public MBeacon[] newArray(int size) {
            return new MBeacon[size];
        }
    };
}
