package app.video.adapter

import android.graphics.drawable.Drawable
import android.view.View
import k5.f_2
import l5.h_2
import s4.a_2
import u4.q_2

/**
 * Both callbacks hide the holder's spinner and return false. b also puts the delivered drawable,
 * even a null one, on the thumbnail.
 */
class VideoThumbnailListener(private val holder: VideosAdapter.VideoViewHolder) :
    f_2<Drawable> {
    override fun a(e: q_2?, model: Any?, target: h_2<Drawable?>?, isFirstResource: Boolean): Boolean {
        holder.progress.visibility = View.GONE
        return false
    }

    override fun b(resource: Drawable?, model: Any?, target: h_2<Drawable?>?, dataSource: a_2?, isFirstResource: Boolean): Boolean {
        holder.progress.visibility= View.GONE
        holder.thumbnail.setImageDrawable(resource)
        return false
    }
}
