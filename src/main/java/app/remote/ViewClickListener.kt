package app.remote

import android.view.View

/** A click listener written as onViewClick. */
interface ViewClickListener : View.OnClickListener {
    fun onViewClick(view: View)

    override fun onClick(v: View) = onViewClick(v)
}
