/*
 * Mirrors every soft-keyboard edit into two places: the view's own text and an ImeInterceptor. The
 * host sets an interceptor and, if it wants, an EditorInfo, then calls showIme. restartInput makes
 * the keyboard reconnect, and onCreateInputConnection then copies the EditorInfo's type and action
 * into the keyboard's attributes and wraps the view's own connection. Most edit calls run locally
 * first and then on the interceptor, and the keyboard receives the interceptor's answer. Editor
 * actions, cursor-update requests and private commands reach only the interceptor.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Local editor of the TV's text field. The keyboard edits this view as usual, and each edit is
 * also handed to the ImeInterceptor, which relays it to the TV.
 */
public class berry_ImeInterceptView extends AppCompatEditText {

    /**
     * The InputConnection calls the keyboard makes on this view.
     */
    public interface ImeInterceptor extends InputConnection {
    }

    /**
     * Null leaves the view a plain editor, because onCreateInputConnection then hands back the
     * unwrapped connection. It is read only when the keyboard connects, so a change takes effect
     * at the next connection.
     */
    private ImeInterceptor interceptor;
    /**
     * Null keeps the view's own input type and options.
     */
    private EditorInfo editorInfo;

    public berry_ImeInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptor(ImeInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * The TV field's input type and action are given to the keyboard at its next connection.
     */
    public void setEditorInfo(EditorInfo editorInfo) {
        this.editorInfo = editorInfo;
    }

    public void showIme() {
        requestFocus();
        // restartInput makes the keyboard drop its connection and call onCreateInputConnection
        // again, which is how an EditorInfo or interceptor set since the last connection is picked
        // up.
        getInputMethodManager().restartInput(this);
        getInputMethodManager().showSoftInput(this, 0);
    }

    public void hideIme() {
        getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * A completion the user picks comes back through commitCompletion, so it reaches both the
     * local text and the interceptor.
     */
    public void setCompletions(CompletionInfo[] completions) {
        getInputMethodManager().displayCompletions(this, completions);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // super runs first because it fills outAttrs from this view's own settings; the copy below
        // then overwrites four of those fields, so the TV field's settings win.
        InputConnection local = super.onCreateInputConnection(outAttrs);
        if (editorInfo != null) {
            outAttrs.inputType = editorInfo.inputType;
            outAttrs.imeOptions = editorInfo.imeOptions;
            outAttrs.actionId = editorInfo.actionId;
            outAttrs.actionLabel = editorInfo.actionLabel;
        }
        // Without an interceptor the keyboard gets the local connection as it is; a null local
        // connection leaves nothing to wrap.
        if (interceptor == null || local == null) return local;
        // Edits change the local text first, then go to the interceptor (which may read that text).
        return new InputConnectionWrapper(local, false) {
            @Override
            public boolean beginBatchEdit() {
                // The local call's result is dropped here and in the overrides that follow, so the
                // keyboard sees only the interceptor's answer.
                super.beginBatchEdit();
                return interceptor.beginBatchEdit();
            }

            @Override
            public boolean endBatchEdit() {
                super.endBatchEdit();
                return interceptor.endBatchEdit();
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                super.commitText(text, newCursorPosition);
                return interceptor.commitText(text, newCursorPosition);
            }

            @Override
            public boolean commitCompletion(CompletionInfo text) {
                super.commitCompletion(text);
                return interceptor.commitCompletion(text);
            }

            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                super.setComposingText(text, newCursorPosition);
                return interceptor.setComposingText(text, newCursorPosition);
            }

            @Override
            public boolean setComposingRegion(int start, int end) {
                super.setComposingRegion(start, end);
                return interceptor.setComposingRegion(start, end);
            }

            @Override
            public boolean finishComposingText() {
                super.finishComposingText();
                return interceptor.finishComposingText();
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                super.deleteSurroundingText(beforeLength, afterLength);
                return interceptor.deleteSurroundingText(beforeLength, afterLength);
            }

            @Override
            public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
                super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
                return interceptor.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
            }

            @Override
            public boolean setSelection(int start, int end) {
                super.setSelection(start, end);
                return interceptor.setSelection(start, end);
            }

            @Override
            public boolean performEditorAction(int editorAction) {
                // super is not called, so the local view never runs its own editor action and only
                // the interceptor handles it.
                return interceptor.performEditorAction(editorAction);
            }

            @Override
            public boolean performContextMenuAction(int id) {
                super.performContextMenuAction(id);
                return interceptor.performContextMenuAction(id);
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // The non-short-circuit | makes both calls run every time, the interceptor first;
                // the event counts as handled if either one returns true.
                return interceptor.sendKeyEvent(event) | super.sendKeyEvent(event);
            }

            @Override
            public boolean requestCursorUpdates(int cursorUpdateMode) {
                // The local connection is never asked, so any cursor updates come from the
                // interceptor.
                return interceptor.requestCursorUpdates(cursorUpdateMode);
            }

            @Override
            public boolean performPrivateCommand(String action, Bundle data) {
                return interceptor.performPrivateCommand(action, data);
            }

            @Override
            public void closeConnection() {
                // The interceptor is told before the local connection shuts, which is the reverse
                // of the order used by the edit calls above.
                interceptor.closeConnection();
                super.closeConnection();
            }
        };
    }
}
