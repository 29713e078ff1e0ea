/*
 * String resource ids of the three audio tab titles, in pager page order.
 */
package album.audio

import caltavo.universal.smart.tv.remote.control.R

val tabTitleIds = arrayOf(
    R.string.all_audios_txt,
    R.string.album_txt,
    R.string.artist_txt
)
