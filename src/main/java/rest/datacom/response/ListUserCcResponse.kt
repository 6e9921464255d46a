/*
 * Holds a ResponseStatus and ChatRoomData items for chat user and room lists.
 */
package rest.datacom.response

import rest.datacom.body.ChatRoomData
import rest.datacom.body.ResponseStatus

class ListUserCcResponse(
    val status: ResponseStatus,
    val data: List<ChatRoomData>
)
