/*
 * Holds string resource ids for the two video tabs, in tab order.
 */
package app.videoalbum

object TabTitles {
    /** Tab titles array */
    val tabTitles = arrayOf(
        caltavo.universal.smart.tv.remote.control.R.string.all_video_txt,
        caltavo.universal.smart.tv.remote.control.R.string.album_txt
    )
}
