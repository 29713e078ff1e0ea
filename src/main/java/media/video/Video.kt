/*
 * Plain value type for one scanned video; title, path and artUri can be reassigned.
 */
package media.video

import android.net.Uri

data class Video(
    val id: String,
    var title: String,
    val duration: Long,
    val folderName: String,
    val size: String,
    var path: String,
    var artUri: Uri
)
