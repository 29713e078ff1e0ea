/*
 * Binds the photo viewer screen. inflate builds the tree with no parent, and bind finds the back
 * and mirror buttons, the title and the image view. Any absent view raises an error naming it.
 * Callers then use the fields directly and set getRoot, a LinearLayout, as content.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import caltavo.universal.smart.tv.remote.control.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the photo viewer: a title bar over the full image.
 */
public final class ImageViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button backBtn;

    @NonNull
    public final Button screenMirrorBtn;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView fImage;

    private ImageViewBinding(@NonNull LinearLayout rootView, @NonNull Button backBtn,
            @NonNull Button screenMirrorBtn, @NonNull TextView title, @NonNull ImageView fImage) {
        this.rootView = rootView;
        this.backBtn = backBtn;
        this.screenMirrorBtn = screenMirrorBtn;
        this.title = title;
        this.fImage = fImage;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageViewBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's XML layout params are not applied during inflation.
        return bind(inflater.inflate(R.layout.activity_image_view_berry, null, false));
    }

    @NonNull
    public static ImageViewBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so a break reports the first missing view.
        int id;
        // A break anywhere in this block skips the return and reaches the throw, with id naming
        // the first view not found.
        missingId: {
            id = R.id.back_btn;
            Button backBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (backBtn == null) {
                break missingId;
            }

            id = R.id.screen_mirror_btn;
            Button screenMirrorBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (screenMirrorBtn == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.f_image;
            // Gives null if no descendant has this id; the cast expects an ImageView.
            ImageView fImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (fImage == null) {
                break missingId;
            }

            // Casting the root to LinearLayout throws ClassCastException for a layout with another
            // root type.
            return new ImageViewBinding((LinearLayout) rootView, backBtn, screenMirrorBtn, title,
                    fImage);
        }
        // The id becomes its package:type/name form so the error message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
