package app.mypage

import android.view.View

/**
 * Adapts a lambda to View.OnClickListener, passing the clicked view straight through.
 */
class FunctionClickListener(val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action(v)
    }
}
