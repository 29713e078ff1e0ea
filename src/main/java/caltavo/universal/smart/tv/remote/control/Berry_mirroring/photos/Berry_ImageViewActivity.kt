/*
 * Shows a single photo full-screen, taking its file path and title from the "photoPath" and
 * "photoName" intent extras. Glide loads the image at high priority. The back button and the
 * system back both close the screen. The mirror button uses the same purchase and pro checks from
 * AppPrefs as the album grid, so it opens cast settings or the premium dialog.
 */
package caltavo.universal.smart.tv.remote.control.Berry_mirroring.photos

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import caltavo.universal.smart.tv.remote.control.R
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import app.binding.ImageViewBinding
import app.premium.PremiumDialog
import app.remote.AppPrefs
import app.remote.AppUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import host.HostActivity

class Berry_ImageViewActivity : HostActivity() {

    private lateinit var prefHelper: AppPrefs
    private var premiumDialog: PremiumDialog? = null

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requesting the no-title feature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val binding: ImageViewBinding = ImageViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefHelper = AppPrefs.getInstance(this)
        premiumDialog = PremiumDialog(this)

        /*Get Full image path of the device*/
        val imagePath = intent.getStringExtra("photoPath")
        // With no path extra, the image view is left empty and only the title and buttons work.
        if (imagePath!=null) {
            /*Glide library to view Full Image of the photo*/
            Glide.with(this).asDrawable().load(imagePath)
                .apply(
                    RequestOptions().signature(ObjectKey(System.currentTimeMillis())).priority(
                        Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
                ).into(binding.fImage)
        }

        val imageName = intent.getStringExtra("photoName")
        binding.title.text = imageName

        binding.backBtn.setOnClickListener {
            finish()
        }

        // Purchased users go straight to cast settings, pro users who have not purchased get the
        // premium dialog, and everyone else goes to cast settings. A device without that settings
        // screen gets a toast.
        binding.screenMirrorBtn.setOnClickListener {
            if (prefHelper.isAppPurchased() || prefHelper.isAppPurchasedForever()) {
                try {
                    startActivity(Intent("android.settings.CAST_SETTINGS"))
                } catch (e: Exception) {
                    AppUtils.showToast(this, getString(R.string.device_not_suuporting))
                }
            } else {
                if (prefHelper.isAppPro()) {
                    prefHelper.proScreenNumber
                    premiumDialog?.show(this, false)
                } else {
                    try {
                        startActivity(Intent("android.settings.CAST_SETTINGS"))
                    } catch (e: Exception) {
                        AppUtils.showToast(this, getString(R.string.device_not_suuporting))
                    }
                }
            }
        }

    }
}
