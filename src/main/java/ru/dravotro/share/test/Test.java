/*
 * Retrofit GET on the root path that sends str, len and ch as query parameters and reads a
 * TestAns.
 */
package ru.dravotro.share.test;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Test {
    @GET("/")
    Call<TestAns> testFunc(@Query("str") String str, @Query("len") int len, @Query("ch") char ch);
}
