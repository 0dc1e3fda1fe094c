/*
 * Carries a place's page index, routing id, service key, position and display text between loaders
 * and screens, and across a Parcel. Several accessors are aliases of one field: getIndex, getTab,
 * setTab and setPosition use index; getId, getTag and getListenerKey read id, which setId and
 * setTag write; setKey and setLocationKey write key. The key is set by a constructor,
 * WeatherApi.parseLocation or LocationResolver, and WeatherApi sends no request while it is null.
 */
package com.bstech.weatherlib.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place the app shows weather for. A new model stands for the home location: index 0 and the
 * routing id "HOME". The routing id is the key under which the screen that asked for the weather
 * hears the results; key is the weather service's key for the place.
 */
public class LocationModel implements Parcelable {

    public static final String HOME_ID = "HOME";

    public String name;
    public String address;
    /** Time zone id of the place, e.g. "Europe/Amsterdam". */
    public String timeZone;
    /** 1 when key is already resolved for this position (stored or resolved), 0 when it must be. */
    public int source;
    /**
     * 1 lets a cached answer younger than 30 minutes serve without asking the service (the first
     * home load); 0 always asks, and a cached answer serves only when the service can't be reached.
     */
    public int cacheMode;

    private int index;
    /**
     * Every model starts with the home id until setId, setTag or the four-argument constructor
     * changes it, so two models left at the default share one CallbackManager slot.
     */
    private String id = HOME_ID;
    private String key;
    private double latitude;
    private double longitude;

    public LocationModel() {
    }

    /**
     * WeatherApi.parseLocation builds its places this way: the id stays HOME_ID and the index
     * stays 0.
     */
    public LocationModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * For a saved page whose key is already known; the position stays 0,0.
     */
    public LocationModel(String key, String name, String id, int index) {
        this.key = key;
        this.name = name;
        this.id = id;
        this.index = index;
    }

    /** Position among the app's pages; 0 is home. */
    public int getIndex() {
        return index;
    }

    public int getTab() {
        return index;
    }

    public void setTab(int index) {
        this.index = index;
    }

    public void setPosition(int index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public String getTag() {
        return id;
    }

    public String getListenerKey() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTag(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocationKey(String key) {
        this.key = key;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Prints index, id, key and name separated by spaces, with null fields shown as "null".
        return index + " " + id + " " + key + " " + name;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any field added to one
     * must be added at the same place in the other.
     */
    protected LocationModel(Parcel in) {
        name = in.readString();
        address = in.readString();
        timeZone = in.readString();
        source = in.readInt();
        cacheMode = in.readInt();
        index = in.readInt();
        id = in.readString();
        key = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(timeZone);
        dest.writeInt(source);
        dest.writeInt(cacheMode);
        dest.writeInt(index);
        dest.writeString(id);
        dest.writeString(key);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static field to rebuild models, for example from an Intent extra.
     */
    public static final Creator<LocationModel> CREATOR = new Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel in) {
            return new LocationModel(in);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };
}
