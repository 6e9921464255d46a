/*
 * Eleven mutable nullable fields; Ints default to 0, Strings to empty, and isNew is a String.
 */
package rest.datacom.body

class Command(var f:Int?=0,
              var t:Int?=0,
              var FullName:String?="",
              var MessageToken:String?="",
              var judul:String?="",
              var pesan:String?="",
              var ip:String?="",
              var crttime:String?="",
              var mdftime:String?="",
              var uid:Int?=0,
              var isNew:String?="") {


}
