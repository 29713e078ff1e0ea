package caltavo.universal.smart.tv.remote.control.Berry_mirroring.audios

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import caltavo.universal.smart.tv.remote.control.R
import base.BaseActivity
import app.binding.AudiosBinding
import album.audio.AudioPagerAdapter
import app.premium.PremiumDialog
import app.remote.AppPrefs
import app.remote.AppUtils.showToast

/**
 * Hosts the audio tabs in a view pager.
 */
class Berry_AudiosActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AudiosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefHelper = AppPrefs.getInstance(this)
        mAdHelper = PremiumDialog(this)

        val tabsAdapter = AudioPagerAdapter(this, supportFragmentManager)
        binding.viewPager.adapter = tabsAdapter
        // The tab titles come from AudioPagerAdapter's page titles.
        binding.tabs.setupWithViewPager(binding.viewPager)
        binding.screenMirrorBtn.setOnClickListener {
            // Users who have not bought the app but have the pro flag see the premium dialog.
            // Everyone else opens the cast settings.
            if (!prefHelper.isAppPurchased() && !prefHelper.isAppPurchasedForever()) {
                if (prefHelper.isAppPro()) {
                    prefHelper.getProScreenNumber()
                    mAdHelper?.show(this@Berry_AudiosActivity, false)
                } else {
                    // The toast covers devices with no cast settings screen.
                    try {
                        startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
                    } catch (e: Exception) {
                        showToast(
                            this@Berry_AudiosActivity,
                            getString(R.string.device_not_suuporting)
                        )
                    }
                }
            } else {
                try {
                    startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
                } catch (e: Exception) {
                    showToast(this@Berry_AudiosActivity, getString(R.string.device_not_suuporting))
                }
            }
        }
        // Goes through onBackPressed so it behaves like the system back key.
        binding.backBtn.setOnClickListener {
            onBackPressed()
        }

    }

    private lateinit var prefHelper: AppPrefs
    private var mAdHelper: PremiumDialog? = null
    private lateinit var binding: AudiosBinding

    override fun onBackPressed() {
        super.onBackPressed()
    }


}
