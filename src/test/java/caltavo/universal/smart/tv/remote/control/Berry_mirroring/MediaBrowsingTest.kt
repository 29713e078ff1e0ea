/*
 * Runs the photo, video and audio browsing screens against an in-memory media provider that
 * answers MediaStore queries, so each test inserts rows plus small real files and then walks the
 * screens as a user would. addMedia writes both the file and its row with ever newer dates.
 * waitFor, items, page and tap let background loading, fragment creation and the click guard
 * finish before a check, and start builds the screen named by an intent captured from a tap. The
 * tests also cover album grouping by folder on an older SDK level, a refused media query, playback
 * of audio in another app and the cast button's purchase gate.
 */
package caltavo.universal.smart.tv.remote.control.Berry_mirroring

import album.audio.AlbumAudiosFragment
import album.audio.AllAudiosFragment
import album.audio.ArtistAudiosFragment
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.albums.AlbumsFragment
import app.albums.AllPhotosFragment
import app.remote.AppPrefs
import app.videoalbum.AllVideosFragment
import app.videoalbum.VideoAlbumFragment
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.audios.Berry_AlbumAudiosActivity
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.audios.Berry_ArtistAudiosActivity
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.audios.Berry_AudiosActivity
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.photos.Berry_AlbumPhotosActivity
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.photos.Berry_ImageViewActivity
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.photos.Berry_PhotosActivity
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.videos.Berry_AlbumVideosActivity
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.videos.Berry_VideoPlayActivity
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.videos.Berry_VideosActivity
import caltavo.universal.smart.tv.remote.control.R
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import media.video.getAllVideos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MediaBrowsingTest {

    /** The media provider for the test: one SQLite table per kind (images, video, audio). */
    class TestMediaProvider : ContentProvider() {
        /**
         * An in-memory database from SQLiteDatabase.create(null); setUp registers a new provider
         * for every test, so each test starts with empty tables.
         */
        private lateinit var db: SQLiteDatabase
        /** Set when the app has no media access: every query is refused, as the system does. */
        var denied = false

        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            // The columns carry no types, so SQLite keeps whatever addMedia stores, numbers passed
            // as strings included; all three tables share one column list so one insert path fits
            // every kind.
            for (t in listOf("images", "video", "audio")) db.execSQL(
                "CREATE TABLE $t (_id INTEGER PRIMARY KEY, title, _size, bucket_display_name, bucket_id," +
                    " _data, date_added, datetaken, date_modified, duration, album_id, album, artist_id," +
                    " artist, relative_path, _display_name)"
            )
            return true
        }

        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            if (denied) throw SecurityException("Permission Denial: reading media")
            else db.query(u.pathSegments[1], p, s, a, null, null, o)

        /**
         * Returns the table URI with the new row id appended, for example .../media/1 for the
         * first row.
         */
        override fun insert(u: Uri, v: ContentValues?) =
            ContentUris.withAppendedId(u, db.insert(u.pathSegments[1], null, v))

        override fun getType(u: Uri): String? = null
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Incremented before each insert, so the first row gets 1001 and every later row is strictly
     * newer in all three date columns.
     */
    private var date = 1000L
    private lateinit var provider: TestMediaProvider

    @Before
    fun setUp() {
        // Registered under the authority media, which the MediaStore content URIs use, so the
        // screens' queries through the content resolver reach this provider.
        provider = Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
    }

    /** Writes a real file under shared storage and its MediaStore row; returns the file's path. */
    private fun addMedia(table: Uri, name: String, bucket: String, vararg extra: Pair<String, Any>): String {
        // The file sits under external storage in a folder named after the bucket, so its _data
        // path and its bucket agree.
        val file = File(Environment.getExternalStorageDirectory(), "$bucket/$name")
        file.parentFile!!.mkdirs()
        file.writeBytes(byteArrayOf(1, 2, 3))
        val v = ContentValues()
        v.put("title", name.substringBefore('.'))
        v.put("_data", file.path)
        v.put("_size", 3)
        v.put("bucket_display_name", bucket)
        // The bucket id is the name's length: Camera gives 6 and Trips gives 5, so the buckets
        // used here stay apart, while two names of equal length would share an id.
        v.put("bucket_id", bucket.length)
        v.put("date_added", ++date)
        v.put("datetaken", date)
        v.put("date_modified", date)
        v.put("_display_name", name)
        // Extras are stored as strings, so a duration of 5000 is stored as "5000"; an extra with a
        // key set above replaces that value.
        for ((k, x) in extra) v.put(k, x.toString())
        app.contentResolver.insert(table, v)
        return file.path
    }

    private fun waitFor(what: () -> Boolean) {
        // Each of up to 300 rounds runs 20 ms of main-looper time, checks, then sleeps 10 ms of
        // real time so background loaders can progress; about three seconds of real sleep pass
        // before the timeout.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (what()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun items(rv: RecyclerView): Int {
        // Waiting for laid-out children as well as a count means position 0 has a view holder when
        // tap looks for it.
        waitFor { (rv.adapter?.itemCount ?: 0) > 0 && rv.childCount > 0 }
        return rv.adapter!!.itemCount
    }

    /** Taps item 0 (after the adapters' two-second guard) and returns the started intent. */
    private fun tap(rv: RecyclerView, guard: Boolean = true): Intent {
        // The real sleep of 2100 ms outlasts the two-second guard; the audio taps pass false and
        // skip it.
        if (guard) Thread.sleep(2100)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Reading the started intent from the application shadow consumes it, so each tap returns
        // only the intent its own click started.
        return shadowOf(app).nextStartedActivity
    }

    private inline fun <reified F : Fragment> FragmentActivity.page(): F {
        // Waits until a fragment of type F is attached and has its view, then returns the first
        // such fragment.
        waitFor { supportFragmentManager.fragments.any { it is F && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<F>().first()
    }

    private inline fun <reified A : FragmentActivity> start(intent: Intent): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    /**
     * The album screens of all three kinds list their items in a RecyclerView with this one id.
     */
    private fun rv(a: FragmentActivity) = a.findViewById<RecyclerView>(R.id.video_rv)

    @Test
    fun photosShowOneAlbumPerBucketAndOpenTheAlbumAndThePhoto() {
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "Camera")
        val newest = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", "Trips")
        val photos = Robolectric.buildActivity(Berry_PhotosActivity::class.java).setup().get()
        // Two photos in two buckets: both appear in the all-photos list and as two albums.
        assertEquals(2, items(photos.page<AllPhotosFragment>().binding.allPhotosRecyclerView))

        val albums = photos.page<AlbumsFragment>().recyclerView
        assertEquals(2, items(albums))
        // Item 0 must be Trips, the bucket whose only photo was added last and so carries the
        // newest dates.
        val album = tap(albums)
        assertEquals(Berry_AlbumPhotosActivity::class.java.name, album.component!!.className)
        assertEquals("Trips", album.getStringExtra("photoAlbumName"))

        val grid = rv(start<Berry_AlbumPhotosActivity>(album))
        assertEquals(1, items(grid))
        val photo = tap(grid)
        // The one photo in Trips is b.jpg, whose path addMedia returned.
        assertEquals(newest, photo.getStringExtra("photoPath"))
        val viewer = start<Berry_ImageViewActivity>(photo)
        // The viewer shows b, the title addMedia wrote from the file name before its dot.
        assertEquals("b", viewer.findViewById<android.widget.TextView>(R.id.title).text.toString())

        // Below Android 10 too, the albums are the folders, not one per file.
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.jpg", "Trips")
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field, so it is set to P, below Android 10, through reflection and
        // restored in finally, so later tests see the real level even if the check fails. With
        // c.jpg added, three photos in two folders must still give two albums.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            val older = Robolectric.buildActivity(Berry_PhotosActivity::class.java).setup().get()
            assertEquals(2, items(older.page<AlbumsFragment>().recyclerView))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun videosPlayATappedVideoAndOpenItsAlbum() {
        val path = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "Movies", "duration" to 5000)
        val videos = Robolectric.buildActivity(Berry_VideosActivity::class.java).setup().get()
        // getAllVideos reads through the provider, so it must return exactly the one inserted
        // path.
        assertEquals(listOf(path), getAllVideos(videos).map { it.path })
        val all = videos.page<AllVideosFragment>().binding.videoRecyclerView
        assertEquals(1, items(all))
        val play = tap(all)
        assertEquals(path, play.getStringExtra("videoPath"))
        val player = start<Berry_VideoPlayActivity>(play)
        assertEquals("clip.mp4", player.findViewById<android.widget.TextView>(R.id.title).text.toString())

        val albums = videos.page<VideoAlbumFragment>().binding.videosAlbumRecyclerView
        assertEquals(1, items(albums))
        val album = tap(albums)
        // The video album intent names its album under the same photoAlbumName extra as the photo
        // albums.
        assertEquals("Movies", album.getStringExtra("photoAlbumName"))
        val albumScreen = start<Berry_AlbumVideosActivity>(album)
        assertEquals(1, items(rv(albumScreen)))
        // A hidden progress bar shows the album screen finished loading.
        assertEquals(View.GONE, albumScreen.findViewById<View>(R.id.progress_album).visibility)
    }

    @Test
    fun videosWithoutMediaAccessShowNoAlbumsInsteadOfCrashing() {
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "Movies", "duration" to 5000)
        // From here every query throws SecurityException, as a query without media access does.
        provider.denied = true
        val crash = AtomicReference<Throwable>()
        // Exceptions thrown on other threads would otherwise not reach the test; this handler
        // records them, and finally removes it so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash.set(e) }
        try {
            val videos = Robolectric.buildActivity(Berry_VideosActivity::class.java).setup().get()
            val albums = videos.page<VideoAlbumFragment>().binding
            // The refused query must end in the empty-state layout with the spinner hidden and no
            // crash recorded.
            waitFor { albums.noMediaFoundLayout.visibility == View.VISIBLE }
            assertEquals(View.GONE, albums.progressBar.visibility)
            assertEquals(null, crash.get())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
    }

    @Test
    fun audioPlaysOutsideAndOpensAlbumsAndArtists() {
        addMedia(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", "Music", "duration" to 3000,
            "album_id" to 7, "album" to "Hits", "artist_id" to 9, "artist" to "Band"
        )
        val audios = Robolectric.buildActivity(Berry_AudiosActivity::class.java).setup().get()
        // The list is tapped without the two-second wait; items runs first so that row 0 is laid
        // out.
        val play = tap(audios.page<AllAudiosFragment>().requireView().findViewById<RecyclerView>(R.id.allAudios_rv).also { items(it) }, false)
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("content", play.data!!.scheme)
        assertEquals("com.example.universal.smart.tv.remote.control.provider", play.data!!.authority)
        assertEquals("audio/*", play.type)
        assertTrue(play.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        val album = tap(audios.page<AlbumAudiosFragment>().binding.audiosAlbumRecyclerView.also { items(it) }, false)
        assertEquals("Hits", album.getStringExtra("albumName"))
        assertEquals(1, items(rv(start<Berry_AlbumAudiosActivity>(album))))

        // Switches the pager to its third page, the artist list, before looking that fragment up.
        audios.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = 2
        val artist = tap(audios.page<ArtistAudiosFragment>().binding.audiosArtistRecyclerView.also { items(it) }, false)
        // The artist screen receives artist_id 9 under the albumId extra, as a string.
        assertEquals("9", artist.getStringExtra("albumId"))
        val artistScreen = start<Berry_ArtistAudiosActivity>(artist)
        assertEquals(1, items(rv(artistScreen)))
        assertEquals(View.GONE, artistScreen.findViewById<View>(R.id.progress_album).visibility)
    }

    @Test
    fun castButtonShowsPremiumToAnUnpaidUserAndCastSettingsToAPaidOne() {
        val screen = Robolectric.buildActivity(Berry_PhotosActivity::class.java).setup().get()
        val prefs = AppPrefs.getInstance(screen)
        // Unpaid: tapping cast shows a dialog and starts no screen.
        prefs.setAppPurchased(false)
        screen.findViewById<View>(R.id.screen_mirror_btn).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(null, shadowOf(app).nextStartedActivity)

        prefs.setAppPurchased(true)
        try {
            screen.findViewById<View>(R.id.screen_mirror_btn).performClick()
            // Paid: the same tap opens the system cast settings.
            assertEquals(Settings.ACTION_CAST_SETTINGS, shadowOf(app).nextStartedActivity.action)
        } finally {
            // Resets to unpaid even if the assertion failed.
            prefs.setAppPurchased(false)
        }
    }
}
