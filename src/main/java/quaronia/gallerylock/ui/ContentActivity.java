/*
 * Shows a grid of media folders passed in by the launching intent, in image or video mode, and
 * opens a detail screen for the folder the user taps. A local broadcast with action
 * "custom-event-name" makes it rescan the media store and rebuild the folder list. The refreshed
 * list goes to the adapter, and a count action is then sent. The receiver is registered in
 * onResume and removed only in onDestroy, so refreshes can also arrive while the activity is
 * paused.
 */
package quaronia.gallerylock.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import quaronia.gallerylock.R;
import quaronia.gallerylock.adaptor.ContentAdaptor;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

public class ContentActivity extends AppCompatActivity {

    AdView adView;
    GridView contentGridView;
    /**
     * The grid adapter gets this list, and both refresh paths clear and refill it in place, so the
     * click handler reads the refreshed entries by position.
     */
    ArrayList<String> directoryNameList;
    ContentAdaptor contentAdaptor;

    /**
     * The "value" extra picks the image or video refresh, and any other value does nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("value").equals("image")) {
                ArrayList<String> arrayList = getAllPhotos();
                // getAllPhotos returns one entry per matching file, so a folder with three images
                // comes back three times; the contains check keeps the first copy and keeps the
                // order the folders arrived in.
                directoryNameList.clear();
                for (int i = 0; i < arrayList.size(); i++) {
                    if (!directoryNameList.contains(arrayList.get(i))) {
                        directoryNameList.add(arrayList.get(i));
                    }
                }
                contentAdaptor.updateList(directoryNameList);
                // Sent after the adapter is updated so listeners can recount: the image path sends
                // action "count" and the video path sends "videoCount".
                Intent intent1 = new Intent("count");
                LocalBroadcastManager.getInstance(ContentActivity.this).sendBroadcast(intent1);
            } else if (intent.getStringExtra("value").equals("video")) {
                // Refills directoryNameList itself instead of returning a list, so the adapter
                // call below sees the new contents.
                getAllVideos();
                contentAdaptor.updateValue(directoryNameList, "video");
                Intent intent1 = new Intent("videoCount");
                LocalBroadcastManager.getInstance(ContentActivity.this).sendBroadcast(intent1);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lbcm = LocalBroadcastManager.getInstance(this);
        lbcm.unregisterReceiver(mMessageReceiver);
    }

    /**
     * Reads the file path of every external video, then replaces directoryNameList with their
     * distinct parent folders in query order; a null cursor leaves the list empty.
     */
    public void getAllVideos() {
        ArrayList<String> videoList = new ArrayList<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videoList.add(cursor.getString(0));
            }
            cursor.close();
        }
        directoryNameList.clear();
        for (int i = 0; i < videoList.size(); i++) {
            File file = new File(videoList.get(i));
            String path = file.getParent();
            if (!directoryNameList.contains(path)) {
                directoryNameList.add(path);
            }
        }
    }

    // Returns the parent folder of every image file found in the folders known to the media store
    public ArrayList<String> getAllPhotos() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor;
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The TreeSet drops repeated folders and sorts them, so each folder is read from disk only
        // once.
        SortedSet<String> dirListSet = new TreeSet<>();
        ArrayList<String> itemList = new ArrayList<>();
        // Stays null when the query returns no rows, but then the set is empty and the loop below
        // never runs, so the null array is never read.
        String[] directoryPaths = null;
        if (uri != null) {
            // managedQuery hands the cursor's lifecycle to the activity, which is why this cursor
            // is not closed here, unlike the one in getAllVideos.
            cursor = managedQuery(uri, projection, null, null, null);

        } else {
            cursor = null;
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String url = cursor.getString(0);
                    // Cuts at the last slash to get the folder, e.g. /sdcard/DCIM/a.jpg gives
                    // /sdcard/DCIM.
                    String dirPath = url.substring(0, url.lastIndexOf("/"));
                    try {
                        dirListSet.add(dirPath);
                    } catch (Exception e) {
                    }
                } while (cursor.moveToNext());
                directoryPaths = new String[dirListSet.size()];
                dirListSet.toArray(directoryPaths);
            }
        }
        for (int i = 0; i < dirListSet.size(); i++) {
            File directory = new File(directoryPaths[i]);
            // The folder is listed on disk, so images there that the media store has not indexed
            // count too; listFiles gives null for a missing or unreadable folder, and such folders
            // are skipped.
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    try {
                        // Matches when the name contains one of these extensions anywhere, in
                        // all-lowercase or all-uppercase only, so photo.Jpg does not match.
                        if ((file.getName().contains(".jpg")) || (file.getName().contains(".JPG")) ||
                                (file.getName().contains(".jpeg")) || (file.getName().contains(".JPEG")) ||
                                (file.getName().contains(".png")) || (file.getName().contains(".PNG")) ||
                                (file.getName().contains(".gif")) || (file.getName().contains(".GIF")) ||
                                (file.getName().contains(".bmp")) || (file.getName().contains(".BMP"))) {
                            // Adds the folder once per matching file, which is why the receiver
                            // above removes duplicates.
                            itemList.add(file.getParent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return itemList;
    }

    private StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.toolbarTheme);
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", true);
        startAppAd = new StartAppAd(this);
        setContentView(R.layout.activity_content);
        initToolbar();
        // The adapter and the receiver both work on this same list object.
        directoryNameList = getIntent().getStringArrayListExtra("name");

        contentGridView = (GridView) findViewById(R.id.contentGridView);
        // The mode depends on whether the extra exists, not on its value; if neither extra is
        // present, no adapter is set.
        if (getIntent().hasExtra("image")) {
            contentAdaptor = new ContentAdaptor(ContentActivity.this, directoryNameList, "image");
            contentGridView.setAdapter(contentAdaptor);
        } else if (getIntent().hasExtra("video")) {
            contentAdaptor = new ContentAdaptor(ContentActivity.this, directoryNameList, "video");
            contentGridView.setAdapter(contentAdaptor);
        }
        contentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getIntent().hasExtra("image")) {
                    Intent intent = new Intent(ContentActivity.this, PhotoDetailActivity.class);
                    // Stored folder paths have no trailing slash, so one is added before the path
                    // goes to the detail screen.
                    intent.putExtra("detail", directoryNameList.get(position) + "/");
                    startActivity(intent);
                } else if (getIntent().hasExtra("video")) {
                    Intent intent = new Intent(ContentActivity.this, VideoDetailActivity.class);
                    intent.putExtra("detail", directoryNameList.get(position) + "/");
                    startActivity(intent);
                }
            }
        });
        initializeAdds();
    }


    private void initializeAdds() {
        adView = (AdView) findViewById(R.id.adViewMainActivity);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so each is reported as handled even when it is not the home
        // button.
        return true;
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitleTextColor(Color.WHITE);
        if (getIntent().hasExtra("image")) {
            mToolbar.setTitle(getString(R.string.content_toolbar_image));
        } else if (getIntent().hasExtra("video")) {
            mToolbar.setTitle(getString(R.string.content_toolbar_video));
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable drawable = getResources().getDrawable(R.mipmap.abc_ic_ab_back_mtrl_am_alpha);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

    }
}
