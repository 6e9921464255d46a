/*
 * Holds an Int success value, message, an Int row and NewsData items.
 */
package rest.datacom.response

import rest.datacom.body.NewsData

class NewsResponse(
    val success: Int,
    val message: String,
    val row: Int,
    val data: List<NewsData>
)
