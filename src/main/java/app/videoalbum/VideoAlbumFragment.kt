/*
 * Lists the device's video folders as albums, using MediaStore. onCreateView inflates the binding
 * and gets AppPrefs before onViewCreated uses either of them. onViewCreated shows a spinner and
 * calls getAllVideoAlbums on an IO coroutine, which fills albums and sets loadJob. Back on the
 * main thread it shows either the album list or the no-media layout. albums and loadJob are
 * written on IO and read on Main only after the scan's await has returned.
 */
package app.videoalbum

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.binding.FragmentVideoAlbumBinding
import app.remote.AppPrefs
import app.video.adapter.AlbumsAdapter
import app.util.viewScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.video.Album
import media.video.Video
import java.io.File

class VideoAlbumFragment : BaseFragment(), AlbumsAdapter.AlbumClickListener {
    /**
     * Holds one Album per distinct bucket name, in the order the rows come back. It is replaced by
     * a new empty list each time the scan starts.
     */
    private var albums: ArrayList<Album>? = null
    /**
     * Holds the Deferred from the scan's async, so the main-thread block can check whether it has
     * completed.
     */
    var loadJob: Job? = null
    lateinit var binding: FragmentVideoAlbumBinding
    lateinit var prefHelper: AppPrefs
    private var adapter: AlbumsAdapter? = null

    @SuppressLint("InlinedApi", "Recycle", "Range")
    private suspend fun getAllVideoAlbums() {
        albums = ArrayList()
        val allVideos = ArrayList<Video>()
        val allAlbums = ArrayList<String>()

        coroutineScope {
            // coroutineScope does not return until this async child ends, so albums is fully built
            // when getAllVideoAlbums returns.
            loadJob = async {
                val projection =
                    arrayOf("title", "_size", "_id", "bucket_display_name", "_data", "date_added", "duration", "bucket_id")
                // Rows are sorted newest first, so each album's uri comes from the most recently
                // added video in that bucket.
                val cursor =
                    requireActivity().contentResolver?.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null,
                        MediaStore.Video.VideoColumns.DATE_ADDED + " DESC"
                    )
                // A null cursor skips the scan, leaving albums empty, which leads to the no-media
                // layout.
                if (cursor != null) {
                    while (true) {
                        val title: String
                        val id: String
                        val bucketName: String
                        val bucketId: String
                        val size: String
                        val path: String
                        val duration: Long
                        // An exception from moveToNext ends the scan, keeping the albums gathered
                        // so far.
                        val hasNext = try {
                            cursor.moveToNext()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            return@async
                        }
                        if (hasNext) {
                            try {
                                // Null column values fall back to defaults. A null bucket name
                                // becomes "Internal Storage", so that row never creates an album.
                                title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)) ?: "Unknown"
                                id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)) ?: "Unknown"
                                bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME)) ?: "Internal Storage"
                                bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID)) ?: "Unknown"
                                size = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)) ?: "0"
                                path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)) ?: "Unknown"
                                // A non-numeric duration throws NumberFormatException here, which
                                // ends the whole scan rather than skipping the row.
                                duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION))?.toLong() ?: 0L
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                return@async
                            }
                            try {
                                val file = File(path)
                                val uri = Uri.fromFile(file)

                                // Only videos with a positive duration and an existing file enter
                                // allVideos. Album creation below does not depend on this check.
                                if (duration > 0) {
                                    val video = Video(
                                        id, title, duration,
                                        bucketName, size, path, uri
                                    )
                                    if (file.exists()) {
                                        allVideos.add(video)
                                    }
                                }

                                // Buckets whose name contains "Internal Storage" are not listed as albums
                                if (!allAlbums.contains(bucketName)) {
                                    if (!bucketName.contains("Internal Storage")) {
                                        allAlbums.add(bucketName)
                                        albums?.add(Album(bucketId, bucketName, uri))
                                    }
                                }
                            } catch (e: Exception) {
                                // A failure while building a row is logged, and the loop goes on
                                // to the next row.
                                try {
                                    e.printStackTrace()
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                    return@async
                                }
                            }
                        } else {
                            break
                        }
                    }
                    try {
                        cursor.close()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

            (loadJob as Deferred<*>).await()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is not attached to the container, because the fragment framework adds the
        // returned root itself.
        binding = FragmentVideoAlbumBinding.inflate(inflater, container, false)
        val view = binding.root
        // prefHelper is stored here because the adapter created in onViewCreated needs it.
        prefHelper = AppPrefs.getInstance(requireActivity())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list stays hidden and the spinner visible until the main-thread block decides what
        // to show.
        binding.videosAlbumRecyclerView.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE

        binding.homeButton.setOnClickListener {
            activity?.finish()
        }

        // The MediaStore query runs on IO. The view is changed only inside
        // withContext(Dispatchers.Main). A failed lookup or query is logged and leaves the album
        // list empty.
        binding.root.viewScope().launch(Dispatchers.IO) {
            try {
                getAllVideoAlbums()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            withContext(Dispatchers.Main) {
                // If albums is null, nothing changes and the spinner stays visible.
                albums?.let { albumList ->
                    when {
                        albumList.isEmpty() -> {
                            binding.videosAlbumRecyclerView.visibility = View.GONE
                            binding.progressBar.visibility = View.GONE
                            binding.noMediaFoundLayout.visibility = View.VISIBLE
                        }

                        // This is reached only with a non-empty list. isCompleted is true for a
                        // Deferred that finished in any way, including failure, so albums found
                        // before a failure are still shown.
                        loadJob?.isCompleted!! -> {
                            try {
                                binding.videosAlbumRecyclerView.visibility = View.VISIBLE
                                binding.progressBar.visibility = View.GONE
                                // The fragment itself is passed as the AlbumClickListener, so taps
                                // on an album come back to this class.
                                adapter = AlbumsAdapter(
                                    requireContext(),
                                    albumList,
                                    prefHelper,
                                    this@VideoAlbumFragment
                                )
                                if (adapter != null)
                                    binding.videosAlbumRecyclerView.adapter = adapter
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                            } catch (e: ClassCastException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }
}
