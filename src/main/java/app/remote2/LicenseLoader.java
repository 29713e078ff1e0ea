/*
 * Reads the raw licenses resource line by line on whatever thread runs it and reports the result
 * to a Handler as a Message.
 */
package app.remote2;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import caltavo.universal.smart.tv.remote.control.R;

class LicenseLoader implements Runnable {
    private final Handler handler;
    private final Resources resources;

    public LicenseLoader(Handler handler, Resources res) {
        this.handler = handler;
        this.resources = res;
    }

    /**
     * Sends the license text (res/raw/licenses.html) to the handler (what 0), or what 1 on failure.
     */
    @Override
    public void run() {
        StringBuilder licenseSb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                resources.openRawResource(R.raw.licenses), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // readLine drops line endings, so each line gets '\n' back and the text ends with
                // one newline.
                licenseSb.append(line).append('\n');
            }
            Message msg = new Message();
            msg.what = 0;
            msg.obj = licenseSb.toString();
            handler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
}
