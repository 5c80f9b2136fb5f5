package com.mivitra.taxi.client.core.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mivitra.taxi.client.core.model.book.BookingLocation;

import java.lang.reflect.Type;

/**
 * Holds the place read from a place details reply ("result" object) or a geocode reply (first of
 * the "results" array). searchDetail stays null when the reply has no usable place.
 */
public class PlaceDetailResponse {
    private String status;
    private BookingLocation searchDetail;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }

    public void setSearchDetail(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    /**
     * Reads one place object: formatted_address, name, vicinity, geometry.location and the
     * postal_code and locality address components. geo is stored longitude first, as
     * BookingLocation expects.
     */
    static BookingLocation readPlace(JsonObject place) {
        BookingLocation searchDetail = new BookingLocation();
        if (place.has("formatted_address")) {
            searchDetail.setAddress(place.get("formatted_address").getAsString());
        }
        if (place.has("name")) {
            searchDetail.setBusinessName(place.get("name").getAsString());
        }
        if (place.has("vicinity")) {
            searchDetail.setVicinity(place.get("vicinity").getAsString());
        }
        JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
        searchDetail.setGeo(new double[]{location.get("lng").getAsDouble(), location.get("lat").getAsDouble()});
        if (place.has("address_components")) {
            String state = null;
            for (JsonElement element : place.getAsJsonArray("address_components")) {
                JsonObject component = element.getAsJsonObject();
                String name = component.get("long_name").getAsString();
                for (JsonElement type : component.getAsJsonArray("types")) {
                    if (type.getAsString().equals("postal_code")) {
                        searchDetail.setZipCode(name);
                    } else if (type.getAsString().equals("locality")) {
                        searchDetail.setCity(name);
                    } else if (type.getAsString().equals("administrative_area_level_1")) {
                        state = name;
                    }
                }
            }
            // Places without a locality (some rural addresses) take the state as their city.
            if (searchDetail.getCity() == null) {
                searchDetail.setCity(state);
            }
        }
        return searchDetail;
    }

    /**
     * Gson deserializer for both reply shapes; a missing or malformed place lands in the catch and
     * leaves searchDetail null.
     */
    public static class PlaceDetailResponseTypeAdapter implements JsonDeserializer<PlaceDetailResponse> {
        @Override
        public PlaceDetailResponse deserialize(JsonElement json,
                                               Type typeOfT,
                                               JsonDeserializationContext context)
                throws JsonParseException {
            final PlaceDetailResponse placeDetailResponse = new PlaceDetailResponse();
            try {
                final JsonObject jsonObject = json.getAsJsonObject();
                if (jsonObject.has("status")) {
                    placeDetailResponse.setStatus(jsonObject.get("status").getAsString());
                }
                JsonObject place;
                if (jsonObject.has("result")) {
                    place = jsonObject.getAsJsonObject("result");
                } else {
                    // An empty results array throws here and the catch leaves searchDetail null.
                    JsonArray results = jsonObject.getAsJsonArray("results");
                    place = results.get(0).getAsJsonObject();
                }
                BookingLocation searchDetail = readPlace(place);
                searchDetail.setFrom(false);
                placeDetailResponse.setSearchDetail(searchDetail);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return placeDetailResponse;
        }
    }
}
