/*
 * Lists audio tracks in a RecyclerView, showing each track's title, its duration formatted as m:ss
 * and its album art, and opens a tapped track in another app through an ACTION_VIEW intent.
 * onBindViewHolder reads the track at the bound position, converts its millisecond duration with
 * formatDuration, and loads the art from the media album-art content URI using the album id. The
 * row's click listener passes the track's file path to openAudioFile, which wraps the path in a
 * FileProvider URI and grants the receiving app read access.
 */
package app.media.ui

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.AllAudiosItemBinding
import app.media.AudioTrack
import app.remote.ViewClickListener
import caltavo.universal.smart.tv.remote.control.R
import com.bumptech.glide.Glide
import java.io.File

class AudioAdapter(private val context: Context, private var audiosList: ArrayList<AudioTrack>,
                   private var isAlbum: Boolean = false, private var fragment: Fragment? = null): RecyclerView.Adapter<AudioAdapter.AudioViewHolder>() {

    class AudioViewHolder(binding: AllAudiosItemBinding) : RecyclerView.ViewHolder(binding.root){
        val audioIcon = binding.audioItemIv
        val titleView = binding.audioItemTitle
        val durationView = binding.audioItemDuration
        val layout = binding.root
    }

    /**
     * Converts a length in whole seconds to minutes:seconds and pads the seconds to two digits.
     * For example, 125 gives sec 5 and min 2, so "2:05". Minutes are never padded or split into
     * hours, so 3725 gives "62:05".
     */
    private fun formatDuration(duration: Long): String{
        return if(duration > 59){
            val sec = (duration % 60).toInt()
            val min = duration/60
            if(sec < 10){
                "$min:0$sec"
            }else{
                "$min:$sec"
            }
        }else{
            // Below one minute the minutes part is always 0, so 7 gives "0:07" and 45 gives
            // "0:45".
            if(duration < 10){
                "0:0$duration"
            }else{
                "0:$duration"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
        val binding = AllAudiosItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return AudioViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return audiosList.size
    }

    override fun onBindViewHolder(holder: AudioViewHolder, @SuppressLint("RecyclerView") position: Int) {

        try {

            holder.titleView.text = audiosList[position].title
            // duration is in milliseconds, and integer division drops the remainder, so 125900 is
            // shown as "Duration: 2:05".
            holder.durationView.text = "Duration: ${formatDuration(audiosList[position].duration/1000)}"
            val albumArt = Uri.parse("content://media/external/audio/albumart")
            val uri = ContentUris.withAppendedId(albumArt, audiosList[position].album_id.toLong())
            Glide.with(context).load(uri)
                .placeholder(R.drawable.audio_file_icon).centerCrop().into(holder.audioIcon)
        }catch (e: Exception){}
        // The listener captures the position from bind time, which is why the parameter carries
        // the lint suppression.
        holder.layout.setOnClickListener(object: ViewClickListener {
            override fun onViewClick(view: View) {
                openAudioFile(audiosList[position].path)
            }
        })

    }

    private fun openAudioFile(location: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val file = File(location)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.d("checkaudio", "if");
                val data = FileProvider.getUriForFile(context, "com.example.universal.smart.tv.remote.control.provider", file)
                intent.setDataAndType(data, "audio/*")
                // Without this flag the app that receives the intent could not open the content
                // URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(intent)
            } else {
                Log.d("checkaudio", "else")
                val data = FileProvider.getUriForFile(context, "com.example.universal.smart.tv.remote.control.provider", file)
                Log.d("checkaudio", data.toString())
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(data, "audio/*")
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("checkaudio", e.message!!)
        }
    }

}
