/*
 * Holds a success code, message and news detail payload from api-berita.
 */
package rest.datacom.response

class BaseDetailNewsResponse(
    val success: Int,
    val message: String,
    val data: DetailNewsResponse
)
