package app.video.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ads.InterstitialAdManager
import app.binding.AllVideosItemBinding
import app.remote.AppPrefs
import host.HostActivity
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.videos.Berry_VideoPlayActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import kotlinx.coroutines.launch
import media.video.Video
import app.util.viewScope
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Binds videos to clickable thumbnail cards. A tap runs the interstitial flow first and opens the
 * player only from its callback.
 */
class VideosAdapter(
    private val context: Context,
    private var videos: ArrayList<Video>,
    private var isAlbum: Boolean
) :
    RecyclerView.Adapter<VideosAdapter.VideoViewHolder?>() {
    private var lastClickTime = System.currentTimeMillis()
    private val clickInterval = 2000L
    private var prefs: AppPrefs = AppPrefs.getInstance(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        return VideoViewHolder(AllVideosItemBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Holders are recycled, so the spinner is shown again on every bind.
        // VideoThumbnailListener hides it whether the load succeeds or fails.
        holder.progress.visibility = View.VISIBLE
        val uri = videos[holder.adapterPosition].artUri
        holder.thumbnail.viewScope().launch {
            // Thumbnails are requested at 200 x 200 pixels whatever the size of the view.
            Glide.with(context).load(uri).dontAnimate().priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(false).override(200, 200).listener(VideoThumbnailListener(holder)).into(holder.thumbnail)
        }
        holder.card.setOnClickListener(){
            onItemClick(holder,it)
        }
    }
    private fun openVideo(position: Int, adShown: Boolean) {
        if (adShown) {
            // A shown ad resets the action counter of the ad rules to 0. Without an ad the counter is left
            // as it is.
            prefs.userActionCounter = 0
        }
        // The path is looked up when the ad flow finishes, using the position taken at tap time,
        // since the holder may be recycled while the ad shows.
        context.startActivity(Intent(context, Berry_VideoPlayActivity::class.java).putExtra("videoPath", videos[position].path))
    }
    private fun onItemClick(holder: VideoViewHolder, it: View) {
        // Clicks are ignored until the interval has passed since the adapter was created or the
        // last accepted click
        if (System.currentTimeMillis() - lastClickTime < clickInterval) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        // context must be a HostActivity or this cast throws.
        val position = holder.adapterPosition
        InterstitialAdManager.getInstance().showInterstitial(context as HostActivity) { adShown -> openVideo(position, adShown) }
    }

    class VideoViewHolder(binding: AllVideosItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val thumbnail: ImageView = binding.videosIvItem
        val card: CardView = binding.root
        val progress: ProgressBar = binding.progressItem

    }
}
