/*
 * Lists the audio tracks of one media album in a single-column list and offers back and cast
 * buttons. onCreate inflates the layout, creates the prefs and premium dialog, then calls
 * showData, which reads albumName and albumId from the launching intent. showData runs
 * getAllAudios on the IO dispatcher, which fills the shared audioList from MediaStore, and only
 * after it returns switches to the main thread to attach an AudioAdapter or show the empty view.
 * The cast button either shows the premium dialog or opens the system cast settings, depending on
 * the purchase flags in AppPrefs.
 */
package caltavo.universal.smart.tv.remote.control.Berry_mirroring.audios

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import host.HostActivity
import app.binding.AlbumVideosBinding
import app.media.AudioTrack
import app.media.ui.AudioAdapter
import app.premium.PremiumDialog
import app.remote.AppUtils
import app.remote.AppPrefs
import caltavo.universal.smart.tv.remote.control.R
import java.io.File
import app.util.viewScope
import kotlinx.coroutines.*

class Berry_AlbumAudiosActivity : HostActivity() {
    lateinit var binding: AlbumVideosBinding
    lateinit var adapter: AudioAdapter
    // Holds the async job started in getAllAudios; it is awaited inside the same coroutineScope,
    // so it has finished by the time getAllAudios returns.
    private var audiosDeferred: Job? = null
    // Written only by getAllAudios, which replaces it with a fresh list on each call; read by
    // showData to build the adapter.
    var audioList: ArrayList<AudioTrack>? = null
        private set
    private lateinit var prefHelper: AppPrefs
    // Shown from onCastClicked only when no purchase flag is set and isAppPro is true.
    private var adManager: PremiumDialog? = null

