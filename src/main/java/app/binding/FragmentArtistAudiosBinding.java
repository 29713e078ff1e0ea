/*
 * Binds the views of a screen centred on the audiosArtistRv recycler view, with a home button, a
 * linear layout, a no_media layout and a progress bar, all under a ConstraintLayout root. inflate
 * builds the layout and passes the result to bind, and bind can also wrap a view inflated
 * elsewhere. bind resolves the five children one by one and constructs the binding only after each
 * lookup has succeeded. The first failed lookup throws instead.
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

public final class FragmentArtistAudiosBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView audiosArtistRecyclerView;

    @NonNull
    public final Button homeButton;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final ConstraintLayout noMediaLayout;

    @NonNull
    public final ProgressBar progressBar;

    private FragmentArtistAudiosBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView audiosArtistRecyclerView, @NonNull Button homeButton,
            @NonNull LinearLayout linearLayout, @NonNull ConstraintLayout noMediaLayout,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.audiosArtistRecyclerView = audiosArtistRecyclerView;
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
    public static FragmentArtistAudiosBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but without attaching gives the root correct layout parameters;
        // attaching then follows the flag, and a true flag with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_artist_audios_berry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentArtistAudiosBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup first writes its ID into id, so breaking out leaves the ID of the first
        // missing view; a layout lacking both linearLayout5 and progress_album reports
        // linearLayout5.
        missingId: {
            id = R.id.audiosArtistRv;
            // The cast fails with ClassCastException, not the missing-ID message, if a view with
            // this ID exists but is not a RecyclerView.
            RecyclerView audiosArtistRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (audiosArtistRecyclerView == null) {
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

            return new FragmentArtistAudiosBinding((ConstraintLayout) rootView,
                    audiosArtistRecyclerView, homeButton, linearLayout, noMediaLayout,
                    progressBar);
        }
        // The resource name, not the raw integer, goes into the message so the missing view can be
        // located in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
