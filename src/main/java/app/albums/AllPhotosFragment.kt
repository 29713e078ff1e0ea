/*
 * Lists the images in the device's MediaStore external image collection in a three-column grid,
 * newest taken first, with pull-to-refresh and a home button that finishes the activity.
 * onViewCreated starts a background load on IO through getAllPhotos. That call fills the shared
 * photos list and stores the query in loadJob. When it returns, showPhotosOrEmpty runs on Main and
 * either sets a PhotoAdapter or shows the no-media layout. A refresh calls reloadPhotos, which
 * swaps in a fresh list, repeats the query and hands off to updateAdapter. The display and refresh
 * steps read loadJob with !!, so a load must have been started before they run.
 */
package app.albums

import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.FragmentPhotosBinding
import app.remote.AppPrefs
import app.base.BaseFragment
import gallery.PhotoAdapter
import app.model.PhotoItem
import java.io.File
import app.util.viewScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Acts as its own PhotoAdapter.PhotoClickListener and passes itself to each adapter it creates.
 * The photos, adapter and loadJob fields are written by IO coroutines and read by Main ones.
 */
class AllPhotosFragment : BaseFragment(), PhotoAdapter.PhotoClickListener {

    /**
     * Null until getAllPhotos first runs; later steps unwrap it with !!, so it must be set before
     * any display step.
     */
    private var photos: ArrayList<PhotoItem>? = null
    private lateinit var prefHelper: AppPrefs
    private var adapter: PhotoAdapter? = null

    /**
     * Holds the async query from the latest getAllPhotos call. isCompleted is true after success,
     * failure or cancellation.
     */
    private var loadJob: Job? = null

    lateinit var binding: FragmentPhotosBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPhotosBinding.inflate(inflater, container, false)
        val view = binding.root
        // Three columns: 10 photos fill rows of 3, 3, 3 and 1, so four rows.
        binding.allPhotosRecyclerView.layoutManager = GridLayoutManager(context, 3)
        // The root view's refresh gesture triggers onRefresh. Each display step later sets
        // isRefreshing to false to stop the indicator.
        binding.root.setOnRefreshListener {
            onRefresh()
        }
        binding.homeButton.setOnClickListener {
            onBackClicked(it)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefHelper = AppPrefs.getInstance(requireActivity())
        // The grid stays hidden behind the progress bar until showPhotosOrEmpty decides what to
        // show.
        binding.allPhotosRecyclerView.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        // The query runs on IO in the view's scope; the display step switches to Main because it
        // touches views.
        binding.root.viewScope().launch(Dispatchers.IO) {
            getAllPhotos()
            withContext(Dispatchers.Main) {
                showPhotosOrEmpty()
            }
        }
    }

