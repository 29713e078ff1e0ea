/*
 * An ImageView whose diameter is read from a dimension resource when it is constructed, and whose
 * outline is set to a circle of that diameter, so elevation shadows and outline clipping follow a
 * round shape instead of the view's rectangle.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import caltavo.universal.smart.tv.remote.control.R;

public class berry_JoystickView extends ImageView  {
    // Diameter of the entire joystick.
    public int diameter;

    public berry_JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDiameter();
    }

    public void initDiameter() {
        diameter = getContext().getResources().getDimensionPixelSize(R.dimen.gp_joystick_diameter);
        applyOutline();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyOutline() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval is anchored at the view's top-left corner and sized from the diameter
                // field, not from the view's measured width and height.
                outline.setOval(0, 0, diameter, diameter);
            }
        });
    }
}