    // Queries external audio for rows whose ALBUM_ID matches albumId, newest modified first, and
    // adds one AudioTrack per row that has a positive duration and a file that still exists on
    // disk. The two branches differ only in the projection and in which column fills folder:
    // BUCKET_DISPLAY_NAME on Q and above, DISPLAY_NAME below. Exceptions are printed, and any
    // tracks already added stay in the list.
    @SuppressLint("InlinedApi", "Recycle", "Range")
    private suspend fun getAllAudios(albumId: String) {
        // Resetting before the query means a repeated call starts from an empty list, and showData
        // sees an empty list rather than null when no row matches or the query throws.
        audioList = ArrayList()
        try {
            coroutineScope {
                // The await below makes this function suspend until the whole cursor loop ends; an
                // exception thrown inside the async block leaves coroutineScope and reaches the
                // outer catch.
                audiosDeferred = async {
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
                            MediaStore.Audio.Media.ARTIST
                        )
                        // albumId is passed as the bound argument of LIKE with no wildcards, so
                        // only rows whose ALBUM_ID text matches it are returned; for example
                        // albumId "42" selects tracks with ALBUM_ID 42.
                        val selection = MediaStore.Audio.Media.ALBUM_ID + " like? "
                        val cursor = applicationContext.contentResolver.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, arrayOf(albumId),
                            MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
                        )
                        // On a fresh cursor moveToNext lands on the first row, and it returns
                        // false for an empty result, so the do-while body never runs on zero rows.
                        if ((cursor != null) && cursor.moveToNext()) {
                            do {
                                val title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
                                val id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
                                val artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID))
                                val folder = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_DISPLAY_NAME))
                                val artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                                val size = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))
                                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                                val trackAlbumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
                                // A null DURATION becomes 0 and the row is dropped by the check
                                // below; text that is not a number throws outside the inner try,
                                // which ends the loop and leaves only the tracks gathered so far.
                                val duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))?.toLong() ?: 0L
                                try {
                                    // A null DATA path makes File throw; the inner catch absorbs
                                    // it, so only that row is skipped.
                                    val file = File(path)
                                    val uri = Uri.fromFile(file)
                                    if (duration > 0) {
                                        val track = AudioTrack(
                                            id, title, duration, folder, size, path, uri, trackAlbumId, artistId, artist
                                        )
                                        // Rows still indexed by MediaStore whose file is gone from
                                        // disk are left out.
                                        if (file.exists())
                                            audioList?.add(track)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } while (cursor.moveToNext())
                        }
                        cursor?.close()
                    } else {
                        // Below Q this projection has no bucket columns, so DISPLAY_NAME is read
                        // for the folder field instead.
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
                            MediaStore.Audio.Media.ARTIST
                        )
                        val selection = MediaStore.Audio.Media.ALBUM_ID + " like? "
                        val cursor = applicationContext.contentResolver.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, arrayOf(albumId),
                            MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
                        )
                        if (cursor != null && cursor.moveToNext()) {
                            do {
                                val title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
                                val id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
                                val artistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID))
                                // Here folder receives the file's display name, unlike the Q
                                // branch, which uses the bucket name.
                                val folder = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))
                                val artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                                val size = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE))
                                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                                val trackAlbumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
                                val duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))?.toLong() ?: 0L
                                try {
                                    val file = File(path)
                                    val uri = Uri.fromFile(file)
                                    if (duration > 0) {
                                        val track = AudioTrack(id, title, duration, folder, size, path, uri, trackAlbumId, artistId, artist)
                                        if (file.exists())
                                            audioList?.add(track)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } while (cursor.moveToNext())
                        }
                        cursor?.close()
                    }
                }
                (audiosDeferred as Deferred<*>).await()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupRecyclerView() {
        // A span count of 1 lays the grid out as a single-column list.
        binding.videoRv.layoutManager = GridLayoutManager(this, 1)
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    // Opens the system cast settings when isAppPurchased or isAppPurchasedForever is true, or when
    // neither is and isAppPro is false; only the case with no purchase flag and isAppPro true
    // shows the premium dialog instead.
    private fun onCastClicked(view: View) {
        if (!prefHelper.isAppPurchased()) {
            if (!prefHelper.isAppPurchasedForever()) {
                if (prefHelper.isAppPro()) {
                    prefHelper.getProScreenNumber()
                    adManager?.show(this, false)
                } else {
                    try {
                        // Devices with no activity for this settings action make startActivity
                        // throw, and the catch shows a not-supported toast instead of crashing.
                        val intent = Intent("android.settings.CAST_SETTINGS")
                        startActivity(intent)
                    } catch (_: Exception) {
                        AppUtils.showToast(this, getString(R.string.device_not_suuporting))
                    }
                }
            } else {
                try {
                    val intent = Intent("android.settings.CAST_SETTINGS")
                    startActivity(intent)
                } catch (_: Exception) {
                    AppUtils.showToast(this, getString(R.string.device_not_suuporting))
                }
            }
        } else {
            try {
                val intent = Intent("android.settings.CAST_SETTINGS")
                startActivity(intent)
            } catch (_: Exception) {
                AppUtils.showToast(this, getString(R.string.device_not_suuporting))
            }
        }
    }

    // Sets the title from the intent at once, then loads tracks off the main thread and updates
    // the list, progress and empty views when loading ends.
    private fun showData() {
        val albumName = intent.getStringExtra("albumName")
        val albumId = intent.getStringExtra("albumId")
        if (albumName != null) {
            binding.title.text = albumName
        }
        // The query runs on the IO dispatcher; all view changes happen inside the Main context
        // below, since views may only be touched from the main thread.
        binding.root.viewScope().launch(Dispatchers.IO) {
            if (albumId != null) {
                getAllAudios(albumId)
            }
            withContext(Dispatchers.Main) {
                try {
                    // A non-empty list gets an adapter and hides the progress view; an empty list
                    // hides both progress and list and shows the no-media view.
                    if (audioList?.isNotEmpty()!!) {
                        adapter = AudioAdapter(this@Berry_AlbumAudiosActivity, audioList!!, true)
                        if (this@Berry_AlbumAudiosActivity::adapter.isInitialized) {
                            binding.videoRv.adapter = adapter
                            binding.progressAlbum.visibility = View.GONE
                        } else
                            Toast.makeText(this@Berry_AlbumAudiosActivity, R.string.display_not_ready, Toast.LENGTH_SHORT).show()
                    } else {
                        binding.progressAlbum.visibility = View.GONE
                        binding.videoRv.visibility = View.GONE
                        binding.noMediaFound.visibility = View.VISIBLE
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

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AlbumVideosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefHelper = AppPrefs.getInstance(this)
        adManager = PremiumDialog(this)
        setupRecyclerView()
        // runBlocking holds the main thread only for the 2 ms delay and the showData call, which
        // just launches its coroutine and returns, so the MediaStore query does not block
        // onCreate.
        runBlocking {
            delay(2)
            showData()
        }
        // Listeners are attached after loading has started, so the buttons work while the track
        // list is still loading.
        binding.backBtn.setOnClickListener { onBackClicked(it) }
        binding.screenMirrorBtn.setOnClickListener { onCastClicked(it) }
    }

    // Every menu item, including the toolbar up button, closes the activity and reports the event
    // as handled.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }
}
