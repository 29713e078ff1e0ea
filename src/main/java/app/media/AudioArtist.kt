/*
 * Immutable artist record, where equality, hashing and toString cover all five fields and toString
 * labels itself AudiosArtist.
 */
package app.media

import android.net.Uri

data class AudioArtist(
    private val id: String,
    val artistName: String,
    private val artUri: Uri,
    val artist_id: String,
    val album_id: String
) {
    override fun toString(): String =
        "AudiosArtist(id=" + id + ", artistName=" + artistName + ", artUri=" + artUri +
            ", artist_id=" + artist_id + ", album_id=" + album_id + ")"
}
