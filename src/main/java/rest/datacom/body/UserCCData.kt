/*
 * Mutable holder whose ccTypeDtl defaults to an empty ArrayList of UserCCDetailData.
 */
package rest.datacom.body

class UserCCData (

    var ccType: Int? = 0,
    var ccTypeNm: String? = "",
    var ccUser: Int? = 0,
    var ccTypeDtl: List<UserCCDetailData>? = arrayListOf(),

)
