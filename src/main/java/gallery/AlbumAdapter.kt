/*
 * Shows PhotoAlbum entries as rows with a name, a count and a cover loaded by Glide, and turns a
 * row click into an interstitial ad followed by opening an album activity. onBindViewHolder fills
 * the AlbumViewHolder, starts the cover load, and attaches the click handler; the load's
 * AlbumCoverLoadListener hides the row's progress bar. One debounce clock serves every row.
 */
package gallery

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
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
import app.remote.ViewClickListener
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.photos.Berry_AlbumPhotosActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.util.viewScope
import host.HostActivity
import app.model.PhotoAlbum
import kotlinx.coroutines.launch

public class AlbumAdapter (
  private val context: Context,
  private var albumList: ArrayList<PhotoAlbum>,
  private val prefHelper: AppPrefs,
  private var listener: AlbumClickListener,
) :
  RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {
  /**
   * These are public and are set on each accepted click to the row's adapterPosition and album,
   * before the ad is shown.
   */
  var selectedPosition = 0
  var selectedAlbum: PhotoAlbum? = null
  /**
   * This starts at construction time, so a click within 2 s of building the adapter is dropped as
   * well.
   */
  private var lastClickTime: Long = System.currentTimeMillis()
  private val clickDebounceMillis = 2000L

  override fun onBindViewHolder(
    holder: AlbumViewHolder,
    @SuppressLint("RecyclerView") position: Int,
  ) {

    holder.albumName.text = albumList[position].albumName
    holder.albumCount.text = albumList[position].albumCount
    Log.d("", albumList[position].albumCount)
    // Glide resizes the cover to 200×200, and its disk cache stores that resized result.
    holder.imageView.viewScope().launch {
    Glide.with(context)
      .load(albumList[holder.adapterPosition].coverPath)
      .dontAnimate()
      .priority(Priority.IMMEDIATE)
      .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
      .skipMemoryCache(false).override(200, 200).listener(AlbumCoverLoadListener(holder))
      .into(holder.imageView)
    }
    holder.rootLayout.setOnClickListener(object : ViewClickListener {
      override fun onViewClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // A click less than clickDebounceMillis after the last accepted one is dropped. With the
        // last accepted click at t=10000, a click at 11500 is ignored (1500 < 2000) and one at
        // 12000 goes through. Rejected clicks do not move lastClickTime.
        if (currentTime - lastClickTime < clickDebounceMillis) {
          return
        }
        lastClickTime = currentTime
        val currentAlbum = albumList[holder.adapterPosition]
        selectedPosition = holder.adapterPosition
        selectedAlbum = currentAlbum

        val adsManager = InterstitialAdManager.getInstance()
        // The cast requires context to be a HostActivity. The activity starts in this callback
        // whether or not the ad was dismissed, and only a dismissal resets userActionCounter.
        adsManager.showInterstitial((context as HostActivity)) { dismissed ->
          if (dismissed) {
            prefHelper.userActionCounter = 0
          }
          val intent = Intent(context, Berry_AlbumPhotosActivity::class.java)
          intent.putExtra("position", position)
          intent.putExtra("photoAlbumName", currentAlbum.albumName)
          intent.putExtra("albumId", currentAlbum.id)
          ContextCompat.startActivity(context, intent,  null)

        }
      }

    })

  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): AlbumViewHolder {
    return AlbumViewHolder(VideoAlbumItemBinding.inflate(LayoutInflater.from(context), parent, false))
  }

  override fun getItemCount(): Int {
    return albumList.size
  }

  public class AlbumViewHolder public constructor(binding: VideoAlbumItemBinding) :
    RecyclerView.ViewHolder(
      binding.root
    ) {
    val albumName: TextView = binding.albumName
    val albumCount: TextView = binding.albumCount
    val imageView: ImageView = binding.coverImage
    val rootLayout: ConstraintLayout = binding.root
    val progressBar: ProgressBar = binding.progressItem
  }

  public interface AlbumClickListener
}
