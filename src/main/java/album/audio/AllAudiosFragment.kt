/*
 * Lists the audio files the media store reports with a positive duration, in a single-column list
 * with a loading spinner and an empty-state view. When the view is created, a coroutine on the IO
 * dispatcher calls getAllAudios. That method queries the external audio collection,
 * newest-modified first, and fills the shared audios list inside an async job stored in audiosJob.
 * Once it returns, the coroutine switches to the main thread, checks that audiosJob has completed,
 * and then either builds an AudioAdapter over audios or reveals the no-media layout. The binding
 * must be inflated in onCreateView before onViewCreated touches it.
 */
package album.audio

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.FragmentAudiosBinding
import app.media.AudioTrack
import app.media.ui.AudioAdapter
import app.util.viewScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class AllAudiosFragment : Fragment() {

    /**
     * Set in onCreateView; because it is lateinit, reading it before then throws.
     */
    private lateinit var binding: FragmentAudiosBinding

    /**
     * Public and lateinit, and assigned only on the main thread after a non-empty load, so outside
     * code must check isInitialized before using it.
     */
    lateinit var adapter: AudioAdapter
    /**
     * Null until getAllAudios starts, then a fresh list that the query appends to; the main-thread
     * block reads it only after the job has finished.
     */
    private var audios: ArrayList<AudioTrack>? = null
    /**
     * Holds the Deferred returned by async so onViewCreated can test isCompleted; it is typed as
     * Job, so getAllAudios casts it back to Deferred to await it.
     */
    private var audiosJob: Job? = null

    /**
     * Rebuilds audios from the media store and returns only once the async query inside
     * coroutineScope has finished. Both branches build the same AudioTrack fields: on Android Q
     * and above the album name comes from BUCKET_DISPLAY_NAME, below Q it comes from DISPLAY_NAME.
     * An exception escaping the async block fails the scope and is swallowed by the outer catch,
     * leaving whatever tracks were already added.
     */
    @SuppressLint("InlinedApi", "Recycle", "Range")
    private suspend fun getAllAudios() {
        // Initialize an empty list to hold all audio tracks
        audios = ArrayList()

        // Newest entries first; the album name of the last row read is kept here.
        val sortOrder = MediaStore.Audio.AudioColumns.DATE_MODIFIED
        // Overwritten by each row before that row's track is built.
        var albumName = ""

        try {
            // coroutineScope waits for its async child and rethrows the child's exception, so the
            // surrounding try sees failures from the query.
            coroutineScope {
                audiosJob = async {
                    // The two branches differ only in the album-name column, the projection, and
                    // how a per-row error is reported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val projection = arrayOf(
                            MediaStore.Audio.AudioColumns.TITLE,
                            MediaStore.Audio.AudioColumns.SIZE,
                            MediaStore.Audio.AudioColumns._ID,
                            MediaStore.Audio.AudioColumns.BUCKET_DISPLAY_NAME,
                            MediaStore.Audio.AudioColumns.DATA,
                            MediaStore.Audio.AudioColumns.DATE_ADDED,
                            MediaStore.Audio.AudioColumns.DURATION,
                            MediaStore.Audio.AudioColumns.BUCKET_ID,
                            MediaStore.Audio.AudioColumns.ALBUM_ID,
                            MediaStore.Audio.AudioColumns.ARTIST_ID,
                            MediaStore.Audio.AudioColumns.ARTIST
                        )
                        // Get the ContentResolver instance.
                        val cr: ContentResolver? = requireActivity().contentResolver

                        // Perform the query for audio metadata.
                        val cursor = cr?.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null,
                            null,
                            "$sortOrder DESC"
                        )

                        // moveToNext places the cursor on the first row; a null cursor or an empty
                        // result skips the loop and leaves audios empty.
                        if (cursor != null && cursor.moveToNext()) {
                            do {
                                // Retrieve metadata for each column
                                val title =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)) ?: "Unknown"
                                val id =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID)) ?: "Unknown"
                                val albumId =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)) ?: "Unknown"
                                val artistId =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID)) ?: "Unknown"
                                // Falls back to Internal Storage when the bucket name is null.
                                albumName =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.BUCKET_DISPLAY_NAME))
                                        ?: "Internal Storage"
                                val size =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE)) ?: "0"
                                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)) ?: "Unknown"
                                val durationText =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION))
                                // A null duration becomes 0 and the row is dropped below.
                                // Non-numeric text throws here, outside the per-row try, and ends
                                // the whole scan through the outer catch.
                                val duration = durationText?.toLong() ?: 0L
                                val artistName =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)) ?: "Internal Storage"

                                // Errors while building the file Uri or the track are logged, and
                                // only this row is skipped.
                                try {
                                    val file = File(path)
                                    val uri = Uri.fromFile(file)
                                    // Rows with zero or missing duration are left out; for
                                    // example, a null DURATION gives 0 and adds nothing.
                                    if (duration > 0) {
                                        // Add the processed audio metadata to the list
                                        this@AllAudiosFragment.audios?.add(
                                            AudioTrack(
                                                id,
                                                title,
                                                duration,
                                                albumName,
                                                size,
                                                path,
                                                uri,
                                                albumId,
                                                artistId,
                                                artistName
                                            )
                                        )
                                    }
                                } catch (e: Exception) {
                                    Log.i("TAG Audio", "getAllAudios: ${e.message}")
                                }
                            } while (cursor.moveToNext())
                        }
                        cursor?.close() // Close the cursor after use
                    } else {
                        // The pre-Q projection has no BUCKET_DISPLAY_NAME or BUCKET_ID columns.
                        val projection = arrayOf(
                            MediaStore.Audio.AudioColumns.TITLE,
                            MediaStore.Audio.AudioColumns.SIZE,
                            MediaStore.Audio.AudioColumns._ID,
                            MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                            MediaStore.Audio.AudioColumns.DATA,
                            MediaStore.Audio.AudioColumns.DATE_ADDED,
                            MediaStore.Audio.AudioColumns.DURATION,
                            MediaStore.Audio.AudioColumns.ALBUM_ID,
                            MediaStore.Audio.AudioColumns.ARTIST_ID,
                            MediaStore.Audio.AudioColumns.ARTIST
                        )
                        // Get the ContentResolver instance.
                        val cr: ContentResolver? = requireActivity().contentResolver

                        // Perform the query for audio metadata.
                        val cursor = cr?.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null,
                            null,
                            "$sortOrder DESC"
                        )

                        if (cursor != null && cursor.moveToNext()) {
                            do {
                                // Retrieve metadata for each column
                                val title =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)) ?: "Unknown"
                                val id =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID)) ?: "Unknown"
                                val albumId =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)) ?: "Unknown"
                                val artistId =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID)) ?: "Unknown"
                                // Here the album name is the file's display name, with the same
                                // Internal Storage fallback.
                                albumName =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME))
                                        ?: "Internal Storage"
                                val size =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE)) ?: "0"
                                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)) ?: "Unknown"
                                val durationText =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION))
                                // Same parse rule as the Q branch: null gives 0, and non-numeric
                                // text throws past the per-row try.
                                val duration = durationText?.toLong() ?: 0L
                                val artistName =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)) ?: "Internal Storage"

                                try {
                                    val file = File(path)
                                    val uri = Uri.fromFile(file)
                                    if (duration > 0) {
                                        // Add the processed audio metadata to the list
                                        this@AllAudiosFragment.audios?.add(
                                            AudioTrack(
                                                id,
                                                title,
                                                duration,
                                                albumName,
                                                size,
                                                path,
                                                uri,
                                                albumId,
                                                artistId,
                                                artistName
                                            )
                                        )
                                    }
                                } catch (e: Exception) {
                                    // Unlike the Q branch, a per-row error here is printed rather
                                    // than logged with a tag.
                                    e.printStackTrace()
                                }
                            } while (cursor.moveToNext())
                        }
                        cursor?.close() // Close the cursor after use
                    }
                }
                (audiosJob as Deferred<*>).await()
            }
        } catch (e: Exception) {
            // Swallows query and parse failures so the caller still goes on to its main-thread
            // check.
            e.printStackTrace() // Log any exceptions
        }
    }

    /**
     * Finishes the host activity if the fragment is attached; activity is null otherwise and
     * nothing happens.
     */
    private fun onBackClicked(v: View?) {
        activity?.finish()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With attachToRoot set to false, the fragment manager adds the root to the container
        // itself.
        binding = FragmentAudiosBinding.inflate(inflater, container, false)
        // A GridLayoutManager with a single span lays the tracks out as one vertical column.
        binding.apply {
            // All Audio..
            allAudiosRecyclerView.layoutManager = GridLayoutManager(context, 1)

        }
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Starts in the loading state, with the list hidden and the spinner visible until the
        // query result decides what to show.
        binding.allAudiosRecyclerView.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        binding.homeButton.setOnClickListener {
            onBackClicked(it)
        }
        // The query runs on the IO dispatcher, and views are touched only after the switch to Main
        // below.
        binding.root.viewScope().launch(Dispatchers.IO) {
            getAllAudios()
            withContext(Dispatchers.Main) {
                // After getAllAudios returns, the job has finished even if it failed, so a partial
                // list from a failed scan is still shown.
                if (audiosJob?.isCompleted!!) {
                    // A non-empty list swaps the spinner for the list; an empty one shows
                    // noMediaLayout instead.
                    if (audios?.isNotEmpty()!!) {
                        // requireContext throws IllegalStateException when the fragment is
                        // detached, and the catch below prints it.
                        try {
                            binding.allAudiosRecyclerView.visibility = View.VISIBLE
                            binding.progressBar.visibility = View.GONE
                            // All Audios RecyclerView adapter
                            adapter = AudioAdapter(
                                requireContext(),
                                audios!!,
                                isAlbum = false,
                                this@AllAudiosFragment
                            )
                            // Inside with, a bare adapter resolves to the RecyclerView's own
                            // property, so the fragment's field has to be read through the
                            // qualified this.
                            with(binding.allAudiosRecyclerView) {
                                if (this@AllAudiosFragment::adapter.isInitialized) adapter = this@AllAudiosFragment.adapter
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        } catch (cce: ClassCastException) {
                            cce.printStackTrace()
                        }
                    } else {
                        // Both the spinner and the list are hidden so that only the empty-state
                        // layout shows.
                        binding.allAudiosRecyclerView.visibility = View.GONE
                        binding.progressBar.visibility = View.GONE
                        binding.noMediaLayout.visibility = View.VISIBLE
                    }
                }

            }
        }
    }


}
