/*
 * Shows the photos of one media-store album in a three-column grid. onCreate reads the album name
 * and bucket id from the intent and shows a progress bar. It then runs getAllPhotos on the IO
 * dispatcher, which fills photoList with the bucket's images whose files still exist, newest taken
 * first. Back on the main thread it either attaches a PhotoAdapter over that list or shows the
 * empty-album view. The mirror button opens the system cast settings or the premium dialog,
 * depending on the purchase flags in AppPrefs, and onDestroy empties the list.
 */
package caltavo.universal.smart.tv.remote.control.Berry_mirroring.photos

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import caltavo.universal.smart.tv.remote.control.R
import app.binding.AlbumVideosBinding
import app.premium.PremiumDialog
import app.remote.AppPrefs
import app.remote.AppUtils
import gallery.PhotoAdapter
import host.HostActivity
import app.model.PhotoItem
import java.io.File
import app.util.viewScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity passes itself to PhotoAdapter as the click listener for grid items.
 */
class Berry_AlbumPhotosActivity : HostActivity(), PhotoAdapter.PhotoClickListener {


    /*Initializing Variables*/
    lateinit var  adapter: PhotoAdapter

    /**
     * Set inside getAllPhotos to the async query job; onCreate reads isCompleted on the main
     * thread to decide whether photoList is ready to show.
     */
    private var allPhotosDeferred: Job? = null;

    /**
     * A null value means no load has run yet; onCreate only calls getAllPhotos while this is null.
     */
    private var photoList:ArrayList<PhotoItem>? = null

    /**
     * Assigned in onCreate before the load starts; the adapter and the mirror-button checks both
     * use it.
     */
    private lateinit var prefHelper: AppPrefs
    private var premiumDialog: PremiumDialog? = null


    /*For loading photos on Background thread*/
    @SuppressLint("Recycle", "Range", "InlinedApi")
    private suspend fun getAllPhotos(bucketId: String) {

        // A fresh list is made on each call, so results are never appended to an earlier load.
        photoList = ArrayList()

        val mList = ArrayList<PhotoItem>()

        // An exception from the query or the await is printed and swallowed, and photoList keeps
        // whatever rows were added before the failure.
        try {

            coroutineScope {

                // coroutineScope does not return until this child finishes, and the await below
                // also suspends until the cursor has been fully read.
                allPhotosDeferred = async {

                    val projection = arrayOf(
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.BUCKET_ID
                    )

                    // SQL LIKE is used without adding wildcards, so it matches bucket ids equal to
                    // the argument, and any % or _ in the id acts as a wildcard.
                    val selection =
                        MediaStore.Images.Media.BUCKET_ID + " like? "

                    val selectionArgs = arrayOf(bucketId)

                    val sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC"

                    // The query can return null, in which case the loop is skipped and photoList
                    // stays empty.
                    val cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, //Uri
                        projection,
                        selection,
                        selectionArgs, //null for all images
                        sortOrder
                    )

                    if (cursor != null) {
                        while (cursor.moveToNext()) {

                            val title =
                                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE))
                            val id =
                                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID))
                            val album =
                                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                            val size =
                                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                            val path =
                                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))


                            // The per-row try means a row that fails, for example with a null DATA
                            // path passed to File, is printed and skipped while the loop goes on
                            // to the next row.
                            try {
                                val file = File(path)
                                val imageUri = Uri.fromFile(file)

                                val photoModel =
                                    PhotoItem(id, title, 0, null, album, size, path, imageUri)


                                // Only photos whose file exists are shown.
                                if (file.exists()) {
                                    photoList?.add(photoModel)
                                    mList.add(photoModel)
                                }
                            } catch (e:Exception){
                                e.printStackTrace()
                            }

                        }
                    }
                    cursor?.close()



                }
                (allPhotosDeferred as Deferred<*>).await()

            }
        } catch (e: Exception){
            e.printStackTrace()

        }

    }

    /**
     * Window setup and the view binding come first, then the asynchronous load, then the button
     * handlers.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val binding: AlbumVideosBinding = AlbumVideosBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefHelper = AppPrefs.getInstance(this)

        premiumDialog = PremiumDialog(this)

        val albumName: String? = intent.getStringExtra("photoAlbumName")
        binding.title.text = albumName

        // If the extra is missing, the string template below turns the id into the text "null",
        // and that text is used as the bucket id.
        val albumId: String? = intent.getStringExtra("albumId")


        /*
         Use this setting to improve performance if you know that changes
         in content do not change the layout size of the RecyclerView*/
        binding.videoRv.setHasFixedSize(true)
        // The grid stays hidden behind the progress bar until the main-thread block below decides
        // what to show.
        binding.videoRv.visibility = View.GONE
        binding.progressAlbum.visibility = View.VISIBLE
        binding.videoRv.setItemViewCacheSize(10)

        binding.videoRv.layoutManager = GridLayoutManager(this, 3)
        // The IO dispatcher keeps the content-resolver query off the main thread, and a list that
        // is already loaded is not queried again.
        binding.root.viewScope().launch(Dispatchers.IO) {
            if (photoList == null){
                getAllPhotos("$albumId")
            }

            withContext(Dispatchers.Main) {
                // If the job has not completed, neither branch runs and the progress bar stays
                // visible.
                if (allPhotosDeferred?.isCompleted!!) {
                    // A non-empty list gets an adapter, while an empty one shows the no-media
                    // view. For example, a bucket whose three rows all point to deleted files ends
                    // up here as empty.
                    if (photoList?.isNotEmpty()!!) {

                        try {
                            binding.videoRv.visibility = View.VISIBLE
                            binding.progressAlbum.visibility = View.GONE
                            // The adapter receives the same photoList instance that getAllPhotos
                            // filled.
                            adapter = PhotoAdapter(
                                this@Berry_AlbumPhotosActivity,
                                prefHelper,
                                photoList!!,
                                this@Berry_AlbumPhotosActivity
                            )
                            if (::adapter.isInitialized) {
                                binding.videoRv.adapter = adapter
                            }

                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        } catch (e: ClassCastException) {
                            e.printStackTrace()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }

                    } else {

                        binding.videoRv.visibility = View.GONE
                        binding.progressAlbum.visibility = View.GONE
                        binding.noMediaFound.visibility = View.VISIBLE
                    }
                }
            }
        }

        binding.backBtn.setOnClickListener {
            finish()
        }

        // If either purchase flag is set, cast settings open. Otherwise isAppPro decides: when it
        // is true the premium dialog is shown, and when it is false cast settings open as well.
        binding.screenMirrorBtn.setOnClickListener {
            if (prefHelper.isAppPurchased() || prefHelper.isAppPurchasedForever()) {
                try {
                    // Some devices have no activity for this action, so the start throws and a
                    // toast is shown instead.
                    startActivity(Intent("android.settings.CAST_SETTINGS"))
                } catch (e: Exception) {
                    AppUtils.showToast(this, getString(R.string.device_not_suuporting))
                }
            } else {
                if (prefHelper.isAppPro()) {
                    prefHelper.proScreenNumber
                    premiumDialog?.show(this, false)
                } else {
                    try {
                        startActivity(Intent("android.settings.CAST_SETTINGS"))
                    } catch (e: Exception) {
                        AppUtils.showToast(this, getString(R.string.device_not_suuporting))
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Emptying the list releases the loaded items when the activity is destroyed.
        photoList?.clear()
    }

    /**
     * Every options item, including the toolbar home button, simply closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }
}
