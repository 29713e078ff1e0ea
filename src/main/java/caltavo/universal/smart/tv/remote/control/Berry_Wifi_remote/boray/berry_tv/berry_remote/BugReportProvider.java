/*
 * Exposes one fixed directory of bug report files through the Storage Access Framework as a flat,
 * read-only tree. queryRoots advertises a single local-only root whose document id, bugreports, is
 * also the id of the directory document. Every other document id is a file name resolved inside
 * getBugReportDir. addRow builds the metadata row for either case, and openDocument opens the
 * named file for reading.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;

import caltavo.universal.smart.tv.remote.control.R;

/**
 * Serves the bug reports TvRemoteService saves (one root, the bugreports directory; a document id
 * is a file name in it), so the share intent can hand them out by content URI.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class BugReportProvider extends DocumentsProvider {
    /**
     * Serves as the root id, the directory's document id and its display name; addRow uses it to
     * tell the directory from a file.
     */
    private static final String ROOT_ID = "bugreports";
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

    static File getBugReportDir(Context context) {
        // The folder sits under the app's external files directory; every query and open resolves
        // ids against it afresh, so files added later appear without a refresh.
        return new File(context.getExternalFilesDir(null), "bugreports/");
    }

    /** The authority this provider is declared under in the manifest. */
    static String getAuthority(Context context) {
        return context.getPackageName() + ".bugreports";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // A caller's projection narrows the columns; MatrixCursor drops any added value whose
        // column it does not contain.
        MatrixCursor result = new MatrixCursor(projection != null ? projection : ROOT_PROJECTION);
        result.newRow()
                .add(DocumentsContract.Root.COLUMN_ROOT_ID, ROOT_ID)
                .add(DocumentsContract.Root.COLUMN_FLAGS, DocumentsContract.Root.FLAG_LOCAL_ONLY)
                .add(DocumentsContract.Root.COLUMN_ICON, R.drawable.ic_notification)
                .add(DocumentsContract.Root.COLUMN_TITLE, getContext().getString(R.string.app_name))
                .add(DocumentsContract.Root.COLUMN_DOCUMENT_ID, ROOT_ID);
        return result;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
        addRow(result, documentId);
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
        // The parent id and sort order are not consulted: every file in the folder is listed, in
        // listFiles order. listFiles returns null when the folder does not exist, which leaves the
        // cursor empty.
        File[] files = getBugReportDir(getContext()).listFiles();
        if (files != null) {
            for (File file : files) addRow(result, file.getName());
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        // The requested mode is not consulted; the file is always opened read-only, and a missing
        // name throws FileNotFoundException.
        return ParcelFileDescriptor.open(new File(getBugReportDir(getContext()), documentId),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private void addRow(MatrixCursor result, String documentId) {
        MatrixCursor.RowBuilder row = result.newRow()
                .add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, documentId)
                .add(DocumentsContract.Document.COLUMN_FLAGS, 0);
        if (ROOT_ID.equals(documentId)) {
            row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.MIME_TYPE_DIR)
                    .add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, ROOT_ID);
        } else {
            File file = new File(getBugReportDir(getContext()), documentId);
            // The type comes from the name alone: shot.png gives image/png, while report.zip or
            // any other name gives application/zip.
            row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, documentId.endsWith(".png") ? "image/png" : "application/zip")
                    .add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, documentId)
                    .add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, file.lastModified())
                    .add(DocumentsContract.Document.COLUMN_SIZE, file.length());
        }
    }
}
