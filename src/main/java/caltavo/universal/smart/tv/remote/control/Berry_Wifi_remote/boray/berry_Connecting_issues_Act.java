/*
 * Shows a looping connection tutorial video with a "don't show again" toggle and an OK button. The
 * launching intent's isFromCoreRemote extra decides how the screen is left. Unless that extra is
 * true, back and OK both open Berry_RemoteActivity without a transition animation before
 * finishing; when it is true, they only finish. Each tap on the toggle writes the new choice to
 * shared preferences.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import app.remote.SharedPrefsHelper;

import caltavo.universal.smart.tv.remote.control.R;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.Berry_RemoteActivity;

import host.HostActivity;

public class berry_Connecting_issues_Act extends HostActivity {

    VideoView tutorialVideo;
    ImageView dontShowAgainView;
    TextView padOkView;
    /**
     * Set from the isFromCoreRemote extra; when true, leaving this screen does not relaunch the
     * remote.
     */
    boolean fromCoreRemote = false;
    /**
     * Starts true, so the first tap takes the else branch, shows the rectangle image and stores
     * TRUE; after any tap the stored value is the opposite of this field.
     */
    boolean dontShowAgainChecked = true;

    @Override
    public void onBackPressed() {

        if (!fromCoreRemote) {
            startActivity(new Intent(berry_Connecting_issues_Act.this, Berry_RemoteActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting_issues);
        padOkView = findViewById(R.id.pad_ok);
        dontShowAgainView = findViewById(R.id.dont_show_again);

        // getBooleanExtra already falls back to false, so the null check only skips the lookup
        // when no extras were sent.
        if (getIntent().getExtras() != null)
            fromCoreRemote = getIntent().getBooleanExtra("isFromCoreRemote", false);

        tutorialVideo = findViewById(R.id.tutorial_video_id);
        // Points at the raw resource bundled in this app's own package.
        String videoPath = "android.resource://" + getPackageName()
                + "/" + R.raw.connecting_tutorial;

        Uri uri = Uri.parse(videoPath);
        tutorialVideo.setVideoURI(uri);
        tutorialVideo.start();

        tutorialVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restarts the clip after its first natural end and turns on looping, so later
                // plays repeat without another completion callback.
                mediaPlayer.start();
                mediaPlayer.setLooping(true);

            }
        });

        dontShowAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dontShowAgainChecked) {
                    dontShowAgainChecked = true;
                    dontShowAgainView.setImageResource(R.drawable.ic_uncheckbox);
                    SharedPrefsHelper.getInstance().putBoolean(getResources().getString(R.string.dont_show_again_connectivity_issue_pref), Boolean.FALSE, getApplicationContext());

                } else {
                    dontShowAgainChecked = false;
                    dontShowAgainView.setImageResource(R.drawable.ic_rectangle_105);
                    SharedPrefsHelper.getInstance().putBoolean(getResources().getString(R.string.dont_show_again_connectivity_issue_pref), Boolean.TRUE, getApplicationContext());

                }
            }
        });
        padOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!fromCoreRemote)
                    startActivity(new Intent(berry_Connecting_issues_Act.this, Berry_RemoteActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts playback on every return to the foreground, as well as right after onCreate.
        tutorialVideo.start();
    }
}
