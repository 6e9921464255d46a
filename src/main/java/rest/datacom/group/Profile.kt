/*
 * Declares token-authenticated Retrofit calls that report the GPS visibility flag, edit the
 * profile and fetch it.
 */
package rest.datacom.group

import rest.datacom.response.GPSResponse
import rest.datacom.response.SignResponse
import rest.datacom.response.UserProfileResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import rx.Observable

interface Profile {

    /**
     * Retrofit skips a null part, so a null statusGPS sends no IsInvis part.
     */
    @Multipart
    @POST("api/clti")
    fun gpsStatus(@Header("token") token: String, @Part("Time") time: String,
                  @Part("IsInvis") statusGPS: Int?):
            Observable<GPSResponse>

    /**
     * Every field here is non-null, so an edit always sends all eight, Password included; the
     * reply is parsed as SignResponse, the same type login returns.
     */
    @FormUrlEncoded
    @POST("api/editProfile")
    fun updateProfil(@Header("token") token: String, @Field("IdAccess") id: Int,
                     @Field("Password") password: String, @Field("FullName") name: String,
                     @Field("PhoneNo") phone: String, @Field("Email") email: String,
                     @Field("Jataban") jbtn: String, @Field("kesatuan") kesatuan:String,
                     @Field("fungsi") fungsi:String):
            Observable <SignResponse>

    @POST("api/gpu")
    fun userProfile (@Header("token") token: String):
            Observable<UserProfileResponse>
}
