package app.remote2;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

/**
 * Objects that contain these methods are able to return EditorInfo and ExtractedText.
 */
public interface EditorInfoSource {
    /**
     * Editor state for the current input; getExtractedText supplies its text.
     */
    EditorInfo getEditorInfo();

    ExtractedText getExtractedText();
}