    private suspend fun getAllPhotos() {
        // The first load creates the list; a reload puts a new one in its place first, so the shown
        // adapter keeps its own list until the new adapter is set.
        if (photos == null) {
            photos = ArrayList()
        }
        try {
            coroutineScope {
                try {
                    // The query runs as an async child of coroutineScope. Awaiting it means
                    // getAllPhotos returns only once every row is read or the query fails.
                    loadJob = async {
                        val fields = arrayOf(
                            MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.BUCKET_ID
                        )
                        // With no selection, all rows of the collection come back, sorted by
                        // DATE_TAKEN descending even though that column is not fetched. A null
                        // cursor skips both the loop and the close.
                        val cursor = requireActivity().contentResolver?.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fields, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")
                        // On a fresh cursor, moveToNext moves to the first row, so an empty result
                        // adds nothing and leaves photos empty.
                        if (cursor?.moveToNext() == true) {
                            do {
                                val name =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE))
                                        ?: "Unknown"
                                val imageId =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID))
                                        ?: "Unknown"
                                val albumName =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                                        ?: "Internal Storage"
                                // A null SIZE becomes "0".
                                val size =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                                        ?: "0"
                                val path =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                                        ?: "Unknown"
                                // A failure building one item is printed and that row is skipped;
                                // the loop goes on to the next row.
                                try {
                                    val uri = Uri.fromFile(File(path))
                                    val item = PhotoItem(
                                        imageId,
                                        name,
                                        0L,
                                        null,
                                        albumName,
                                        size,
                                        path,
                                        uri
                                    )
                                    photos?.add(item)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } while (cursor.moveToNext())
                        }
                        cursor?.close()
                    }
                    (loadJob as Deferred<*>).await()
                } catch (e: Exception) {
                    // Printed, not rethrown. A failed query is caught here, or by the outer catch
                    // once coroutineScope rethrows the failed child, so callers still go on to
                    // display whatever rows were added.
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun reloadPhotos() {
        // A new list, so the re-query does not append duplicates of the previous results.
        photos = ArrayList()
        // Runs on IO from onRefresh's launch; the adapter step then switches to Main.
        getAllPhotos()
        withContext(Dispatchers.Main) {
            updateAdapter()
        }
    }

    private suspend fun updateAdapter() {
        // Returns without changing any view if the latest query is still running.
        if (!loadJob!!.isCompleted) {
            return
        }
        // Waits one second on Main before showing the new results; the progress bar stays visible
        // meanwhile.
        delay(1000)
        try {
            binding.allPhotosRecyclerView.visibility = View.VISIBLE
            binding.progressBar.visibility = View.GONE
            // A new adapter is built on the new list instead of updating the old one.
            if (photos!!.isNotEmpty()) {
                binding.root.isRefreshing = false
                adapter = PhotoAdapter(requireContext(), prefHelper, photos!!, this)
                binding.allPhotosRecyclerView.adapter = adapter
                adapter?.notifyDataSetChanged()
            } else {
                binding.root.isRefreshing = false
                binding.allPhotosRecyclerView.visibility = View.GONE
                binding.progressBar.visibility = View.GONE
                // Empty result: the grid and progress bar are hidden and only the no-media layout
                // shows.
                binding.noMediaFoundLayout.visibility = View.VISIBLE
            }
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        } catch (ex: ClassCastException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Used for the first load. Unlike updateAdapter, it has no delay and catches only
     * IllegalStateException and ClassCastException.
     */
    private suspend fun showPhotosOrEmpty() {
        if (!loadJob!!.isCompleted) {
            return
        }
        if (photos!!.isNotEmpty()) {
            try {
                binding.allPhotosRecyclerView.visibility = View.VISIBLE
                binding.progressBar.visibility = View.GONE
                if (photos!!.isNotEmpty()) {
                    binding.root.isRefreshing = false
                    adapter = PhotoAdapter(requireContext(), prefHelper, photos!!, this)
                    binding.allPhotosRecyclerView.adapter = adapter
                    adapter?.notifyDataSetChanged()
                }
            } catch (ex: IllegalStateException) {
                ex.printStackTrace()
            } catch (ex: ClassCastException) {
                ex.printStackTrace()
            }
        } else {
            binding.root.isRefreshing = false
            binding.allPhotosRecyclerView.visibility = View.GONE
            binding.progressBar.visibility = View.GONE
            binding.noMediaFoundLayout.visibility = View.VISIBLE
        }
    }

    private fun onRefresh() {
        binding.allPhotosRecyclerView.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        binding.noMediaFoundLayout.visibility = View.GONE
        // A refresh while the query is still running only changes visibility and starts no new
        // load.
        if (loadJob!!.isCompleted) {
            // Clears the current list synchronously, then reloads in the background
            runBlocking {
                // Drops cached row views so none built for the old results are reused.
                binding.allPhotosRecyclerView.recycledViewPool.clear()
                adapter?.notifyDataSetChanged()
                // This is launched in the view's scope on IO, so runBlocking returns right after
                // launching and does not wait for the reload to finish.
                binding.root.viewScope().launch(Dispatchers.IO) {
                    reloadPhotos()
                }
            }
        }
    }

    private fun onBackClicked(view: View) {
        // Finishes the host activity; the clicked view is not used.
        activity?.finish()
    }
}
