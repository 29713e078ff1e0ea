/*
 * Hosts the video browser: a ViewPager filled by VideoPagerAdapter, with its pages shown as tabs,
 * plus mirror and back buttons. onCreate also fills the companion-object lists, which hold
 * process-wide state for other code to read. albumList starts empty, and videoList gets whatever
 * getAllVideos returns for this context. The mirror button applies the same purchase check as the
 * player screen before it opens the system cast settings.
 */
package caltavo.universal.smart.tv.remote.control.Berry_mirroring.videos

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import app.binding.MediaTabsBinding as VideosBinding
import app.videoalbum.VideoPagerAdapter
import app.premium.PremiumDialog
import app.remote.AppPrefs
import app.remote.AppUtils
import caltavo.universal.smart.tv.remote.control.R
import com.google.android.material.tabs.TabLayout
import media.video.Album
import media.video.Video
import media.video.getAllVideos
import base.BaseActivity

class Berry_VideosActivity : BaseActivity() {

    private lateinit var binding: VideosBinding
    private lateinit var prefHelper: AppPrefs
    private lateinit var castPrefHelper: AppPrefs
    private var adManager: PremiumDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VideosBinding.inflate(layoutInflater)
        setContentView(binding.root)

        castPrefHelper = AppPrefs.getInstance(this)
        adManager = PremiumDialog(this)

        val pagerAdapter = VideoPagerAdapter(this, supportFragmentManager)
        binding.viewPager.adapter = pagerAdapter
        val tabs: TabLayout = binding.tabs
        tabs.setupWithViewPager(binding.viewPager)
        prefHelper = AppPrefs.getInstance(this)
        albumList = ArrayList()
        videoList = getAllVideos(this)

        binding.screenMirrorBtn.setOnClickListener {
            // Only a user flagged as pro with neither purchase flag set sees the premium dialog;
            // all others reach the cast settings, and a device without them gets a toast.
            if (!castPrefHelper.isAppPurchased && !castPrefHelper.isAppPurchasedForever) {
                if (castPrefHelper.isAppPro) {
                    castPrefHelper.proScreenNumber
                    adManager?.show(this, false)
                    return@setOnClickListener
                }
            }
            try {
                startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
            } catch (e: java.lang.Exception) {
                AppUtils.showToast(this, getString(R.string.device_not_suuporting))
            }
        }

        binding.backBtn.setOnClickListener {
            finish()
        }
    }

    /**
     * Both lists are lateinit, so reading either one before this activity's onCreate has run
     * throws UninitializedPropertyAccessException; each later onCreate replaces both lists.
     */
    companion object {
        lateinit var albumList: ArrayList<Album>
        lateinit var videoList: ArrayList<Video>
    }

}
