/*
 * Turns a TV remote screen's controls into commands. Button presses, touch gestures, a trackpad, a
 * gamepad and an on-screen text editor become key events or editing calls on the
 * InputConnectionApi given to setInputConnection. Volume, power, mute, digit, channel, AV and
 * arrow keys are sent as local broadcasts instead. Each use of the connection checks it for null
 * first, so the screen still works without one but nothing goes out through it. The text editor is
 * an overlay inflated into the activity's content_parent: opening it loads text and selection from
 * the host's EditorInfoSource, and closing it hands a snapshot back through RemoteInputListener.
 * The panel shown (arrow pad, trackpad, or numbers with gamepad) is reapplied from
 * ConnectionManager on each view creation and resume, and the next play/pause key code is kept
 * across recreation in the saved state.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputContentInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ads.NativeAdLoader;
import tasks.AddToRecentTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import caltavo.universal.smart.tv.remote.control.R;
import app.discovery.ConnectionInfo;
import app.remote2.EditorInfoSource;
import app.remote2.InputConnectionApi;
import app.remote.AppPrefs;
import app.remote.SharedPrefsHelper;
import protocol.RemoteMessages.KeyCode;
import host.HostActivity;

/**
 * Also the click listener for the tab, arrow pad, digit, mute, channel and AV buttons wired in
 * onCreateView; back, home, play, the gamepad centre, the mic, power and volume are driven by
 * touch listeners instead.
 */
