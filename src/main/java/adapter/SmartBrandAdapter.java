/*
 * Reuses BrandAdapter's rows, headers and search, and changes only where a brand tap leads.
 */
package adapter;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.Berry_RemoteActivity;
import model.BrandItem;

/** The smart-TV brand list: as the IR list, but a tap opens the Wi-Fi remote. */
public class SmartBrandAdapter extends BrandAdapter {
    public SmartBrandAdapter(ArrayList<BrandItem> items, TvFindCallback callback) {
        super(items, callback);
    }

    @Override
    protected void openBrand(Context context, String brandName) {
        // The brand name is not used: every brand opens the same Berry_RemoteActivity, with no
        // extras.
        context.startActivity(new Intent(context, Berry_RemoteActivity.class));
    }
}
