package app.media.ui

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.AudioAlbumItemBinding
import app.media.AudioArtist
import caltavo.universal.smart.tv.remote.control.Berry_mirroring.audios.Berry_ArtistAudiosActivity
import caltavo.universal.smart.tv.remote.control.R

/**
 * Artist tiles of the audio screen; a tap opens the artist's tracks, with the artist id in
 * "albumId" and the artist name in "albumName".
 */
class ArtistAdapter(private val context: Context, private var artists: ArrayList<AudioArtist>) :
    RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder>() {

    class ArtistViewHolder(binding: AudioAlbumItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val nameView = binding.albumName
        val countView = binding.albumCount
        val imageView = binding.coverImage
        val progressBar = binding.progressItem
        val cardView = binding.root
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtistViewHolder {
        return ArtistViewHolder(AudioAlbumItemBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun getItemCount(): Int {
        return artists.size
    }

    override fun onBindViewHolder(holder: ArtistViewHolder, position: Int) {
        val artist = artists[position]
        holder.nameView.text = artist.artistName
        holder.countView.visibility = View.GONE
        holder.progressBar.visibility = View.GONE
        holder.imageView.setImageResource(R.drawable.audio_file_icon)
        holder.cardView.setOnClickListener {
            val intent = Intent(context, Berry_ArtistAudiosActivity::class.java)
            intent.putExtra("albumName", artist.artistName)
            intent.putExtra("albumId", artist.artist_id)
            context.startActivity(intent)
        }
    }
}
