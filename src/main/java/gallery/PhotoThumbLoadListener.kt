/*
 * Hides a photo row's progress bar when its thumbnail load ends, whether it succeeded or failed.
 */
package gallery

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class PhotoThumbLoadListener (
  private val holder: PhotoAdapter.PhotoViewHolder,
) : RequestListener<Drawable> {
  override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
    holder.progressBar.visibility = View.GONE
    // Returning false lets the target's own failure handling run after the progress bar is hidden.
    return false
  }
  override fun onResourceReady(
    resource: Drawable,
    model: Any,
    target: Target<Drawable>?,
    dataSource: DataSource,
    isFirstResource: Boolean,
  ): Boolean {
    holder.progressBar.visibility = View.GONE
    holder.thumbnail.setImageDrawable(resource)
    // Returning false means Glide also hands the resource to the target, after it has already been
    // set on the thumbnail here.
    return false
  }
}
