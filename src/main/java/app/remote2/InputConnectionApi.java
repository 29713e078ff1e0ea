/*
 * Declares the text-editing operations an implementation carries out on an editing target: queries
 * for text around the cursor, commits, composing and selection changes, editor actions, and
 * batch-edit bracketing. beginBatchEdit and endBatchEdit are separate calls, so callers must pair
 * them themselves.
 */
package app.remote2;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

/**
 * Editing operations on a text target. Names and parameters follow
 * android.view.inputmethod.InputConnection where they overlap, with startVoice, stopVoice and
 * sendKeyEvent added.
 */
public interface InputConnectionApi {
    boolean commitCompletion(CompletionInfo e);

    void startVoice();

    ExtractedText getExtractedText(ExtractedTextRequest extractedTextRequest, int flags);

    boolean commitText(CharSequence text, int newCursorPosition);

    CharSequence getTextAfterCursor(int length, int flags);

    CharSequence getTextBeforeCursor(int length, int flags);

    boolean deleteSurroundingText(int beforeLength, int afterLength);

    boolean endBatchEdit();

    boolean performEditorAction(int editorAction);

    boolean isActive();

    boolean beginBatchEdit();

    boolean finishComposingText();

    CharSequence getSelectedText(int flags);

    boolean setSelection(int start, int end);

    /**
     * Takes keyCode before action, the reverse of PacketBuilder.buildKeyEventPacket(action,
     * keyCode), so an implementation that forwards to it must swap the arguments.
     */
    void sendKeyEvent(int keyCode, int action);

    int getCursorCapsMode(int reqModes);

    void stopVoice();

    boolean setComposingRegion(int start, int end);

    boolean requestCursorUpdates(int cursorUpdateMode);

    boolean setComposingText(CharSequence text, int newCursorPosition);
}
