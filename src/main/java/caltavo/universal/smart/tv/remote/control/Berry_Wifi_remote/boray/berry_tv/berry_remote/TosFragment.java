/*
 * Runs a two-page Terms of Service flow inside a child fragment container: an agreement page, then
 * a disclosure page. Acceptance of each page is stored through ConnectionManager. The host
 * activity learns the outcome through Listener. onCreate picks the starting page from the stored
 * agreement flag. onResume either finishes at once, when both flags are stored, or shows that
 * page. Accepting the agreement moves to the disclosure page with a shared-element transition.
 * Accepting the disclosure, or leaving either page, is logged and reported to the host.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.content.Context;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.remote.AnalyticsLogger;
import caltavo.universal.smart.tv.remote.control.R;

/**
 * A <code>Fragment</code> that manages the Terms of Service agreement and disclosure.
 */
public class TosFragment extends Fragment implements AgreementFragment.Listener,
    DisclosureFragment.Listener {

  /**
   * Implemented by the host activity: onTosExit is called when the user leaves either page, and
   * onTosAccepted when the disclosure is accepted or both flags are already stored.
   */
  public interface Listener {
    void onTosExit();
    void onTosAccepted();
  }

  private Listener listener;
  /**
   * Stays -1 until onCreate sets 0 (agreement) or 1 (disclosure); any other value makes
   * showCurrentFragment log an error and show nothing.
   */
  private int currentPage = -1;
  private AgreementFragment agreementFragment = null;
  private DisclosureFragment disclosureFragment = null;

  private void logEvent(int stringId) {
    Context context = getActivity();
    AnalyticsLogger.logEvent(context, context.getString(stringId));
  }

  /**
   * Pairs the agreement page's buttons view with the shared transition name, so those buttons
   * animate into the disclosure page using the AutoTransition set in onCreate.
   */
  private void replaceWithTransition(Fragment newFragment) {
    if (newFragment != null) {
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.addSharedElement(agreementFragment.getButtonsView(), getString(R.string.buttons_transition_name));
      transaction.replace(R.id.tos_fragment_container, newFragment).commit();
    }
  }

  private void replaceFragment(Fragment newFragment) {
    if (newFragment != null) {
      getChildFragmentManager().beginTransaction().replace(R.id.tos_fragment_container, newFragment).commit();
    }
  }

  /**
   * Displays the fragment that belongs to the current page.
   */
  private void showCurrentFragment() {
    switch (currentPage) {
      case 0:
        replaceFragment(agreementFragment);
        break;
      case 1:
        replaceFragment(disclosureFragment);
        break;
      default:
        Log.e("AtvRemote.berry_TosFragment", "Updating to undefined current fragment");
        break;
    }
  }

  @Override
  public void onAgreementAccepted() {
    // The flag is stored before the page switch, so a later onCreate starts directly at page 1.
    setAgreementAccepted();
    logEvent(R.string.agreement_accept);
    currentPage = 1;
    replaceWithTransition(disclosureFragment);
  }

  @Override
  public void onAgreementExit() {
    logEvent(R.string.agreement_exit);
    listener.onTosExit();
  }

  @Override
  public void onDisclosureInformed() {
    setDisclosureInformed();
    logEvent(R.string.disclosure_informed);
    listener.onTosAccepted();
  }

  @Override
  public void onDisclosureExit() {
    logEvent(R.string.disclosure_exit);
    listener.onTosExit();
  }

  public boolean isDisclosureAccepted() {
    return ConnectionManager.isDisclosureAccepted(getContext());
  }

  public boolean isAgreementAccepted() {
    return ConnectionManager.isAgreementAccepted(getContext());
  }

  public void setDisclosureInformed() {
    ConnectionManager.setDisclosureInformed(getContext(), true);
  }

  public void setAgreementAccepted() {
    ConnectionManager.setAgreementAccepted(getContext(), true);
  }

  ////////////////////////////////////////////////
  ///   Fragment Life Cycle Callbacks          ///
  ////////////////////////////////////////////////

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement Listener; otherwise attaching fails with a ClassCastException.
    if (context instanceof Listener) {
      listener = (Listener) context;
    } else {
      throw new ClassCastException(context.toString()
          + " must implement TosFragment.Listener.");
    }
  }

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);

    agreementFragment = new AgreementFragment();
    disclosureFragment = new DisclosureFragment();

    // The disclosure page slides in and the agreement page slides out, while the shared buttons
    // move with AutoTransition.
    disclosureFragment.setSharedElementEnterTransition(new AutoTransition());

    disclosureFragment.setEnterTransition(
        TransitionInflater.from(getContext()).inflateTransition(R.transition.slide_in_transition));
    agreementFragment.setExitTransition(
        TransitionInflater.from(getContext()).inflateTransition(R.transition.slide_out_transition));

    // If the agreement was accepted in an earlier session, the flow starts on the disclosure page.
    if (!isAgreementAccepted()) {
      currentPage = 0;
    } else {
      currentPage = 1;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    View fragmentView = inflater.inflate(R.layout.tos_fragment, container, false);

    return fragmentView;
  }

  @Override
  public void onDetach() {
    // Drops the host reference taken in onAttach.
    listener = null;
    super.onDetach();
  }

  @Override
  public void onResume() {
    super.onResume();
    // When both stored flags are set, control passes straight to the host without showing either
    // page.
    if (isAgreementAccepted() && isDisclosureAccepted()) {
      listener.onTosAccepted();
    } else {
      showCurrentFragment();
    }
  }
}
