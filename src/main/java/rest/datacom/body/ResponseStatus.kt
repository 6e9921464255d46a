/*
 * Pairs an integer success code with a message string, both read-only.
 */
package rest.datacom.body

class ResponseStatus(
    val success: Int,
    val message: String
)
