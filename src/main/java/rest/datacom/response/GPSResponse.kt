/*
 * Holds only the ResponseStatus returned by the GPS status call.
 */
package rest.datacom.response

import rest.datacom.body.ResponseStatus

class GPSResponse(
    val status: ResponseStatus
)
