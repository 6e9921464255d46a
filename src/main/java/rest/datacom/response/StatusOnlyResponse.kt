/*
 * Wraps only a ResponseStatus; as a plain class, equality compares references.
 */
package rest.datacom.response

import rest.datacom.body.ResponseStatus

class StatusOnlyResponse (
    val status: ResponseStatus
    )
