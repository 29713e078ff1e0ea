/*
 * Holds typed references to the views of one album list item whose root is a CardView, so callers
 * skip repeated view lookups. A caller either calls inflate, which builds the item layout and
 * hands the new tree to bind, or calls bind on a tree inflated elsewhere. bind fetches the count
 * text, name text, cover image and progress bar in that order, and the constructor stores them
 * with the root in final fields. Each instance therefore stays tied to one view tree.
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
import androidx.cardview.widget.CardView;

import caltavo.universal.smart.tv.remote.control.R;

import androidx.viewbinding.ViewBindings;

public final class AudioAlbumItemBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView albumCount;

    @NonNull
    public final TextView albumName;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final ProgressBar progressItem;

    private AudioAlbumItemBinding(@NonNull CardView rootView, @NonNull TextView albumCount,
            @NonNull TextView albumName, @NonNull ImageView coverImage,
            @NonNull ProgressBar progressItem) {
        this.rootView = rootView;
        this.albumCount = albumCount;
        this.albumName = albumName;
        this.coverImage = coverImage;
        this.progressItem = progressItem;
    }

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static AudioAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets its layout parameters apply to the new root, while false defers
        // attaching so the caller's flag decides; with attachToParent true, parent must not be
        // null or addView fails.
        View root = inflater.inflate(R.layout.audio_album_item_berry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AudioAlbumItemBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id before searching, so breaking out of this block leaves
        // id naming the first required view not found; with several missing, the earliest in this
        // order is reported.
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

            // The cast assumes the layout root is a CardView; a root of another type fails here
            // with a ClassCastException instead of the missing-view exception.
            return new AudioAlbumItemBinding((CardView) rootView, albumCount, albumName, coverImage,
                    progressItem);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
