/*
 * Holds the news detail items and their attachments as two lists.
 */
package rest.datacom.response

import rest.datacom.body.Attach
import rest.datacom.body.DetailNews1

class DetailNewsResponse(
    val berita: List<DetailNews1>,
    val attach: List<Attach>
)
