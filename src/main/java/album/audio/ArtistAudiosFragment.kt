/*
 * Loads audio entries from the device's MediaStore and shows one grid cell per distinct artist, or
 * a no-media layout when none are found. onViewCreated puts the screen in a loading state and
 * starts a coroutine on Dispatchers.IO that calls getAudioByArtist. That method fills the artists
 * and albums fields from the cursor and keeps its async job in loadJob. It returns only after the
 * scan has been awaited, so the Main-thread block that follows reads finished lists. The fields
 * are written on the IO thread and then read on the main thread in that fixed order.
 */
package album.audio

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.base.BaseFragment
import app.binding.FragmentArtistAudiosBinding
import app.media.AudioAlbum
import app.media.AudioArtist
import app.media.AudioTrack
import app.media.ui.ArtistAdapter
import java.io.File
import app.util.viewScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArtistAudiosFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so any use before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentArtistAudiosBinding

     /**
      * Created only when the artist list is non-empty, so on the no-media path it stays
      * uninitialized.
      */
     lateinit var adapter: ArtistAdapter
     /**
      * Holds the Deferred from the async block in getAudioByArtist; the main-thread block checks
      * it before touching the UI.
      */
     private var loadJob: Job? = null
     /**
      * One entry per distinct folder name seen in the scan; replaced with a new list at the start
      * of each load.
      */
     private var albums: ArrayList<AudioAlbum>? = null
     /**
      * One entry per distinct artist name, in cursor order; replaced with a new list at the start
      * of each load.
      */
     private var artists: ArrayList<AudioArtist>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached to the container here because the fragment manager adds it
        // itself.
        binding = FragmentArtistAudiosBinding.inflate(inflater, container, false)
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list starts hidden with the progress bar showing; the block below switches to the
        // grid or to the no-media layout.
        binding.audiosArtistRecyclerView.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE

        // Finishing the host activity closes every page of the pager at once, not just this tab.
        binding.homeButton.setOnClickListener { activity?.finish() }

        // getAudioByArtist suspends until its scan has been awaited, so the withContext block
        // always runs after the lists are filled or the load has failed.
        binding.root.viewScope().launch(Dispatchers.IO) {
            getAudioByArtist()
            withContext(Dispatchers.Main) {
                // A failed Deferred also counts as completed, so this branch runs with whatever
                // artists were added before the failure.
                if (loadJob?.isCompleted!!){
                    // Non-empty list shows the two-column grid; empty list shows the no-media
                    // layout.
                    if (artists?.isNotEmpty()!!){
                        // requireContext() throws IllegalStateException when the fragment is no
                        // longer attached, for example if the user left the screen before the scan
                        // finished; the catches print the error and skip the UI update.
                        try {
                            binding.audiosArtistRecyclerView.visibility = View.VISIBLE
                            binding.progressBar.visibility = View.GONE
                            binding.audiosArtistRecyclerView.layoutManager = GridLayoutManager(hostActivity(),2)
                            // The adapter receives the artists list itself, filled by
                            // getAudioByArtist.
                            adapter = ArtistAdapter(requireContext(), artists!!)
                            if(::adapter.isInitialized){
                                binding.audiosArtistRecyclerView.adapter = adapter
                            }
                        }catch (e: IllegalStateException){
                            e.printStackTrace()
                        }catch (e: ClassCastException){
                            e.printStackTrace()
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }else{
                        // Reached when the scan found no artist with a real name, including the
                        // case where it failed before adding any.
                        binding.audiosArtistRecyclerView.visibility = View.GONE
                        binding.progressBar.visibility = View.GONE
                        binding.noMediaLayout.visibility = View.VISIBLE
                    }
                }
            }
        }
    }


    /**
     * Rebuilds artists and albums from a single MediaStore query. The query runs inside async
     * within coroutineScope, and the method awaits it before returning. Any exception from the
     * scan is printed and swallowed, so the lists keep every entry added before the failure.
     */
    private suspend fun getAudioByArtist() {
        // Fresh lists on every call keep a repeated load from appending duplicates to earlier
        // results.
        artists = ArrayList()
        albums = ArrayList<AudioAlbum>()
        // Collects playable tracks (positive duration, file present), but stays local to this
        // method.
        val alltracks = ArrayList<AudioTrack>()
        // names and artistNames are the de-duplication keys for albums and artists; each check is
        // a linear contains.
        val names = ArrayList<String>()
        val artistNames = ArrayList<String>()
        // Shared by both branches and overwritten on every row.
        var folderName:String=""

        try {
            // coroutineScope waits for the async child and rethrows its failure, which the outer
            // catch then handles.
            coroutineScope {
                // async inherits the caller's Dispatchers.IO, so the cursor work stays off the
                // main thread.
                loadJob = async {
                    // From Android Q on, rows give BUCKET_ID and BUCKET_DISPLAY_NAME; older
                    // versions use the file's DISPLAY_NAME instead. Both read the absolute DATA
                    // path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val projection = arrayOf(
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DATE_ADDED,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.BUCKET_ID,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ARTIST_ID,
                            MediaStore.Audio.Media.ARTIST,
                        )
                        val selection = null
                        val selectionArgs = null
                        // Newest-modified rows come first, so each artist keeps the uri and album
                        // id of its most recently modified track.
                        val sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
                        // The provider may return null; the check below then skips the loop, and
                        // cursor?.close() does nothing.
                        val cursor = requireActivity().contentResolver?.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            selection,
                            selectionArgs,
                            sortOrder
                        )
                        // moveToNext puts the cursor on the first row before the do-while; an
                        // empty cursor skips the loop.
                        if (cursor != null && cursor.moveToNext()) {
                            do {
                                val title = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.TITLE
                                    )
                                ) ?: "Unknown"
                                val trackId = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media._ID
                                    )
                                ) ?: "Unknown"
                                val albumId = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.ALBUM_ID
                                    )
                                ) ?: "Unknown"
                                val artistId = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.ARTIST_ID
                                    )
                                ) ?: "Unknown"
                                // A null bucket name becomes the "Internal Storage" sentinel,
                                // which keeps the row out of albums below.
                                folderName = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.BUCKET_DISPLAY_NAME
                                    )
                                ) ?: "Internal Storage"
                                val folderId = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.BUCKET_ID
                                    )
                                ) ?: "Unknown"
                                val sizeInByte = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.SIZE
                                    )
                                ) ?: "0"
                                val path = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.DATA
                                    )
                                ) ?: "Unknown"
                                // Duration arrives as text and is parsed. A non-numeric value
                                // throws outside the per-row try, which ends the whole scan
                                // through the outer catch.
                                val durationInMilSec = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.DURATION
                                    )
                                )?.toLong() ?: 0L
                                // A null artist becomes the "Internal Storage" sentinel, so the
                                // artist check below skips that row.
                                val artistName = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.ARTIST
                                    )
                                ) ?: "Internal Storage"
                                // A failure inside this try only loses the current row; the loop
                                // carries on with the next one.
                                try {
                                    val file = File(path)
                                    // This file uri is used as the art uri for the track, the
                                    // album and the artist built from this row.
                                    val uri = Uri.fromFile(file)
                                    // The duration and file-exists checks gate only alltracks; the
                                    // album and artist checks below run even for a row with
                                    // duration 0.
                                    if (durationInMilSec > 0) {
                                        val albumTrack = AudioTrack(
                                            id = trackId,
                                            title = title,
                                            duration = durationInMilSec,
                                            folderName = folderName,
                                            size = sizeInByte,
                                            path = path,
                                            artUri = uri,
                                            album_id = albumId,
                                            artist_id = artistId,
                                            artistName = artistName
                                        )
                                        if (file.exists()) {
                                            alltracks.add(albumTrack)
                                        }
                                    }
                                    // Example: two rows in bucket "Music" yield one album, built
                                    // from the first row's bucket id, uri and album id.
                                    if (!names.contains(folderName) && !folderName.contains(
                                            "Internal Storage"
                                        ) && sizeInByte > "0"
                                    ) {
                                        names.add(folderName)
                                        albums?.add(
                                            AudioAlbum(
                                                folderId,
                                                folderName,
                                                uri,
                                                albumId
                                            )
                                        )
                                    }

                                    // Each artist is listed once; entries without an artist name are skipped
                                    if (!artistNames.contains(artistName) && !artistName.contains("Internal Storage")) {
                                        artistNames.add(artistName)
                                        // The artist id fills two constructor slots, and the album
                                        // id comes from the first row seen for that artist.
                                        artists?.add(AudioArtist(artistId, artistName, uri, artistId, albumId))
                                    }
                                } catch (e: Exception) {
                                    Log.i("TAG Audio", "getAllAudios: " + e.message)
                                }
                            } while (cursor.moveToNext())
                        }
                        // Closed once, after every row has been read.
                        cursor?.close()
                    } else {
                        // Pre-Q branch: there are no bucket columns, so DISPLAY_NAME (the file's
                        // own name) stands in as folderName. Each distinct file name therefore
                        // becomes its own album entry.
                        val projection = arrayOf(
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DATE_ADDED,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ARTIST_ID,
                            MediaStore.Audio.Media.ARTIST,
                        )
                        val selection = null
                        val selectionArgs = null
                        // A null sort order leaves row order to the provider, which decides which
                        // track's uri and album id each artist keeps.
                        val sortOrder = null
                        val cursor = requireActivity().contentResolver?.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            selection,
                            selectionArgs,
                            sortOrder
                        )

                        val storageId = ""
                        if (cursor != null && cursor.moveToNext()){
                            do {
                                val title = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.TITLE
                                    )
                                ) ?: "Unknown"
                                val trackId = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media._ID
                                    )
                                ) ?: "Unknown"
                                val albumId = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.ALBUM_ID
                                    )
                                ) ?: "Unknown"
                                val artistId = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.ARTIST_ID
                                    )
                                ) ?: "Unknown"
                                // Here folderName is the file's display name, not a directory.
                                folderName = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.DISPLAY_NAME
                                    )
                                ) ?: "Internal Storage"

                                val sizeInByte = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.SIZE
                                    )
                                ) ?: "0"
                                val path = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.DATA
                                    )
                                ) ?: "Unknown"

                                val durationInMilSec = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.DURATION
                                    )
                                )?.toLong() ?: 0L
                                val artistName = cursor.getString(
                                    cursor.getColumnIndex(
                                        MediaStore.Audio.Media.ARTIST
                                    )
                                ) ?: "Internal Storage"
                                // Same per-row logic as the Q branch, except that errors are
                                // printed rather than logged.
                                try {
                                    val file = File(path)
                                    val uri = Uri.fromFile(file)
                                    if (durationInMilSec > 0) {
                                        val albumTrack = AudioTrack(
                                            id = trackId,
                                            title = title,
                                            duration = durationInMilSec,
                                            folderName = folderName,
                                            size = sizeInByte,
                                            path = path,
                                            artUri = uri,
                                            album_id = albumId,
                                            artist_id = artistId,
                                            artistName = artistName
                                        )
                                        if (file.exists()) {
                                            alltracks.add(albumTrack)
                                        }
                                    }

                                    if (!names.contains(folderName) && !folderName.contains(
                                            "Internal Storage"
                                        ) && sizeInByte > "0"
                                    ) {
                                        names.add(folderName)
                                        albums?.add(
                                            AudioAlbum(
                                                storageId,
                                                folderName,
                                                uri,
                                                albumId
                                            )
                                        )
                                    }
                                    if (!artistNames.contains(artistName) && !artistName.contains("Internal Storage")) {
                                        artistNames.add(artistName)
                                        artists?.add(AudioArtist(artistId, artistName, uri, artistId, albumId))
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } while (cursor.moveToNext())
                        }
                        cursor?.close()
                    }
                }
                (loadJob as Deferred<*>).await()
            }
        }catch (e: Exception){
            // The failure is swallowed, so the caller's main-thread block still runs with the
            // partial lists.
            e.printStackTrace()
        }
    }
}
