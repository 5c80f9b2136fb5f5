// Stand-in for the location server's map provider (/api/mapProvider/geoCoding, /place/autocomplete,
// /directions, /distancematrix), answering in the Google reply format from plain geometry on the
// coordinates sent: an address made from the point, a straight-line route and its distance.
package stub.dispatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.dispatch.State.obj;

final class MapProvider {
    /** An even city pace, in metres a second. */
    static final double SPEED = 30 / 3.6;

    private final State state;

    MapProvider(State state) {
        this.state = state;
    }

    // ---- geometry ----

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The point the given metres along a bearing (degrees from north). */
    static double[] offset(double lat, double lng, double bearing, double meters) {
        double b = Math.toRadians(bearing);
        double dLat = meters * Math.cos(b) / 111320;
        double dLng = meters * Math.sin(b) / (111320 * Math.cos(Math.toRadians(lat)));
        return new double[]{lat + dLat, lng + dLng};
    }

    /** The point the given metres from (lat, lng) on the straight line to the target, or the target. */
    static double[] toward(double lat, double lng, double toLat, double toLng, double meters) {
        double d = distance(lat, lng, toLat, toLng);
        if (d <= meters) {
            return new double[]{toLat, toLng};
        }
        double f = meters / d;
        return new double[]{lat + (toLat - lat) * f, lng + (toLng - lng) * f};
    }

    /** "lat,lng" as the app sends points; null when it is not one. */
    static double[] latLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split("\\s*,\\s*");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Google's encoded polyline of the points. */
    static String polyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    // ---- places ----

    /** The area a point lies in: a cell of a tenth of a degree each way. */
    static String city(double lat, double lng) {
        return String.format(Locale.US, "Zone %d %d", (int) Math.floor(lat * 10), (int) Math.floor(lng * 10));
    }

    static String zipCode(double lat, double lng) {
        return String.format(Locale.US, "%05d", Math.floorMod((long) Math.floor(lat * 10) * 3601 + (long) Math.floor(lng * 10), 100000L));
    }

    /** The named place covering the point (an airport within its radius, another within 100 m). */
    State.Place placeAt(double lat, double lng) {
        for (State.Place place : state.places) {
            if (distance(lat, lng, place.lat, place.lng) <= place.radius) {
                return place;
            }
        }
        return null;
    }

    boolean isAirport(double lat, double lng) {
        State.Place place = placeAt(lat, lng);
        return place != null && place.airport;
    }

    String address(double lat, double lng) {
        State.Place place = placeAt(lat, lng);
        String name = place != null ? place.name : String.format(Locale.US, "%.5f, %.5f", lat, lng);
        return name + ", " + city(lat, lng) + " " + zipCode(lat, lng);
    }

    /** A point as a booking location (BookingLocation: geo is [lng, lat]). */
    Map<String, Object> location(double lat, double lng) {
        State.Place place = placeAt(lat, lng);
        return obj("geo", Arrays.asList(lng, lat), "address", address(lat, lng), "zipCode", zipCode(lat, lng),
                "city", city(lat, lng), "businessName", place == null ? null : place.name, "timezone", "UTC");
    }

    /** A point as a Google geocoding result. */
    Map<String, Object> result(double lat, double lng) {
        State.Place place = placeAt(lat, lng);
        List<Object> components = new ArrayList<>();
        components.add(obj("long_name", city(lat, lng), "short_name", city(lat, lng), "types", Arrays.asList("locality", "political")));
        components.add(obj("long_name", zipCode(lat, lng), "short_name", zipCode(lat, lng), "types", Arrays.asList("postal_code")));
        return obj("formatted_address", address(lat, lng), "name", place == null ? null : place.name,
                "vicinity", city(lat, lng), "place_id", String.format(Locale.US, "%.6f,%.6f", lat, lng),
                "geometry", obj("location", obj("lat", lat, "lng", lng)), "address_components", components);
    }

    private static Map<String, Object> value(double meters, double seconds) {
        return obj("distance", obj("value", Math.round(meters), "text", String.format(Locale.US, "%.1f km", meters / 1000)),
                "duration", obj("value", Math.round(seconds), "text", Math.max(1, Math.round(seconds / 60)) + " mins"));
    }

    // ---- the REST paths ----

