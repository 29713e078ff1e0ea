package app.albums

import caltavo.universal.smart.tv.remote.control.R

/**
 * Order matches MainPagerAdapter positions: 0 is all photos, 1 is albums.
 */
val TAB_TITLES = arrayOf(
    R.string.all_photos_txt,
    R.string.album_txt
)
