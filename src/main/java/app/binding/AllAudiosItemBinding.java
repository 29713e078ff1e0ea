/*
 * Binds one audio track row. inflate creates the row, using the parent for sizing, then bind
 * resolves the art, title and duration views and fails at once if one is missing. The root is a
 * LinearLayout, which getRoot returns for the adapter or caller to place.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import caltavo.universal.smart.tv.remote.control.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of one audio track row: its art, title and duration.
 */
public final class AllAudiosItemBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView audioItemIv;

    @NonNull
    public final TextView audioItemTitle;

    @NonNull
    public final TextView audioItemDuration;

    private AllAudiosItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView audioItemIv,
            @NonNull TextView audioItemTitle, @NonNull TextView audioItemDuration) {
        this.rootView = rootView;
        this.audioItemIv = audioItemIv;
        this.audioItemTitle = audioItemTitle;
        this.audioItemDuration = audioItemDuration;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AllAudiosItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attaching needs a non-null parent.
        View root = inflater.inflate(R.layout.all_audios_item_berry, parent, false);
        // A RecyclerView adds item views itself, so adapters creating rows pass false here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AllAudiosItemBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so a break reports the first missing view.
        int id;
        // Every break jumps past the return to the throw below, carrying the id of the first view
        // not found.
        missingId: {
            id = R.id.audio_item_iv;
            // findChildViewById searches the row's descendants and gives null when the id is
            // absent; the cast assumes the declared type.
            ImageView audioItemIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (audioItemIv == null) {
                break missingId;
            }

            id = R.id.audio_item_title;
            TextView audioItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (audioItemTitle == null) {
                break missingId;
            }

            id = R.id.audio_item_duration;
            TextView audioItemDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (audioItemDuration == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new AllAudiosItemBinding((LinearLayout) rootView, audioItemIv, audioItemTitle,
                    audioItemDuration);
        }
        // Turns the numeric id into its package:type/name form so the error names the missing
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
