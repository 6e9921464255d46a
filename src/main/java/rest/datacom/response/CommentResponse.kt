/*
 * Holds a ResponseStatus and comment details in a property named List.
 */
package rest.datacom.response

import rest.datacom.body.DetailComment
import rest.datacom.body.ResponseStatus

class CommentResponse(
    val status: ResponseStatus,
    val List: List<DetailComment>
)
