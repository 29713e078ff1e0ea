package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Trampoline with no UI that forwards to berry_CoreRemoteActivity, through Berry_FirstRunActivity
 * on the first run.
 */
public class Berry_RemoteActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent(); // 获取启动本activity的intent
        // Reusing the launching intent carries its extras and data over.
        // Until the terms, the disclosure and the location permission are through, the first run
        // comes before the core remote; it opens the core remote itself.
        boolean ready = TosPreferences.isTosAccepted(this)
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        intent.setClass(this, ready ? berry_CoreRemoteActivity.class : Berry_FirstRunActivity.class); // 将要转发这个intent
        // The AND keeps only the NEW_TASK bit and clears every other launch flag.
        intent.setFlags(intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent); // 开始一个新activity。
        finish();
    }

}
