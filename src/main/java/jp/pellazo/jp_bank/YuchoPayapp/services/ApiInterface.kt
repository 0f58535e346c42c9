/*
 * Declares Retrofit calls for POST, GET, DELETE and PUT, each taking its target through @Url so
 * one interface can reach any endpoint. Every call gets its headers as a map, and POST and PUT
 * send a prebuilt string body. Each method returns a raw Call<ResponseBody>, so the caller must
 * run it and turn the body into a ResponseHandler type itself.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

import okhttp3.ResponseBody

interface ApiInterface {
    @POST
    fun <T : ResponseHandler> sendPostRequest(
        @Url url: String,
        @HeaderMap headers: Map<String, String?>,
        @Body httpBody: String
    ): Call<ResponseBody>

    @GET
    fun <T : ResponseHandler> sendGetRequest(
        @Url url: String? ,
        @QueryMap queryItem: Map<String, String?>,
        @HeaderMap headers: Map<String, String?>
    ): Call<ResponseBody>

    @DELETE
    fun <T : ResponseHandler> sendDeleteRequest(
        @Url url: String? ,
        @HeaderMap headers: Map<String, String?>
    ): Call<ResponseBody>

    @PUT
    fun <T : ResponseHandler> sendPutRequest(
        @Url url: String,
        @HeaderMap headers: Map<String, String?>,
        @Body httpBody: String
    ): Call<ResponseBody>

}
