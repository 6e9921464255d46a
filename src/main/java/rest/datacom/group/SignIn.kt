/*
 * Declares the login form post, which sends no token header and adds a fixed X-Requested-With
 * header.
 */
package rest.datacom.group

import rest.datacom.response.SignResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface SignIn {

    /**
     * Retrofit omits the UserAccess field when userAccess is null, while the other three fields
     * are always sent.
     */
    @Headers("X-Requested-With:XMLHttpRequest")
    @FormUrlEncoded
    @POST("api/checkLogin")
    fun login(@Field("UserAccess") userAccess: String?, @Field("Password") password: String,
              @Field("Fcm") fcm: String, @Field("deviceId") deviceId: String):
            Observable<SignResponse>

}
