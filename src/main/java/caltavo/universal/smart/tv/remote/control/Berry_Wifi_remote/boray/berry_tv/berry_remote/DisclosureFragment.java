package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import caltavo.universal.smart.tv.remote.control.R;

/**
 * The page of TosFragment that tells what the location permission is used for. Its answer goes
 * to the parent fragment, a Listener.
 */
public class DisclosureFragment extends Fragment {

  public interface Listener {
    void onDisclosureInformed();
    void onDisclosureExit();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    View view = inflater.inflate(R.layout.fragment_disclosure, container, false);
    final Listener listener = (Listener) getParentFragment();
    view.findViewById(R.id.disclosure_ok_button).setOnClickListener(v -> listener.onDisclosureInformed());
    view.findViewById(R.id.disclosure_exit_button).setOnClickListener(v -> listener.onDisclosureExit());
    return view;
  }
}
