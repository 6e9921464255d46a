/*
 * Mutable holder whose properties are all nullable vars defaulting to zero, 0.0 or empty strings,
 * so it can be constructed with no arguments at all.
 */
package rest.datacom.body

class TaskData (

    var status: Int? = 0,
    var id: Int? = 0,
    var username: String? = "",
    var nama: String? = "",
    var nik: String? = "",
    var tempat_lahir: String? = "",
    var tgl_lahir: String? = "",
    var alamat: String? = "",
    var lat: Double? = 0.0,
    var lon: Double? = 0.0,
    var hp: String? = "",
    var email: String? = "",
    var pic_ktp: String? = "",
    var crttime: String? = "",
    var mdftime: String? = "",
)
