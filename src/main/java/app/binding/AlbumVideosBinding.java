/*
 * Typed holder for one screen layout. inflate builds the view tree, and bind looks up each
 * required child by id. Only if all are found does bind wrap them in an instance whose getRoot is
 * the root LinearLayout. Callers set that root as content and then use the public fields with no
 * further lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import caltavo.universal.smart.tv.remote.control.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the album screen layout, shared by the photo, video, audio-album and
 * artist screens: a title bar over a grid, its spinner and its empty notice.
 */
public final class AlbumVideosBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button backBtn;

    @NonNull
    public final Button screenMirrorBtn;

    @NonNull
    public final TextView title;

    @NonNull
    public final RecyclerView videoRv;

    @NonNull
    public final ProgressBar progressAlbum;

    @NonNull
    public final TextView noMediaFound;

    private AlbumVideosBinding(@NonNull LinearLayout rootView, @NonNull Button backBtn,
            @NonNull Button screenMirrorBtn, @NonNull TextView title, @NonNull RecyclerView videoRv,
            @NonNull ProgressBar progressAlbum, @NonNull TextView noMediaFound) {
        this.rootView = rootView;
        this.backBtn = backBtn;
        this.screenMirrorBtn = screenMirrorBtn;
        this.title = title;
        this.videoRv = videoRv;
        this.progressAlbum = progressAlbum;
        this.noMediaFound = noMediaFound;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlbumVideosBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so any layout params declared on the root in XML are not
        // applied here.
        return bind(inflater.inflate(R.layout.activity_album_videos_berry, null, false));
    }

    @NonNull
    public static AlbumVideosBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so a break reports the first missing view.
        int id;
        // A labeled block: every break leaves it and falls through to the throw below, so the
        // return is the only way out without an exception.
        missingId: {
            id = R.id.back_btn;
            // findChildViewById gives null when no descendant has the id; the cast assumes the
            // layout declares that view type.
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

            id = R.id.video_rv;
            RecyclerView videoRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (videoRv == null) {
                break missingId;
            }

            id = R.id.progress_album;
            ProgressBar progressAlbum = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressAlbum == null) {
                break missingId;
            }

            id = R.id.no_media_found;
            TextView noMediaFound = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (noMediaFound == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so binding a view tree with another root type
            // throws ClassCastException.
            return new AlbumVideosBinding((LinearLayout) rootView, backBtn, screenMirrorBtn, title,
                    videoRv, progressAlbum, noMediaFound);
        }
        // getResourceName gives the id's package:type/name form, so the message names the layout
        // id rather than a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view fails here, when the screen is built, instead of surfacing later as a
        // null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
