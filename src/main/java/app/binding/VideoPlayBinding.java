/*
 * Binds the video player screen. inflate builds the tree without a parent, and bind finds the back
 * and mirror buttons, the title, the VideoView and the replay button. If one is missing, bind
 * throws with its resource name. Callers set getRoot, a LinearLayout, as content and drive
 * playback through videoView and playButton.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import caltavo.universal.smart.tv.remote.control.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the video player: a title bar over the video and its replay button.
 */
public final class VideoPlayBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button backBtn;

    @NonNull
    public final Button screenMirrorBtn;

    @NonNull
    public final TextView title;

    @NonNull
    public final VideoView videoView;

    @NonNull
    public final Button playButton;

    private VideoPlayBinding(@NonNull LinearLayout rootView, @NonNull Button backBtn,
            @NonNull Button screenMirrorBtn, @NonNull TextView title, @NonNull VideoView videoView,
            @NonNull Button playButton) {
        this.rootView = rootView;
        this.backBtn = backBtn;
        this.screenMirrorBtn = screenMirrorBtn;
        this.title = title;
        this.videoView = videoView;
        this.playButton = playButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoPlayBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so layout params declared on the root in XML are not applied here.
        return bind(inflater.inflate(R.layout.activity_video_play_berry, null, false));
    }

    @NonNull
    public static VideoPlayBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so a break reports the first missing view.
        int id;
        // A break jumps straight to the throw after this block, leaving id set to the first view
        // not found.
        missingId: {
            id = R.id.back_btn;
            Button backBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (backBtn == null) {
                break missingId;
            }

            id = R.id.screen_mirror_btn;
            Button screenMirrorBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (screenMirrorBtn == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.video_view;
            // Gives null when no descendant has this id; the cast expects the platform VideoView.
            VideoView videoView = (VideoView) ViewBindings.findChildViewById(rootView, id);
            if (videoView == null) {
                break missingId;
            }

            id = R.id.play_button;
            Button playButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (playButton == null) {
                break missingId;
            }

            // Binding a tree whose root is not a LinearLayout throws ClassCastException here.
            return new VideoPlayBinding((LinearLayout) rootView, backBtn, screenMirrorBtn, title,
                    videoView, playButton);
        }
        // getResourceName turns the id into package:type/name text so the error names the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
