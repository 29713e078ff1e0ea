package caltavo.universal.smart.tv.remote.control.Acts;

import androidx.viewpager.widget.ViewPager;

import caltavo.universal.smart.tv.remote.control.R;

import remotes.IrRemotesKt;

/**
 * The IR remote of one popular brand (the "brand_name" extra, one of those popularBrandRemote
 * knows): the tabs screen with that brand's single page. Title, back, native ad and the recorded
 * remote come from the tabs screen; the record names this screen, so a saved one reopens here.
 */
public class Berry_IR_Main_Activity extends Berry_IR_Tabs_Activity {

    @Override
    public void setupBrandTabs() {
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(IrRemotesKt.popularBrandRemote(brandName), brandName);
        ((ViewPager) findViewById(R.id.view_pager)).setAdapter(adapter);
    }
}
