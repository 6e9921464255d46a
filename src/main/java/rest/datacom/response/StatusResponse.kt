/*
 * Data-class wrapper for one ResponseStatus, so equals compares that status value.
 */
package rest.datacom.response

import rest.datacom.body.ResponseStatus

data class StatusResponse(
    val status: ResponseStatus
    )
