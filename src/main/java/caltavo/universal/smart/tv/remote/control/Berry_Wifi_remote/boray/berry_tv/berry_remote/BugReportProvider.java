package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import java.io.File;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class BugReportProvider extends DocumentsProvider {
    /**
     * Column sets this provider reports for roots and for documents.
     */
    private static final String[] ROOT_PROJECTION = new String[]{
            DocumentsContract.Root.COLUMN_ROOT_ID,
            DocumentsContract.Root.COLUMN_FLAGS,
            DocumentsContract.Root.COLUMN_ICON,
            DocumentsContract.Root.COLUMN_TITLE,
            DocumentsContract.Root.COLUMN_DOCUMENT_ID,
    };

    private static final String[] DOCUMENT_PROJECTION = new String[]{
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_FLAGS,
            DocumentsContract.Document.COLUMN_SIZE,
    };

    /**
     * bugreports/ under app-specific external storage. If getExternalFilesDir returns null, the
     * result is the relative path bugreports/. The directory is not created here.
     */
    static File getBugReportDir(Context context) {
        return new File(context.getExternalFilesDir(null), "bugreports/");
    }
}
