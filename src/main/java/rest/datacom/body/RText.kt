/*
 * Read-only record where only mdfuser and mdftime may be null, both defaulting to empty strings.
 */
package rest.datacom.body

class RText (
    val id: Int,
    val tulisan: String,
    val isShow: Int,
    val crtuser: String,
    val crttime: String,
    val mdfuser: String? = "",
    val mdftime: String? = "",
)
