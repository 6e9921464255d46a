/*
 * Holds a ResponseStatus and the Command list from message endpoints.
 */
package rest.datacom.response

import rest.datacom.body.Command
import rest.datacom.body.ResponseStatus

class CommandResponse(
    val status: ResponseStatus,
    val data: List<Command>
)
