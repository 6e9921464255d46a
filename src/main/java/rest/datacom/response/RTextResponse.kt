/*
 * Holds a success code, message and RText items from api-rtext.
 */
package rest.datacom.response

import rest.datacom.body.RText

class RTextResponse(
    val success: Int,
    val message: String,
    val data: List<RText>
)
