/*
 * Settings screen that stores a blocking mode and a notification flag in the "callBlockPrefs"
 * shared preferences. The checkbox writes "NOTIFY" as "on" or "off" on each change. A four-choice
 * boom menu writes "MODE" through setBlockingMode and shows the result in tvModes. onCreate reads
 * both values back, with defaults "black" and "on", to set the starting display.
 */
package com.elnemex.call.blocker;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomMenuButton;

import java.util.Locale;

public class SettingActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    TextView tvModes;

    /**
     * Holds the last mode chosen on this screen. The text shown at startup comes from the stored
     * preference, not from this field.
     */
    String blockingMode = "black";

    /**
     * Code that reads these settings must use this same file name and the keys "MODE" and
     * "NOTIFY".
     */
    String prefsName = "callBlockPrefs";

    /**
     * The order must match the menu arrays by index: the third button stores "black", and the
     * fourth stores "cancel".
     */
    String modes[] = {"all", "unsaved", "black", "cancel"};

    private BoomMenuButton bmbLeftBarAction;
    Dialog d;

    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        final AdView mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        if (mAdView != null)
        {
            mAdView.loadAd(adRequest);
        }
        // Hidden until onAdLoaded makes it visible, so a failed load leaves no gap.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener(){
            public void onAdLoaded(){
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        sessionManager = new SessionManager(this);

        sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        // A single editor is reused by both the checkbox listener and setBlockingMode; each
        // apply() writes asynchronously.
        editor = sharedPreferences.edit();

        tvModes = (TextView) findViewById(R.id.modes);
        tvModes.setAllCaps(true);

        final CheckBox notification = (CheckBox) findViewById(R.id.notification);
        // Registered before setChecked below runs, so restoring a checked state fires this
        // listener once and writes "on" back. When NOTIFY was never stored, that write saves the
        // default.
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                String s = checked ? "on" : "off";
                editor.putString("NOTIFY", s);
                editor.apply();
            }
        });

        // Shows the stored mode, or "black" if none is stored; setAllCaps above makes it display
        // as, for example, BLACK.
        tvModes.setText(String.format(Locale.getDefault(), "%s", sharedPreferences.getString("MODE", "black")));

        // Any stored value other than "on" leaves the box unchecked.
        boolean b = sharedPreferences.getString("NOTIFY", "on").equals("on");
        notification.setChecked(b);

        String defaultMode = sharedPreferences.getString("MODE", "black");

        // These arrays use the same index positions as modes, and with four entries the menu's
        // piece number must not exceed 4.
        final int[] normalString =
                new int[]{
                        R.string.all_contact_block_normal,
                        R.string.only_unsaved_contacts_normal,
                        R.string.only_blacklist_contacts_normal,
                        R.string.no_blocking_normal
                };
        final int[] subNormalString =
                new int[]{
                        R.string.all_contact_block_sub_normal,
                        R.string.only_unsaved_contacts_sub_normal,
                        R.string.only_blacklist_contacts_sub_normal,
                        R.string.no_blocking_sub_normal
                };
        final int[] boomDrawable =
                new int[]{
                        R.drawable.ic_all_contacts,
                        R.drawable.ic_unsaved,
                        R.drawable.ic_block,
                        R.drawable.ic_allow
                };

        bmbLeftBarAction = (BoomMenuButton) findViewById(R.id.bmbblockmodebtn);
        for (int i = 0; i < bmbLeftBarAction.getPiecePlaceEnum().pieceNumber(); i++)
        {
            final HamButton.Builder builder = new HamButton.Builder()
                    .normalImageRes(boomDrawable[i])
                    .normalTextRes(normalString[i])
                    .subNormalTextRes(subNormalString[i])
                    .normalColor(Color.parseColor("#4e342e"))
                    .listener(new OnBMClickListener() {
                        @Override
                        public void onBoomButtonClick(int index) {
                            // When the boom-button corresponding this builder is clicked.
                            switch (index) {
                                case 0:
                                    setBlockingMode(0);
                                    break;
                                case 1:
                                    setBlockingMode(1);
                                    break;
                                case 2:
                                    setBlockingMode(2);
                                    break;
                                case 3:
                                    setBlockingMode(3);
                                    break;
                            }
                        }
                    });
            bmbLeftBarAction.addBuilder(builder);
        }
    }

    /**
     * i must be 0 to 3 to index modes; for example, 1 stores "unsaved".
     */
    private void setBlockingMode(int i) {
        blockingMode = modes[i];

        editor.putString("MODE", blockingMode);
        editor.apply();

        // Shows the new mode at once, in the same text view that onCreate filled from preferences.
        tvModes.setText(blockingMode);
    }
}
