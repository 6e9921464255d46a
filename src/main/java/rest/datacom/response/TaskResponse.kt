/*
 * Pairs a ResponseStatus with a read-only list of TaskData entries.
 */
package rest.datacom.response

import rest.datacom.body.ResponseStatus
import rest.datacom.body.TaskData

class TaskResponse (
    val status: ResponseStatus, val data: List<TaskData>
)
