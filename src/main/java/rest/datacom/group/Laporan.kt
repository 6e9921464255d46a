/*
 * Declares Retrofit endpoints for closing, listing and submitting reports; each sends the token
 * header and returns an rx Observable.
 */
package rest.datacom.group

import okhttp3.MultipartBody
import okhttp3.RequestBody

import rest.datacom.response.ListReportResponse
import rest.datacom.response.StatusResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import rx.Observable

interface Laporan {

    @FormUrlEncoded
    @POST("api/unc")
    fun closeReport (@Header("token") token: String, @Field("IdReport") idreport: Int?):
            Observable<ListReportResponse>

    @POST("api/listLaporan")
    fun listReport (@Header("token") token: String):
            Observable<ListReportResponse>

    @Multipart
    @POST("api/sendLaporan")
    fun newreport (@Part image: MultipartBody.Part, @Part image2: MultipartBody.Part, @Header("token") token: String,
                   @Part("korban") korban: RequestBody, @Part("kasus") kasus: RequestBody, @Part("kronologis") kronologis: RequestBody,
                   @Part("tempat") tempat: RequestBody, @Part("waktu") waktu: RequestBody, @Part("pelapor") pelapor: RequestBody,
                   @Part("saksi") saksi: RequestBody):
            Observable<StatusResponse>
}
