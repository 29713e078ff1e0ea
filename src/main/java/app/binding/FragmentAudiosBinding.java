/*
 * Binds a screen whose root is a RelativeLayout and exposes the allAudios_rv recycler view, a home
 * button, a linear layout, a no_media constraint layout and a progress bar. inflate creates the
 * tree and hands it to bind. bind looks up the five children and constructs the binding only when
 * none is missing. contentLayout is the root itself rather than a looked-up child, so getRoot()
 * and contentLayout return the same RelativeLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import caltavo.universal.smart.tv.remote.control.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentAudiosBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView allAudiosRecyclerView;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final Button homeButton;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final ConstraintLayout noMediaLayout;

    @NonNull
    public final ProgressBar progressBar;

    private FragmentAudiosBinding(@NonNull RelativeLayout rootView,
            @NonNull RecyclerView allAudiosRecyclerView, @NonNull RelativeLayout contentLayout,
            @NonNull Button homeButton, @NonNull LinearLayout linearLayout,
            @NonNull ConstraintLayout noMediaLayout, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.allAudiosRecyclerView = allAudiosRecyclerView;
        this.contentLayout = contentLayout;
        this.homeButton = homeButton;
        this.linearLayout = linearLayout;
        this.noMediaLayout = noMediaLayout;
        this.progressBar = progressBar;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAudiosBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets the parent for layout parameters but does not attach, so the returned
        // view is the new root; addView then attaches only on request and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_audios_berry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAudiosBinding bind(@NonNull View rootView) {
        int id;
        // id holds the ID of the lookup in progress, so the code after this block can name the
        // view that was not found; allAudios_rv is checked first and progress_album last.
        missingId: {
            id = R.id.allAudios_rv;
            RecyclerView allAudiosRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (allAudiosRecyclerView == null) {
                break missingId;
            }

            // The root view doubles as the content layout.
            RelativeLayout contentLayout = (RelativeLayout) rootView;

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

            // The already-cast root is passed as both the rootView and contentLayout arguments, so
            // the two fields share one reference.
            return new FragmentAudiosBinding(contentLayout, allAudiosRecyclerView,
                    contentLayout, homeButton, linearLayout, noMediaLayout, progressBar);
        }
        // Reached only through a break, so id names the first absent view in lookup order.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
