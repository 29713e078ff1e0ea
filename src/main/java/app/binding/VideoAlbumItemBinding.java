/*
 * Holds typed references to the views of one album list item with a ConstraintLayout root: a count
 * text, a name text, a cover image and a progress bar. inflate builds the item layout and hands
 * the new tree to bind, or a caller runs bind on a tree inflated elsewhere. bind looks the four
 * children up in order. The constructor stores them with the root in final fields, so each binding
 * stays tied to one tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import caltavo.universal.smart.tv.remote.control.R;

import androidx.viewbinding.ViewBindings;

public final class VideoAlbumItemBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView albumCount;

    @NonNull
    public final TextView albumName;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final ProgressBar progressItem;

    private VideoAlbumItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView albumCount,
            @NonNull TextView albumName, @NonNull ImageView coverImage,
            @NonNull ProgressBar progressItem) {
        this.rootView = rootView;
        this.albumCount = albumCount;
        this.albumName = albumName;
        this.coverImage = coverImage;
        this.progressItem = progressItem;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters while false defers attaching; addView below
        // attaches only when asked, which requires a non-null parent.
        View root = inflater.inflate(R.layout.video_album_item_berry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VideoAlbumItemBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup records its ID in id first, so a break leaves the first missing one; if both
        // iv and progress_item are absent, iv is reported.
        missingId: {
            id = R.id.album_count;
            TextView albumCount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (albumCount == null) {
                break missingId;
            }

            id = R.id.albumName;
            TextView albumName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (albumName == null) {
                break missingId;
            }

            id = R.id.iv;
            ImageView coverImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.progress_item;
            ProgressBar progressItem = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressItem == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; another root type makes this cast throw
            // ClassCastException.
            return new VideoAlbumItemBinding((ConstraintLayout) rootView, albumCount, albumName,
                    coverImage, progressItem);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
