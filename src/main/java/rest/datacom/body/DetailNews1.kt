/*
 * Immutable Serializable record of twelve required non-null fields.
 */
package rest.datacom.body

import java.io.Serializable

/**
 * id, kategori, isShow, isPB and isSP are Ints; the other seven fields are Strings.
 */
class DetailNews1(val id: Int,
                     val kategori: Int,
                     val judul: String,
                     val berita: String,
                     val gambar: String,
                     val isShow: Int,
                     val isPB: Int,
                     val isSP: Int,
                     val crtuser: String,
                     val crttime: String,
                     val mdfuser: String,
                     val mdftime: String): Serializable{  }
