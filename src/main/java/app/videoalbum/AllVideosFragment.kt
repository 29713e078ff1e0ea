/*
 * Lists the device's videos with a loading state. When the view is created, the list is hidden and
 * a progress bar is shown. getAllVideos then runs on the IO dispatcher, queries MediaStore and
 * fills the videos field inside an async job stored in loadJob. After that job finishes, a
 * main-thread block either installs a VideosAdapter over the results or shows the no-media layout.
 * getAllVideos must return before that block runs, because the block reads both fields it sets.
 * The home button finishes the host activity.
 */
package app.videoalbum

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.binding.FragmentVideosBinding
import app.video.adapter.VideosAdapter
import app.util.viewScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.video.Video
import java.io.File

/** Fragment for displaying all videos. */
class AllVideosFragment : BaseFragment() {
    /**
     * Created only when the query returns at least one video, and then set on the recycler view.
     */
    private var adapter: VideosAdapter? = null
    /**
     * Replaced with a new empty list at the start of each load and filled only with rows whose
     * duration is positive.
     */
    private var videos: ArrayList<Video>? = null

    /** Bindings. */
    lateinit var binding: FragmentVideosBinding

    /** Job for loading the videos. */
    private var loadJob: Job? = null

    /** Handle on close clicked. */
    private fun onCloseClicked(view: View) {
        activity?.finish()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVideosBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list stays hidden until loading ends, so an empty or half-built list is never shown.
        binding.videoRecyclerView.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE

        binding.apply {
            homeButton.setOnClickListener(::onCloseClicked)
        }

        // The query runs off the main thread; view changes go back to Main because views may only
        // be touched there.
        binding.root.viewScope().launch(Dispatchers.IO) {
            getAllVideos()
            withContext(Dispatchers.Main) {
                // loadJob has already been awaited inside getAllVideos, so after that call returns
                // it is normally complete.
                if (loadJob?.isCompleted!!) {
                    try {
                        binding.videoRecyclerView.run {
                            visibility = View.VISIBLE
                        }
                        binding.progressBar.visibility = View.GONE
                        // An empty result hides both the list and the progress bar and shows
                        // noMediaFoundLayout instead.
                        videos?.let { videos ->
                            if (videos.isNotEmpty()) {
                                adapter = VideosAdapter(requireContext(), videos, false)
                                adapter?.let { binding.videoRecyclerView.adapter = it }
                            } else {
                                binding.run {
                                    videoRecyclerView.visibility = View.GONE
                                    progressBar.visibility = View.GONE
                                    noMediaFoundLayout.visibility = View.VISIBLE
                                }
                            }
                        }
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

    /** Method to get all Videos from Gallery. */
    @SuppressLint("InlinedApi", "Recycle", "Range")
    private suspend fun getAllVideos() {
        // Resetting here means a repeated load replaces earlier results instead of appending
        // duplicates to them.
        videos = arrayListOf()
        try {
            // coroutineScope does not return until the async child finishes; an exception from
            // that child is caught by the outer catch.
            coroutineScope {
                loadJob =
                    async {
                        val projection =
                            arrayOf(
                                MediaStore.Video.Media.TITLE,
                                MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media._ID,
                                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.DATE_ADDED,
                                MediaStore.Video.Media.DURATION,
                                MediaStore.Video.Media.BUCKET_ID,
                            )
                        // Rows come newest first by date taken, and the list keeps that order.
                        val sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC"

                        // With a null selection and no arguments, every row under the external
                        // video URI is returned.
                        val cursor = requireActivity().contentResolver?.query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null,
                            null,
                            sortOrder
                        )
                        try {
                            cursor?.let {
                                while (it.moveToNext()) {
                                    // Null columns get defaults: title and id "Unknown", folder
                                    // "Internal Storage", size "0", path "Unknown".
                                    val title = it.getString(it.getColumnIndex(MediaStore.Video.Media.TITLE)) ?: "Unknown"
                                    val id = it.getString(it.getColumnIndex(MediaStore.Video.Media._ID)) ?: "Unknown"
                                    val folderName = it.getString(it.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)) ?: "Internal Storage"
                                    val size = it.getString(it.getColumnIndex(MediaStore.Video.Media.SIZE)) ?: "0"
                                    val data = it.getString(it.getColumnIndex(MediaStore.Video.Media.DATA)) ?: "Unknown"
                                    // A stored "12345" becomes 12345L and is kept; a null duration
                                    // becomes 0 and the row is skipped below.
                                    val duration = it.getString(it.getColumnIndex(MediaStore.Video.Media.DURATION))?.toLong() ?: 0
                                    try {
                                        // The URI is a file URI built from the DATA path, not a
                                        // MediaStore content URI.
                                        val uri = Uri.fromFile(File(data))
                                        // Entries with zero or negative duration are left out of
                                        // the list.
                                        if (duration > 0) {
                                            val video = Video(
                                                id,
                                                title,
                                                duration,
                                                folderName,
                                                size,
                                                data,
                                                uri
                                            )
                                            videos?.add(video)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            // The cursor is closed only after every row has been read.
                            cursor?.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                (loadJob as Deferred<*>).await()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
