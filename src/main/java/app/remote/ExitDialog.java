/*
 * Shows a confirmation dialog before finishing the current activity. The home button closes the
 * dialog and hands the activity to InterstitialAdManager, which calls back to finish it,
 * optionally zeroing the AppPrefs user action counter first; the cross button only dismisses.
 */
package app.remote;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.ads.InterstitialAdManager;
import host.HostActivity;
import caltavo.universal.smart.tv.remote.control.R;

public class ExitDialog {
    Activity activity;

    public ExitDialog(Activity activity){
        this.activity = activity;
    }

    public void show(){
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Style);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception ignored) {
        }
        // Must precede setContentView, since Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);

        try {
            // Done after setContentView so the dialog spans the screen width and sizes its height
            // to its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ignored) {
        }
        // Layout must provide cross_btn and home_btn, or the listener calls fail.
        View closeBtn = dialog.findViewById(R.id.cross_btn);
        View homeBtn = dialog.findViewById(R.id.home_btn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            private void finishActivity(boolean resetCounter) {
                if (resetCounter) {
                    AppPrefs.getInstance(activity).setUserActionCounter(0);
                }
                activity.finish();
            }

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The activity must be a HostActivity or this cast throws on click; the callback's
                // resetCounter decides whether the counter is zeroed before finishing.
                InterstitialAdManager.getInstance().showInterstitial((HostActivity) activity, resetCounter -> finishActivity(resetCounter));
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
