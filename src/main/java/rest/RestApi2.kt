package rest

import retrofit2.Retrofit

/**
 * The news server (api-berita, api-rtext and the files under storage/). The base URL is a setting:
 * the system property "jatanras.api2" overrides the default address.
 */
object RestApi2 {
    @JvmField
    val BASE_URL: String = System.getProperty("jatanras.api2", "http://203.0.113.10:2807/")

    @JvmField
    val JATANRAS: Retrofit = RestApi.build(BASE_URL)
}
