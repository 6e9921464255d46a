/*
 * Immutable record of eleven required non-null fields; implementing Serializable lets it pass
 * through Java serialization.
 */
package rest.datacom.body

import java.io.Serializable

/**
 * Every field is a String except the Int id.
 */
class DetailNews(val id: Int,
                    val korban: String,
                    val kasus: String,
                    val kronologis: String,
                    val waktu: String,
                    val tempat: String,
                    val saksi: String,
                    val pelapor: String,
                    val foto1: String,
                    val crttime: String,
                    val mdftime: String):Serializable {


}
