/*
 * Plain track holder without data-class equality, in which only title, duration, path and album_id
 * can be read outside the class.
 */
package app.media

import android.net.Uri

class AudioTrack(
    private val id: String,
    val title: String,
    val duration: Long,
    private val folderName: String,
    private val size: String,
    val path: String,
    private val artUri: Uri,
    val album_id: String,
    private val artist_id: String,
    private val artistName: String
)
