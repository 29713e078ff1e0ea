/*
 * Gives typed access to the views of a screen built around the audiosAlbumRv recycler view, with a
 * home button, a linear layout, a no_media constraint layout and a progress bar under a
 * ConstraintLayout root. inflate creates the layout from its resource and passes the result to
 * bind; bind can also be called on a view inflated another way. bind resolves all five children
 * before the constructor runs. A returned instance therefore holds a non-null reference in every
 * view field, and any failed lookup ends in an exception instead.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import caltavo.universal.smart.tv.remote.control.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentAlbumAudiosBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView audiosAlbumRecyclerView;

    @NonNull
    public final Button homeButton;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final ConstraintLayout noMediaLayout;

    @NonNull
    public final ProgressBar progressBar;

    private FragmentAlbumAudiosBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView audiosAlbumRecyclerView, @NonNull Button homeButton,
            @NonNull LinearLayout linearLayout, @NonNull ConstraintLayout noMediaLayout,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.audiosAlbumRecyclerView = audiosAlbumRecyclerView;
        this.homeButton = homeButton;
        this.linearLayout = linearLayout;
        this.noMediaLayout = noMediaLayout;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAlbumAudiosBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here; attaching happens next, and only when
        // attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_album_audios_berry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAlbumAudiosBinding bind(@NonNull View rootView) {
        int id;
        // id is overwritten before every lookup, so after a break it holds the ID that failed; a
        // layout lacking both home_btn and no_media reports home_btn, since it is looked up first.
        missingId: {
            id = R.id.audiosAlbumRv;
            // Each cast assumes the view type in the layout; a view found under this ID but of
            // another class throws ClassCastException here rather than reaching the missing-ID
            // message.
            RecyclerView audiosAlbumRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (audiosAlbumRecyclerView == null) {
                break missingId;
            }

            id = R.id.home_btn;
            Button homeButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (homeButton == null) {
                break missingId;
            }

            id = R.id.linearLayout5;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.no_media;
            ConstraintLayout noMediaLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (noMediaLayout == null) {
                break missingId;
            }

            id = R.id.progress_album;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new FragmentAlbumAudiosBinding((ConstraintLayout) rootView,
                    audiosAlbumRecyclerView, homeButton, linearLayout, noMediaLayout, progressBar);
        }
        // getResourceName turns the numeric ID into its full resource name so the exception
        // message shows which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
