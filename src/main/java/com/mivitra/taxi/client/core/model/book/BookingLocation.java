/*
 * Describes a place used in booking: coordinates, address details, a time zone and a type. The
 * nested adapter builds one from a search result's JSON. Coordinates live in a two-element geo
 * array as lng then lat, and the string and LatLng getters reorder them as needed. getTimezone
 * falls back to the device zone, so callers always get a zone ID.
 */
package com.mivitra.taxi.client.core.model.book;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mivitra.taxi.library.util.Log;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.TimeZone;

public class BookingLocation implements Serializable {

    /**
     * Intended values for type. setType stores any int without checking it against these.
     */
    public static final int TYPE_FROM = 1, TYPE_TO = 2, TYPE_HOME = 3, TYPE_FREQUENT = 4;

    /**
     * The three coordinate getters index geo directly, so they throw if it is null or has fewer
     * than two entries.
     */
    private double geo[];

    private String address;
    private String zipCode;
    private String businessName;
    private String city;
    private String timezone;
    private String vicinity;
    private String from;
    private int type;

    public BookingLocation(String address) {
        this.address = address;
    }

    public BookingLocation() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLatLngString() {
        // Example: geo {106.7, 10.8} gives "10.8,106.7" here and "106.7,10.8" from
        // getLngLatString.
        return this.geo[1] + "," + this.geo[0];
    }

    public String getLngLatString() {
        return this.geo[0] + "," + this.geo[1];
    }

    public LatLng getLatLng() {
        return new LatLng(this.geo[1], geo[0]);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double[] getGeo() {
        return geo;
    }

    /**
     * Stores the caller's array itself, so later writes to that array show through every
     * coordinate getter.
     */
    public void setGeo(double geo[]) {
        this.geo = geo;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTimezone() {
        // Substitutes the device's default zone ID when timezone is null or empty.
        return TextUtils.isEmpty(timezone) ? TimeZone.getDefault().getID() : timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    /**
     * from is set only through this boolean and stays null until it is called.
     */
    public void setFrom(boolean isTc) {
        this.from = isTc ? "tencent" : "gg";
    }

    public String getFrom() {
        return from;
    }

    /**
     * Expects an object with a top-level "name" and a "location" object holding "lng", "lat" and
     * an optional "postalCode".
     */
    public static class SearchDetailTypeAdapter implements JsonDeserializer<BookingLocation> {

        @Override
        public BookingLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            BookingLocation newSearchDetail = new BookingLocation();
            // Any failure is caught and printed, and the object is still returned with whatever
            // was set before the failure. For example, a bad "name" leaves geo set but address
            // null.
            try {
                JsonObject searchDetailObject = json.getAsJsonObject();
                // Logs the whole incoming object at error level on every call.
                Log.e("SearchDetailTypeAdapter", searchDetailObject.toString());
                JsonObject location = searchDetailObject.getAsJsonObject("location");
                // Stores lng at index 0 and lat at index 1, the order the getters read.
                newSearchDetail.setGeo(new double[]{location.getAsJsonPrimitive("lng").getAsDouble(), location.getAsJsonPrimitive("lat").getAsDouble()});
                newSearchDetail.setAddress(searchDetailObject.getAsJsonPrimitive("name").getAsString());
                // postalCode is read from inside location, not from the top level; when it is
                // absent, zipCode stays null.
                if(location.has("postalCode")) {
                    newSearchDetail.setZipCode(location.getAsJsonPrimitive("postalCode").getAsString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newSearchDetail;
        }
    }
}