    /** The reply to a map provider path, or null when the path is not one. */
    Map<String, Object> handle(String path, Map<String, String> query) {
        switch (path) {
            case "/api/mapProvider/geoCoding": {
                double[] point = latLng(query.get("latlng"));
                if (point == null) {
                    return obj("status", "INVALID_REQUEST", "results", new ArrayList<>());
                }
                return obj("status", "OK", "results", Arrays.asList(result(point[0], point[1])));
            }
            case "/api/mapProvider/place/autocomplete":
                return autocomplete(query.get("input"));
            case "/api/mapProvider/directions": {
                double[] from = latLng(query.get("origin")), to = latLng(query.get("destination"));
                if (from == null || to == null) {
                    return obj("status", "INVALID_REQUEST", "routes", new ArrayList<>());
                }
                double meters = distance(from[0], from[1], to[0], to[1]);
                Map<String, Object> leg = value(meters, meters / SPEED);
                leg.put("start_location", obj("lat", from[0], "lng", from[1]));
                leg.put("end_location", obj("lat", to[0], "lng", to[1]));
                leg.put("start_address", address(from[0], from[1]));
                leg.put("end_address", address(to[0], to[1]));
                Map<String, Object> bounds = obj(
                        "northeast", obj("lat", Math.max(from[0], to[0]), "lng", Math.max(from[1], to[1])),
                        "southwest", obj("lat", Math.min(from[0], to[0]), "lng", Math.min(from[1], to[1])));
                return obj("status", "OK", "routes", Arrays.asList(obj("summary", "straight line", "legs", Arrays.asList(leg),
                        "overview_polyline", obj("points", polyline(from, to)), "bounds", bounds)));
            }
            case "/api/mapProvider/distancematrix": {
                List<Object> rows = new ArrayList<>(), origins = new ArrayList<>(), destinations = new ArrayList<>();
                String[] to = String.valueOf(query.get("destinations")).split("\\|");
                for (String d : to) {
                    double[] point = latLng(d);
                    destinations.add(point == null ? d : address(point[0], point[1]));
                }
                for (String o : String.valueOf(query.get("origins")).split("\\|")) {
                    double[] from = latLng(o);
                    origins.add(from == null ? o : address(from[0], from[1]));
                    List<Object> elements = new ArrayList<>();
                    for (String d : to) {
                        double[] point = latLng(d);
                        if (from == null || point == null) {
                            elements.add(obj("status", "NOT_FOUND"));
                        } else {
                            double meters = distance(from[0], from[1], point[0], point[1]);
                            Map<String, Object> element = value(meters, meters / SPEED);
                            element.put("status", "OK");
                            elements.add(element);
                        }
                    }
                    rows.add(obj("elements", elements));
                }
                return obj("status", "OK", "origin_addresses", origins, "destination_addresses", destinations, "rows", rows);
            }
            default:
                return null;
        }
    }

    /**
     * Suggestions for typed text: a typed "lat,lng" point, then the known places (airports, added
     * places, the addresses of bookings and saved places) whose name holds the text.
     */
    private Map<String, Object> autocomplete(String input) {
        List<Object> predictions = new ArrayList<>();
        double[] point = latLng(input);
        if (point != null) {
            predictions.add(prediction(point[0], point[1]));
        } else if (input != null && !input.trim().isEmpty()) {
            String text = input.trim().toLowerCase(Locale.ROOT);
            for (State.Place place : state.places) {
                if (place.name.toLowerCase(Locale.ROOT).contains(text) && predictions.size() < 5) {
                    predictions.add(prediction(place.lat, place.lng));
                }
            }
            List<Map<String, Object>> known = new ArrayList<>();
            for (State.Booking b : state.bookings.values()) {
                known.add(b.request == null ? null : State.map(b.request.get("pickup")));
                known.add(b.request == null ? null : State.map(b.request.get("destination")));
            }
            for (State.Passenger p : state.passengers.values()) {
                known.add(p.home);
                known.add(p.frequent);
            }
            for (Map<String, Object> location : known) {
                double[] geo = location == null ? null : State.geo(location.get("geo"));
                String address = location == null ? null : State.str(location, "address");
                if (geo != null && address != null && address.toLowerCase(Locale.ROOT).contains(text) && predictions.size() < 5) {
                    Map<String, Object> prediction = prediction(geo[1], geo[0]);
                    prediction.put("description", address);
                    prediction.put("formatted_address", address);
                    if (!predictions.contains(prediction)) {
                        predictions.add(prediction);
                    }
                }
            }
        }
        return obj("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    private Map<String, Object> prediction(double lat, double lng) {
        Map<String, Object> prediction = result(lat, lng);
        prediction.put("description", address(lat, lng));
        return prediction;
    }
}
