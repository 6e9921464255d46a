/*
 * Declares one multipart post that sends a latitude, a longitude and a time string with the token
 * header.
 */
package rest.datacom.group

import rest.datacom.response.StatusResponse

import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import rx.Observable

interface Tracking {

    /**
     * Both Double parts are non-null, so every call sends both coordinates.
     */
    @Multipart
    @POST("api/clt")
    fun tracking(@Header("token") token: String, @Part("CentLat") centLat: Double, @Part("CentLong") centLong: Double,
                 @Part("Time") time: String):
            Observable<StatusResponse>

}
