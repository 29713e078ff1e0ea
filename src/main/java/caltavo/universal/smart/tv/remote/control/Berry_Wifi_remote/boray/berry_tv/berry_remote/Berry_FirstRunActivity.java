/*
 * Keeps the core remote closed until the terms are accepted and the coarse location permission is
 * held. On create it installs TosFragment if the terms are not yet accepted; accepting calls
 * onTosAccepted, which removes the fragment and asks for the permission. onResume drives the rest:
 * once the terms are accepted it opens berry_CoreRemoteActivity if the permission is held, and
 * otherwise it requests the permission or, after a denial, shows the permission-denied screen with
 * its exit and settings buttons. permissionState carries a denial from onRequestPermissionsResult
 * to the next onResume.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import caltavo.universal.smart.tv.remote.control.R;

import host.HostActivity;

public class Berry_FirstRunActivity extends HostActivity implements TosFragment.Listener {
    private static final String TAG = "AtvRemote.FirstRnActvty";
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * Switch for the debug logs; false leaves only the warnings.
     */
    private static boolean debug = false;
    private TosFragment permissionFragment;

    /**
     * Starts at -1, which matches neither state constant, so updatePermissionState only logs a
     * warning until a real state is assigned.
     */
    private int permissionState;

    /**
     * True only when the terms screen has been shown and accepted; a fresh install returns false.
     */
    public boolean isLocationReady() {
        if (TosPreferences.isTosShown(getApplicationContext())) {
            return TosPreferences.isTosAccepted(getApplicationContext());
        } else {
            return false;
        }
    }

    @Override
    public void onTosExit() {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.first_run_activity);

        permissionState = -1;

        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's system details page so a denied permission can be granted by
                // hand; on return, onResume finds the permission and opens the core remote.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });

        if (!isLocationReady()) {
            // This fragment will install a tos/permission UI.
            permissionFragment = new TosFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_content, permissionFragment).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permissions granted, onResume will update.
                    return;
                }
                // Not all permissions are granted, show permission-required UI.
                Log.w(TAG, "Not all permissions are granted.");
                // Only the state is recorded here; the screen appears on the following onResume,
                // which keeps DENIED rather than asking again.
                permissionState = PERMISSIONS_DENIED_STATE;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the terms are still pending, the fragment stays on screen and nothing else
        // happens.
        if (!isLocationReady()) {
            return;
        }

        if (hasLocationPermission()) {
            openCoreRemote();
        } else {
            if (permissionState != PERMISSIONS_DENIED_STATE) {
                permissionState = REQUEST_PERMISSIONS_STATE;
            }
            updatePermissionState();
        }
    }

    @Override
    public void onTosAccepted() {

        if (hasLocationPermission()) {
            openCoreRemote();
        } else {
            if (permissionFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(permissionFragment).commit();
                permissionFragment = null;
            }
            permissionState = REQUEST_PERMISSIONS_STATE;
            updatePermissionState();
        }
    }

    private void requestLocationPermission() {
        // Hide the normal content as permission UI is presented in a dialog.
        findViewById(R.id.activity_content).setVisibility(View.INVISIBLE);
        // The system dialog pauses this activity; its answer arrives in onRequestPermissionsResult
        // under request code 1.
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    private void showPermissionDenied() {
        if (debug) Log.d(TAG, "About to show permission-denied screen");
        findViewById(R.id.activity_content).setVisibility(View.VISIBLE);
        findViewById(R.id.permission_denied_screen).setVisibility(View.VISIBLE);
    }

    private void openCoreRemote() {
        startActivity(new Intent(this, berry_CoreRemoteActivity.class));
        // Finishing removes this screen from the back stack, so going back from the core remote
        // does not return here.
        finish();
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void updatePermissionState() {
        switch (permissionState) {
            case REQUEST_PERMISSIONS_STATE:
                if (debug) Log.d(TAG, "Entering REQUEST_PERMISSIONS_STATE.");
                requestLocationPermission();
                break;
            case PERMISSIONS_DENIED_STATE:
                if (debug) Log.d(TAG, "Entering PERMISSIONS_DENIED_STATE.");
                showPermissionDenied();
                break;
            default:
                Log.w(TAG, "Trying to update to undefined state.");
        }
    }

    /**
     * Request is 1 and denied is 2; the initial -1 falls to the default branch.
     */
    private static final int PERMISSIONS_DENIED_STATE = 2;
    private static final int REQUEST_PERMISSIONS_STATE = 1;
}
