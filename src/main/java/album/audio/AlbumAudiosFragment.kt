/*
 * Lists the device's audio albums in a two-column grid. onCreateView inflates the binding and sets
 * the grid layout. onViewCreated shows the spinner and starts a coroutine tied to the view. That
 * coroutine calls getAudioAlbums, then shows either the grid with an AlbumAdapter or the empty
 * notice. getAudioAlbums reads MediaStore once and folds its track rows into one AudioAlbum per
 * album id.
 */
package album.audio

import android.content.ContentUris
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.base.BaseFragment
import app.binding.FragmentAlbumAudiosBinding
import app.media.AudioAlbum
import app.media.ui.AlbumAdapter
import app.util.viewScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows one tile per MediaStore audio album in a two-column grid; a tile opens the album's
 * tracks, which Berry_AlbumAudiosActivity finds by the album's ALBUM_ID.
 */
class AlbumAudiosFragment : BaseFragment() {

    /**
     * Set in onCreateView; onViewCreated and the coroutine rely on it, and reading it before it is
     * set throws.
     */
    lateinit var binding: FragmentAlbumAudiosBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAlbumAudiosBinding.inflate(inflater, container, false)
        binding.audiosAlbumRecyclerView.layoutManager = GridLayoutManager(context, 2)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The grid stays hidden and the spinner shown until the query's result arrives.
        binding.audiosAlbumRecyclerView.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        binding.homeButton.setOnClickListener { activity?.finish() }

        // The MediaStore query runs on the IO dispatcher; the views change back on Main.
        binding.root.viewScope().launch(Dispatchers.IO) {
            val albums = getAudioAlbums()
            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                if (albums.isNotEmpty()) {
                    binding.audiosAlbumRecyclerView.visibility = View.VISIBLE
                    // requireContext throws if the fragment is no longer attached when this block
                    // runs.
                    binding.audiosAlbumRecyclerView.adapter = AlbumAdapter(requireContext(), albums)
                } else {
                    binding.noMediaLayout.visibility = View.VISIBLE
                }
            }
        }
    }

    /** One album per ALBUM_ID among the tracks with a positive duration, newest first. */
    private fun getAudioAlbums(): ArrayList<AudioAlbum> {
        val albums = ArrayList<AudioAlbum>()
        val projection = arrayOf(
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION
        )
        // Album art is addressed by appending the album id to this root, so album id 42 gives the
        // art uri ending in /albumart/42.
        val artRoot = Uri.parse("content://media/external/audio/albumart")
        // Any exception is printed and ends the scan, keeping only the albums collected so far. If
        // that leaves none, the empty notice is shown; this covers requireActivity throwing on a
        // detached fragment.
        try {
            requireActivity().contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DURATION + " > 0", null,
                MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
            )?.use { cursor ->
                val ids = HashSet<String>()
                // Rows come newest-modified first, so the first row of each album sets its name;
                // the id set skips that album's later rows.
                while (cursor.moveToNext()) {
                    // Rows without an album id are skipped rather than grouped together.
                    val albumId = cursor.getString(0) ?: continue
                    if (ids.add(albumId)) {
                        val name = cursor.getString(1) ?: "Unknown"
                        // toLong throws on a non-numeric id, and the catch then ends the whole
                        // scan.
                        val art = ContentUris.withAppendedId(artRoot, albumId.toLong())
                        albums.add(AudioAlbum(albumId, name, art, albumId))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return albums
    }
}
