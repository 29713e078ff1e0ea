/*
 * Activity that lists the videos of one album in a three-column grid, where the album's bucket id
 * comes from the "albumId" intent extra. loadAlbum shows a progress bar and calls getAllVideos on
 * an IO coroutine. getAllVideos queries MediaStore and fills videoList inside the child coroutine
 * `job`. Back on the main thread, the progress bar is replaced by the grid or by a no-media
 * message. The cast button follows the same purchase-flag rules as the photos screen. onDestroy
 * clears videoList and cancels `job`.
 */
package caltavo.universal.smart.tv.remote.control.Berry_mirroring.videos

import android.annotation.SuppressLint
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.AlbumVideosBinding
import host.HostActivity
import app.premium.PremiumDialog
import app.remote.AppPrefs
import app.remote.AppUtils
import app.video.adapter.VideosAdapter
import caltavo.universal.smart.tv.remote.control.R
import app.util.viewScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.video.Video
import java.io.File

class Berry_AlbumVideosActivity : HostActivity() {
    var job: Job? = null
    lateinit var binding: AlbumVideosBinding
    lateinit var adapter: VideosAdapter
    var videoList: ArrayList<Video>? = null
    private var castHelper: PremiumDialog? = null
    private lateinit var prefHelper: AppPrefs

    /**
     * Matches rows whose BUCKET_ID is LIKE folderId, newest DATE_TAKEN first. Because
     * coroutineScope returns only after its launched child finishes, videoList is fully built when
     * the call returns, unless the job was cancelled.
     */
    @SuppressLint("InlinedApi", "Recycle", "Range")
    private suspend fun getAllVideos(folderId: String) {

        val videos = ArrayList<Video>()
        // videoList is replaced on each call, so rows from an earlier load never carry over.
        videoList = ArrayList()

        val projection = arrayOf(
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_ID
        )

        val sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC"
        // With no % or _ inside folderId, the LIKE compares the whole value, so only that bucket
        // matches.
        val selection = MediaStore.Video.Media.BUCKET_ID + " like? "
        val selectionArgs = arrayOf(folderId)

        val cursor: Cursor? =
            contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder
            )

        return coroutineScope {

            job = launch {

                // On a fresh cursor, moveToNext lands on the first row; it returns false for an
                // empty result, so the do-while body never runs.
                if (cursor != null && cursor.moveToNext()) {

                    do {

                        // These literal column names are the database names behind the projection
                        // constants, so getColumnIndex finds them in this cursor.
                        val title = cursor.getString(cursor.getColumnIndex("title"))
                        val id = cursor.getString(cursor.getColumnIndex("_id"))
                        val folder = cursor.getString(cursor.getColumnIndex("bucket_display_name"))
                        val size = cursor.getString(cursor.getColumnIndex("_size"))
                        val path = cursor.getString(cursor.getColumnIndex("_data"))

                        val durationText = cursor.getString(cursor.getColumnIndex("duration"))
                        // A null duration becomes 0. For example, "125000" becomes 125000L.
                        val duration: Long = durationText?.toLong() ?: 0

                        // An exception thrown while building the File, Uri or Video is printed and
                        // only that row is skipped; the loop continues.
                        try {

                            val file = File(path)

                            val uri: Uri = Uri.fromFile(file)

                            val video =
                                Video(id, title, duration, folder, size, path, uri)

                            // videoList, which backs the adapter, takes only videos whose file
                            // exists.
                            if (file.exists()) {
                                videoList?.add(video)
                                videos.add(video)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } while (cursor.moveToNext())
                }

                // The cursor is closed inside the job, after the last row has been read.
                cursor?.close()
            }
        }
    }

    /**
     * Sets a grid of 3 columns, declares a fixed item size, and keeps up to 10 off-screen item
     * views cached for reuse.
     */
    private fun setupRecyclerView() {

        binding.videoRv.setHasFixedSize(true)
        binding.videoRv.setItemViewCacheSize(10)
        val layoutManager = GridLayoutManager(this, 3)
        binding.videoRv.layoutManager = layoutManager
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AlbumVideosBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefHelper = AppPrefs.getInstance(this)

        castHelper = PremiumDialog(this)

        // The layout manager is set here before loadAlbum, so it is already in place when the
        // adapter is attached later.
        setupRecyclerView()
        loadAlbum()

        binding.backBtn.setOnClickListener { onBackClick(this, it) }
        binding.screenMirrorBtn.setOnClickListener { onCastClick(this, it) }
    }

    private fun onBackClick(activity: Berry_AlbumVideosActivity, it: View?) {

       activity.finish()
    }

    private fun onCastClick(activity: Berry_AlbumVideosActivity, it: View?) {

        if (!prefHelper.isAppPurchased) {

            if (!prefHelper.isAppPurchasedForever) {

                if (prefHelper.isAppPro) {

                    var screenNumber = prefHelper.proScreenNumber

                    castHelper?.show(activity, false)

                    return
                }

                try {
                    activity.startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
                } catch (e: Exception) {
                    AppUtils.showToast(
                        activity,
                        activity.getString(R.string.device_not_suuporting)
                    )
                }

                return
            }
        }

        try {
            activity.startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
        } catch (e: Exception) {
            AppUtils.showToast(
                activity,
                activity.getString(R.string.device_not_suuporting)
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        videoList?.clear()
        // Cancelling stops a query loop that is still running once the screen is gone.
        job?.cancel()
    }

    private fun loadAlbum() {

        val albumId = intent.getStringExtra("albumId")
        val photoAlbumName = intent.getStringExtra("photoAlbumName")
        binding.title.text = photoAlbumName
        binding.progressAlbum.visibility = View.VISIBLE
        binding.videoRv.visibility = View.GONE

        binding.root.viewScope().launch(Dispatchers.IO) {

            // Concatenating with "" turns a missing extra into the text "null", which is then
            // passed as the bucket id.
            getAllVideos("" + albumId)

            // The view changes must run on the main thread, after the IO work has finished.
            withContext(Dispatchers.Main) {

                if (job?.isCompleted!!) {

                    // A non-empty list swaps the spinner for the grid. An empty list hides the
                    // spinner and shows the noMediaFound view instead.
                    if (videoList?.isNotEmpty()!!) {

                        binding.progressAlbum.visibility = View.GONE
                        binding.videoRv.visibility = View.VISIBLE
                        // The adapter receives videoList itself, the same list that onDestroy
                        // clears.
                        adapter = VideosAdapter(this@Berry_AlbumVideosActivity, videoList!!, true)

                        if (this@Berry_AlbumVideosActivity::adapter.isInitialized) {
                            binding.videoRv.adapter = adapter
                        }
                    } else {
                        binding.progressAlbum.visibility = View.GONE
                        binding.noMediaFound.visibility = View.VISIBLE
                        binding.videoRv.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Any options item, including the toolbar's up arrow, closes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }
}
