/*
 * Mutable id and nm pair, both nullable, defaulting to zero and an empty string.
 */
package rest.datacom.body

class UserCCDetailData (

    var id: Int? = 0,
    var nm: String? = "",

)
