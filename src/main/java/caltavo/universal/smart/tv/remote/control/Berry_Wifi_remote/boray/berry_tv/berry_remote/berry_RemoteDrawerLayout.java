/*
 * A DrawerLayout that, after inflation, makes its child with id remote_drawer consume the system
 * window insets. The drawer's content is therefore not padded for the status or navigation bars,
 * and those insets go no further than the drawer.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

import caltavo.universal.smart.tv.remote.control.R;

public class berry_RemoteDrawerLayout extends DrawerLayout {
    public berry_RemoteDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinishInflate() {
        // The drawer child exists only once inflation has finished, so the listener is attached
        // after super.onFinishInflate.
        super.onFinishInflate();
        // Apply a windowInsets listener to the drawer.
        findViewById(R.id.remote_drawer).setOnApplyWindowInsetsListener(
                new View.OnApplyWindowInsetsListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // This returns the insets with their system window part consumed, and that is what
                // gets passed on.
                return insets.consumeSystemWindowInsets();
            }
        });
    }
}
