package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import caltavo.universal.smart.tv.remote.control.R;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

/**
 * Passcode entry screen. The host activity receives the code or a cancel through PairingListener.
 */
public class PairingFragment extends Fragment {
    /**
     * Pairing listener interface
     */
    public interface PairingListener {
        /**
         * This method is called once the user submits the passcode on-screen.
         *
         * @param code The passcode.
         */
        void submitCode(String code);

        /**
         * This method is called when the pairing is cancelled.
         */
        void onPairingCancelled();
    }
    /** Holds listener to pass on the passcode event **/
    public PairingFragment.PairingListener pairingListener;

    /** Holds a reference to the button allowing the user to submit a passcode **/
    public Button okButton;

    /** Holds the fragment's root view **/
    private View rootView;

    /** Holds the passcode entered by the user **/
    String otp;

    /** Holds a reference to the cancel button **/
    private Button cancelButton;

    /** Holds a reference to the OTP view - the passcode textbox **/
    private OtpView otpView;

    /** Flag used to determine if the user submitted the passcode or cancelled the pairing **/
    public boolean submitted;

    private void showKeyboard() {
        otpView.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(otpView, 0);
    }

    /**
     * Leaving without submitting counts as a cancel. The keyboard is hidden either way.
     */
    public void cancelIfNotSubmitted() {
        if (!submitted) {
            pairingListener.onPairingCancelled();
        }

        hideKeyboard();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(otpView.getWindowToken(), 0);
    }

    /**
     * The host activity must implement PairingListener, or attaching throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof PairingFragment.PairingListener)) {
            throw new ClassCastException(activity.toString() + " must implement PairingListener");
        }
        pairingListener = (PairingFragment.PairingListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pairing, container, false);
        otpView = rootView.findViewById(R.id.otp_view);
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String code) {
                // Keeps the last completed code. submitCode receives it only while the field still
                // shows it, and null if OK is pressed before the code is complete.
                otp = code;
                Log.d("onOtpCompleted=>", code);
            }
        });

        cancelButton = rootView.findViewById(R.id.pairing_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marked as handled, so the onPause that follows does not report a second cancel.
                submitted = true;
                hideKeyboard();
                pairingListener.onPairingCancelled();
            }
        });

        okButton = rootView.findViewById(R.id.pairing_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Set before notifying so a later onPause does not also report a cancel.
              submitted = true;
                hideKeyboard();
                // Disabled after one submit, until the next resume.
                okButton.setEnabled(false);
                otpView.setEnabled(true);
                pairingListener.submitCode(otpView.getText().toString().equals(otp) ? otp : null);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        cancelIfNotSubmitted();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume starts a fresh attempt: the flag is cleared, OK enabled, the field emptied
        // and the keyboard shown.
        submitted = false;
        okButton.setEnabled(true);
        otpView.setText("");
        showKeyboard();
    }
}
