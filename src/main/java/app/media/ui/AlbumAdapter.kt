/*
 * Shows audio albums in a RecyclerView, each row with the album name and a cover image, and opens
 * Berry_AlbumAudiosActivity for the album that is tapped. onCreateViewHolder inflates
 * AudioAlbumItemBinding into an AlbumViewHolder. onBindViewHolder fills that holder from albumList
 * at the given position, and getItemCount ties the row count to the same list. Glide loads the
 * cover inside a coroutine launched from the card's viewScope, and the row's progress indicator is
 * hidden once loading ends, whether it succeeds or fails.
 */
package app.media.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.AudioAlbumItemBinding
import app.media.AudioAlbum
import app.util.viewScope
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.audios.Berry_AlbumAudiosActivity
import caltavo.universal.smart.tv.remote.control.R
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.launch

/**
 * albumList is read by index on every bind and every click, so rows only match the list if the
 * adapter is notified after each change to it.
 */
class AlbumAdapter(private val context: Context, private var albumList: ArrayList<AudioAlbum>)
    : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>(){

    /**
     * Keeps references to one row's views so that rebinding a recycled row does not look them up
     * again.
     */
    class AlbumViewHolder(binding: AudioAlbumItemBinding): RecyclerView.ViewHolder(binding.root) {
        val albumNameView = binding.albumName
        val imageView = binding.coverImage
        val progressBar = binding.progressItem
        val cardView = binding.root
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val binding = AudioAlbumItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return AlbumViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return albumList.size
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        // If reading the name fails, the exception is ignored, so the cover load and the click
        // listener below are still set up.
        try{
            holder.albumNameView.text = albumList[position].albumName}
        catch(e: Exception){}
        holder.cardView.viewScope().launch {
            // Reads holder.adapterPosition when the coroutine runs, not the position passed to
            // this bind. The image is centre-cropped, resized to 200 by 200, and cached on disk
            // for both source and resized data.
            Glide.with(context).load(albumList[holder.adapterPosition].artUri)
                .dontAnimate().priority(Priority.IMMEDIATE)
                .placeholder(R.drawable.audio_file_icon).centerCrop()
                .error(R.drawable.audio_file_icon).diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false).override(200, 200).listener(object: RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide go on and show the error drawable in the
                        // image view.
                        holder.progressBar.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false means Glide also applies the resource to the target, in
                        // addition to the manual set below.
                        holder.progressBar.visibility = View.GONE
                        holder.imageView.setImageDrawable(resource)
                        return false
                    }

                }).into(holder.imageView)
        }
        // The listener keeps the position passed to this bind and sends it to the next screen with
        // that album's name and id. Any failure while building the intent or starting the activity
        // is ignored.
        holder.cardView.setOnClickListener {
            try {
            val intent = Intent(context, Berry_AlbumAudiosActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("albumName", albumList[position].albumName)
            intent.putExtra("albumId", albumList[position].album_id)
            ContextCompat.startActivity(context, intent, null)}catch(e: Exception){}
        }
    }
}
