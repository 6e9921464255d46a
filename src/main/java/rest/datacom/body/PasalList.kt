/*
 * Holds IdPasal, PasalName and DescPasal as non-null, read-only values.
 */
package rest.datacom.body

class PasalList(
    val IdPasal: Int,
    val PasalName: String,
    val DescPasal: String
)
