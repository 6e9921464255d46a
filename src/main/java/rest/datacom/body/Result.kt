/*
 * Wraps a read-only list of DetailNews items in one data property.
 */
package rest.datacom.body

class Result(
    val data: List<DetailNews>
)
