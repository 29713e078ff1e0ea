/*
 * Turns a one-finger drag that starts on a central knob into D-pad key presses. Touch handling
 * records the finger's offset from the view's center, and getDirection maps that offset to an
 * eight-way bitmask. updateDirections compares the mask with the previous one and, through the
 * listener, sends ACTION_DOWN for each direction just entered and ACTION_UP for each one just
 * left. After each event the knob is drawn at the finger, clamped to a circle, and raised while a
 * direction is held. setKnobView must run before the first touch, and setListener before the first
 * direction is reached.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import caltavo.universal.smart.tv.remote.control.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 游戏手柄是一个自定义视图，用户拖动其中的摇杆按钮时，
 * 通过 {@link KeycodeListener} 发送方向键的键码。
 */
public class berry_GamepadView extends FrameLayout {

    /**
     * Distinct bits, so a diagonal is the OR of two; for example RIGHT | DOWN is 10.
     */
    private static final int DIRECTION_UP = 1;
    private static final int DIRECTION_DOWN = 2;
    private static final int DIRECTION_LEFT = 4;
    private static final int DIRECTION_RIGHT = 8;

    /**
     * Values are arrays so one direction could send several keycodes; each currently has one.
     * HashMap order is unspecified, so when two directions change in one update, the order of
     * their events is not fixed.
     */
    private static final Map<Integer, int[]> DIRECTION_KEYCODES = new HashMap<Integer, int[]>() {{
        put(DIRECTION_UP, new int[]{KEYCODE_DPAD_UP});
        put(DIRECTION_DOWN, new int[]{KEYCODE_DPAD_DOWN});
        put(DIRECTION_LEFT, new int[]{KEYCODE_DPAD_LEFT});
        put(DIRECTION_RIGHT, new int[]{KEYCODE_DPAD_RIGHT});
    }};

    // 记录当前有效的方向。
    private int activeDirections = 0;

    // 回调的监听器。
    private KeycodeListener listener;

    // 摇杆按钮（thumb）视图。
    private View knobView;

    // joystick激活时的按钮thumb高度。
    private int activatedElevation;

    // The normal elevation of the thumb.
    private int elevation;

    // 死区半径的平方。
    private int deadZoneSquared;

    // 记录当前触摸位置。
    private float touchX  = 0;
    private float touchY  = 0;

    // 记录当前活动的指针。 -1代表没有主动指针。
    private int activePointerId = -1;

    /**
     * 创建一个新的按钮布局视图。
     */
    public berry_GamepadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取由(x,y)坐标表示的方向； 死区内的位置被视为
     * 指示方向为“0”。
     * 输入坐标相对于视图中心。
     * <p>
     * 返回值基于使用 {@code berry_GamepadView.DIRECTION_*} 常量对方向进行“或”运算。
     *
     * @param x 给定输入的水平偏移量
     * @param y 给定输入的垂直偏移量
     * @return the direction的bit-or值
     */
    private int getDirection(int x, int y) {

        // 我们是否在死区内？ 如果是的话，忽略方向。
        if (distanceSquared(x, y) < deadZoneSquared)
            return 0;

        // 我们是否确切地知道我们在哪个方向？
        int angle = (int) (atan2(y, x) * 360 / (2 * PI));
        // 平移角度为从-180到180的正原点。
        angle = (angle + 360 - 5) % 360;
        // View y grows downward, so positive y is down. Offset (10, 10) gives 45°, shifted to 40,
        // so RIGHT | DOWN; offset (0, -20) gives -90°, shifted to 265, so UP. Because of the 5°
        // shift, whole raw degrees from -21 to 32 count as plain RIGHT.
        if (angle <= 27) {
            // 我们观察到的是X轴上的点。
            return DIRECTION_RIGHT;
        } else if (angle <= 63) {
            // (+x, +y).
            return DIRECTION_RIGHT | DIRECTION_DOWN;
        } else if (angle <= 117) {
            // We're on the positive Y axis.
            return DIRECTION_DOWN;
        } else if (angle <= 153) {
            // (-x, +y).
            return DIRECTION_LEFT | DIRECTION_DOWN;
        } else if (angle <= 207) {
            // The negative X axis.
            return DIRECTION_LEFT;
        } else if (angle <= 243) {
            // (-x, -y).
            return DIRECTION_LEFT | DIRECTION_UP;
        } else if (angle <= 297) {
            // Negative Y axis.
            return DIRECTION_UP;
        } else if (angle <= 333) {
            // (+x, -y).
            return DIRECTION_RIGHT | DIRECTION_UP;
        } else {
            // Back to X axis.
            return DIRECTION_RIGHT;
        }
    }

    private void onPointerDown(MotionEvent event) {
        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);

        float offsetX = x - getWidth() / 2;
        // A press is accepted only within the knob's radius of the center and only while no finger
        // is tracked. With a 100 px knob, offset (30, 40) has squared distance 2500, equal to 50²,
        // and is accepted; later fingers are ignored.
        float offsetY = y - getHeight() / 2;

