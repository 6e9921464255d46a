/*
 * Declares token-authenticated calls for checking, accepting, declining and completing a panic
 * task. Accept and decline send the same username and petugas fields. Done reports through a
 * multipart body with two images.
 */
package rest.datacom.group

import okhttp3.MultipartBody
import okhttp3.RequestBody

import rest.datacom.response.CommandResponse
import rest.datacom.response.StatusOnlyResponse
import rest.datacom.response.TaskResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import rx.Observable

interface Task {

    @FormUrlEncoded
    @POST("api/PanicTaskAcc")
    fun acceptTask (@Header("token") token: String, @Field("username") username: String,
                    @Field("petugas") petugas: Int?):
            Observable<StatusOnlyResponse>

    /**
     * checkTask sends only petugas, so a null petugas leaves the form body empty.
     */
    @FormUrlEncoded
    @POST("api/PanicTaskCheck")
    fun checkTask (@Header("token") token: String, @Field("petugas") petugas: Int?):
            Observable<TaskResponse>

    @FormUrlEncoded
    @POST("api/PanicTaskDecline")
    fun declineTask (@Header("token") token: String, @Field("username") username: String,
                    @Field("petugas") petugas: Int?):
            Observable<StatusOnlyResponse>

    /**
     * The text parts are RequestBody, and both images are prebuilt MultipartBody.Part values, so
     * the caller sets the media types and the file part names. The reply is parsed as
     * CommandResponse.
     */
    @Multipart
    @POST("api/PanicTaskDone")
    fun doneTask (@Header("token") token: String, @Part("username") username: RequestBody,
                  @Part("petugas") petugas:  RequestBody, @Part("ket") ket:  RequestBody,
                  @Part image1: MultipartBody.Part, @Part image2: MultipartBody.Part):
            Observable<CommandResponse>

}
