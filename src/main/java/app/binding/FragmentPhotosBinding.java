/*
 * Gives typed access to a screen whose root is a SwipeRefreshLayout, holding the allPhotos_rv
 * recycler view, a home button, a linear layout, the constraint layout with ID noMediaFoundTv and
 * a progress bar. inflate creates the layout and passes it to bind, which also accepts a tree
 * inflated elsewhere. bind resolves each child in a fixed order. The binding is constructed only
 * after all five are found, and otherwise the first missing ID is thrown.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import caltavo.universal.smart.tv.remote.control.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentPhotosBinding {
    @NonNull
    private final SwipeRefreshLayout rootView;

    @NonNull
    public final RecyclerView allPhotosRecyclerView;

    @NonNull
    public final Button homeButton;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final ConstraintLayout noMediaFoundLayout;

    @NonNull
    public final ProgressBar progressBar;

    private FragmentPhotosBinding(@NonNull SwipeRefreshLayout rootView,
            @NonNull RecyclerView allPhotosRecyclerView, @NonNull Button homeButton,
            @NonNull LinearLayout linearLayout, @NonNull ConstraintLayout noMediaFoundLayout,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.allPhotosRecyclerView = allPhotosRecyclerView;
        this.homeButton = homeButton;
        this.linearLayout = linearLayout;
        this.noMediaFoundLayout = noMediaFoundLayout;
        this.progressBar = progressBar;
    }

    @NonNull
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPhotosBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives the root proper layout parameters without attaching it;
        // addView below attaches only when the flag is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_photos_berry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPhotosBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup so that a break leaves the failing ID; when allPhotos_rv
        // and noMediaFoundTv are both missing, allPhotos_rv is reported.
        missingId: {
            id = R.id.allPhotos_rv;
            RecyclerView allPhotosRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (allPhotosRecyclerView == null) {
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
            // The view under this ID is cast to ConstraintLayout; if the layout gives it another
            // class, a ClassCastException is raised here instead of the missing-ID message.
            ConstraintLayout noMediaFoundLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (noMediaFoundLayout == null) {
                break missingId;
            }

            id = R.id.progress_album;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The root is cast to SwipeRefreshLayout, so this binding only fits layouts with that
            // root type; any other root fails with ClassCastException.
            return new FragmentPhotosBinding((SwipeRefreshLayout) rootView, allPhotosRecyclerView,
                    homeButton, linearLayout, noMediaFoundLayout, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The full resource name from getResourceName makes the message point at the exact missing
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
