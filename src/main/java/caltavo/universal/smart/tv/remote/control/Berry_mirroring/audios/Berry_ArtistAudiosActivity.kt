/*
 * Shows one artist's audio tracks as a single-column list and offers a button into the system cast
 * settings. onCreate reads the title and id extras, then calls getAllAudios on Dispatchers.IO
 * inside the root view's viewScope. getAllAudios queries the MediaStore for rows whose artist_id
 * matches and fills audioList with tracks that have a positive duration and an existing file. Once
 * it returns, the main thread either binds an AudioAdapter over audioList or shows the empty
 * state. audioList and audiosDeferred carry the loader's result to that UI step, so both are set
 * before the main-thread block reads them.
 */
package caltavo.universal.smart.tv.remote.control.Berry_mirroring.audios

import app.media.ui.AudioAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import host.HostActivity
import caltavo.universal.smart.tv.remote.control.R
import app.binding.AlbumVideosBinding
import java.io.File
import app.util.viewScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.AudioTrack
import app.premium.PremiumDialog
import app.remote.AppPrefs
import app.remote.AppUtils.showToast

class Berry_ArtistAudiosActivity : HostActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = AlbumVideosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefHelper = AppPrefs.getInstance(this)
        mAdHelper = PremiumDialog(this)

        // The title extra becomes the header text as it is; a missing extra sets the text to null.
        val folderTitle: String? = intent.getStringExtra("albumName")
        // The value stored under the albumId key is what getAllAudios matches against the
        // artist_id column.
        val albumId: String? = intent.getStringExtra("albumId")
        binding.title.text = folderTitle
        // The content resolver query can block, so loading runs on the IO dispatcher and only the
        // view updates are moved back to the main thread.
        binding.root.viewScope().launch(Dispatchers.IO) {
            // Without an id extra no query runs, so audiosDeferred and audioList stay null.
            if (albumId != null) {
                getAllAudios(albumId)
            }
            // getAllAudios returns only after its query coroutine has finished, so whenever a
            // query was started, isCompleted is true here and audioList already holds every
            // accepted track.
            withContext(Dispatchers.Main) {
                // Any exception in this block is printed and dropped, including the one the
                // non-null assertions raise when no query ran; the screen then keeps its progress
                // indicator and shows no list.
                try {
                    if (audiosDeferred?.isCompleted!!) {
                        if (audioList?.isNotEmpty()!!) {
                            binding.apply {
                                // A span count of 1 makes the grid a plain vertical list.
                                videoRv.layoutManager =
                                    GridLayoutManager(this@Berry_ArtistAudiosActivity, 1)
                                // The adapter field is assigned only on this branch, so after an
                                // empty load the lateinit field stays uninitialised.
                                this@Berry_ArtistAudiosActivity.adapter =
                                    AudioAdapter(this@Berry_ArtistAudiosActivity, audioList!!, true)
                                videoRv.adapter = this@Berry_ArtistAudiosActivity.adapter
                                progressAlbum.visibility = View.GONE
                            }
                        } else {
                            // With no tracks, both the list and the progress indicator are hidden
                            // and only the no-media view remains.
                            binding.apply {
                                videoRv.visibility = View.GONE
                                progressAlbum.visibility = View.GONE
                                noMediaFound.visibility = View.VISIBLE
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

        binding.backBtn.setOnClickListener {
            this@Berry_ArtistAudiosActivity.finish()
        }
        // Without either purchase flag, the pro flag leads to the PremiumDialog instead of the
        // cast settings. Every other case opens the cast settings directly: neither purchase flag
        // nor pro flag, or either purchase flag set.
        binding.screenMirrorBtn.setOnClickListener {
            if (!prefHelper.isAppPurchased() && !prefHelper.isAppPurchasedForever()) {
                if (prefHelper.isAppPro()) {
                    prefHelper.getProScreenNumber()
                    mAdHelper?.show(this@Berry_ArtistAudiosActivity, false)
                } else {
                    try {
                        // startActivity throws ActivityNotFoundException when nothing handles
                        // ACTION_CAST_SETTINGS; the catch turns that, or any other failure, into a
                        // toast.
                        startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
                    } catch (e: Exception) {
                        showToast(
                            this@Berry_ArtistAudiosActivity,
                            getString(R.string.device_not_suuporting)
                        )
                    }
                }
            } else {
                try {
                    startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
                } catch (e: Exception) {
                    showToast(this, getString(R.string.device_not_suuporting))
                }
            }
        }
    }

    // Loads the audio files of the given artist from the MediaStore into audioList
    @SuppressLint("InlinedApi", "Recycle", "Range")
    private suspend fun getAllAudios(selectedArtistId: String) {
        // Replacing the list first means a repeated call starts empty instead of appending to
        // earlier results.
        audioList = ArrayList()
        coroutineScope {
            // The query runs as a child async so its Job can be kept in audiosDeferred for the
            // completion check in onCreate.
            audiosDeferred = async {
                // From Android Q the bucket name and duration are read through MediaColumns. Older
                // releases use the Audio column names and take DISPLAY_NAME, the file's name, as
                // the folder value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    var projection = arrayOf(
                        MediaStore.MediaColumns.TITLE,
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DATE_ADDED,
                        MediaStore.MediaColumns.DURATION,
                        MediaStore.Audio.Media.BUCKET_ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ARTIST
                    )
                    // The argument holds no wildcard characters, so LIKE matches only rows whose
                    // artist_id text equals it: "42" selects artist 42 and not 142. The null sort
                    // order leaves row order to the provider.
                    var cr: Cursor? =
                        this@Berry_ArtistAudiosActivity.applicationContext.contentResolver
                            .query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                "artist_id like? ",
                            arrayOf(selectedArtistId),
                            null
                        )
                    // On a fresh cursor, moveToNext moves to the first row, so an empty or null
                    // result skips the loop, and the do-while then visits each row once.
                    if (cr != null && cr.moveToNext()) {
                        do {
                            val title =
                                cr.getString(cr.getColumnIndex(MediaStore.MediaColumns.TITLE))
                            val id =
                                cr.getString(cr.getColumnIndex(MediaStore.MediaColumns._ID))
                            val artistId =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID))
                            val folder =
                                cr.getString(cr.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME))
                            val artistName =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                            val size =
                                cr.getString(cr.getColumnIndex(MediaStore.MediaColumns.SIZE))
                            val path =
                                cr.getString(cr.getColumnIndex(MediaStore.MediaColumns.DATA))
                            val albumId =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
                            val durationText: String? =
                                cr.getString(cr.getColumnIndex(MediaStore.MediaColumns.DURATION))
                            // A null duration becomes 0 and is dropped by the check below.
                            // MediaStore durations are milliseconds, so "215000" gives 215000 and
                            // is kept, while "0" is dropped.
                            val duration = durationText?.toLong() ?: 0
                            // A null path makes File throw; the catch then drops only this row and
                            // the loop goes on with the next one.
                            try {
                                val file = File(path)
                                val uri = Uri.fromFile(file)
                                var track: AudioTrack?
                                if (duration > 0) {
                                    track = AudioTrack(
                                        id,
                                        title,
                                        duration,
                                        folder,
                                        size,
                                        path,
                                        uri,
                                        albumId,
                                        artistId,
                                        artistName
                                    )
                                    // Rows whose file is no longer on disk are skipped, so
                                    // audioList only holds paths that existed at query time.
                                    if (file.exists()) {
                                        audioList?.add(track)
                                    }
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } while (cr.moveToNext())
                    }
                    // The cursor is closed once every row has been read.
                    cr?.close()
                } else {
                    var projection = arrayOf(
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.AudioColumns.SIZE,
                        MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DATE_ADDED,
                        MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ARTIST
                    )
                    var cr: Cursor? = this@Berry_ArtistAudiosActivity.applicationContext.contentResolver.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            "artist_id like? ",
                        arrayOf(selectedArtistId),
                        null
                    )
                    // Same per-row rules as the Q branch: a null duration counts as 0, and a track
                    // is added only with a positive duration and an existing file.
                    if (cr != null && cr.moveToNext()) {
                        do {
                            val title =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.TITLE))
                            val id =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media._ID))
                            val artistId =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID))
                            val folder =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))
                            val artistName =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                            val size =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.SIZE))

                            val path =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.DATA))
                            val albumId =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
                            val durationText: String? =
                                cr.getString(cr.getColumnIndex(MediaStore.Audio.Media.DURATION))
                            val duration = durationText?.toLong() ?: 0
                            try {
                                val file = File(path)
                                val uri = Uri.fromFile(file)
                                var track: AudioTrack?
                                if (duration > 0) {
                                    track = AudioTrack(
                                        id,
                                        title,
                                        duration,
                                        folder,
                                        size,
                                        path,
                                        uri,
                                        albumId,
                                        artistId,
                                        artistName
                                    )
                                    if (file.exists()) {
                                        audioList?.add(track)
                                    }
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } while (cr.moveToNext())
                    }
                    cr?.close()
                }
            }
            (audiosDeferred as Deferred<*>).await()
        }
    }

    lateinit var adapter: AudioAdapter
    /**
     * Null until getAllAudios runs, then a fresh list for each call; only this class can replace
     * the reference, though readers get the mutable list itself.
     */
    var audioList: ArrayList<AudioTrack>? = null
        private set
    /**
     * Job of the MediaStore query; it stays null when no id extra was supplied.
     */
    private var audiosDeferred: Job? = null

    private lateinit var prefHelper: AppPrefs
    private var mAdHelper: PremiumDialog? = null

    /**
     * Every menu item, including the toolbar's up button, closes the screen and reports the event
     * as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        this@Berry_ArtistAudiosActivity.finish()
        return true
    }
}
