/*
 * Turns a JSON distance-matrix reply into a DistanceMatrixResponse holding the status, one
 * distance and one duration. Each row's "elements" have their "distance" and "duration" values
 * summed. The row with the smallest total distance is kept, with ties broken by the smaller
 * duration. Any parse failure is caught, and whatever was set before it is returned.
 */
package com.mivitra.taxi.client.core.mapprovider;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DistanceMatrixResponse {
    private String status;
    private double distance = 0;
    private long duration = 0;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Works like the directions adapter but keeps only totals, so no row index is tracked.
     */
    public static class DistanceMatrixResponseTypeAdapter implements JsonDeserializer<DistanceMatrixResponse> {
        @Override
        public DistanceMatrixResponse deserialize(JsonElement json,
                                         Type typeOfT,
                                         JsonDeserializationContext context)
                throws JsonParseException {
            final DistanceMatrixResponse distanceMatrixResponse = new DistanceMatrixResponse();
            try {
                final JsonObject jsonObject = json.getAsJsonObject();
                if (jsonObject.has("status")) {
                    distanceMatrixResponse.setStatus(jsonObject.get("status").getAsString());
                }

                // If "rows" is missing, this is null and the loop throws. The exception is caught
                // and distance and duration stay 0.
                final JsonArray rows = jsonObject.getAsJsonArray("rows");
                double distance = 0, shotestDistance = 0;
                long duration = 0, shotestDuration = 0;
                for (JsonElement row:rows ) {
                    JsonArray elements = row.getAsJsonObject().getAsJsonArray("elements");
                    for (JsonElement elementJson : elements) {
                        JsonObject element = elementJson.getAsJsonObject();
                        distance += element.getAsJsonObject("distance").get("value").getAsDouble();
                        // The double sum is narrowed to long by the compound assignment, so
                        // fractions of a duration are lost.
                        duration += element.getAsJsonObject("duration").get("value").getAsDouble();
                    }
                    // A running shortest of 0 is treated as unset, so the first row always wins at
                    // first. Example: rows totalling 800 and 800 with durations 120 and 90 keep
                    // 800 and 90.
                    if (shotestDistance == 0 || shotestDistance > distance || (shotestDistance == distance && shotestDuration > duration)) {
                        shotestDistance = distance;
                        shotestDuration = duration;
                    }
                    // The totals are reset so that the next row starts from zero.
                    distance = 0;
                    duration = 0;
                }

                distanceMatrixResponse.setDistance(shotestDistance);
                distanceMatrixResponse.setDuration(shotestDuration);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return distanceMatrixResponse;
        }
    }
}
