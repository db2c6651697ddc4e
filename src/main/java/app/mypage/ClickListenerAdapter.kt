/*
 * Wraps a Kotlin function so it can serve as a view click listener.
 */
package app.mypage

import android.view.View

class ClickListenerAdapter(
    private val callback: (View) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
