package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Trampoline with no UI that forwards straight to berry_CoreRemoteActivity.
 */
public class Berry_RemoteActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent(); // 获取启动本activity的intent
        // Reusing the launching intent carries its extras and data over.
        intent.setClass(this, berry_CoreRemoteActivity.class); // 将要转发这个intent
        // The AND keeps only the NEW_TASK bit and clears every other launch flag.
        intent.setFlags(intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent); // 开始一个新activity。
        finish();
    }

}
