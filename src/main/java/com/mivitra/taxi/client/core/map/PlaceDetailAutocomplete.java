package com.mivitra.taxi.client.core.map;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mivitra.taxi.client.core.model.book.BookingLocation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete reply of the location server (Tencent provider). Each entry of "predictions" has a
 * "description" and the place fields of a details result (formatted_address, name,
 * geometry.location, address_components), so a row can be returned without a detail lookup.
 */
public class PlaceDetailAutocomplete {
    private String status;
    private List<PlaceAutocomplete> autocompleteList = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PlaceAutocomplete> getAutocompleteList() {
        return autocompleteList;
    }

    /**
     * Gson deserializer; a malformed entry ends the reading in the catch, keeping the rows read
     * before it.
     */
    public static class PlaceDetailAutocompleteTypeAdapter implements JsonDeserializer<PlaceDetailAutocomplete> {
        @Override
        public PlaceDetailAutocomplete deserialize(JsonElement json,
                                                   Type typeOfT,
                                                   JsonDeserializationContext context)
                throws JsonParseException {
            final PlaceDetailAutocomplete placeDetailAutocomplete = new PlaceDetailAutocomplete();
            try {
                final JsonObject jsonObject = json.getAsJsonObject();
                if (jsonObject.has("status")) {
                    placeDetailAutocomplete.setStatus(jsonObject.get("status").getAsString());
                }
                for (JsonElement element : jsonObject.getAsJsonArray("predictions")) {
                    JsonObject prediction = element.getAsJsonObject();
                    BookingLocation searchDetail = PlaceDetailResponse.readPlace(prediction);
                    searchDetail.setFrom(true);
                    placeDetailAutocomplete.getAutocompleteList().add(new PlaceAutocomplete(
                            prediction.get("description").getAsString(), searchDetail));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return placeDetailAutocomplete;
        }
    }
}
