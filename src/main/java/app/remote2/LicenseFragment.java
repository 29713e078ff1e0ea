/*
 * Shows the bundled open-source license HTML in a WebView, loading it on a background thread.
 * onCreateView shows a spinner and starts a LicenseLoader thread. The loader's message comes back
 * through a Handler that either reveals the page or shows a toast.
 */
package app.remote2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import caltavo.universal.smart.tv.remote.control.R;

public class LicenseFragment extends Fragment {
    private Handler handler;
    private WebView webView;
    private ProgressBar progressBar;

    public void showUnavailable() {
        Toast toast = Toast.makeText(getActivity(), R.string.license_activity_unavailable,
                Toast.LENGTH_LONG);
        toast.show();
    }

    public void showLicense(String license) {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // With a null base URL and text/html in utf-8, the string is rendered as HTML as it is.
        webView.loadDataWithBaseURL(null, license, "text/html", "utf-8", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_license, container, false);

        webView = fragmentView.findViewById(R.id.license);
        // The WebView stays hidden and the spinner stays shown until showLicense runs; on failure
        // both stay as they are.
        webView.setVisibility(View.INVISIBLE);
        progressBar = fragmentView.findViewById(R.id.license_progress);
        progressBar.setVisibility(View.VISIBLE);

        // Created on the thread running onCreateView, so handleMessage runs on that thread and may
        // touch the views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    showLicense((String) msg.obj);
                } else {
                    showUnavailable();
                }
            }
        };
        new Thread(new LicenseLoader(handler, getResources())).start();

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
