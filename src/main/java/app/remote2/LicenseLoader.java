package app.remote2;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

/**
 * Meant for a worker thread. It touches no views and reports only by posting to the given handler.
 */
class LicenseLoader implements Runnable {
    private final Handler handler;
    private final Resources resources;

    public LicenseLoader(Handler handler, Resources res) {
        this.handler = handler;
        this.resources = res;
    }

    /**
     * Sends the license text to the handler (what 0), or what 1 on failure.
     */
    @Override
    public void run() {
        StringBuilder licenseSb = new StringBuilder();
        try {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = licenseSb.toString();
            handler.sendMessage(msg);
        } catch (Exception e) {
            // The failure message carries no obj, so receivers check what before reading it.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
}
