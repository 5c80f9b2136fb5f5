/*
 * Turns a JSON directions reply into a DirectionResponse that keeps the status and one chosen
 * route. The nested deserializer walks every entry of "routes" and sums its legs' "distance" and
 * "duration" values. It picks the route with the smallest total distance, breaking ties on the
 * smaller duration. It then reads that route's "overview_polyline" points and its "bounds"
 * corners. The adapter only takes effect once it is registered with the Gson instance that parses
 * the reply.
 */
package com.mivitra.taxi.client.core.mapprovider;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DirectionResponse {
    private String status;
    private LatLngBounds bounds;
    /**
     * Distance and duration start at 0 and stay 0 if no route could be read; they hold the summed
     * "value" numbers in whatever units the reply uses.
     */
    private double distance = 0;
    private long duration = 0;
    private String overview_polyline;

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

    public String getOverview_polyline() {
        return overview_polyline;
    }

    public void setOverview_polyline(String overview_polyline) {
        this.overview_polyline = overview_polyline;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /**
     * Never throws on malformed input: any failure inside the try is caught, and the partly filled
     * object is returned.
     */
    public static class DirectionResponseTypeAdapter implements JsonDeserializer<DirectionResponse> {
        @Override
        public DirectionResponse deserialize(JsonElement json,
                                                                 Type typeOfT,
                                                                 JsonDeserializationContext context)
                throws JsonParseException {
            // Created outside the try so that a result object is returned even when parsing stops
            // halfway.
            final DirectionResponse directionResponse = new DirectionResponse();
            try {
                final JsonObject jsonObject = json.getAsJsonObject();
                if (jsonObject.has("status")) {
                    directionResponse.setStatus(jsonObject.get("status").getAsString());
                }

                // Gson returns null when "routes" is absent, so the loop below throws and is
                // caught; only the status is then set.
                final JsonArray routes = jsonObject.getAsJsonArray("routes");
                // arrayElement counts routes as they are visited, so shotestElement can later
                // fetch the chosen route by index.
                int arrayElement = 0, shotestElement = 0;
                double distance = 0, shotestDistance = 0;
                long duration = 0, shotestDuration = 0;
                for (JsonElement element:routes ) {
                    JsonArray legs = element.getAsJsonObject().getAsJsonArray("legs");
                    for (JsonElement legElement : legs) {
                        JsonObject leg = legElement.getAsJsonObject();
                        distance += leg.getAsJsonObject("distance").get("value").getAsDouble();
                        // The += on a long casts the double sum back to long, so any fractional
                        // part of a duration is dropped.
                        duration += leg.getAsJsonObject("duration").get("value").getAsDouble();
                    }
                    // A shortest distance of 0 counts as not yet set, so the first route is always
                    // taken. Example: route totals of 1500 and 1200 pick index 1, and two routes
                    // of 1500 with durations 300 and 250 pick the second.
                    if (shotestDistance == 0 || shotestDistance > distance || (shotestDistance == distance && shotestDuration > duration)) {
                        shotestDistance = distance;
                        shotestDuration = duration;
                        shotestElement = arrayElement;
                    }
                    arrayElement++;
                    // The running totals are reset so each route's legs are summed on their own.
                    distance = 0;
                    duration = 0;
                }

                directionResponse.setDistance(shotestDistance);
                directionResponse.setDuration(shotestDuration);

                // With an empty "routes" array, index 0 does not exist and this throws. Distance
                // and duration have already been set to 0, and the polyline and bounds stay null.
                final JsonObject route = routes.get(shotestElement).getAsJsonObject();
                final JsonObject overviewPolylineObject = route.getAsJsonObject("overview_polyline");
                directionResponse.setOverview_polyline(overviewPolylineObject.get("points").getAsString());

                final JsonObject boundObj = route.getAsJsonObject("bounds");
                JsonObject northeast = boundObj.getAsJsonObject("northeast");
                JsonObject southwest = boundObj.getAsJsonObject("southwest");

                LatLng cnorth = new LatLng(northeast.get("lat").getAsDouble(),
                        northeast.get("lng").getAsDouble());
                LatLng cSouth = new LatLng(southwest.get("lat").getAsDouble(),
                        southwest.get("lng").getAsDouble());

                // The LatLngBounds constructor takes the southwest corner first and the northeast
                // corner second, which is why the arguments are in reverse order from how they
                // were read.
                directionResponse.setBounds(new LatLngBounds(cSouth, cnorth));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return directionResponse;
        }
    }
}
