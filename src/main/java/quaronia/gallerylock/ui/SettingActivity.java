/*
 * Shows a five-row settings list and acts on taps: it switches uninstall protection (device-admin
 * activation), opens password editing, opens the more-apps link, or shares the app. onCreate adds
 * the rows in a fixed order, and onItemClick switches on the tapped position, so that order and
 * the case numbers must stay in step. Turning protection off happens at once, but turning it on is
 * a round trip. The system admin screen is launched with RESULT_ENABLE, and onActivityResult saves
 * the outcome in MyPreff. After each flag change the adapter is notified so the list redraws.
 */
package quaronia.gallerylock.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import quaronia.gallerylock.R;
import quaronia.gallerylock.adaptor.SettingAdaptor;
import quaronia.gallerylock.admin.MyAdmin;
import quaronia.gallerylock.model.SettingModel;
import quaronia.gallerylock.pref.MyPreff;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

public class SettingActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    Toolbar toolbar;
    ListView listView;
    SettingAdaptor settingAdaptor;
    ArrayList<SettingModel> arrayList;
    MyPreff myPreff;
    DevicePolicyManager devicePolicyManager;
    ComponentName comName;
    /**
     * Request code given to startActivityForResult for admin activation; onActivityResult matches
     * on it to know the result comes from that request.
     */
    final int RESULT_ENABLE = 2;
    AdView adView;
    private StartAppAd startAppAd;
    ImageView backgroundImage;
    private int lastTopValue = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back; the method returns true for every item, so all menu
        // selections count as handled here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated afterwards.
        setTheme(R.style.toolbarTheme);
        super.onCreate(savedInstanceState);
        // The ad SDK is initialised before the StartAppAd instance is created from it.
        StartAppSDK.init(this, "STARTAPP_DEVELOPER_ID", "STARTAPP_APP_ID",true);

        startAppAd = new StartAppAd(this);
        setContentView(R.layout.activity_setting);

        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The same component name for the MyAdmin receiver is used when requesting activation and
        // when removing it, so both calls act on one admin.
        comName = new ComponentName(this, MyAdmin.class);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        arrayList = new ArrayList<>();

        myPreff = new MyPreff(this);
        // Row positions follow these adds: 0 uninstall protection, 1 change password, 2 recovery
        // code, 3 more apps, 4 share. The first summary is a single space, not empty text.
        SettingModel change = new SettingModel(getResources().getString(R.string.uninstall_title), " ", 1);
        arrayList.add(change);
        change = new SettingModel(getResources().getString(R.string.change_pass_title), getResources().getString(R.string.change_pass_summary), 0);
        arrayList.add(change);
        // The recovery code is read from MyPreff once, here, so the summary shows the value held
        // when the screen was created.
        change = new SettingModel(getResources().getString(R.string.recover_pass), getString(R.string.dial_msg) + myPreff.getRecoveryCode(), 0);
        arrayList.add(change);

        change = new SettingModel(getResources().getString(R.string.more_apps_title), getResources().getString(R.string.more_apps_summary), 0);
        arrayList.add(change);

        change = new SettingModel(getResources().getString(R.string.share_app_title), getResources().getString(R.string.share_app_summary), 0);
        arrayList.add(change);

        settingAdaptor = new SettingAdaptor(this, arrayList);
        listView.setAdapter(settingAdaptor);
        initToolbar();
        initializeAdds();

    }


    private void initializeAdds(){
        adView = (AdView) findViewById(R.id.adViewMainActivity);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.sweet_dialog_bg_color));
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Drawable upArrowDrawable = getResources().getDrawable(R.mipmap.abc_ic_ab_back_mtrl_am_alpha);
        getSupportActionBar().setHomeAsUpIndicator(upArrowDrawable);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0: {
                // Turning protection off is immediate: the admin is removed and the flag is
                // cleared on the spot. Turning it on leaves the flag alone until onActivityResult
                // reports the user's choice.
                if (myPreff.isUninstallProtect()) {
                    devicePolicyManager.removeActiveAdmin(comName);
                    myPreff.setUninstallProtect(false);
                    settingAdaptor.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, comName);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_message));
                    startActivityForResult(intent, RESULT_ENABLE);
                }
                break;
            }
            case 1: {
                Intent intent = new Intent(this, EditPasswordActivity.class);
                startActivity(intent);
                break;
            }
            case 3: {
                String url = getString(R.string.more_apps_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            }
            case 4: {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // FLAG_ACTIVITY_NEW_DOCUMENT lets the share target open as its own document task.
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_msg));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_title));
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_app_via)));
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_ENABLE:
                // Any result other than RESULT_OK, including the user backing out, clears the
                // flag. The stored state then follows whether activation went through.
                if (resultCode == Activity.RESULT_OK) {
                    myPreff.setUninstallProtect(true);
                    settingAdaptor.notifyDataSetChanged();
                } else {
                    myPreff.setUninstallProtect(false);
                    settingAdaptor.notifyDataSetChanged();
                }
                break;
        }
        // The result is passed on to the superclass after local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
