/*
 * Wraps a screen layout with a ConstraintLayout root, exposing a home button, a linear layout, a
 * no_media layout, the photoAlbum_rv recycler view and a progress bar as final fields. inflate
 * builds the tree from its layout resource and delegates to bind. bind looks up the four child
 * views that have IDs in a fixed order and throws if any is absent. contentLayout is not looked up
 * at all: it is the root itself, so contentLayout and getRoot() return the same object.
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

public final class FragmentAlbumsBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final Button homeButton;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final ConstraintLayout noMediaLayout;

    @NonNull
    public final RecyclerView photoAlbumRecyclerView;

    @NonNull
    public final ProgressBar progressBar;

    private FragmentAlbumsBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout, @NonNull Button homeButton,
            @NonNull LinearLayout linearLayout, @NonNull ConstraintLayout noMediaLayout,
            @NonNull RecyclerView photoAlbumRecyclerView, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.homeButton = homeButton;
        this.linearLayout = linearLayout;
        this.noMediaLayout = noMediaLayout;
        this.photoAlbumRecyclerView = photoAlbumRecyclerView;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAlbumsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching, so it returns the new root rather than the
        // parent; the explicit addView below attaches it only when asked, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_albums_berry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAlbumsBinding bind(@NonNull View rootView) {
        int id;
        // id tracks the ID being searched, so a break leaves the failing one for the message
        // below; when several are missing, home_btn is checked first and photoAlbum_rv next to
        // last.
        missingId: {
            // The root view doubles as the content layout.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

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

            id = R.id.photoAlbum_rv;
            RecyclerView photoAlbumRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (photoAlbumRecyclerView == null) {
                break missingId;
            }

            id = R.id.progress_album;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The root is cast again for the rootView field, so both constructor arguments refer
            // to one instance.
            return new FragmentAlbumsBinding((ConstraintLayout) rootView, contentLayout, homeButton,
                    linearLayout, noMediaLayout, photoAlbumRecyclerView, progressBar);
        }
        // Reached only by a break, so id always names the view whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
