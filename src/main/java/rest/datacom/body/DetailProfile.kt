/*
 * Immutable record of thirteen fields; only UpdateDate and CreatedDate may be null, yet neither
 * has a default.
 */
package rest.datacom.body

class DetailProfile(
    val IdAccess: Int,
    val UserCode: String,
    val UserAccess: String,
    val Password: String,
    val FullName: String,
    val PhoneNo: String,
    val AccessStts: Int,
    val Jataban: String,
    val Email: String,
    val UpdateDate: String?,
    val CreatedBy: Int,
    val CreatedDate: String?,
    val IsFlag: Int
) {


}
