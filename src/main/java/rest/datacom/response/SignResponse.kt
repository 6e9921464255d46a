/*
 * Carries a ResponseStatus, a token, string profile fields and two integer access values, all
 * mutable properties.
 */
package rest.datacom.response

import rest.datacom.body.ResponseStatus

data class SignResponse(
    var status: ResponseStatus,
    var token: String,
    var fullname: String,
    var email: String,
    var PhoneNo: String,
    var Jataban: String,
    var accessstatus: Int,
    var kesatuan: String,
    var fungsi: String,
    var accessid: Int)
