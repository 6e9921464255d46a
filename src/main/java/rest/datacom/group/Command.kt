/*
 * Declares Retrofit endpoints for listing chat users and rooms, fetching messages, marking them
 * read and sending a message. Each call sends the session token as a header and returns an rx
 * Observable. The request runs only when the Observable is subscribed, and it needs an RxJava 1
 * call adapter on the Retrofit instance. listCcUser and listChatRoom parse into the same
 * ListUserCcResponse type.
 */
package rest.datacom.group

import rest.datacom.response.CommandResponse
import rest.datacom.response.ListUserCcResponse
import rest.datacom.response.StatusOnlyResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

import rx.Observable

interface Command {

    @POST("api/getCCUser")
    fun listCcUser(@Header("token") token: String):
            Observable<ListUserCcResponse>

    /**
     * Retrofit leaves out a form field whose argument is null, so a null m sends no m key.
     */
    @FormUrlEncoded
    @POST("api/chatRoomMobile")
    fun listChatRoom(@Header("token") token: String, @Field("m") m: Int?):
            Observable<ListUserCcResponse>

    @FormUrlEncoded
    @POST("api/getMessage")
    fun listCommand(@Header("token") token: String, @Field("m") m: Int?, @Field("cc") cc: Int?):
            Observable<CommandResponse>

    @FormUrlEncoded
    @POST("api/readChat")
    fun readMessagge (@Header("token") token: String, @Field("t") t: String?,
                      @Field("m") m: Int?, @Field("cc") cc: Int?):
            Observable<StatusOnlyResponse>

    @FormUrlEncoded
    @POST("api/sendMessage")
    fun replyCommand (@Header("token") token: String, @Field("a") a: String, @Field("from") from: Int?,
                      @Field("to") to: Int?, @Field("pesan") pesan: String, @Field("judul") judul: String,
                      @Field("ccType") ccType: Int?, @Field("ccTypeDtl") ccTypeDtl: Int?):
            Observable<CommandResponse>

}
