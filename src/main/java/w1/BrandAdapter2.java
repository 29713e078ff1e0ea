package w1;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import adapter.BrandAdapter;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.Berry_RemoteActivity;
import model.BrandItem;

/** The smart-TV brand list: as the IR list, but a tap opens the Wi-Fi remote. */
public class BrandAdapter2 extends BrandAdapter {
    public BrandAdapter2(ArrayList<BrandItem> items, OnBrandClickListener listener) {
        super(items, listener::onTvSearchResult);
    }

    @Override
    protected void openBrand(Context context, String brandName) {
        context.startActivity(new Intent(context, Berry_RemoteActivity.class));
    }

    public interface OnBrandClickListener {
        void onTvSearchResult(boolean tvFind);
    }
}
