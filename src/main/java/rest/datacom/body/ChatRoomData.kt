/*
 * Five mutable nullable fields, each defaulting to zero or empty string.
 */
package rest.datacom.body

class ChatRoomData(var ccUser:Int?=0,
                   var FullName:String?="",
                   var pesan:String?="",
                   var waktu:String?="",
                   var isNew:Int?=0) {


}
