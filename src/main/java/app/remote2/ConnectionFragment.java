/*
 * Shows the host name of the current connection together with either a connected icon and
 * Disconnect button or a progress spinner, chosen by an integer state code. The hosting
 * berry_CoreRemoteActivity pushes codes in through updateState, and onResume pulls the current one
 * from getConnectionState, so a change missed while paused is shown on return. The paused flag is
 * true until the first onResume and again after each onPause, and while it is set updateState does
 * nothing.
 */
package app.remote2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.berry_CoreRemoteActivity;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.ConnectionManager;
import caltavo.universal.smart.tv.remote.control.R;
import app.discovery.ConnectionInfo;

/**
 * ConnectionFragment displays the current host name and disconnect button.
 */
public class ConnectionFragment extends Fragment {
    public berry_CoreRemoteActivity activity;
    private View connectedIcon;
    private View connectingProgress;
    private TextView hostNameView;
    private Button disconnectButton;
    /**
     * Starting at true also drops updateState calls that arrive before onCreateView has set the
     * view fields.
     */
    private boolean paused = true;

    public void updateState(int newState) {
        if (paused) {
            return;
        }

        ConnectionInfo ci = ConnectionManager.getConnectionInfo(this.getActivity());
        // With no ConnectionInfo the host name is cleared to an empty string.
        CharSequence hostName = ci != null ? ci.getHostName() : "";
        hostNameView.setText(hostName);

        switch (newState) {
            case 1:
                connectedIcon.setVisibility(View.VISIBLE);
                connectingProgress.setVisibility(View.GONE);
                disconnectButton.setVisibility(View.VISIBLE);
                disconnectButton.setText(getString(R.string.connection_manager_action_disconnect));
                break;
            // The button is made INVISIBLE, not GONE, so it keeps its space in the layout.
            case 2:
            case 3:
            case 5:
                connectedIcon.setVisibility(View.GONE);
                connectingProgress.setVisibility(View.VISIBLE);
                disconnectButton.setVisibility(View.INVISIBLE);
                break;
            // Any other code only logs; the views keep whatever state they last had.
            default:
                Log.e("AtvRemote.ConnctnFrgmnt", "Should not show ConnectionFragment if connection has failed");
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails for any other host, and the exception is rethrown with a message
            // naming the required activity.
            activity = (berry_CoreRemoteActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment can only be added to berry_CoreRemoteActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.connection_fragment, container, false);
        hostNameView = fragmentView.findViewById(R.id.connection_host_name);
        connectedIcon = fragmentView.findViewById(R.id.connected_icon);
        connectingProgress = fragmentView.findViewById(R.id.connecting_progress);
        disconnectButton = fragmentView.findViewById(R.id.connection_button);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.disconnect();
            }
        });
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        updateState(activity.getConnectionState());
    }

}
