/*
 * Declares form posts for news lists, news detail and the rtext data, none of which sends a token
 * header; getNews and getDetailNews share the api-berita path and differ only by their form
 * fields.
 */
package rest.datacom.group

import rest.datacom.response.BaseDetailNewsResponse
import rest.datacom.response.NewsResponse
import rest.datacom.response.RTextResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import rx.Observable

interface News {

    @FormUrlEncoded
    @POST("api-berita")
    fun getDetailNews (@Field("a") a: String, @Field("id") id: Int)
            : Observable<BaseDetailNewsResponse>

    /**
     * page and pageSize are plain Int, so every call sends both.
     */
    @FormUrlEncoded
    @POST("api-berita")
    fun getNews (@Field("a") a: String, @Field("tipe") tipe: String,
                 @Field("page") page: Int, @Field("pageSize") pageSize: Int): Observable<NewsResponse>

    @FormUrlEncoded
    @POST("api-rtext")
    fun getRText (@Field("a") a: String): Observable<RTextResponse>

}
