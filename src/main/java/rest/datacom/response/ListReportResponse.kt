/*
 * Holds a ResponseStatus and the DetailNews items of the report list.
 */
package rest.datacom.response

import rest.datacom.body.DetailNews
import rest.datacom.body.ResponseStatus

class ListReportResponse(
    val status: ResponseStatus,
    val data: List<DetailNews>
)
