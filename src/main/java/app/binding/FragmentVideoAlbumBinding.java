/*
 * Binds a screen with a ConstraintLayout root, holding a home button, a linear layout, the
 * noMediaFoundTv constraint layout, a progress bar and the videosAlbumRv recycler view. inflate
 * builds the layout and forwards it to bind, which also wraps a tree inflated elsewhere. bind
 * looks the children up in the same order as the constructor's parameters and builds the binding
 * only once each lookup has succeeded. The first failed lookup raises an exception instead.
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

public final class FragmentVideoAlbumBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button homeButton;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final ConstraintLayout noMediaFoundLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView videosAlbumRecyclerView;

    private FragmentVideoAlbumBinding(@NonNull ConstraintLayout rootView, @NonNull Button homeButton,
            @NonNull LinearLayout linearLayout, @NonNull ConstraintLayout noMediaFoundLayout,
            @NonNull ProgressBar progressBar, @NonNull RecyclerView videosAlbumRecyclerView) {
        this.rootView = rootView;
        this.homeButton = homeButton;
        this.linearLayout = linearLayout;
        this.noMediaFoundLayout = noMediaFoundLayout;
        this.progressBar = progressBar;
        this.videosAlbumRecyclerView = videosAlbumRecyclerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentVideoAlbumBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only provides layout parameters; attaching is done by addView below on
        // request, so a true flag with a null parent fails there.
        View root = inflater.inflate(R.layout.fragment_video_album_berry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentVideoAlbumBinding bind(@NonNull View rootView) {
        int id;
        // Each step writes its ID into id before searching, so a break leaves the ID of the first
        // missing view; the recycler view comes last, so it is reported only when the other four
        // were found.
        missingId: {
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

            id = R.id.noMediaFoundTv;
            // A view with this ID that is not a ConstraintLayout makes this cast throw
            // ClassCastException instead of the missing-ID message.
            ConstraintLayout noMediaFoundLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (noMediaFoundLayout == null) {
                break missingId;
            }

            id = R.id.progress_album;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.videosAlbumRv;
            RecyclerView videosAlbumRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (videosAlbumRecyclerView == null) {
                break missingId;
            }

            return new FragmentVideoAlbumBinding((ConstraintLayout) rootView, homeButton,
                    linearLayout, noMediaFoundLayout, progressBar, videosAlbumRecyclerView);
        }
        // Reached only by a break, so id is the failed lookup, turned into its resource name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
