/*
 * Plain value type pairing a folder id and name with a mutable art Uri.
 */
package media.video

import android.net.Uri

data class Album(
    val id: String,
    val albumName: String,
    var artUri: Uri
)
