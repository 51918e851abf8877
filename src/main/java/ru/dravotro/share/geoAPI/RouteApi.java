/*
 * Retrofit interface for a single directions request. The path starts with a slash, so Retrofit
 * resolves it from the root of the base URL. The three mode constants are the values meant for the
 * mode query parameter.
 */
package ru.dravotro.share.geoAPI;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RouteApi {
    String TRANSIT = "transit";
    String DRIVING = "driving";
    String WALKING = "walking";

    @GET("/maps/api/directions/json")
    Call<RouteResponse> getRoute(@Query("key") String key,
                                 @Query("mode") String mode,
                                 @Query("origin") String origin,
                                 @Query("destination") String destination,
                                 @Query("sensor") boolean sens,
                                 @Query("language") String language);

}
