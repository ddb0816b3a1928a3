/*
 * Shows the app's main screen: a toolbar, a ViewPager filled by SampleFragmentPagerAdapter with a
 * TabIndicator bound to it, and a settings menu entry that opens SettingActivity.
 */
package quaronia.gallerylock.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import quaronia.gallerylock.R;
import quaronia.gallerylock.adaptor.SampleFragmentPagerAdapter;

import com.material.widget.TabIndicator;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MainActivity extends AppCompatActivity {

    private StartAppAd startAppAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.toolbarTheme);
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_main);
        startAppAd = new StartAppAd(this);
        initToolbar();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager adapter gets the support fragment manager and this activity, and the indicator
        // is bound only after the adapter is set.
        viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(),
                MainActivity.this));
        TabIndicator tabIndicator = (TabIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item opens anything, but true is returned for every item, so all of
        // them are reported as handled.
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(intent);
        }
        return true;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        // The StartApp ad object gets the back press first, before the default back handling runs.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }
}
