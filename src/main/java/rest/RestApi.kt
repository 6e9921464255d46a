package rest

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's main server (api/... calls and the report photos). The base URL is a setting: the
 * system property "jatanras.api" overrides the default address.
 */
object RestApi {
    @JvmField
    val BASE_URL: String = System.getProperty("jatanras.api", "http://203.0.113.10:80/")

    @JvmField
    val JATANRAS: Retrofit = build(BASE_URL)

    /**
     * A Retrofit whose calls return RxJava 1 Observables and read their bodies with Gson.
     */
    fun build(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
