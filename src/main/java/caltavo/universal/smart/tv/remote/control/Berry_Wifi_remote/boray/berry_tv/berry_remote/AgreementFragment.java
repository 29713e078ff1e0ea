package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import caltavo.universal.smart.tv.remote.control.R;

/**
 * The terms page of TosFragment. Its answer goes to the parent fragment, a Listener.
 */
public class AgreementFragment extends Fragment {

  public interface Listener {
    void onAgreementAccepted();
    void onAgreementExit();
  }

  private View buttonsView;

  /** The row of buttons, shared with the disclosure page in the page transition. */
  public View getButtonsView() {
    return buttonsView;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    View view = inflater.inflate(R.layout.fragment_agreement, container, false);
    buttonsView = view.findViewById(R.id.agreement_buttons);
    final Listener listener = (Listener) getParentFragment();
    view.findViewById(R.id.agreement_ok_button).setOnClickListener(v -> listener.onAgreementAccepted());
    view.findViewById(R.id.agreement_exit_button).setOnClickListener(v -> listener.onAgreementExit());
    return view;
  }
}
