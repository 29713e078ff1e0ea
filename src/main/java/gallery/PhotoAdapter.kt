/*
 * Shows PhotoItem thumbnails as rows and, on an accepted tap, shows an interstitial ad and then
 * opens an image viewer with the photo's path and name. onBindViewHolder hides the play icon,
 * starts a 200×200 Glide load reported to PhotoThumbLoadListener, and routes clicks to
 * handleClick. handleClick debounces, records the selection, and calls openPhoto from the ad
 * callback.
 */
package gallery

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ads.InterstitialAdManager
import app.binding.AllVideosItemBinding
import app.remote.AppPrefs
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.photos.Berry_ImageViewActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.util.viewScope
import host.HostActivity
import app.model.PhotoItem
import kotlinx.coroutines.launch

public class PhotoAdapter (
    private val context: Context,
    private val prefHelper: AppPrefs,
    private var photoList: ArrayList<PhotoItem>,
    private var listener: PhotoClickListener,
) : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {

    private var selectedPosition = 0
    private var selectedItem: PhotoItem? = null
    /**
     * This begins at construction time and is shared by every row, so a tap within 2 s of creating
     * the adapter, or of any accepted tap, is ignored.
     */
    private var lastClickTime: Long = System.currentTimeMillis()
    private val clickDebounceMillis = 2000L

    private fun handleClick(holder: PhotoViewHolder, view: View) {
        val currentTime = System.currentTimeMillis()
        // For example, with the last accepted tap at t=5000, a tap at t=6999 returns here (1999 <
        // 2000) and one at t=7000 proceeds.
        if (currentTime - lastClickTime < clickDebounceMillis) {
            return
        }

        lastClickTime = currentTime
        val currentItem = photoList[holder.adapterPosition]
        selectedPosition = holder.adapterPosition
        selectedItem = currentItem
        val adsManager = InterstitialAdManager.getInstance()
        // The cast requires context to be a HostActivity. openPhoto runs when the ad manager calls
        // back with whether the ad was dismissed.
        adsManager.showInterstitial((context as HostActivity)) { dismissed ->
            openPhoto(currentItem, dismissed)
        }
    }

    private fun openPhoto(currentItem: PhotoItem, dismissed: Boolean) {
        // Only a dismissed ad resets the counter; the viewer opens in either case.
        if (dismissed) {
            prefHelper.userActionCounter = 0
        }
        val intent = Intent(context, Berry_ImageViewActivity::class.java)
        intent.putExtra("photoPath", currentItem.path)
        intent.putExtra("photoName", currentItem.name)
        ContextCompat.startActivity(context,intent,null)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PhotoViewHolder {
        return PhotoViewHolder(AllVideosItemBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun getItemCount(): Int {
        return photoList.size
    }

    override fun onBindViewHolder(
        holder: PhotoViewHolder,
        position: Int
    ) {
        // The play icon in this layout is hidden on every bind, recycled rows included.
        holder.playIcon.visibility = View.GONE
        holder.thumbnail.viewScope().launch {
        Glide.with(context).load(photoList[holder.adapterPosition].thumbnail)
            .dontAnimate()
            .priority(Priority.IMMEDIATE)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .skipMemoryCache(false).override(200, 200).listener(PhotoThumbLoadListener(holder))
            .into(holder.thumbnail)
        }
        holder.rootView.setOnClickListener{ view -> handleClick(holder, view) }
    }

    public class PhotoViewHolder public constructor (binding: AllVideosItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val thumbnail: ImageView
        val rootView: CardView
        val playIcon: ImageView
        val progressBar: ProgressBar
        init {
            thumbnail = binding.videosIvItem
            playIcon = binding.playIcon
            rootView = binding.root
            progressBar = binding.progressItem
        }
    }

    public interface PhotoClickListener

}
