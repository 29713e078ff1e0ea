package app.model

import android.net.Uri

/**
 * One photo bucket: its BUCKET_ID, its name, the Uri of its cover image and a count label.
 */
data class PhotoAlbum(
    val id: String,
    val albumName: String,
    val coverPath: Uri,
    val albumCount: String
)
