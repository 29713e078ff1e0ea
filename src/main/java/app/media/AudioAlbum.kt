/*
 * Immutable album record whose custom toString prints every field, including the private id, under
 * the label AudiosAlbum.
 */
package app.media

import android.net.Uri

data class AudioAlbum(
    private val id: String,
    val albumName: String,
    val artUri: Uri,
    val album_id: String
) {
    override fun toString(): String =
        "AudiosAlbum(id=" + id + ", albumName=" + albumName + ", artUri=" + artUri + ", album_id=" + album_id + ")"
}
