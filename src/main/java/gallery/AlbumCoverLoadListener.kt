package gallery

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class AlbumCoverLoadListener (
  private val holder: AlbumAdapter.AlbumViewHolder
) : RequestListener<Drawable> {

  /**
   * Returning true tells Glide the failure is handled, so the target gets no error callback; the
   * progress bar is hidden, as on success.
   */
  override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
    holder.progressBar.visibility = View.GONE
    return true
  }

  override fun onResourceReady(
    resource: Drawable,
    model: Any,
    target: Target<Drawable>?,
    dataSource: DataSource,
    isFirstResource: Boolean
  ): Boolean {
    // Returning true stops Glide from setting the resource on the target, so the drawable is set
    // here.
    holder.progressBar.visibility = View.GONE
    holder.imageView.setImageDrawable(resource)
    return true
  }
}
