/*
 * Glide request listener for a VideosAdapter grid cell: once the thumbnail request settles,
 * successfully or not, the cell's loading spinner is hidden so it never outlives the load.
 */
package app.video.adapter

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Both callbacks hide the holder's spinner and return false. onResourceReady also puts the
 * delivered drawable on the thumbnail.
 */
class VideoThumbnailListener(private val holder: VideosAdapter.VideoViewHolder) :
    RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        holder.progress.visibility = View.GONE
        return false
    }

    /**
     * Because false is returned, Glide still passes the drawable to the ImageView target, so
     * setting it here repeats what the target does.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        holder.progress.visibility= View.GONE
        holder.thumbnail.setImageDrawable(resource)
        return false
    }
}