        // 查看此手势是否在我们的监控范围内。
        if (offsetX * offsetX + offsetY * offsetY <= (knobView.getWidth() / 2) * (knobView.getWidth() / 2) &&
                // 我们还没有主动监控一个手势。
                activePointerId == -1) {
            // 抓住这手势。
            activePointerId = event.getPointerId(index);
            // The raw position is kept for drawing the knob, while the direction uses the
            // center-relative offset.
            touchX = x;
            touchY = y;
            updateDirections(
                    getDirection((int) offsetX, (int) offsetY));
        }

    }

    private void onPointerMove(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // A move event carries every finger on screen, so the tracked one is found by id; its
        // index shifts as other fingers lift.
        for (int i = 0; i < pointerCount; i++) {
            if (event.getPointerId(i) == activePointerId) {

                int x = (int) event.getX(i);
                int y = (int) event.getY(i);
                touchX = x;
                touchY = y;

                updateDirections(
                        getDirection(x - getWidth() / 2, y - getHeight() / 2));
            }
        }
    }

    private void onPointerUp(MotionEvent event) {
        int index = event.getActionIndex();
        // Lifting any other finger changes nothing; lifting the tracked one releases all held
        // directions and frees tracking for the next press.
        if (event.getPointerId(index) == activePointerId) {
            updateDirections(0);
            activePointerId = -1;
        }
    }

    private static float distanceSquared(float deltaX, float deltaY) {
        return (deltaX * deltaX + deltaY * deltaY);
    }

    private void sendKeycode(int keyState, int keycode) {
        // Reached only on a direction change, so a missing listener goes unnoticed during
        // dead-zone presses until the first key.
        if (listener == null) {
            throw new NullPointerException("Cannot send keycodes before assigning a listener.");
        }
        listener.onKeycode(keyState, keycode);
    }

    private void updateDirections(int directions) {

        for (Entry<Integer, int[]> entry : DIRECTION_KEYCODES.entrySet()) {
            // Is this direction currently on?
            boolean newState = (directions & entry.getKey()) != 0;
            boolean activeDirection = (entry.getKey() & activeDirections) != 0;
            int action = newState ? ACTION_DOWN : ACTION_UP;
            // When the state of a potentially multi-keycode direction changes,
            // fire multiple keycodes for each affected keycode.
            if (newState != activeDirection) {
                for (int keycode : entry.getValue()) {
                    sendKeycode(action, keycode);
                }
            }
        }
        // Stored after the loop so every entry compares against the same previous mask.
        activeDirections = directions;
    }

    private void updateKnob(boolean activated, float pX, float pY, int directions) {
        float x;
        float y;
        if (!activated) {
            // Re-center.
            x = getWidth() / 2;
            y = getHeight() / 2;
        } else {
            x = pX;
            y = pY;
        }
        // Any non-zero mask means the finger is outside the dead zone, so the knob rises only
        // then.
        if (directions != 0) {
            setKnobElevation(activatedElevation);
        } else {
            setKnobElevation(elevation);
        }
        float deltaX = x - getWidth() / 2;
        float deltaY = y - getHeight() / 2;
        // Beyond half the view's width from the center, the knob is pinned to that circle along
        // the finger's angle. In a 400 px wide view, a finger at offset (300, 0) puts the knob's
        // center 200 px right of the middle. The vertical radius also uses the width.
        if (deltaX * deltaX + deltaY * deltaY >= (getWidth() / 2) * (getWidth() / 2)) {

            float angle = (float) (atan2(deltaY, deltaX) * 360 / (2 * PI));

            // Normalizes the angle to 0–360 before converting back to radians; cos and sin give
            // the same result either way.
            angle = (angle + 360) % 360;

            // Convert to radians.
            angle = (float) (angle / 360 * 2 * PI);

            knobView.setX((float) (getWidth() / 2 + getWidth() / 2 * cos(angle)) - knobView.getWidth() / 2);
            knobView.setY((float) (getHeight() / 2 + getWidth() / 2 * sin(angle)) - knobView.getHeight() / 2);

        } else {
            knobView.setX(x - knobView.getWidth() / 2);
            knobView.setY(y - knobView.getHeight() / 2);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setKnobElevation(float elevation) {
        knobView.setElevation(elevation);
    }

    /**
     * 指定由这个手柄控制的视图。
     */
    public void setKnobView(View view) {
        this.knobView = view;
        Resources resources = getContext().getResources();
        activatedElevation = resources.getDimensionPixelSize(R.dimen.joystick_button_elevation_activated);
        elevation = resources.getDimensionPixelSize(R.dimen.joystick_button_elevation);
        int deadZoneRadius = resources.getDimensionPixelSize(R.dimen.gp_deadzone_radius);
        // Squared once here so getDirection can compare distances without a square root.
        deadZoneSquared = deadZoneRadius * deadZoneRadius;
        setKnobElevation(elevation);
    }

    @Override
    public void onAttachedToWindow() {
        // 我们将处理此手势视图中的所有触摸事件。
        //所以要求触摸事件取消任何可能被祖先拦截的手势。
        //
        // 从根指定这个标志可以确保
        // 我们的祖先视图不会将触摸事件分发表示给us。
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onDetachedFromWindow() {
        //视图已分离，之前的触摸事件没有意义。
        //让我们的父母再次自由地拦截触摸事件。
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onPointerMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // The system took the gesture: every held key is released.
                updateDirections(0);
                activePointerId = -1;
                break;
        }
        // The knob is redrawn after every event: it follows the tracked finger, or returns to
        // center once no finger is tracked.
        if (activePointerId != -1) {
            updateKnob(true, touchX, touchY, activeDirections);
        } else {
            updateKnob(false, 0, 0, activeDirections);
        }
        // Returning true for every action, including the first down, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    /**
     * 指定回调监听器接收应该发送的键盘代码。
     */
    public void setListener(KeycodeListener listener) {
        this.listener = listener;
    }

    /**
     * 一个基于触发事件发送键码的监听器。
     */
    public interface KeycodeListener {
        /**
         * eventCode is KeyEvent.ACTION_DOWN or ACTION_UP, and keycode is one of the D-pad
         * keycodes.
         */
        void onKeycode(int eventCode, int keycode);
    }
}
