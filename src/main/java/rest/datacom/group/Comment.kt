/*
 * Declares two multipart Retrofit endpoints, one posting a comment on a report and one listing a
 * report's comments, both keyed by ReportId and sent with the token header.
 */
package rest.datacom.group

import rest.datacom.response.CommentResponse

import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import rx.Observable

interface Comment {

    @Multipart
    @POST("api/rcr")
    fun comment(@Header("token") token: String, @Part("ReportId") reportId: Int?,
                @Part("Comment") comment: String, @Part("Time") time:String):
            Observable<CommentResponse>

    @Multipart
    @POST("api/gcr")
    fun listComment(@Header("token") token: String, @Part("ReportId") reportId: Int?):
            Observable<CommentResponse>

}
