/*
 * A Retrofit interface for fleet, tracking and airport lookups, where each void method sends its
 * request and delivers the result to the Callback. The two getFromAirport overloads hit different
 * endpoints: one is a GET with query values and the other a POST with a body map.
 */
package com.mivitra.taxi.client.core.network;

import com.mivitra.taxi.client.core.model.FleetResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface QUpWebServiceApi {

    @GET("/api/v2/trackURL")
    void getLinkTrack(@Query("fleetId") String fleetId,
                  Callback<Object> response);

    @GET("/api/v2/distance/checkAirportAndBlackList")
    void getFromAirport(@Query("vehicleType") String vehicleType,
                      @Query("geo") String geo,
                      Callback<Object> response);

    @POST("/api/v2/distance/airport")
    void getFromAirport(@Body Map<String, Object> params,
              Callback<Object> response);

    @POST("/api/fleet/getInfo")
    void verifyFleetCode(@Body Map<String, Object> params,
                         Callback<FleetResponse> response);
}