public class RemoteInputFragment
extends Fragment
implements View.OnClickListener {
    /**
     * Shared by every button bound in bindButtonListeners, but onMicButtonClick acts only on
     * mic_btn; the other buttons in that set do their work through touchListener.
     */
    private final View.OnClickListener clickListener = view -> RemoteInputFragment.this.onMicButtonClick(view);

    /**
     * onNavKeyTouch always returns false, so the view's own touch handling still runs and its
     * click reaches clickListener; that is how the mic button gets its click while sharing this
     * listener.
     */
    private final View.OnTouchListener touchListener = (view, motionEvent) -> RemoteInputFragment.this.onNavKeyTouch(view, motionEvent);
    /**
     * These view fields are looked up in onCreateView, so setNavMode, onClick and the touch
     * handlers must not run before it has.
     */
    ConstraintLayout padLayout;
    ConstraintLayout numbersLayout;
    LinearLayout modeTabsLayout;
    ImageView padTabButton;
    ImageView padDownView;
    ImageView padLeftView;
    ImageView padOkView;
    ImageView padRightView;
    ImageView padUpView;
    ImageView trackTabButton;
    ImageView numTabButton;
    ImageView volumeDownView;
    ImageView volumeUpView;
    ImageView powerView;
    /**
     * Filled in onCreateView only to name the device in the recent-devices entry.
     */
    ConnectionInfo connectionInfo;
    /**
     * Passes the gamepad's action and key code to sendKeyEvent, which takes them in the order key
     * code then action; events are dropped while no connection is set.
     */
    private final berry_GamepadView.KeycodeListener gamepadKeyListener = new berry_GamepadView.KeycodeListener(){

        @Override
        public void onKeycode(int action, int keyCode) {
            if (RemoteInputFragment.this.inputConnection != null) {
                RemoteInputFragment.this.inputConnection.sendKeyEvent(keyCode, action);
            }
        }
    };
    private ViewGroup gamepadLayout;
    private berry_GamepadView gamepadView;
    /**
     * Backs the overlay editor: each supported editing call is forwarded to inputConnection and
     * returns true, or returns false when no connection is set so the local view knows nothing was
     * sent. Calls with no remote counterpart here return false in every case.
     */
    private final berry_ImeInterceptView.ImeInterceptor imeInterceptor = new berry_ImeInterceptView.ImeInterceptor() 
    {
        @Override
        public boolean beginBatchEdit() {
            if (RemoteInputFragment.this.inputConnection == null) {
                return false;
            }
            RemoteInputFragment.this.inputConnection.beginBatchEdit();
            return true;
        }

        // Meta key state is not tracked here, so the request is declined.
        @Override
        public boolean clearMetaKeyStates(int states) {
            return false;
        }

        @Override
        public void closeConnection() {
        }

        @Override
        public boolean commitCompletion(CompletionInfo completionInfo) {
            if (RemoteInputFragment.this.inputConnection == null) {
                return false;
            }
            RemoteInputFragment.this.inputConnection.commitCompletion(completionInfo);
            return true;
        }

        @Override
        public boolean commitContent(@NonNull InputContentInfo inputContentInfo, int flags, @Nullable Bundle bundle) {
            return false;
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo) {
            return false;
        }

        // Forwards committed text with its cursor position as given; true means only that it was
        // passed on, not that the remote applied it.
        @Override
        public boolean commitText(CharSequence charSequence, int newCursorPosition) {
            if (RemoteInputFragment.this.inputConnection == null) {
                return false;
            }
            RemoteInputFragment.this.inputConnection.commitText(charSequence, newCursorPosition);
            return true;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Both lengths go to the remote unchanged; the local view applies its own deletion
            // separately.
            if (RemoteInputFragment.this.inputConnection == null) {
                return false;
            }
            RemoteInputFragment.this.inputConnection.deleteSurroundingText(beforeLength, afterLength);
            return true;
        }

        // Unlike deleteSurroundingText, this variant is only logged and declined, so code-point
        // deletions from the keyboard never reach the remote.
        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            Log.w("AtvRemote.RmtInptFrgmnt", "not implemented: deleteSurroundingTextInCodePoints  " + beforeLength + " " + afterLength);
            return false;
        }

        @Override
        public boolean endBatchEdit() {
            if (RemoteInputFragment.this.inputConnection == null) {
                return false;
            }
            RemoteInputFragment.this.inputConnection.endBatchEdit();
            return true;
        }

        @Override
        public boolean finishComposingText() {
            if (RemoteInputFragment.this.inputConnection == null) {
                return false;
            }
            RemoteInputFragment.this.inputConnection.finishComposingText();
            return true;
        }

        // 0 requests no caps mode, which is also the answer when no connection is set.
        @Override
        public int getCursorCapsMode(int reqModes) {
            if (RemoteInputFragment.this.inputConnection != null) {
                return RemoteInputFragment.this.inputConnection.getCursorCapsMode(reqModes);
            }
            return 0;
        }

        // Null when no connection is set, so callers must be ready for no text.
        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest extractedTextRequest, int flags) {
            if (RemoteInputFragment.this.inputConnection != null) {
                return RemoteInputFragment.this.inputConnection.getExtractedText(extractedTextRequest, flags);
            }
            return null;
        }

        // Returns null, so no dedicated handler is offered for these calls.
        @Override
        public Handler getHandler() {
            return null;
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            if (RemoteInputFragment.this.inputConnection != null) {
                return RemoteInputFragment.this.inputConnection.getSelectedText(flags);
            }
            return null;
        }

        @Override
        public CharSequence getTextAfterCursor(int length, int flags) {
            if (RemoteInputFragment.this.inputConnection != null) {
                return RemoteInputFragment.this.inputConnection.getTextAfterCursor(length, flags);
            }
            return null;
        }

        @Override
        public CharSequence getTextBeforeCursor(int length, int flags) {
            if (RemoteInputFragment.this.inputConnection != null) {
                return RemoteInputFragment.this.inputConnection.getTextBeforeCursor(length, flags);
            }
            return null;
        }

        // Only cut and paste are handled, and only while the overlay editor exists. The local
        // view's current full text is sent to the remote as composing text over a region starting
        // at 0 and then committed, and the local cursor moves to the end, so the remote text
        // follows the local one.
        @Override
        public boolean performContextMenuAction(int id) {
            if (RemoteInputFragment.this.imeInterceptView == null) {
                return false;
            }
            if (id != android.R.id.cut && id != android.R.id.paste) {
                return false;
            }
            // Marks a region from 0 to 99999 as composing so the setComposingText call below
            // replaces it with the local text.
            this.setComposingRegion(0, 99999);
            this.setComposingText(RemoteInputFragment.this.imeInterceptView.getText(), 99999);
            this.finishComposingText();
            // Puts the local cursor after the last character once the remote has the same text.
            RemoteInputFragment.this.imeInterceptView.setSelection(RemoteInputFragment.this.imeInterceptView.getText().length());
            return true;
        }

        // The action code is forwarded as given; true means only that it was handed on.
        @Override
        public boolean performEditorAction(int editorAction) {
            if (RemoteInputFragment.this.inputConnection == null) {
                return false;
            }
            RemoteInputFragment.this.inputConnection.performEditorAction(editorAction);
            return true;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle bundle) {
            return false;
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            return false;
        }

        // True reports only that the request was passed on, not that updates will arrive.
        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            if (RemoteInputFragment.this.inputConnection == null) {
                return false;
            }
            RemoteInputFragment.this.inputConnection.requestCursorUpdates(cursorUpdateMode);
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent keyEvent) {
            // KEYCODE_BACK is never forwarded, and returning false leaves it to
            // the local view. Other keys go through sendKeyEvent with their key code and action.
            if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK && RemoteInputFragment.this.inputConnection != null) {
                RemoteInputFragment.this.inputConnection.sendKeyEvent(keyEvent.getKeyCode(), keyEvent.getAction());
                return true;
            }
            return false;
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            if (RemoteInputFragment.this.inputConnection == null) {
                return false;
            }
            RemoteInputFragment.this.inputConnection.setComposingRegion(start, end);
            return true;
        }

        @Override
        public boolean setComposingText(CharSequence charSequence, int newCursorPosition) {
            if (RemoteInputFragment.this.inputConnection == null) {
                return false;
            }
            RemoteInputFragment.this.inputConnection.setComposingText(charSequence, newCursorPosition);
            return true;
        }

        @Override
        public boolean setSelection(int start, int end) {
            if (RemoteInputFragment.this.inputConnection == null) {
                return false;
            }
            RemoteInputFragment.this.inputConnection.setSelection(start, end);
            return true;
        }
    };
    /**
     * Non-null only while the overlay editor is open: ensureImeView creates it and closing sets it
     * back to null, which displayCompletions and performContextMenuAction test.
     */
    public berry_ImeInterceptView imeInterceptView;
    /**
     * Root of the overlay, added to the activity's content_parent; it stays referenced after
     * closing until the next open replaces it.
     */
    private View imeInterceptContainer;
    /**
     * Whether the overlay editor is open; toggleImeEditor and dismissImeEditor decide from it.
     */
    private boolean imeActive = false;
    /**
     * Floating hint label in the overlay; the text watcher in ensureImeView drives its position,
     * scale and colour.
     */
    public TextView imeHintView;
    /**
     * Text length before the latest change, so the hint animates only when the text goes from
     * empty to non-empty or back.
     */
    public int lastTextLength;
    Button btnEight;
    Button btnFive;
    Button btnFour;
    /**
     * Set in onAttach and cleared in onDetach; every use checks it for null.
     */
    private RemoteInputListener listener;
    /**
     * May be null at any time; each sender checks it first and drops the event otherwise.
     */
    public InputConnectionApi inputConnection = null;
    Button btnNine;
    private ViewGroup navContainer;
    /**
     * Key code the play button sends next; starts at MEDIA_PLAY, flips on each release and is kept
     * across recreation under next_play_pause_keycode.
     */
    private int nextPlayPauseKeycode = KeyEvent.KEYCODE_MEDIA_PLAY;
    
    ImageView placeholderImage;
    Button btnOne;
    ImageView muteView;
    ImageView channelUpView;
    ImageView channelDownView;
    Button btnThree;
    Button btnTwo;
    /**
     * Makes the recent-devices task run once per fragment instance, even when the view is created
     * again.
     */
    boolean analyticsSent = false;
    private berry_SpeechOrbView speechOrb;
    Button btnSix;
    
    Button btnZero;
    private berry_TrackpadView trackpadView;
    /**
     * Tracks whether setNavMode last showed the trackpad; tab clicks in onClick do not update it.
     */
    boolean trackpadShown = false;
    /**
     * Maps trackpad callbacks to keys. A key callback becomes a full down-then-up press, while a
     * press on the pad is split: centre down at press start, centre up on the tap.
     */
    private final berry_TrackpadView.TrackpadListener trackpadListener = new berry_TrackpadView.TrackpadListener(){

        @Override
        public void onKeyDown(int keyCode) {
            if (RemoteInputFragment.this.inputConnection != null) {
                // Down and up are sent together, so the remote sees one complete press per
                // callback.
                RemoteInputFragment.this.inputConnection.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
                RemoteInputFragment.this.inputConnection.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
            }
        }

        // Releases were already sent by onKeyDown, so nothing is sent here.
        @Override
        public void onKeyUp(KeyCode key) {
        }

        @Override
        public void onPressStart() {
            if (RemoteInputFragment.this.inputConnection != null) {
                // Centre down with no up; onTap sends the matching up.
                RemoteInputFragment.this.inputConnection.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
            }
        }

        @Override
        public void onTap() {
            if (RemoteInputFragment.this.inputConnection != null) {
                RemoteInputFragment.this.inputConnection.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP);
            }
        }
    };
    /**
     * Set in onAttach; supplies the text, selection and EditorInfo loaded when the editor opens.
     */
    private EditorInfoSource editorInfoSource = null;
    Button btnSeven;
    ImageView avView;

    /**
     * Opening reuses or inflates the overlay, copies the remote's text and selection into it,
     * shows the keyboard and sets up the hint. Closing hides the keyboard, hands the final text
     * and selection to the listener, fades the overlay out at once and removes it after the
     * touchpad_interval_normal_ms delay. Closing when nothing is open only clears imeActive.
     */
    private void setImeEditing(boolean editing) {
        this.imeActive = editing;
        if (editing) {
            this.imeInterceptView = this.ensureImeView();
            // Both come from the host through EditorInfoSource, and either may be null.
            ExtractedText extractedText = this.editorInfoSource.getExtractedText();
            EditorInfo editorInfo = this.editorInfoSource.getEditorInfo();
            this.imeInterceptView.setEditorInfo(editorInfo);
            if (extractedText != null) {
                // A selection outside the text throws IndexOutOfBoundsException. It is caught so
                // the editor still opens, with the text already set but no selection applied.
                try {
                    this.imeInterceptView.setText(extractedText.text);
                    this.imeInterceptView.setSelection(extractedText.selectionStart, extractedText.selectionEnd);
                }
                catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                    indexOutOfBoundsException.printStackTrace();
                }
            }
            this.imeInterceptView.showIme();
            // The hint shows only when the remote field has non-empty hint text; with no
            // EditorInfo it is cleared and hidden.
            if (editorInfo != null) {
                this.imeHintView.setText(editorInfo.hintText);
                if (TextUtils.isEmpty(editorInfo.hintText)) {
                    this.imeHintView.setVisibility(View.GONE);
                } else {
                    this.imeHintView.setVisibility(View.VISIBLE);
                }
            } else {
                this.imeHintView.setText("");
                this.imeHintView.setVisibility(View.GONE);
            }
        } else if (this.imeInterceptView != null) {
            this.imeInterceptView.hideIme();
            this.imeInterceptView.setEditorInfo(null);
            // Snapshot of the local text and selection at close, handed to the listener.
            ExtractedText extractedText = new ExtractedText();
            extractedText.text = this.imeInterceptView.getText();
            extractedText.selectionStart = this.imeInterceptView.getSelectionStart();
            extractedText.selectionEnd = this.imeInterceptView.getSelectionEnd();
            if (this.listener != null) {
                this.listener.saveExtractedText(extractedText);
            }
            // Copied to a local so the delayed removal acts on this container, even if
            // ensureImeView creates a new one before the delay ends.
            View container = this.imeInterceptContainer;
            new Handler().postDelayed(new Runnable(){

                @Override
                public void run() {
                    ((ViewGroup)container.getParent()).removeView(container);
                }
            }, container.getContext().getResources().getInteger(R.integer.touchpad_interval_normal_ms));
            // Hidden at once, so the overlay disappears while its removal waits for the delay.
            this.imeInterceptContainer.setAlpha(0.0f);
            // Cleared so the next open inflates a fresh overlay through ensureImeView.
            this.imeInterceptView = null;
        }
    }

    /**
     * Attaches both shared listeners to one view; one handles clicks and the other touches, so
     * their order does not matter.
     */
    private void bindButtonListeners(View view) {
        view.setOnClickListener(this.clickListener);
        view.setOnTouchListener(this.touchListener);
    }

    /**
     * Without RECORD_AUDIO this only asks for the permission, and voice starts later from
     * onRequestPermissionsResult once it is granted. With the permission and a connection, voice
     * starts on the remote.
     */
    private void startVoiceInput() {
        if (!this.checkMicPermission()) {
            this.requestMicPermission();
        } else if (this.inputConnection != null) {
            this.inputConnection.startVoice();
        }
    }

    /**
     * Returns the open overlay editor, or inflates ime_intercept into the window's content_parent
     * so it covers the activity, not just this fragment's view; a click on the container closes
     * it. The hint starts scaled by textSize / hintTextSize and shifted down by margin plus
     * textSize, so it rests on the text line at half alpha until something is typed. Example: 16
     * px hint text with 32 px text gives scale 2.0, and a 12 px margin gives an offset of 44 px.
     */
    private berry_ImeInterceptView ensureImeView() {
        if (this.imeInterceptView == null) {
            final LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            // Found through the window's decor view, so the activity layout must contain
            // content_parent.
            final ViewGroup viewGroup = this.getActivity().getWindow().getDecorView().findViewById(R.id.content_parent);
            this.imeInterceptContainer = inflater.inflate(R.layout.ime_intercept, viewGroup, false);
            this.imeInterceptContainer.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    RemoteInputFragment.this.hideImeEditor();
                }
            });
            this.imeInterceptView = this.imeInterceptContainer.findViewById(R.id.ime_intercept);
            this.imeInterceptView.setInterceptor(this.imeInterceptor);
            final int hintTextSize = this.getResources().getDimensionPixelSize(R.dimen.ime_editor_hint_text_size);
            final int textSize = this.getResources().getDimensionPixelSize(R.dimen.ime_editor_text_size);
            final int verticalMargin = this.getResources().getDimensionPixelSize(R.dimen.ime_editor_text_vertical_margin);
            // The same duration serves the hint animations and the delayed removal of the overlay
            // on close.
            final int animDuration = this.getResources().getInteger(R.integer.touchpad_interval_normal_ms);
            final int hintOffset = verticalMargin + textSize;
            // Float division; integer division would round down, e.g. 32 / 24 would give 1 instead
            // of about 1.33.
            final float hintScale = (float)textSize / hintTextSize;
            final int unfocusColor = this.getResources().getColor(R.color.ime_editor_hint_text_color_unfocused);
            final int focusColor = this.getResources().getColor(R.color.ime_editor_hint_text_color);
            final Interpolator interpolator = this.createInterpolator();
            this.imeHintView = this.imeInterceptContainer.findViewById(R.id.hint);
            // Pivot at the top-left, so scaling keeps the hint anchored at its left edge and top.
            this.imeHintView.setPivotX(0.0f);
            this.imeHintView.setPivotY(0.0f);
            this.imeHintView.setAlpha(0.5f);
            this.imeHintView.setScaleX(hintScale);
            this.imeHintView.setScaleY(hintScale);
            this.imeHintView.setTranslationY(hintOffset);
            // Reset so the first character typed counts as the change from empty to non-empty.
            this.lastTextLength = 0;
            this.imeInterceptView.addTextChangedListener(new TextWatcher(){

                @Override
                public void afterTextChanged(Editable editable) {
                    // All text cleared: the hint moves back over the text line, grows, fades to
                    // half alpha and takes the unfocused colour.
                    if (editable.length() == 0 && RemoteInputFragment.this.lastTextLength != 0) {
                        RemoteInputFragment.this.imeHintView.clearAnimation();
                        ViewPropertyAnimator animator = RemoteInputFragment.this.imeHintView.animate().translationY(hintOffset).scaleX(hintScale).scaleY(hintScale).alpha(0.5f).setDuration(animDuration);
                        if (interpolator != null) {
                            animator.setInterpolator(interpolator);
                        }
                        RemoteInputFragment.this.animateHintColor(animator, RemoteInputFragment.this.imeHintView, unfocusColor);
                    } else if (editable.length() != 0 && RemoteInputFragment.this.lastTextLength == 0) {
                        RemoteInputFragment.this.imeHintView.clearAnimation();
                        ViewPropertyAnimator animator = RemoteInputFragment.this.imeHintView.animate().translationY(0.0f).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(animDuration);
                        if (interpolator != null) {
                            animator.setInterpolator(interpolator);
                        }
                        RemoteInputFragment.this.animateHintColor(animator, RemoteInputFragment.this.imeHintView, focusColor);
                    }
                    // Stored after the checks, so the next change is compared against this one.
                    RemoteInputFragment.this.lastTextLength = editable.length();
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
            // Added only after its listeners and hint state are ready.
            viewGroup.addView(this.imeInterceptContainer);
        }
        return this.imeInterceptView;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Interpolator createInterpolator() {
        // Loads the platform's fast_out_slow_in interpolator; callers skip setInterpolator when
        // this gives null.
        return AnimationUtils.loadInterpolator(this.getActivity(), android.R.interpolator.fast_out_slow_in);
    }

    /**
     * Writes true to permission_dialoug_pref on every call, whatever the outcome. Returns true
     * only when RECORD_AUDIO is granted.
     */
    private boolean checkMicPermission() {
        SharedPrefsHelper.getInstance().putBoolean(this.getResources().getString(R.string.permission_dialoug_pref), true, this.getActivity().getApplicationContext());
        return ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the mic button reacts; the other buttons sharing clickListener are ignored here.
     */
    private void onMicButtonClick(View view) {
        if (view.getId() == R.id.mic_btn) {
            this.toggleMicInput();
        }
    }

    /**
     * Maps back, home, the gamepad centre and play to key codes; the gamepad and main-screen
     * copies of back and home send the same code. Down sends key down, with haptic feedback if
     * enabled, and up sends key up; other actions send nothing. Any other view, mic_btn included,
     * returns false before anything is sent.
     */
    private boolean onNavKeyTouch(View view, MotionEvent motionEvent) {
        int keyCode;
        int id = view.getId();
        if (id != R.id.gp_back_btn && id != R.id.back_btn) {
            if (id != R.id.gp_home_btn && id != R.id.home_btn) {
                if (id == R.id.gp_button_center) {
                    keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                } else {
                    if (id != R.id.play_btn) return false;
                    // The play key is looked up on every event; togglePlayPauseKeycode flips only
                    // on up, so the down and up of one press carry the same code.
                    keyCode = this.togglePlayPauseKeycode(motionEvent.getAction());
                }
            } else {
                keyCode = KeyEvent.KEYCODE_HOME;
            }
        } else {
            keyCode = KeyEvent.KEYCODE_BACK;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.inputConnection != null) {
                this.inputConnection.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
            }
            if (AppPrefs.getInstance(this.getContext()).isVibration()) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && this.inputConnection != null) {
            this.inputConnection.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
        }
        return false;
    }

    /**
     * Down broadcasts the power-off intent with stop_power_off_intent false; up broadcasts it
     * again 150 ms later with true, if the fragment is still attached. Every event is consumed,
     * and actions other than down and up send nothing.
     */
    private boolean onPowerTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // In a Java switch the default label's position does not matter: moves and cancels
            // land here, up takes its own case, and down falls out of the switch to the code after
            // it.
            default: {
                return true;
            }
            case MotionEvent.ACTION_UP: {
                new Handler().postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        // Skips the stop broadcast if the fragment detached during the delay.
                        if (RemoteInputFragment.this.getActivity() != null) {
                            Log.i("stopPower", "StopPower" + TvRemoteService.class);
                            Intent intent = new Intent(RemoteInputFragment.this.getActivity().getApplicationContext().getResources().getString(R.string.power_off_intent_broadcast_intent));
                            intent.putExtra(RemoteInputFragment.this.getResources().getString(R.string.stop_power_off_intent), true);
                            LocalBroadcastManager.getInstance(RemoteInputFragment.this.getActivity().getApplicationContext()).sendBroadcast(intent);
                        }
                    }
                }, 150L);
                return true;
            }
            case MotionEvent.ACTION_DOWN: 
        }
        // Reached only for down: the power-off start broadcast with stop_power_off_intent false.
        Intent intent = new Intent(this.getResources().getString(R.string.power_off_intent_broadcast_intent));
        intent.putExtra(this.getResources().getString(R.string.stop_power_off_intent), false);
        LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        return true;
    }

    /**
     * Down starts volume down, and up or cancel sends the stop broadcast 150 ms later. All events
     * are consumed, and haptic feedback runs for each one, moves included.
     */
    private boolean onVolumeDownTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_CANCEL: 
            case MotionEvent.ACTION_UP: {
                // Pressed state is set by hand, because a touch listener that returns true keeps
                // the view's own touch handling, which would set it, from running.
                this.volumeDownView.setPressed(false);
                new Handler().postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        // Skips the stop broadcast if the fragment detached during the 150 ms
                        // delay.
                        if (RemoteInputFragment.this.getActivity() != null) {
                            Intent intent = new Intent(RemoteInputFragment.this.getActivity().getApplicationContext().getResources().getString(R.string.stop_volume_down_broadcast_intent_new));
                            intent.putExtra(RemoteInputFragment.this.getResources().getString(R.string.is_volume_down), true);
                            LocalBroadcastManager.getInstance(RemoteInputFragment.this.getActivity().getApplicationContext()).sendBroadcast(intent);
                        }
                    }
                }, 150L);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                this.volumeDownView.setPressed(true);
                Intent intent = new Intent(this.getResources().getString(R.string.volume_down_broadcast_intent));
                intent.putExtra(this.getResources().getString(R.string.is_volume_down), true);
                LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
                break;
            }
        }
        if (AppPrefs.getInstance(this.getContext()).isVibration()) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        return true;
    }

    /**
     * Volume up uses the same start and stop actions as volume down, with is_volume_down false.
     * Cancel (3) is released as up is.
     */
    private boolean onVolumeUpTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_CANCEL: 
            case MotionEvent.ACTION_UP: {
                this.volumeUpView.setPressed(false);
                new Handler().postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        // Same detach check as for volume down; without an activity no stop is
                        // sent.
                        if (RemoteInputFragment.this.getActivity() != null) {
                            Intent intent = new Intent(RemoteInputFragment.this.getResources().getString(R.string.stop_volume_down_broadcast_intent_new));
                            intent.putExtra(RemoteInputFragment.this.getResources().getString(R.string.is_volume_down), false);
                            LocalBroadcastManager.getInstance(RemoteInputFragment.this.getActivity().getApplicationContext()).sendBroadcast(intent);
                        }
                    }
                }, 150L);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                this.volumeUpView.setPressed(true);
                Intent intent = new Intent(this.getResources().getString(R.string.volume_down_broadcast_intent));
                intent.putExtra(this.getResources().getString(R.string.is_volume_down), false);
                LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
                break;
            }
        }
        if (AppPrefs.getInstance(this.getContext()).isVibration()) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        return true;
    }

    private void requestMicPermission() {
        // Request code 1 is the one onRequestPermissionsResult matches; the result arrives there.
        this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    /**
     * Mode 0 shows the pad, 1 the trackpad, and 2 the number pad with the gamepad while hiding the
     * nav container. Any other value leaves the views as they are. The trackpad is reset on every
     * switch so no gesture carries over.
     */
    public void setNavMode(int mode) {
        switch (mode) {
            default: {
                return;
            }
            case 2: {
                // Number mode hides the whole nav container and shows the gamepad next to the
                // number pad.
                this.navContainer.setVisibility(View.GONE);
                this.padLayout.setVisibility(View.GONE);
                this.trackpadView.setVisibility(View.GONE);
                this.numbersLayout.setVisibility(View.VISIBLE);
                this.trackpadView.reset();
                this.trackpadShown = false;
                this.gamepadLayout.setVisibility(View.VISIBLE);
                return;
            }
            case 0: {
                this.navContainer.setVisibility(View.VISIBLE);
                this.padLayout.setVisibility(View.VISIBLE);
                this.trackpadView.setVisibility(View.GONE);
                this.numbersLayout.setVisibility(View.GONE);
                this.trackpadView.reset();
                this.trackpadShown = false;
                this.gamepadLayout.setVisibility(View.GONE);
                return;
            }
            // Mode 1 falls out of the switch to the trackpad setup below.
            case 1: 
        }
        this.navContainer.setVisibility(View.VISIBLE);
        this.padLayout.setVisibility(View.GONE);
        this.numbersLayout.setVisibility(View.GONE);
        this.trackpadView.setVisibility(View.VISIBLE);
        this.trackpadShown = true;
        this.trackpadView.reset();
        this.gamepadLayout.setVisibility(View.GONE);
    }

    /**
     * Passes the level to the orb view, which is found in onCreateView, so this must not run
     * before it.
     */
    public void setSpeechLevel(int level) {
        this.speechOrb.setSoundLevel(level);
    }

    /**
     * The request is dropped unless the fragment is attached and visible.
     */
    public void showImeEditor() {
        if (this.getActivity() == null) return;
        if (!this.isVisible()) return;
        this.setImeEditing(true);
    }

    public void startSpeechListening() {
        // Affects only the orb view; nothing is sent to inputConnection.
        this.speechOrb.startListening();
    }

    /**
     * Ends voice on the remote; ignored with no connection.
     */
    public void stopVoiceInput() {
        if (this.inputConnection == null) return;
        this.inputConnection.stopVoice();
    }

    public void stopSpeechListening() {
        this.speechOrb.stopListening();
    }

    /**
     * Opens when closed and closes when open, going by imeActive.
     */
    public void toggleImeEditor() {
        this.setImeEditing(!this.imeActive);
    }

    /**
     * Does nothing with no connection. Stops voice input while it is active, otherwise starts it.
     */
    public void toggleMicInput() {
        if (this.inputConnection == null) return;
        if (this.inputConnection.isActive()) {
            this.stopVoiceInput();
            return;
        }
        this.startVoiceInput();
    }

    /**
     * Ignored when the editor is not open, since the completions are shown in the overlay view.
     */
    public void displayCompletions(CompletionInfo[] completionInfos) {
        if (this.imeInterceptView == null) return;
        this.imeInterceptView.setCompletions(completionInfos);
    }

    /**
     * Splits both colours into 8-bit red, green and blue using the masks 0xFF0000, 0xFF00 and
     * 0xFF, and on each frame of the given animator sets a linear blend between them. The start
     * colour is read once, when this is called. Setting the update listener replaces any earlier
     * one on the hint's animator, so a reversed animation stops blending toward the old colour.
     * Example: start 0x808080, target 0xFFFFFF, fraction 0.5 gives each channel (int)(128*0.5 +
     * 255*0.5) = 191 = 0xBF, so the colour is 0xFFBFBFBF.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void animateHintColor(ViewPropertyAnimator viewPropertyAnimator, TextView textView, int color) {
        int targetRed = (16711680 & color) >> 16;
        int targetGreen = (65280 & color) >> 8;
        int targetBlue = color & 255;
        int startRed = (textView.getCurrentTextColor() & 16711680) >> 16;
        int startGreen = (textView.getCurrentTextColor() & 65280) >> 8;
        int startBlue = textView.getCurrentTextColor() & 255;
        viewPropertyAnimator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                float remaining = 1.0f - fraction;
                // blend each RGB channel from the start colour to the target, fully opaque
                RemoteInputFragment.this.imeHintView.setTextColor(((int)(startBlue * remaining + targetBlue * fraction) & 255) + (((int)(targetRed * fraction + startRed * remaining) & 255) << 16) - 0x1000000 + (((int)(targetGreen * fraction + startGreen * remaining) & 255) << 8));
            }
        });
    }

    /**
     * Null is allowed and makes every sender drop its events; the field is read on each event, so
     * a new connection takes effect at once.
     */
    public void setInputConnection(InputConnectionApi inputConnectionApi) {
        this.inputConnection = inputConnectionApi;
    }

    /**
     * Returns the key code to send for this event, and flips the stored code only on ACTION_UP,
     * after reading it. Example: from MEDIA_PLAY, a press sends PLAY down and PLAY up and leaves
     * MEDIA_PAUSE; the next press sends PAUSE down and up and leaves MEDIA_PLAY. A stored code
     * other than MEDIA_PLAY flips to MEDIA_PLAY.
     */
    public int togglePlayPauseKeycode(int action) {
        int keyCode = this.nextPlayPauseKeycode;
        if (action != MotionEvent.ACTION_UP) return keyCode;
        if (this.nextPlayPauseKeycode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            this.nextPlayPauseKeycode = KeyEvent.KEYCODE_MEDIA_PAUSE;
            return keyCode;
        }
        this.nextPlayPauseKeycode = KeyEvent.KEYCODE_MEDIA_PLAY;
        return keyCode;
    }

    /**
     * Always goes through setImeEditing(false); dismissImeEditor first checks that the editor is
     * open.
     */
    public void hideImeEditor() {
        this.setImeEditing(false);
    }

    /**
     * Throws ClassCastException unless the host implements both RemoteInputListener and
     * EditorInfoSource; both fields then refer to the same context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof RemoteInputListener)) {
            throw new ClassCastException(context.toString() + " must implement RemoteInputListener.");
        }
        if (!(context instanceof EditorInfoSource)) {
            throw new ClassCastException(context.toString() + " must implement EditorInfoSource.");
        }
        this.listener = (RemoteInputListener)context;
        this.editorInfoSource = (EditorInfoSource)context;
    }

    /**
     * Tab buttons switch the visible panel and the tab strip background, but do not touch the
     * gamepad, the nav container or the trackpad reset that setNavMode handles. Digit buttons put
     * their digit in number_value_intent, and mute, channel up and down, the four arrows and OK
     * use the same broadcast with values 10 to 17. Haptic feedback, when enabled, follows every
     * click, tabs included.
     */
    @Override
    public void onClick(View view) {
        int n = view.getId();
        if (n == R.id.pad_btn) {
            this.modeTabsLayout.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.wifi_pad_slc));
            this.padLayout.setVisibility(View.VISIBLE);
            this.numbersLayout.setVisibility(View.GONE);
            this.trackpadView.setVisibility(View.GONE);
        } else if (n == R.id.track_btn) {
            this.modeTabsLayout.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.wifi_track_slc));
            this.padLayout.setVisibility(View.GONE);
            this.numbersLayout.setVisibility(View.GONE);
            this.trackpadView.setVisibility(View.VISIBLE);
        } else if (n == R.id.num_btn) {
            this.modeTabsLayout.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.wifi_num_slc));
            this.padLayout.setVisibility(View.GONE);
            this.numbersLayout.setVisibility(View.VISIBLE);
            this.trackpadView.setVisibility(View.GONE);
        } else if (n == R.id.power) {
            // power is handled by its touch listener
        } else if (n == R.id.btn_av) {
            // AV sends its own broadcast with no extras.
            Intent intent = new Intent(this.getResources().getString(R.string.av_tv_intent_broadcast_intent));
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.btn_one) {
            // Each digit button sends the same broadcast with its digit, 0 to 9, as the value.
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 1);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.btn_two) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 2);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.btn_three) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 3);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.btn_four) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 4);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.btn_five) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 5);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.btn_six) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 6);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.btn_seven) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 7);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.btn_eight) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 8);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.btn_nine) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 9);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.btn_zero) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 0);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.mute) {
            // Mute sends value 10 and is followed by the separate stop broadcast below.
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 10);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());
            broadcastManager.sendBroadcast(intent);
            // A mute press is followed by a stop broadcast 150 ms later, made now, so it is sent even
            // if the fragment has detached by then.
            Intent stopMute = new Intent(this.getResources().getString(R.string.stop_mute_broadcast_intent));
            new Handler().postDelayed(new Runnable(){

                @Override
                public void run() {
                    broadcastManager.sendBroadcast(stopMute);
                }
            }, 150L);
        } else if (n == R.id.chanel_up) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 11);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.chanel_down) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 12);
            LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).sendBroadcast(intent);
        } else if (n == R.id.pad_up) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 13);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());
            broadcastManager.sendBroadcast(intent);
        } else if (n == R.id.pad_down) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 14);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());
            broadcastManager.sendBroadcast(intent);
        } else if (n == R.id.pad_left) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 15);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());
            broadcastManager.sendBroadcast(intent);
        } else if (n == R.id.pad_right) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 16);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());
            broadcastManager.sendBroadcast(intent);
        } else if (n == R.id.pad_ok) {
            Intent intent = new Intent(this.getResources().getString(R.string.numbers_intent_broadcast_intent));
            intent.putExtra(this.getActivity().getApplicationContext().getResources().getString(R.string.number_value_intent), 17);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext());
            broadcastManager.sendBroadcast(intent);
        }
        if (AppPrefs.getInstance(this.getContext()).isVibration()) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            this.nextPlayPauseKeycode = bundle.getInt("next_play_pause_keycode", KeyEvent.KEYCODE_MEDIA_PLAY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.remote_input_fragment, viewGroup, false);
        if (!this.analyticsSent) {
            this.analyticsSent = true;
            this.connectionInfo = ConnectionManager.getConnectionInfo(this.getContext());
            String deviceName = "Remote";
            // Any failure while reading the device name, a null connection info included, leaves
            // it as "Remote".
            try {
                deviceName = this.connectionInfo.getDevice().toString();
            }
            catch (Exception exception) {
                // keep the default name
            }
            // Recorded with the connection type "WIFI".
            new AddToRecentTask(this.getContext(), deviceName, "WIFI").execute();
        }
        // The ad goes into fl_adplaceholder; the cast requires the host activity to be a
        // HostActivity.
        new NativeAdLoader().loadOtherNativeAd((HostActivity) this.getActivity(), view.findViewById(R.id.fl_adplaceholder), false);
        this.trackpadView = view.findViewById(R.id.trackpad);
        this.trackpadView.setListener(this.trackpadListener);
        this.navContainer = view.findViewById(R.id.nav_container);
        this.gamepadLayout = view.findViewById(R.id.gamepad_layout);
        this.gamepadView = view.findViewById(R.id.gamepad);
        this.gamepadView.setListener(this.gamepadKeyListener);
        this.gamepadView.setKnobView(view.findViewById(R.id.gp_joystick));
        this.volumeUpView = view.findViewById(R.id.volup);
        this.padUpView = view.findViewById(R.id.pad_up);
        this.padDownView = view.findViewById(R.id.pad_down);
        this.padLeftView = view.findViewById(R.id.pad_left);
        this.padRightView = view.findViewById(R.id.pad_right);
        this.padOkView = view.findViewById(R.id.pad_ok);
        this.volumeDownView = view.findViewById(R.id.voldown);
        this.powerView = view.findViewById(R.id.power);
        this.avView = view.findViewById(R.id.btn_av);
        this.btnOne = view.findViewById(R.id.btn_one);
        this.btnTwo = view.findViewById(R.id.btn_two);
        this.btnThree = view.findViewById(R.id.btn_three);
        this.btnFour = view.findViewById(R.id.btn_four);
        this.btnFive = view.findViewById(R.id.btn_five);
        this.btnSix = view.findViewById(R.id.btn_six);
        this.btnSeven = view.findViewById(R.id.btn_seven);
        this.btnEight = view.findViewById(R.id.btn_eight);
        this.btnNine = view.findViewById(R.id.btn_nine);
        this.btnZero = view.findViewById(R.id.btn_zero);
        this.muteView = view.findViewById(R.id.mute);
        this.channelUpView = view.findViewById(R.id.chanel_up);
        this.channelDownView = view.findViewById(R.id.chanel_down);
        this.padLayout = view.findViewById(R.id.padLo);
        this.numbersLayout = view.findViewById(R.id.numbersLo);
        this.modeTabsLayout = view.findViewById(R.id.numpadtrackBtn);
        this.padTabButton = view.findViewById(R.id.pad_btn);
        this.trackTabButton = view.findViewById(R.id.track_btn);
        this.numTabButton = view.findViewById(R.id.num_btn);
        this.padTabButton.setOnClickListener(this);
        this.trackTabButton.setOnClickListener(this);
        this.numTabButton.setOnClickListener(this);
        this.padUpView.setOnClickListener(this);
        this.padDownView.setOnClickListener(this);
        this.padLeftView.setOnClickListener(this);
        this.padRightView.setOnClickListener(this);
        this.padOkView.setOnClickListener(this);
        if (this.placeholderImage != null) {
            this.placeholderImage.setOnClickListener(this);
        }
        // Made clickable and focusable, though their events are handled entirely by the touch
        // listeners set below.
        this.volumeUpView.setClickable(true);
        this.volumeDownView.setClickable(true);
        this.volumeUpView.setFocusable(true);
        this.volumeDownView.setFocusable(true);
        this.avView.setOnClickListener(this);
        this.btnOne.setOnClickListener(this);
        this.btnTwo.setOnClickListener(this);
        this.btnThree.setOnClickListener(this);
        this.btnFour.setOnClickListener(this);
        this.btnFive.setOnClickListener(this);
        this.btnSix.setOnClickListener(this);
        this.btnSeven.setOnClickListener(this);
        this.btnEight.setOnClickListener(this);
        this.btnNine.setOnClickListener(this);
        this.btnZero.setOnClickListener(this);
        this.muteView.setOnClickListener(this);
        this.channelUpView.setOnClickListener(this);
        this.channelDownView.setOnClickListener(this);
        // These touch listeners return true, so power and volume never get clicks and never reach
        // onClick.
        this.powerView.setOnTouchListener((v, motionEvent) -> RemoteInputFragment.this.onPowerTouch(v, motionEvent));
        this.volumeUpView.setOnTouchListener((v, motionEvent) -> RemoteInputFragment.this.onVolumeUpTouch(v, motionEvent));
        this.volumeDownView.setOnTouchListener((v, motionEvent) -> RemoteInputFragment.this.onVolumeDownTouch(v, motionEvent));
        // These buttons share clickListener and touchListener; the gp_ ids are the gamepad panel's
        // copies of back, home and centre.
        int[] keyButtonIds = new int[]{R.id.back_btn, R.id.home_btn, R.id.mic_btn, R.id.gp_back_btn, R.id.gp_home_btn, R.id.play_btn, R.id.gp_button_center};
        for (int id : keyButtonIds) {
            this.bindButtonListeners(view.findViewById(id));
        }
        // Rewind, pause, fast forward and menu send keys only on the newer protocol's screen.
        for (int id : new int[]{R.id.rewind_btn, R.id.pause_btn, R.id.fast_fwd_btn, R.id.more_btn}) {
            view.findViewById(id).setVisibility(View.GONE);
        }
        // The mic button is itself the orb view.
        this.speechOrb = view.findViewById(R.id.mic_btn);
        // If the connection already reports itself active when the view is built, the orb starts
        // in its listening state.
        if (this.isInputConnectionActive()) {
            this.startSpeechListening();
        }
        // Applied last, once every view setNavMode touches has been found.
        this.setNavMode(ConnectionManager.getNavMode(this.getActivity()));
        return view;
    }

    @Override
    public void onDetach() {
        // Closed before the listener is cleared, so the final text snapshot still reaches it.
        this.hideImeEditor();
        this.listener = null;
        this.editorInfoSource = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset so a gesture in progress does not carry on after the screen is left.
        this.trackpadView.reset();
    }

    /**
     * Only request code 1, the microphone request, is handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            default: {
                return;
            }
            case 1: 
        }
        // An empty result array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.startVoiceInput();
            return;
        }
        Log.w("AtvRemote.RmtInptFrgmnt", "Microphone permission denied.");
        if (this.listener == null) return;
        this.listener.onMicPermissionDenied();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored mode each time the screen comes back.
        this.setNavMode(ConnectionManager.getNavMode(this.getActivity()));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so the play button keeps alternating after recreation.
        bundle.putInt("next_play_pause_keycode", this.nextPlayPauseKeycode);
    }

    /**
     * False with no connection; otherwise whatever the connection reports.
     */
    public boolean isInputConnectionActive() {
        if (this.inputConnection == null) return false;
        return this.inputConnection.isActive();
    }

    /**
     * Returns true only when it closed an open editor, so the caller can tell whether anything was
     * dismissed.
     */
    public boolean dismissImeEditor() {
        if (!this.imeActive) return false;
        this.setImeEditing(false);
        return true;
    }

    /**
     * Callbacks the host activity must implement; onAttach checks this.
     */
    public static interface RemoteInputListener {
        /**
         * Receives the overlay editor's text and selection each time the editor closes.
         */
        public void saveExtractedText(ExtractedText extractedText);

        /**
         * Called when the microphone request is denied or comes back with no results.
         */
        public void onMicPermissionDenied();
    }

}
