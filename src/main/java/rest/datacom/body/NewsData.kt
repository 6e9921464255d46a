/*
 * Immutable holder for one news record; every property is a non-null, read-only value.
 */
package rest.datacom.body

class NewsData (
    val id: Int,
    val judul: String,
    val berita: String,
    val gambar: String,
    val nmKategori: String,
    val isShow: Int,
    val crtuser: String,
    val crttime: String,
    val mdfuser: String,
    val mdftime: String
)
