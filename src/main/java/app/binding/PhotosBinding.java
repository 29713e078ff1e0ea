package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import caltavo.universal.smart.tv.remote.control.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the photo tabs screen: a title bar, the tabs and their pager.
 */
public final class PhotosBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button backBtn;

    @NonNull
    public final Button screenMirrorBtn;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final ViewPager viewPager;

    private PhotosBinding(@NonNull LinearLayout rootView, @NonNull Button backBtn,
            @NonNull Button screenMirrorBtn, @NonNull TabLayout tabs,
            @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.backBtn = backBtn;
        this.screenMirrorBtn = screenMirrorBtn;
        this.tabs = tabs;
        this.viewPager = viewPager;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhotosBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_media_tabs_berry, null, false));
    }

    @NonNull
    public static PhotosBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so a break reports the first missing view.
        int id;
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

            id = R.id.tabs;
            TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new PhotosBinding((LinearLayout) rootView, backBtn, screenMirrorBtn, tabs,
                    viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
