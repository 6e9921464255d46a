/*
 * Pairs a ResponseStatus with a list of DetailProfile entries under profile.
 */
package rest.datacom.response

import rest.datacom.body.DetailProfile
import rest.datacom.body.ResponseStatus

class UserProfileResponse (
        val status: ResponseStatus,
        val profile: List<DetailProfile>
)
