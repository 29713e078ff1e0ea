/*
 * Turns drags on a square view into D-pad key events sent to a listener. The first pointer down is
 * tracked. Once it moves past the tap radius, the drag locks into one of four directions and that
 * key is sent, and a handler re-sends it at an interval chosen by how far the finger has travelled
 * in that direction. Lifting the tracked pointer with no direction sends DPAD_CENTER, or onTap if
 * a long press has already fired. setListener must be called before any touch, because each
 * dispatch calls the listener.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import caltavo.universal.smart.tv.remote.control.R;

import protocol.RemoteMessages.KeyCode;

public class berry_TrackpadView extends View {

    /**
     * Each message sends the current direction's key once (with no long press) and removes the
     * duplicates that repeated setTimer calls queued. It then re-arms itself while repeatDelay is
     * positive, and setting repeatDelay to 0 ends the chain.
     */
    private class TrackpadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DISPATCH_KEY:
                dispatchKey(direction, false);
                removeMessages(MSG_DISPATCH_KEY);
                if (repeatDelay > 0) {
                    sendEmptyMessageDelayed(MSG_DISPATCH_KEY, repeatDelay);
                }
                break;
            }
        }
    }

    public interface TrackpadListener {
        void onPressStart();
        void onKeyDown(int keyCode);
        void onKeyUp(KeyCode keyCode);
        void onTap();
    }

    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_WEST = 1;
    private static final int DIRECTION_EAST = 2;
    private static final int DIRECTION_NORTH = 3;
    private static final int DIRECTION_SOUTH = 4;

    private static final int INVALID_POINTER_ID = -1;

    private static final int MSG_DISPATCH_KEY = 0;

    private int tapRadius;
    /**
     * The squared radius is compared with dx² + dy², which avoids a square root.
     */
    private int tapRadiusSquared;

    private int shortSwipeDistance;
    private int longSwipeDistance;

    /**
     * Each interval is a delay between repeats. longInterval is used for drags just past the tap
     * radius, and shortInterval for drags of at least longSwipeDistance.
     */
    private int longInterval;
    private int normalInterval;
    private int shortInterval;

    private TrackpadHandler handler;

    private float downX;
    private float downY;
    private long downTime;
    private int activePointerId = INVALID_POINTER_ID;

    private int longPressTimeout;
    private boolean longPressFired = false;

    public int repeatDelay = 0;
    public int direction = DIRECTION_NONE;

    private TrackpadListener listener;
    /**
     * Field initializers run after the superclass constructor, so getContext() is already set
     * here.
     */
    private Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    private boolean vibrated = false;

    public berry_TrackpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        tapRadius = res.getDimensionPixelSize(R.dimen.touchpad_tap_radius);
        tapRadiusSquared = tapRadius * tapRadius;

        shortSwipeDistance = res.getDimensionPixelSize(R.dimen.touchpad_short_swipe_distance);
        longSwipeDistance = res.getDimensionPixelSize(R.dimen.touchpad_long_swipe_distance);

        longInterval = res.getInteger(R.integer.touchpad_interval_long_ms);
        normalInterval = res.getInteger(R.integer.touchpad_interval_normal_ms);
        shortInterval = res.getInteger(R.integer.touchpad_interval_short_ms);

        ViewConfiguration.get(context);
        longPressTimeout = ViewConfiguration.getLongPressTimeout();

        handler = new TrackpadHandler();
    }

    /**
     * Returns how far the finger has moved along the locked direction from the anchor. If the
     * finger moves backward past the anchor, the anchor follows it, so the result is 0 rather than
     * negative. For east with downX 100: x 140 gives 40; x 90 moves the anchor to 90 and gives 0;
     * then x 120 gives 30.
     */
    private float computeDelta(float x, float y) {
        switch (direction) {
        case DIRECTION_WEST:
            if (downX - x < 0) {
                downX = x;
            }
            return downX - x;
        case DIRECTION_EAST:
            if (x - downX < 0) {
                downX = x;
            }
            return x - downX;
        case DIRECTION_NORTH:
            if (downY - y < 0) {
                downY = y;
            }
            return downY - y;
        case DIRECTION_SOUTH:
            if (y - downY < 0) {
                downY = y;
            }
            return y - downY;
        }
        return 0;
    }

    private void recordDown(MotionEvent ev) {
        // Only the first pointer is tracked. Later pointer-down events are ignored until reset
        // clears activePointerId.
        if (activePointerId == INVALID_POINTER_ID) {
            int pointerIndex = ev.getActionIndex();
            float x = ev.getX(pointerIndex);
            float y = ev.getY(pointerIndex);
            activePointerId = ev.getPointerId(pointerIndex);
            downX = x;
            downY = y;
            downTime = getTime();
        }
    }

    private void onPointerMove(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        for (int i = 0; i < pointerCount; ++i) {
            if (ev.getPointerId(i) == activePointerId) {
                onMove(ev.getX(i), ev.getY(i));
            }
        }
    }

    private void onPointerUp(MotionEvent ev) {
        // Only the tracked pointer lifting ends the gesture. Other pointers going up are ignored.
        if (ev.getPointerId(ev.getActionIndex()) == activePointerId) {
            if (direction == DIRECTION_NONE) {
                // longPressFired means onPressStart has already been sent, so the release sends
                // onTap instead of a center click.
                if (!longPressFired) {
                    listener.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER);
                    listener.onKeyUp(KeyCode.KEYCODE_DPAD_CENTER);
                } else {
                    listener.onTap();
                }
            }
            reset();
        }
    }

    private void onMove(float x, float y) {
        if (direction == DIRECTION_NONE) {
            float dx = x - downX;
            float dy = y - downY;
            float distance = dx * dx + dy * dy;
            // With tapRadius 10, the threshold is 100. dx 8 and dy 7 give 113, so the direction
            // locks, and since |dx| ≥ |dy| it is east. Ties go horizontal.
            if (distance > tapRadiusSquared) {
                if (Math.abs(dx) >= Math.abs(dy)) {
                    // Moving horizontally.
                    if (dx >= 0) {
                        direction = DIRECTION_EAST;
                    } else {
                        direction = DIRECTION_WEST;
                    }
                } else {
                    // Moving vertically.
                    if (dy >= 0) {
                        direction = DIRECTION_SOUTH;
                    } else {
                        direction = DIRECTION_NORTH;
                    }
                }
            }
        }
        // This also runs before any direction is chosen. computeDelta then returns 0, so no repeat
        // is scheduled, while onDelta can still fire the long press.
        onDelta(computeDelta(x, y));
    }

    private void onDelta(float delta) {
        // A key is sent immediately only when no repeat is queued, so moves within one interval
        // add no extra keys. The long-press test compares the time since the down event with the
        // system timeout.
        if (!handler.hasMessages(MSG_DISPATCH_KEY)) {
            boolean longPress = (getTime() - downTime > longPressTimeout);
            dispatchKey(direction, longPress);
        }
        setTimer(delta);
    }

    private long getTime() {
        return System.currentTimeMillis();
    }

    private void vibrateOnce() {
        if (!vibrated) {
            // Vibrates once for 100 ms when the finger leaves the view, and again only after it
            // has come back inside.
            vibrator.vibrate(100);
            vibrated = true;
        }
    }

    private void setTimer(float delta) {
        // Below tapRadius, repeating stops. Past it, the delay falls in three tiers separated by
        // shortSwipeDistance and longSwipeDistance.
        if (delta < tapRadius) {
            repeatDelay = 0;
            handler.removeMessages(MSG_DISPATCH_KEY);
        } else if (delta < shortSwipeDistance) {
            repeatDelay = longInterval;
            handler.sendEmptyMessageDelayed(MSG_DISPATCH_KEY, repeatDelay);
        } else if (delta < longSwipeDistance) {
            repeatDelay = normalInterval;
            handler.sendEmptyMessageDelayed(MSG_DISPATCH_KEY, repeatDelay);
        } else {
            repeatDelay = shortInterval;
            handler.sendEmptyMessageDelayed(MSG_DISPATCH_KEY, repeatDelay);
        }
    }

    public void reset() {
        activePointerId = INVALID_POINTER_ID;
        direction = DIRECTION_NONE;
        repeatDelay = 0;
        handler.removeMessages(MSG_DISPATCH_KEY);
        longPressFired = false;
    }

    public void dispatchKey(int direction, boolean longPress) {
        switch (direction) {
        case DIRECTION_WEST:
            listener.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT);
            listener.onKeyUp(KeyCode.KEYCODE_DPAD_LEFT);
            break;
        case DIRECTION_EAST:
            listener.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
            listener.onKeyUp(KeyCode.KEYCODE_DPAD_RIGHT);
            break;
        case DIRECTION_NORTH:
            listener.onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
            listener.onKeyUp(KeyCode.KEYCODE_DPAD_UP);
            break;
        case DIRECTION_SOUTH:
            listener.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
            listener.onKeyUp(KeyCode.KEYCODE_DPAD_DOWN);
            break;
        case DIRECTION_NONE:
            if (longPress && !longPressFired) {
                listener.onPressStart();
                longPressFired = true;
            }
            break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Prevent ancestor views from intercepting touch events.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // Make the view square
        height = height < width ? height : width;
        width = height;
        setMeasuredDimension(height, width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            recordDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            onPointerMove(ev);
            // getX and getY read the pointer at index 0, while key handling follows
            // activePointerId.
            float x = ev.getX();
            float y = ev.getY();
            if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
                vibrateOnce();
            } else {
                vibrated = false;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            onPointerUp(ev);
            break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    public void setListener(TrackpadListener listener) {
        this.listener = listener;
    }
}
