/*
 * Shows a fixed four-row list of app information and acts on the row tapped. Each row is a string
 * resource ID: the adapter turns it into the title, adds the installed version under the version
 * row only, and hides the divider under the last row. The click listener compares the tapped ID
 * with the same resources. The licenses row goes to the hosting berry_CoreRemoteActivity, and the
 * privacy and terms rows launch a view intent carrying a locale tag from LocaleUtils.
 */
package app.remote2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.berry_CoreRemoteActivity;
import caltavo.universal.smart.tv.remote.control.R;

public class AboutFragment extends Fragment {

    /**
     * Creates a fragment to show app information
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_about, container, false);

        // The array order is the on-screen order; the version row is last, so it is the one drawn
        // without a separator.
        Integer[] items = new Integer[]{
                R.string.terms_of_service,
                R.string.privacy_policy,
                R.string.open_source_licenses,
                R.string.version,
        };
        // getView is overridden and inflates list_item_about itself, so the adapter never uses the
        // -1 layout argument.
        @SuppressWarnings("unchecked")
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getActivity(), -1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Integer item = getItem(position);
                if (convertView == null) {
                    // Recycled rows are reused as they come, so every branch below sets visibility
                    // explicitly; a row that once showed the version text or hid its separator
                    // gets the right state again.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_about, parent, false);
                }
                TextView titleView = convertView.findViewById(R.id.title);
                titleView.setText(getString(item));

                TextView descriptionView = convertView.findViewById(R.id.description);
                // R.string.version is an int, so item is unboxed and the IDs are compared by
                // value, not by reference.
                if (item == R.string.version) {
                    // Falls back to version_unknown when there is no PackageManager or when
                    // looking up the app's own package throws NameNotFoundException.
                    String description = getString(R.string.version_unknown);
                    PackageManager pm = parent.getContext().getPackageManager();
                    if (pm != null) {
                        try {
                            PackageInfo packageInfo = pm.getPackageInfo(parent.getContext().getPackageName(), 0);
                            description = packageInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            // version stays unknown
                        }
                    }
                    descriptionView.setText(description);
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
                View separatorView = convertView.findViewById(R.id.separator);
                // With four items getCount() - 1 is 3, so only the version row hides its
                // separator.
                if (position == getCount() - 1) {
                    separatorView.setVisibility(View.GONE);
                } else {
                    separatorView.setVisibility(View.VISIBLE);
                }
                return convertView;
            }
        };
        ListView listView = fragmentView.findViewById(R.id.about_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentActivity activity = getActivity();
                int idx = adapter.getItem(position);
                if (idx == R.string.open_source_licenses) {
                    // If the host is any other activity, tapping this row does nothing.
                    if (activity instanceof berry_CoreRemoteActivity) {
                        ((berry_CoreRemoteActivity) activity).showLicenses();
                    }
                } else if (idx == R.string.privacy_policy) {
                    // The app's page in the current locale: the tag LocaleUtils.getLocaleTag
                    // returns (e.g. "en-US") is its hl parameter.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy_policy.html?hl=" + LocaleUtils.getLocaleTag(activity, LocaleUtils.PRIVACY_POLICY_TAGS))));

                } else if (idx == R.string.terms_of_service) {
                    // Built like the privacy link; both tag types give the same dash-separated
                    // locale string.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/terms_of_service.html?hl=" + LocaleUtils.getLocaleTag(activity, LocaleUtils.TERMS_OF_SERVICE_TAGS))));
                }
            }
        });

        return fragmentView;
    }
}
