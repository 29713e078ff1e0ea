/*
 * Lets the user name a remote, pick a room label and an icon, and then store the remote in the app
 * database. onCreate reads the brand_name, act_name and tv_type extras, with tv_type falling back
 * to "IR". It wires every control to onClick, selects the first room and icon, and then applies
 * the saved language. onClick keeps the current room and icon in fields so the next pick can clear
 * the old highlight. Either save control waits for the interstitial callback, which starts
 * SaveRemoteTask, signals remoteSavedLiveData and finishes the activity.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Add_Recent;

import app.ads.NativeAdLoader;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.ads.InterstitialAdManager;

import app.remote.AppPrefs;

import app.remote.AppUtils;

import caltavo.universal.smart.tv.remote.control.R;

import locale.LocaleStore;

import base.BaseActivity;

import database.AppDatabase;

import database.RemoteEntity;

import java.util.Locale;

public class Berry_AddToRecentActivity extends BaseActivity implements View.OnClickListener {
    ImageView back, selectedIconImage, box1, box2, box3, saveImg;
    ConstraintLayout room1, room2, room3, room4, room5, room6, icon1, icon2, icon3, icon4;
    Button btn_save, btnskip;
    EditText remoteNameText;
    /**
     * dBrandName is a copy of the brand extra and is the key SaveRemoteTask looks up and stores.
     * Room picks change only the name text, never this value.
     */
    String brandName, tvType, actName, dBrandName;
    /**
     * Hold the views that are highlighted now, so the next pick can reset them before the fields
     * are replaced.
     */
    View selectedRoom, selectedIcon;


    /**
     * Ranges 1 to 4 and is saved as the entity's icon index. RecentRemotesAdapter draws 1, 2 and 3
     * with their own images and shows any other value, including 4, with the first one.
     */
    int selectedIconInd = 1;


    /**
     * Runs from the interstitial callback. When an ad was shown, the action counter returns to 0.
     * The background save is started before finish(), and the task still reads this activity's
     * fields when it runs.
     */
    private void saveRemoteNPower(boolean adShown) {
        if (adShown) AppPrefs.getInstance(this).setUserActionCounter(0);
        new SaveRemoteTask().execute();
        AppUtils.remoteSavedLiveData.setValue(true);
        finish();
    }

    /**
     * Same steps as saveRemoteNPower, reached from the save_btn image rather than the save_tv
     * button.
     */
    private void saveRemoteNSkip(boolean adShown) {
        if (adShown) AppPrefs.getInstance(this).setUserActionCounter(0);
        new SaveRemoteTask().execute();
        AppUtils.remoteSavedLiveData.setValue(true);
        finish();
    }

    // Marks the previously selected room as unselected and the new one as selected.
    public void highlightRoom(View bg, View selected) {
        bg.setBackground(null);
        bg.setBackground(ContextCompat.getDrawable(this, R.drawable.recent_unselected_bg));
        // The selected drawable is applied last, so when both arguments are the same view, as in
        // onCreate, that view ends up selected.
        selected.setBackground(ContextCompat.getDrawable(this, R.drawable.recent_selected_bg));

    }

    /**
     * Clears the old icon's background and tints its image with the unselection colour, then marks
     * the new one. Because the selection tint comes last, passing the same image twice leaves it
     * selected.
     */
    public void highlightIcon(View bg, View selected, ImageView box, ImageView box2) {
        bg.setBackground(null);
        selected.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_recent_selected_bg));
        box.setColorFilter(getResources().getColor(R.color.unselection_color));
        box2.setColorFilter(getResources().getColor(R.color.selection_color));


    }

    /**
     * Writes the language code into the resources configuration and then calls
     * onConfigurationChanged, which here only delegates to super. Views inflated before this call
     * keep their text. Strings looked up afterwards, such as the room labels set in onClick, use
     * the new locale.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onClick(View v) {
        // The default room puts back the brand name from the intent.
        if (v.getId() == R.id.defaultlo) {
            remoteNameText.setText(dBrandName);
            highlightRoom(selectedRoom, room1);
            selectedRoom = room1;

        } else if (v.getId() == R.id.bedroomlo) {
            // Every other room replaces the editable name with a localized room label. The stored
            // brand key stays dBrandName, so a remote saved under "Bedroom" keeps its brand as the
            // key and the room label as its display name.
            highlightRoom(selectedRoom, room2);
            selectedRoom = room2;
            remoteNameText.setText(R.string.bedroom);

        } else if (v.getId() == R.id.livingroomlo) {
            highlightRoom(selectedRoom, room3);
            selectedRoom = room3;
            remoteNameText.setText(R.string.livingroom);

        } else if (v.getId() == R.id.bathroomlo) {
            highlightRoom(selectedRoom, room4);
            selectedRoom = room4;
            remoteNameText.setText(R.string.bathroom);

        } else if (v.getId() == R.id.hometheaterlo) {
            highlightRoom(selectedRoom, room5);
            selectedRoom = room5;
            remoteNameText.setText(R.string.home_theater);

        } else if (v.getId() == R.id.officelo) {
            highlightRoom(selectedRoom, room6);
            selectedRoom = room6;
            remoteNameText.setText(R.string.office);

        } else if (v.getId() == R.id.sl_icon_1) {
            // highlightIcon is called before the fields change, because it needs the previous icon
            // and image to clear them.
            selectedIconInd = 1;
            highlightIcon(selectedIcon, icon1, selectedIconImage, box1);
            selectedIcon = icon1;
            selectedIconImage = box1;
        } else if (v.getId() == R.id.sl_icon_2) {
            selectedIconInd = 2;
            highlightIcon(selectedIcon, icon2, selectedIconImage, box2);
            selectedIcon = icon2;
            selectedIconImage = box2;
        } else if (v.getId() == R.id.sl_icon_3) {
            selectedIconInd = 3;
            highlightIcon(selectedIcon, icon3, selectedIconImage, box3);
            selectedIcon = icon3;
            selectedIconImage = box3;
        } else if (v.getId() == R.id.sl_icon_4) {
            selectedIconInd = 4;
            highlightIcon(selectedIcon, icon4, selectedIconImage, box1);
            selectedIcon = icon4;
            selectedIconImage = box1;
        } else if (v.getId() == R.id.back_btn || v.getId()==R.id.skip_tv) {
            // Back and skip both close the screen without saving anything.
            finish();
        } else if (v.getId() == R.id.save_tv) {
            // The name is trimmed first, so "   " counts as empty and only shows the toast.
            if (TextUtils.isEmpty(remoteNameText.getText().toString().trim())) {
                Toast.makeText(this, R.string.enter_remote_name, Toast.LENGTH_SHORT).show();
            } else {

                // Nothing is stored until the ad manager calls back.
                InterstitialAdManager.getInstance().showInterstitial(this, adShown -> saveRemoteNPower(adShown));
            }


        } else if (v.getId() == R.id.save_btn) {
            // Same check as save_tv, but the callback goes to saveRemoteNSkip.
            if (TextUtils.isEmpty(remoteNameText.getText().toString().trim())) {
                Toast.makeText(this, R.string.enter_remote_name, Toast.LENGTH_SHORT).show();
            } else {

                InterstitialAdManager.getInstance().showInterstitial(this, adShown -> saveRemoteNSkip(adShown));
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_recent_berry);
        // save_tv is a Button and save_btn is an ImageView, and both save controls are handled in
        // onClick.
        btn_save = findViewById(R.id.save_tv);
        saveImg = findViewById(R.id.save_btn);
        btnskip = findViewById(R.id.skip_tv);
        // getStringExtra returns null when an extra is absent, and that null is then used as both
        // the name text and the database key.
        brandName = getIntent().getStringExtra("brand_name");
        actName = getIntent().getStringExtra("act_name");
        dBrandName = brandName;

        // A missing tv_type defaults to "IR". RecentRemotesAdapter only treats "WIFI" as the
        // shared Wi-Fi screen, so these remotes reopen through act_name.
        if (getIntent() != null && getIntent().getStringExtra("tv_type") != null) {
            tvType = getIntent().getStringExtra("tv_type");

        } else {
            tvType = "IR";
        }

        new NativeAdLoader().loadOtherNativeAd(this, findViewById(R.id.fl_adplaceholder), false);

        room1 = findViewById(R.id.defaultlo);
        room2 = findViewById(R.id.bedroomlo);
        room3 = findViewById(R.id.livingroomlo);
        room4 = findViewById(R.id.bathroomlo);
        room5 = findViewById(R.id.hometheaterlo);
        room6 = findViewById(R.id.officelo);

        box1 = findViewById(R.id.sl_1);
        box2 = findViewById(R.id.sl_2);
        box3 = findViewById(R.id.sl_3);

        icon1 = findViewById(R.id.sl_icon_1);
        icon2 = findViewById(R.id.sl_icon_2);
        icon3 = findViewById(R.id.sl_icon_3);
        icon4 = findViewById(R.id.sl_icon_4);

        remoteNameText = findViewById(R.id.etRemoteName);
        remoteNameText.setText(brandName);
        back = findViewById(R.id.back_btn);
        room1.setOnClickListener(this);
        room2.setOnClickListener(this);
        room3.setOnClickListener(this);
        room4.setOnClickListener(this);
        room5.setOnClickListener(this);
        room6.setOnClickListener(this);
        icon1.setOnClickListener(this);
        icon2.setOnClickListener(this);
        icon3.setOnClickListener(this);
        icon4.setOnClickListener(this);
        back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        saveImg.setOnClickListener(this);
        btnskip.setOnClickListener(this);

        // At start, the previous and new selections are the same views, so these calls only mark
        // room1 and icon1 as selected.
        selectedIconInd = 1;
        selectedRoom = room1;
        selectedIcon = icon1;
        selectedIconImage = box1;
        highlightRoom(selectedRoom, room1);
        highlightIcon(selectedIcon, icon1, selectedIconImage, box1);
        LocaleStore localeStore = LocaleStore.getInstance(this);
        String savedLang = localeStore.getLanguageCode();
        // The locale is applied last, after the layout and initial texts are already set.
        setLocale(savedLang);
    }

    /**
     * Runs the database work off the main thread and reads the activity's current fields when it
     * executes.
     */
    class SaveRemoteTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Only stores the remote if none with this brand name exists yet.
            if (AppDatabase.getInstance(Berry_AddToRecentActivity.this).getDatabase().remoteDao().findByBrandName(dBrandName) == null) {
                RemoteEntity remote = new RemoteEntity();
                remote.setBrandName(dBrandName);
                // The name is trimmed, so " Bedroom " is saved as "Bedroom".
                remote.setRemoteName(remoteNameText.getText().toString().trim());
                remote.setType(tvType);
                remote.setIconIndex(selectedIconInd);
                remote.setActivityName(actName);
                // prune runs before each insert of a new remote.
                AppDatabase.getInstance(Berry_AddToRecentActivity.this).getDatabase().remoteDao().prune();
                AppDatabase.getInstance(Berry_AddToRecentActivity.this).getDatabase().remoteDao().insert(remote);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


}
