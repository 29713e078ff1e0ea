package caltavo.universal.smart.tv.remote.control.Berry_mirroring.photos

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.albums.MainPagerAdapter
import base.BaseActivity
import app.binding.PhotosBinding
import app.premium.PremiumDialog
import app.remote.AppPrefs
import app.remote.AppUtils
import caltavo.universal.smart.tv.remote.control.R

class Berry_PhotosActivity : BaseActivity() {

    private lateinit var binding: PhotosBinding
    private var requestCode = 101
    private var castHelper: PremiumDialog? = null
    private lateinit var prefHelper: AppPrefs

//////////////////////////////////////////////////////////////////////
///////////////// LIFECYCLES /////////////////////////////////////////
//////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView below; Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        binding = PhotosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefHelper = AppPrefs.getInstance(this)

        castHelper = PremiumDialog(this)

        // viewpager & tabs
        val tabAdapter = MainPagerAdapter(this, supportFragmentManager)

        val viewPager = binding.viewPager
        viewPager.adapter = tabAdapter

        val tabs = binding.tabs
        // Tabs are built from the adapter's pages, so the adapter must be set on the pager first.
        tabs.setupWithViewPager(viewPager)

        binding.screenMirrorBtn.setOnClickListener { onCastClick(this, it) }
        binding.backBtn.setOnClickListener { onCloseClick(this, it) }


    }

    private fun onCastClick(activity: Berry_PhotosActivity, it: View?) {

        // The premium dialog appears only when neither purchase flag is set and isAppPro is true;
        // every other combination opens the system cast settings.
        if (!prefHelper.isAppPurchased) {

            if (!prefHelper.isAppPurchasedForever) {

                if (prefHelper.isAppPro) {

                    var screenNumber = prefHelper.proScreenNumber

                    castHelper?.show(activity, false)

                    return
                }

                // Some devices have no screen for ACTION_CAST_SETTINGS, so a failed start is
                // caught and shown as a toast instead of crashing.
                try {
                    activity.startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
                } catch (e: Exception) {
                    AppUtils.showToast(
                        activity,
                        activity.getString(R.string.device_not_suuporting)
                    )
                }

                return
            }
        }

        try {
            activity.startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
        } catch (e: Exception) {
            AppUtils.showToast(
                activity,
                activity.getString(R.string.device_not_suuporting)
            )
        }
    }

    private fun onCloseClick(activity: Berry_PhotosActivity, it: View?) {

        activity.finish()
    }
}
