/*
 * Callback set an implementation fills in to react to connection lifecycle, key and command bytes,
 * input-method session changes, text query results, voice data, named values and errors. Five
 * callbacks carry a long id next to their result. Nothing in the interface fixes the order in
 * which callbacks arrive, so implementations must handle them in any sequence.
 */
package app.remote2;

import android.os.Bundle;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import java.util.Map;

import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.BuildInfo;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.TvCapabilities;

public interface InputEventListener {
    void onStart();

    void onStatusCode(int status);

    void onMessage(String action);

    void onCompletions(CompletionInfo[] completions);

    void onInputStarted(EditorInfo info, boolean restarting, ExtractedText text, boolean reportFullscreenMode);

    /**
     * Key codes arrive as one byte, while PacketBuilder writes outgoing key codes as a four-byte
     * int.
     */
    void onKeyDown(byte keyCode);

    void onCursorCapsMode(long id, int capsMode);

    void onTextBeforeCursor(long id, CharSequence text);

    void onCommand(byte commandCode);

    void onConnect(String name, String model, int major, int minor, Map<String, String> keyMap);

    void setPowerState(boolean powerState);

    void onDisconnect();

    void onAction(int actionId, Bundle extras);

    void onHideIme();

    void onTextAfterCursor(long id, CharSequence text);

    void onRequestSent(int imeAction, String label, BuildInfo info);

    void onExtractedText(long id, ExtractedText extractedText);

    void onData(String type, int state, int error, byte[] data);

    void onCapabilities(TvCapabilities capabilities);

    void onSelectedText(long id, CharSequence text);

    void onError(int cause);

    void onNamedValue(String name, int value);

    void onKeyUp(byte keyCode);

    void onStop();
}
