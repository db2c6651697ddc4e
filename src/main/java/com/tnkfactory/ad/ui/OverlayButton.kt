/*
 * Provides a floating view the user drags within its parent, clamped to the parent's bounds minus
 * margins and a 100 px top band. A move of under 10 px per axis counts as a click. A drop while
 * deleteTargetOverView shows hides the view, and any other drop saves its position in shared
 * preferences. press and HoverFadeHandler fade backgroundView in while touched and out after
 * release, and restorePosition, run from init, attaches the touch listener and later restores the
 * saved spot. backgroundView and both delete views must be set before the first touch.
 */
package com.tnkfactory.ad.ui

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

class OverlayButton : View, View.OnTouchListener {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var touchStartX = 0f
    private var touchStartY = 0f

    /**
     * Offset from the finger to the view's position. For example, view x 300 and rawX 320 give
     * -20, so a finger at 400 puts the view at 380.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f

    private lateinit var backgroundView: View
    lateinit var deleteTargetView: View
    lateinit var deleteTargetOverView: View
    fun setBackgroundView(view: View) { backgroundView = view }

    /**
     * Despite the name, these hold deleteTargetView's x and y, copied at each ACTION_DOWN.
     */
    private var deleteCenterX = 0f
    private var deleteCenterY = 0f

    var press = false

    val hd: Handler = HoverFadeHandler(this, Looper.getMainLooper())
    /**
     * Each message moves backgroundView's alpha by 0.1, toward 1 while pressed or toward 0 after
     * release, and queues the next step; at 0 it sets the view GONE and the chain stops.
     */
    private class HoverFadeHandler(private val button: OverlayButton, looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if( button.press ) {
                button.backgroundView.visibility = VISIBLE
                if( button.backgroundView.alpha < 1f ) {
                    button.backgroundView.alpha = button.backgroundView.alpha + .1f
                    button.scheduleFade()
                }
            } else {
                if( button.backgroundView.alpha > 0f ) {
                    button.backgroundView.alpha = button.backgroundView.alpha - .1f
                    button.scheduleFade()
                } else {
                    button.backgroundView.visibility = GONE
                }
            }
        }

    }


    init {
        restorePosition()
    }


    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // The cast throws unless the view's layout params are margin layout params.
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                press = true
                scheduleFade()

                touchStartX = motionEvent.rawX
                touchStartY = motionEvent.rawY

                touchOffsetX = view.x - touchStartX
                touchOffsetY = view.y - touchStartY


                deleteCenterX = deleteTargetView.x
                deleteCenterY = deleteTargetView.y


                return true
            }
            MotionEvent.ACTION_MOVE -> {

                val viewWidth = view.width
                val viewHeight = view.height
                val parent = view.parent as View
                val parentWidth = parent.width
                val parentHeight = parent.height


                val topThreshold = 100f


                // Clamps each axis. For example, with a parent 1080 wide, a view 180 wide and no
                // margins, a target of 1000 becomes 900 and -50 becomes 0, while y never drops
                // below topMargin + 100.
                val newX = max(layoutParams.leftMargin.toFloat(), motionEvent.rawX + touchOffsetX)
                    .coerceAtMost((parentWidth - viewWidth - layoutParams.rightMargin).toFloat())
                val newY = max(layoutParams.topMargin + topThreshold, motionEvent.rawY + touchOffsetY)
                    .coerceAtMost((parentHeight - viewHeight - layoutParams.bottomMargin).toFloat())



                view.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start()

                // show the delete highlight while the button is near the delete target
                val sx = deleteCenterX.toDouble()
                val sy = deleteCenterY.toDouble()
                val dx = sx - newX
                val dy = sy - newY
                // Measures between top-left corners. For example, dx 120 and dy 160 give exactly
                // 200, which is not under 200, so the highlight hides.
                if (sqrt(dx * dx + dy * dy) < 200) {

                    deleteTargetOverView.visibility = VISIBLE
                } else {

                    deleteTargetOverView.visibility = INVISIBLE
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                press = false
                scheduleFade()
                val touchEndX = motionEvent.rawX
                val touchEndY = motionEvent.rawY
                val diffX = touchEndX - touchStartX
                val diffY = touchEndY - touchStartY

                // A move of under 10 px in both axes is treated as a tap, and the position is not
                // saved.
                if (abs(diffX) < 10 && abs(diffY) < 10) {

                    return performClick()
                }

                // The drop uses the highlight state left by the last move event.
                if (deleteTargetOverView.visibility == VISIBLE) {


                    visibility = GONE
                } else {


                    val x = view.x
                    val y = view.y
                    val pref = context.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE)
                    val editor = pref.edit()
                    editor.putFloat("hover_pos_x", x).putFloat("hover_pos_y", y)
                    editor.apply()
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                press = false
                scheduleFade()
                return onTouchEvent(motionEvent)
            }
            else -> return onTouchEvent(motionEvent)
        }
    }

/**
 * Queues one fade step 50 ms ahead; each call from a touch event starts its own chain of steps.
 */
fun scheduleFade() {
    hd.sendEmptyMessageDelayed(0, 50)
}

    fun restorePosition() {
        setOnTouchListener(this)
        // Runs on the main dispatcher in GlobalScope, 200 ms after construction, so it is not
        // cancelled with the view.
        GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            val pref = context.getSharedPreferences("__cpp_sdk__", Context.MODE_PRIVATE)
            val pos = PointF(pref.getFloat("hover_pos_x", 0f), pref.getFloat("hover_pos_y", 0f))
            // Both coordinates must be non-zero, so the 0 default means nothing was saved, and a
            // saved position with x or y of 0 is not restored.
            if (pos.x != 0f && pos.y != 0f) {
                x = pos.x
                y = pos.y
            }
        }
    }

}
