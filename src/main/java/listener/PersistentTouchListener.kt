package listener

import android.view.MotionEvent
import android.view.View

/** Gives the touched view focus when it has none, so the page's inputs get the keyboard; the touch goes on. */
class PersistentTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val action = event.actionMasked
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !view.hasFocus()) {
            view.requestFocus()
        }
        return false
    }
}
