/*
 * When invoked, sends a deleteMember request with the fragment's session info, so it can be passed
 * as a plain function to ClickListenerAdapter; the fragment's shared callback handles the reply.
 */
package app.mypage

import android.view.View
import com.tnkfactory.ad.rwd.ApiServices

class DeleteMemberAction(
    val fragment: ProfileFragment
) : (View) -> Unit {
    override fun invoke(p1: View) {
        val fragmentActivity = fragment.getActivity()
        val sessionInfo = fragment.getSessionInfo()
        val callback = fragment.callback
        ApiServices(fragmentActivity).invoke(
            fragmentActivity,
            false,
            callback,
            "cpp.mem",
            "deleteMember",
            "::sessionInfo::",
            sessionInfo
        )
    }
}
