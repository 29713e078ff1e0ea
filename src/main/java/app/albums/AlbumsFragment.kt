/*
 * Shows the device's image folders as a list of albums. When the view is created, a coroutine on
 * the IO dispatcher queries MediaStore for every image, newest first, and collects one PhotoAlbum
 * per distinct folder name into the shared albums field. Back on the main thread, the fragment
 * replaces the progress bar with the list, backed by a new AlbumAdapter that reports clicks to
 * this fragment. If no album was found, it shows the empty-media layout instead. The loader must
 * finish, and must set loadTask, before the main-thread step reads albums.
 */
package app.albums

import android.annotation.SuppressLint
import android.os.Bundle
import android.provider.MediaStore
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentAlbumsBinding
import app.remote.AppPrefs
import app.base.BaseFragment
import gallery.AlbumAdapter
import app.model.PhotoAlbum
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

class AlbumsFragment : BaseFragment(), AlbumAdapter.AlbumClickListener {
    private var _binding: FragmentAlbumsBinding? = null
    /**
     * Throws if read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!
    lateinit var recyclerView: RecyclerView
    private var adapter: AlbumAdapter? = null
    private lateinit var prefHelper: AppPrefs
    /**
     * Replaced by a fresh empty list at the start of each load, so it is non-null once loading
     * begins.
     */
    private var albums: ArrayList<PhotoAlbum>? = null
    /**
     * Holds the Deferred created by the loader, so the main-thread step can check that it has
     * finished.
     */
    private var loadTask: Job? = null

    /**
     * Awaits an async child that walks the query cursor, so when this returns, albums is complete
     * or, after an exception, holds the rows read before the failure. Range is suppressed because
     * getColumnIndex may return -1.
     */
    @SuppressLint("Range")
    private suspend fun getAllPhotoAlbumList() {
        albums = ArrayList()
        val photos = ArrayList<PhotoItem>()
        val albumsList = java.util.ArrayList<String?>()
        // The album name is the image's folder (bucket) name on every API level
        val projection = arrayOf(
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_ID
        )
        // Rows come newest first, so each album is built from the uri of its most recently taken
        // image.
        val sortOrder: String = MediaStore.Images.Media.DATE_TAKEN + " DESC"

        try {
            coroutineScope {
                loadTask = async {
                    val cursor = requireActivity().contentResolver?.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder
                    )
                    // moveToNext moves from before the first row onto it, so an empty result skips
                    // the loop and a null cursor reaches only the null-safe close.
                    if (cursor != null && cursor.moveToNext()) {
                        do {
                            val title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)) ?: "Unknown"
                            val id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)) ?: "Unknown"
                            // A null bucket name becomes "Internal Storage", which the album
                            // check below drops. Any name containing that text is dropped too.
                            val albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) ?: "Internal Storage"
                            val albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)) ?: "Unknown"
                            val size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)) ?: "0"
                            val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) ?: "Unknown"

                            try {
                                val file = File(filePath)
                                val uri = Uri.fromFile(file)
                                val item = PhotoItem(id, title, 0L, null, albumName, size, filePath, uri)
                                // A row whose file is missing is left out of photos but can still
                                // start an album below.
                                if (file.exists()) {
                                    photos.add(item)
                                }
                                // Images without an album name are not listed as an album
                                if (!albumsList.contains(albumName) && !albumName.contains("Internal Storage")) {
                                    // Rows are deduplicated by display name, not bucket id: rows
                                    // Camera (id 1) then Camera (id 2) give one album with id 1.
                                    albumsList.add(albumName)
                                    albums?.add(PhotoAlbum(albumId, albumName, uri, ""))
                                }
                            } catch (e: Exception) {
                                // A failure here skips only the current row; the loop continues
                                // with the next one.
                                e.printStackTrace()
                            }
                        } while (cursor.moveToNext())
                    }
                    cursor?.close()
                }
                (loadTask as Deferred<*>).await()
            }
        } catch (e: Exception) {
            // A failed query leaves albums holding whatever was added before the exception.
            e.printStackTrace()
        }
    }

    private fun onCloseClicked(view: View) {
        activity?.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAlbumsBinding.inflate(inflater, container, false)
        val view = binding.root
        recyclerView = binding.photoAlbumRecyclerView
        // On first creation, adapter is still null; the real adapter is set after loading
        // finishes.
        recyclerView.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        prefHelper = AppPrefs.getInstance(requireActivity())
        binding.homeButton.setOnClickListener { v -> onCloseClicked(v) }
        // onCreateView assigns recyclerView, so this holds whenever the view was inflated by this
        // fragment.
        if (::recyclerView.isInitialized) {

            binding.progressBar.visibility = View.VISIBLE
            binding.photoAlbumRecyclerView.visibility = View.GONE
            // The work is tied to the view's scope; the query runs on IO and the UI update
            // switches to Main.
            binding.root.viewScope().launch(Dispatchers.IO) {
                getAllPhotoAlbumList()
                withContext(Dispatchers.Main) {
                    // isCompleted is also true for a cancelled or failed Deferred, so the albums
                    // check below decides what is shown.
                    if (loadTask!!.isCompleted) {
                        if (albums!!.isNotEmpty()) {
                            try {
                                binding.progressBar.visibility = View.GONE
                                binding.photoAlbumRecyclerView.visibility = View.VISIBLE
                                binding.photoAlbumRecyclerView.adapter = AlbumAdapter(requireContext(), albums!!, prefHelper, this@AlbumsFragment)
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                            } catch (e: ClassCastException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            binding.progressBar.visibility = View.GONE
                            binding.photoAlbumRecyclerView.visibility = View.GONE
                            // Both the progress bar and the list are hidden, so only the
                            // empty-media layout is visible.
                            binding.noMediaLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }


    }
}
