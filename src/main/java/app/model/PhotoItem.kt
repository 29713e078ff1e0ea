package app.model

import android.net.Uri

/**
 * One image from MediaStore. duration and artUri are unused for photos (0 and null); thumbnail is
 * the file's Uri, loaded by Glide.
 */
data class PhotoItem(
    val id: String,
    val name: String,
    val duration: Long,
    val artUri: Uri?,
    val folderName: String,
    val size: String,
    val path: String,
    val thumbnail: Uri
)
