/*
 * Makes reverse geocoding under Robolectric ask the weather server at WeatherApi.BASE_URL,
 * replacing the platform Geocoder. getFromLocation puts the coordinates into a geoposition query
 * and reads the reply synchronously with WeatherUtils.readUrl. It copies the place's LocalizedName
 * and Country into one Address. Every failure comes out as IOException, the exception the platform
 * method declares, so the app handles it through its usual failure path.
 */
package com.dallavan.weather;

import android.location.Address;
import android.location.Geocoder;

import com.bstech.weatherlib.api.WeatherApi;
import com.bstech.weatherlib.utils.WeatherUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The host's Geocoder, registered for every run in robolectric.properties: a position's address is
 * the place the stand-in weather server gives for it, with that place's name as the locality.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    /**
     * The result always holds exactly one Address, whatever maxResults is. The coordinates use
     * Java's default double text, so 48.85 and 2.35 give "q=48.85,2.35".
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        String json = WeatherUtils.readUrl(WeatherApi.BASE_URL + "/locations/geoposition?q=" + latitude + "," + longitude);
        // An empty body would also fail as bad JSON below; checking it first gives the failure its
        // own message.
        if (json.isEmpty()) throw new IOException("geocoder unreachable");
        try {
            JSONObject place = new JSONObject(json);
            Address address = new Address(Locale.getDefault());
            address.setLocality(place.getString("LocalizedName"));
            address.setCountryName(place.getString("Country"));
            return Collections.singletonList(address);
        } catch (JSONException e) {
            // A reply that is not JSON, or lacks LocalizedName or Country, also ends as
            // IOException, with the parse error as its cause.
            throw new IOException(e);
        }
    }
}
