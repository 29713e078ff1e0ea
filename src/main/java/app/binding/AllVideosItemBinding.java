/*
 * Binds one photo or video tile. inflate creates the tile with the parent for sizing, then bind
 * resolves the thumbnail, the play icon and the load spinner. A missing view raises an error
 * naming it. The root is a CardView, returned by getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import caltavo.universal.smart.tv.remote.control.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of one photo or video tile: its thumbnail, play icon and load spinner.
 */
public final class AllVideosItemBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView videosIvItem;

    @NonNull
    public final ImageView playIcon;

    @NonNull
    public final ProgressBar progressItem;

    private AllVideosItemBinding(@NonNull CardView rootView, @NonNull ImageView videosIvItem,
            @NonNull ImageView playIcon, @NonNull ProgressBar progressItem) {
        this.rootView = rootView;
        this.videosIvItem = videosIvItem;
        this.playIcon = playIcon;
        this.progressItem = progressItem;
    }

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static AllVideosItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attaching needs a non-null parent.
        View root = inflater.inflate(R.layout.all_videos_item_berry, parent, false);
        // RecyclerView adds item views itself, so adapters pass false and this branch is only for
        // callers managing the parent directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AllVideosItemBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so a break reports the first missing view.
        int id;
        // Any break leaves this block for the throw below, with id holding the first view not
        // found.
        missingId: {
            id = R.id.videos_iv_item;
            // Gives null when no descendant has the id; the cast assumes the layout declares an
            // ImageView there.
            ImageView videosIvItem = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (videosIvItem == null) {
                break missingId;
            }

            id = R.id.play_icon;
            ImageView playIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (playIcon == null) {
                break missingId;
            }

            id = R.id.progress_item;
            ProgressBar progressItem = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressItem == null) {
                break missingId;
            }

            // The root must be a CardView, or this cast throws ClassCastException.
            return new AllVideosItemBinding((CardView) rootView, videosIvItem, playIcon,
                    progressItem);
        }
        // getResourceName gives the id's package:type/name text for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
