/*
 * Plays one local video whose path comes in the "videoPath" intent extra, showing the file name as
 * the title and a MediaController anchored to the VideoView. onCreate wires the view, tries to fit
 * the VideoView to the parent layout's aspect ratio, starts playback and sets the click handlers.
 * The lifecycle overrides then pause playback in onPause, start it again in onStart and onResume,
 * and stop it on back. The mirror button either shows the premium dialog or opens the system cast
 * settings, depending on the purchase flags in AppPrefs.
 */
package caltavo.universal.smart.tv.remote.control.Berry_mirroring.videos

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController
import host.HostActivity
import app.binding.VideoPlayBinding
import app.premium.PremiumDialog
import app.remote.AppPrefs
import app.remote.AppUtils
import caltavo.universal.smart.tv.remote.control.R
import java.io.File

class Berry_VideoPlayActivity : HostActivity() {

    private lateinit var binding: VideoPlayBinding
    private lateinit var prefHelper: AppPrefs
    private var adManager: PremiumDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VideoPlayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val rootLayout = findViewById<FrameLayout>(R.id.parent_layout)
        val videoPath = intent.getStringExtra("videoPath")
        // The extra must be present, because a missing "videoPath" makes the !! throw before
        // anything is shown; only the last path segment becomes the title.
        val title = File(videoPath!!).name
        binding.title.text = title
        prefHelper = AppPrefs.getInstance(this)
        adManager = PremiumDialog(this)

        val mediaController = MediaController(this)

        mediaController.setAnchorView(binding.videoView)
        binding.videoView.setMediaController(mediaController)
        binding.videoView.setVideoURI(Uri.parse(videoPath))

        // Fit the video inside the parent layout while keeping its aspect ratio
        var width = binding.videoView.width
        var height = binding.videoView.height
        val videoProportion = width.toFloat() / height.toFloat()

        val screenWidth = rootLayout.width
        val screenHeight = rootLayout.height
        val screenProportion = screenWidth.toFloat() / screenHeight.toFloat()

        // A video that is relatively wider than the parent is matched to the parent's width,
        // otherwise to its height; for example, a ratio of 2.0 in a 1000x800 parent (ratio 1.25)
        // gives width 1000 and height 500, so the margins are 0 and 150.
        if (videoProportion > screenProportion) {
            width = screenWidth
            height = (width.toFloat() / videoProportion).toInt()

        } else {
            height = screenHeight
            width = (height.toFloat() * videoProportion).toInt()
        }
        val leftMargin = (screenWidth - width) / 2
        val topMargin = (screenHeight - height) / 2
        binding.videoView.layout(leftMargin, topMargin, leftMargin + width, topMargin + height)

        binding.videoView.requestFocus()

        binding.videoView.start()

        // Playback does not restart on its own after it ends; the play button is the way back, and
        // its handler hides the button again before calling start.
        binding.videoView.setOnCompletionListener {
            binding.playButton.visibility = View.VISIBLE
        }

        binding.playButton.setOnClickListener {
            binding.playButton.visibility = View.GONE
            binding.videoView.start()
        }

        binding.backBtn.setOnClickListener {
            onBackPressed()
        }
        binding.screenMirrorBtn.setOnClickListener {
            // Only a pro user with neither purchase flag set is stopped here by the premium
            // dialog; everyone else goes straight to the cast settings.
            if (!prefHelper.isAppPurchased && !prefHelper.isAppPurchasedForever) {
                if (prefHelper.isAppPro) {
                    prefHelper.proScreenNumber
                    adManager?.show(this, false)
                    return@setOnClickListener
                }
            }
            try {
                startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
            } catch (e: Exception) {
                AppUtils.showToast(this, getString(R.string.device_not_suuporting))
            }
        }
    }

    override fun onPause() {
        if (binding.videoView.isPlaying) {
            binding.videoView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        // Both onStart and onResume call start when the video is not playing, so returning to the
        // screen plays the video again even if the user had paused it.
        if (!binding.videoView.isPlaying) {
            binding.videoView.start()
        }
        super.onResume()
    }

    override fun onStart() {
        if (!binding.videoView.isPlaying) {
            binding.videoView.start()
        }
        super.onStart()
    }

    override fun onBackPressed() {
        // stopPlayback runs only while the video is playing; in either case the default back
        // handling then runs.
        if (binding.videoView.isPlaying) {
            binding.videoView.stopPlayback()
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

}
