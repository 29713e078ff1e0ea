/*
 * Binds a screen with a ConstraintLayout root, exposing the VideoRV recycler view, a home button,
 * a linear layout, the noMediaFoundTv constraint layout and a progress bar. inflate creates the
 * view tree and hands it to bind, which can also wrap a tree inflated another way. bind checks the
 * children one by one and builds the binding only when none is missing. The first absent ID ends
 * in an exception naming it.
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

public final class FragmentVideosBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView videoRecyclerView;

    @NonNull
    public final Button homeButton;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final ConstraintLayout noMediaFoundLayout;

    @NonNull
    public final ProgressBar progressBar;

    private FragmentVideosBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView videoRecyclerView, @NonNull Button homeButton,
            @NonNull LinearLayout linearLayout, @NonNull ConstraintLayout noMediaFoundLayout,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.videoRecyclerView = videoRecyclerView;
        this.homeButton = homeButton;
        this.linearLayout = linearLayout;
        this.noMediaFoundLayout = noMediaFoundLayout;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentVideosBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false stops the inflater attaching the root, so it returns the new view and not the
        // parent; addView below attaches only on request and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_videos_berry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentVideosBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup so a break leaves the failing ID; with VideoRV and
        // progress_album both missing, VideoRV is reported because it is searched first.
        missingId: {
            id = R.id.VideoRV;
            // If a view under this ID exists but is not a RecyclerView, this cast throws
            // ClassCastException rather than reaching the missing-ID path.
            RecyclerView videoRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (videoRecyclerView == null) {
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

            id = R.id.noMediaFoundTv;
            ConstraintLayout noMediaFoundLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (noMediaFoundLayout == null) {
                break missingId;
            }

            id = R.id.progress_album;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new FragmentVideosBinding((ConstraintLayout) rootView, videoRecyclerView,
                    homeButton, linearLayout, noMediaFoundLayout, progressBar);
        }
        // getResourceName gives the full resource name of the failed ID for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
