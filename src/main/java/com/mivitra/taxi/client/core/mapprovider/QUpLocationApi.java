/*
 * Retrofit interface for location lookups. Each method sends a GET request asynchronously and
 * hands the parsed body, or an error, to the given Callback. Paths under "/api/mapProvider" carry
 * fleetId, token, channel and provider along with the lookup itself. Methods ending in GG use
 * paths shaped like public map web service endpoints and fewer parameters. Each path is resolved
 * against the endpoint of the RestAdapter that builds the interface, so the two groups only reach
 * different hosts if they are built from different adapters.
 */
package com.mivitra.taxi.client.core.mapprovider;

import com.mivitra.taxi.client.core.map.PlaceDetailAutocomplete;
import com.mivitra.taxi.client.core.map.PlaceDetailResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface QUpLocationApi {
    /**
     * The latlng value is passed through unchanged as a single query string, so the caller must
     * format the coordinate pair.
     */
    @GET("/api/mapProvider/geoCoding")
    void addressFromLocation(@Query("fleetId") String fleetId,
                             @Query("token") String token,
                             @Query("latlng") String latlng,
                             @Query("channel") String channel,
                             @Query("provider") String provider,
                             Callback<PlaceDetailResponse> cb);

    /**
     * Shares the "/geocode/json" path with geocodeDetailGG; the two differ only in their query
     * keys, latlng here and place_id there.
     */
    @GET("/geocode/json")
    void addressFromLocationGG(@Query("latlng") String latlng,
                             Callback<PlaceDetailResponse> cb);

    @GET("/api/mapProvider/place/autocomplete")
    void autocomplete(@Query("fleetId") String fleetId,
                      @Query("token") String token,
                      @Query("input") String input,
                      @Query("channel") String channel,
                      @Query("provider") String provider,
                      Callback<PlaceDetailAutocomplete> cb);

    /**
     * The query key is "placeid" with no underscore, unlike geocodeDetailGG's "place_id". Each
     * name is sent exactly as written.
     */
    @GET("/place/details/json")
    void detailGG(@Query("placeid") String place_id,
                  @Query("language") String language,
                  @Query("key") String key,
                  Callback<PlaceDetailResponse> cb);

    /**
     * The boolean alternatives is sent as the text true or false. The reply is read into
     * DirectionResponse, which keeps only the shortest of any alternatives returned.
     */
    @GET("/api/mapProvider/directions")
    void directions(@Query("fleetId") String fleetId,
                    @Query("token") String token,
                    @Query("origin") String origin,
                    @Query("destination") String destination,
                    @Query("channel") String channel,
                    @Query("units") String units,
                    @Query("alternatives") boolean alternatives,
                    @Query("provider") String provider,
                    Callback<DirectionResponse> cb);

    @GET("/directions/json")
    void directionsGG(@Query("origin") String origin,
                    @Query("destination") String destination,
                    @Query("alternatives") boolean alternatives,
                    Callback<DirectionResponse> cb);

    /**
     * The reply is reduced by DistanceMatrixResponse to the single row with the smallest summed
     * distance.
     */
    @GET("/api/mapProvider/distancematrix")
    void distanceMatrix(@Query("fleetId") String fleetId,
                        @Query("token") String token,
                        @Query("origins") String origins,
                        @Query("destinations") String destinations,
                        @Query("channel") String channel,
                        @Query("units") String units,
                        @Query("provider") String provider,
                        Callback<DistanceMatrixResponse> cb);

    @GET("/distancematrix/json")
    void distanceMatrixGG(@Query("origins") String origins,
                        @Query("destinations") String destinations,
                        Callback<DistanceMatrixResponse> cb);

    @GET("/geocode/json")
    void geocodeDetailGG(@Query("place_id") String place_id,
                         @Query("language") String language,
                         @Query("key") String key,
                         Callback<PlaceDetailResponse> cb);
}
