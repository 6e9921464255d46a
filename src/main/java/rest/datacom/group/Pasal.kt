/*
 * Declares one token-authenticated POST with no body that returns the pasal list.
 */
package rest.datacom.group

import rest.datacom.response.PasalListResponse

import retrofit2.http.Header
import retrofit2.http.POST

import rx.Observable

interface Pasal {

    @POST("api/glp")
    fun listPasal(@Header("token") token: String): Observable<PasalListResponse>

}
