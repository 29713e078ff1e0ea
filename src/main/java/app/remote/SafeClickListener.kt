package app.remote

import android.os.SystemClock
import android.view.View

/** A click listener that drops a click coming less than a second after the one it passed on. */
abstract class SafeClickListener : View.OnClickListener {
    private var lastClick = 0L

    abstract fun onSafeClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < 1000) return
        lastClick = now
        onSafeClick(v)
    }
}
