/*
 * Declares the logout post; a null token makes Retrofit omit the token header.
 */
package rest.datacom.group

import rest.datacom.response.StatusOnlyResponse

import retrofit2.http.Header
import retrofit2.http.POST

import rx.Observable

interface SignOut {

    @POST("api/logout")
    fun signout (@Header("token") token: String?):
            Observable<StatusOnlyResponse>

}
