/*
 * Immutable record of twenty non-null fields, all required at construction since none has a
 * default.
 */
package rest.datacom.body

/**
 * The four Jum fields are Strings, so numeric use needs parsing.
 */
class DetailComment(
    val IdReport: Int,
    val IdAccess: Int,
    val NamaKasus: String,
    val Created: String,
    val Comment: String,
    val JumKRingan: String,
    val JumKBerat: String,
    val JumKMati: String,
    val JumKorban: String,
    val PasalId: Int,
    val CentLat: Double,
    val CentLong: Double,
    val Date: String,
    val KetKejadian: String,
    val ImagePath: String,
    val Updated: String,
    val CreatedBy: Int,
    val IsClosed: Int,
    val ImageName: String,
    val FullName: String
) {


}
