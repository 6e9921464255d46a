/*
 * Holds two required, mutable strings: nm and attachment.
 */
package rest.datacom.body

class Attach(var nm: String, var attachment: String) {

}
