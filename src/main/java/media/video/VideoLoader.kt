/*
 * Reads every row of the device's external video store through the host's content resolver and
 * returns those with a positive duration whose file exists. During the same pass it appends one
 * Album per new folder name to the shared Berry_VideosActivity.albumList. The shared videoList is
 * reset to empty, and the filled list comes back as the return value. The caller's thread is
 * blocked until the scan ends, and any failure is logged rather than thrown.
 */
package media.video

import android.annotation.SuppressLint
import android.net.Uri
import android.provider.MediaStore
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.videos.Berry_VideosActivity
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

@SuppressLint("InlinedApi", "Recycle", "Range")
fun getAllVideos(host: AppCompatActivity?): ArrayList<Video> {
    // Only the shared list is replaced here; scanned videos go into the local list that is
    // returned.
    Berry_VideosActivity.videoList = ArrayList()
    val videos = ArrayList<Video>()
    // Records folders already turned into albums during this call, so each folder name gives at
    // most one Album.
    val folderNames = ArrayList<String>()
    // runBlocking waits for the scan, so the videos list is returned filled.
    runBlocking {
        async {
            val projection = arrayOf(
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.BUCKET_ID
            )
            // A null host or resolver gives a null cursor, and nothing is added; so does a failed
            // query, which is logged.
            val cursor = try {
                // With no selection or sort order, every row comes back in the provider's default
                // order.
                host?.contentResolver?.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            try {
                // The first moveToNext positions on the first row, so an empty cursor skips the
                // loop entirely.
                if (cursor != null && cursor.moveToNext()) {

                    do {
                        val cursorId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)) ?: "Unknown"
                        val cursorTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)) ?: "Unknown"
                        // A null duration becomes 0, which keeps the row out of the list. A
                        // non-numeric value throws to the outer catch and ends the scan; the cursor
                        // is still closed.
                        val cursorDuration: Long = (cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)))?.toLong() ?: 0
                        // A null bucket name becomes "Internal Storage", which the album check
                        // below excludes.
                        val cursorFolder = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)) ?: "Internal Storage"
                        // Size is kept as the raw column text, with "0" standing in when the
                        // column is null.
                        val cursorSize = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)) ?: "0"
                        val cursorPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)) ?: "Unknown"
                        val cursorAlbumId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID)) ?: "Unknown"
                        try {
                            // If the path defaulted to "Unknown", no such file exists, so the row
                            // is left out of the videos list.
                            val file = File(cursorPath)
                            val uri = Uri.fromFile(file)
                            val video = Video(
                                id = cursorId,
                                title = cursorTitle,
                                duration = cursorDuration,
                                folderName = cursorFolder,
                                size = cursorSize,
                                path = cursorPath,
                                artUri = uri
                            )

                            // For example, a row with duration 0 is skipped here, but its folder
                            // can still become an album below.
                            if (cursorDuration > 0 && file.exists())
                                videos.add(video)
                            // For example, the first video scanned in a folder named "Camera"
                            // creates its Album with that video's file Uri as art, and later
                            // videos in "Camera" add nothing.
                            if (!folderNames.contains(cursorFolder) && !cursorFolder.contains("Internal Storage")) {
                                folderNames.add(cursorFolder)
                                Berry_VideosActivity.albumList.add(Album(id = cursorAlbumId, albumName = cursorFolder, artUri = uri))
                            }
                        } catch (e: Exception) {
                            // A failure on one row is logged, and the scan goes on to the next
                            // row.
                            e.printStackTrace()
                        }

                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on success and on failure, so the cursor is closed whenever one was opened.
                cursor?.close()
            }
        }.await()
    }
    return videos
}
