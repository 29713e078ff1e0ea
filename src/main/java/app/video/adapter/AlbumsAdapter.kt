/*
 * Shows video albums as RecyclerView rows. Each bind loads the album cover through Glide while a
 * spinner shows, and sets the album name. Each row tap is throttled by one timestamp shared by all
 * rows, records the selection, runs the interstitial ad flow and then opens the album's video
 * screen with its id, name and position. AlbumThumbnailListener clears the spinner when the load
 * settles, and the action counter in AppPrefs is reset only when an ad was shown.
 */
package app.video.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ads.InterstitialAdManager
import app.binding.VideoAlbumItemBinding
import app.remote.AppPrefs
import app.remote.SafeClickListener
import host.HostActivity
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.videos.Berry_AlbumVideosActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import kotlinx.coroutines.launch
import media.video.Album
import app.util.viewScope
import com.bumptech.glide.load.engine.DiskCacheStrategy

class AlbumsAdapter(
    private val context: Context,
    private var albums: ArrayList<Album>,
    private var prefs: AppPrefs,
    private var listener: AlbumClickListener
) :
    RecyclerView.Adapter<AlbumsAdapter.AlbumViewHolder?>() {
    private var selectedPosition = 0
    private var selectedAlbum: Album? = null
    /**
     * Starts at construction time, so taps in the first two seconds after the adapter is created
     * are dropped too.
     */
    private var lastClickTime = System.currentTimeMillis()
    private val clickInterval: Long = 2000

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        return AlbumViewHolder(VideoAlbumItemBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        holder.progress.visibility = View.VISIBLE
        try {
            // Errors thrown while launching are swallowed, so the click listener below is still
            // attached.
            holder.layout.viewScope().launch {
                // Covers are resized to 200x200, kept on disk in that resized form and also held
                // in memory, at immediate priority.
                Glide.with(context).load(albums[holder.adapterPosition].artUri)
                    .dontAnimate().priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(false)
                    .override(200, 200).listener(AlbumThumbnailListener(holder)).into(holder.thumbnail)
                holder.albumName.text = albums[position].albumName
                holder.albumCount.visibility = View.GONE
            }

        } catch (_: Exception) {
        }
        holder.layout.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                try {
                    // Ignore clicks that come within the interval of the previous accepted one
                    val clickTime = System.currentTimeMillis()
                    // For example, after an accepted tap at 10000 ms, a tap at 11500 ms gives
                    // 1500, below 2000, and is dropped; one at 12000 ms is accepted.
                    if (clickTime - lastClickTime < clickInterval) {
                        return
                    }
                    lastClickTime = clickTime
                    // The album is captured now, so the id and name extras stay correct if the row
                    // is rebound while the ad shows; the position extra is read from the holder
                    // only when the ad flow ends.
                    val album = albums[holder.adapterPosition]
                    setSelectedPosition(holder.adapterPosition)
                    setSelectedAlbum(album)
                    // The cast needs context to be a HostActivity; if it fails, the catch drops
                    // the tap after lastClickTime has already been updated.
                    InterstitialAdManager.getInstance().showInterstitial(context as HostActivity) { dismissed ->
                        if (dismissed) {
                            // A shown ad resets the action counter of the ad rules to 0.
                            prefs.userActionCounter = 0
                        }
                        val intent = Intent(context, Berry_AlbumVideosActivity::class.java)
                        intent.putExtra("position", holder.adapterPosition)
                        intent.putExtra("albumId", album.id)
                        intent.putExtra("photoAlbumName", album.albumName)
                        ContextCompat.startActivity(context, intent, null)
                    }
                } catch (_: Exception) {
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    class AlbumViewHolder(binding: VideoAlbumItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val albumName: TextView = binding.albumName
        val thumbnail: ImageView = binding.coverImage
        val progress: ProgressBar = binding.progressItem
        val albumCount: TextView = binding.albumCount
        val layout: ConstraintLayout = binding.root

    }

    interface AlbumClickListener

    fun setSelectedAlbum(album: Album) {
        this.selectedAlbum = album
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

}
