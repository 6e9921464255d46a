/*
 * Holds a ResponseStatus and the PasalList items in a property named List.
 */
package rest.datacom.response

import rest.datacom.body.PasalList
import rest.datacom.body.ResponseStatus

class PasalListResponse(
    val status: ResponseStatus,
    val List: List<PasalList>
)
