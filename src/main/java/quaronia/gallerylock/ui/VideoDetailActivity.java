/*
 * Loads the video paths of the folder named by the "detail" intent extra from the MediaStore on a
 * background task, then gives each row an unselected flag and shows the rows through
 * VideoDetailAdaptor. Row taps, the select-all image and the unselectAll menu item change those
 * flags, and each keeps the toolbar title and the visibility of unselectAll matched to the
 * selection. The lock button asks for confirmation and then hands the file names, flags and target
 * directory to FileMode with "hide" and "video". FileMode reports back through onCompletion, which
 * rescans external storage, sends a local broadcast, drops the selected rows from all three lists
 * and shows a success dialog. An interstitial ad is requested in onCreate and shown as soon as it
 * loads.
 */
package quaronia.gallerylock.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import quaronia.gallerylock.R;
import quaronia.gallerylock.adaptor.VideoDetailAdaptor;
import quaronia.gallerylock.alertdialog.SweetAlertDialog;
import quaronia.gallerylock.model.PhotoStateModel;
import quaronia.gallerylock.util.AppUtils;
import quaronia.gallerylock.util.FileMode;
import quaronia.gallerylock.wheel.ProgressWheel;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen listing the videos of one folder and letting the user mark some to hide. videoState holds
 * one selection flag per row, at the same index as videoPaths and videoFileNames, so
 * the lists must be added to and removed from in step.
 */
public class VideoDetailActivity extends AppCompatActivity implements View.OnClickListener, FileMode.FileModeCompleteListener {
    /**
     * Set in onCreateOptionsMenu and used by the click handlers and onCompletion to show or hide
     * the unselectAll item.
     */
    Menu myMenu;
    LinearLayout lock;
    ImageView selectAll;

    ListView listView;
    VideoDetailAdaptor adaptor;
    Toolbar toolbar;
    ProgressWheel progressWheel;
    /**
     * Folder path taken unchanged from the "detail" extra; it is the path that is scanned, the
     * folder the query filters on and the source folder given to FileMode.
     */
    String newFolder;
    /**
     * File names only, at the same index as the full paths in videoPaths; passed to
     * FileMode together with videoState.
     */
    private ArrayList<String> videoFileNames = new ArrayList<String>();
    /**
     * Full paths from the DATA column, in query order; these are the rows the adaptor shows.
     */
    private ArrayList<String> videoPaths = new ArrayList<String>();
    /**
     * Filled only in onPostExecute, with one flag per file name, so it stays empty when the folder
     * has no videos and every loop over it then does nothing.
     */
    private ArrayList<PhotoStateModel> videoState = new ArrayList<PhotoStateModel>();
    InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.toolbarTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.INVISIBLE);

        lock = (LinearLayout) this.findViewById(R.id.lock);
        lock.setOnClickListener(this);

        selectAll = (ImageView) this.findViewById(R.id.selectAll);
        selectAll.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.videoListView);

        // Flips the tapped row, then recounts all flags rather than keeping a running count, so
        // the count stays correct after select-all or unselect-all. Example: with rows two and
        // three selected the title becomes "2" followed by items_selected_txt and unselectAll is
        // shown; deselecting both restores the default title and hides it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes videoState directly, which relies on the adaptor's rows
                // being in videoPaths order.
                PhotoStateModel photoStateModel = videoState.get(position);
                photoStateModel.setState(!photoStateModel.isState());
                adaptor.updateState(videoState);
                int countSelectedItem = 0;

                for (int i = 0; i < videoState.size(); i++) {
                    if (videoState.get(i).isState()) {
                        ++countSelectedItem;
                    }
                }
                if (countSelectedItem > 0) {
                    toolbar.setTitle(countSelectedItem + getString(R.string.items_selected_txt));
                    myMenu.findItem(R.id.unselectAll).setVisible(true);
                } else {

                    toolbar.setTitle(getString(R.string.content_toolbar_video));
                    myMenu.findItem(R.id.unselectAll).setVisible(false);
                }


            }
        });

        // The starting intent must carry extras with a "detail" string; getExtras returns null
        // when the intent has none.
        newFolder = getIntent().getExtras().getString("detail");
        // Asks the scanner to scan the folder; its listener logs the matching media store rows.
        scanWithPath(this, new String[]{newFolder});
        // Must run before any row tap or select-all, because those set the title on the toolbar
        // field assigned here.
        initToolbar();
        // The task fills the lists off the main thread; until its onPostExecute runs, adaptor is
        // null and videoState is empty.
        new MyGalleryAsy().execute();


        // A new interstitial is requested on every onCreate; the listener added after loadAd shows
        // it when the load finishes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
                    mInterstitialAd.show();
                }
                super.onAdLoaded();
            }
        });

    }


    /**
     * onPreExecute and onPostExecute run on the main thread and bracket the query with the
     * progress wheel; doInBackground only appends to videoPaths and videoFileNames, and
     * onPostExecute then builds the matching flags and the adaptor.
     */
    public class MyGalleryAsy extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            File absFile = new File(newFolder);
            // Matches the videos directly inside this folder, not those in its subfolders or in
            // other folders. Newest first by DATE_TAKEN.
            String selection = AppUtils.inFolder;
            String selectionArgs[] = AppUtils.inFolderArgs(absFile);
            // The column order matters, because the loop reads only index 1, which is DATA.
            String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,

                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE};

            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columns, selection,
                    selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            // A null cursor leaves both lists empty, so onPostExecute creates no adaptor.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    //video path
                    videoPaths.add(cursor.getString(1));
                    // Only the last path segment is kept, e.g. "/sdcard/Movies/a.mp4" gives
                    // "a.mp4", at the same index as its full path.
                    videoFileNames.add(new File(cursor.getString(1)).getName());
                }
                cursor.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressWheel.setVisibility(View.INVISIBLE);
            // With no videos, no adaptor is set and the field stays null; select-all checks for
            // this.
            if (videoFileNames.size() > 0) {
                for (int i = 0; i < videoFileNames.size(); i++) {
                    // One false flag per file name keeps videoState the same length as the other
                    // two lists.
                    videoState.add(new PhotoStateModel(false));
                }

                adaptor = new VideoDetailAdaptor(VideoDetailActivity.this, videoPaths, videoState);
                listView.setAdapter(adaptor);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_detail, menu);

        // Hidden at first because nothing is selected yet; the click handlers show it once any
        // flag is set.
        myMenu = menu;
        myMenu.findItem(R.id.unselectAll).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Clears every flag and restores the default title. The item is only made visible
            // after a selection, which needs rows and therefore an adaptor.
            case R.id.unselectAll:
                for (int i = 0; i < videoState.size(); i++) {
                    videoState.get(i).setState(false);
                }
                adaptor.updateState(videoState);
                toolbar.setTitle(getString(R.string.content_toolbar_video));
                myMenu.findItem(R.id.unselectAll).setVisible(false);
                return true;
            // The toolbar's up arrow acts like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }


        // Any other item is also reported as handled.
        return true;
    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.content_toolbar_video));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // This drawable replaces the default up indicator set by the two calls above.
        final Drawable upArrow = getResources().getDrawable(R.mipmap.abc_ic_ab_back_mtrl_am_alpha);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lock:
                // Locking needs at least one selected row; the loop stops at the first selected
                // one.
                boolean selected = false;
                for (int i = 0; i < videoState.size(); i++) {
                    if (videoState.get(i).isState()) {
                        selected = true;
                        break;
                    }
                }
                if (selected) {
                    new SweetAlertDialog(
                            VideoDetailActivity.this,
                            SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.are_you_sure_txt))
                            .setContentText(getString(R.string.fill_hide_msg))
                            .setCancelText(getString(R.string.cancel_msg))
                            .setConfirmText(getString(R.string.hide_msg))
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // The dialog closes before FileMode starts. The activity is
                                    // passed both as context and to init, so onCompletion runs
                                    // when the work ends. The target directory is the
                                    // concatenation of the three AppUtils strings, and the
                                    // progress wheel passed here is hidden again in onCompletion.
                                    sweetAlertDialog.cancel();
                                    new quaronia.gallerylock.util.FileMode(
                                            VideoDetailActivity.this,
                                            newFolder,
                                            videoFileNames,
                                            videoState,
                                            "hide",
                                            "video",
                                            AppUtils.extStorageDirectory + AppUtils.mainDir + AppUtils.videoDir,
                                            progressWheel).init(VideoDetailActivity.this);
                                }
                            })
                            .show();
                } else {
                    // With nothing selected, only an error dialog is shown and no state changes.
                    new SweetAlertDialog(
                            VideoDetailActivity.this,
                            SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error_dialog_title))
                            .setContentText(getString(R.string.select_vid_error_msg_unlock))
                            .show();
                }

                break;
            case R.id.selectAll:
                // Sets every flag. The title and unselectAll are updated inside the loop, so an
                // empty list leaves them as they were. Example: with five rows the title becomes
                // "5" followed by items_selected_txt.
                for (int i = 0; i < videoState.size(); i++) {
                    videoState.get(i).setState(true);

                    if (videoState.get(i).isState()) {
                        toolbar.setTitle(videoState.size() + getString(R.string.items_selected_txt));
                        myMenu.findItem(R.id.unselectAll).setVisible(true);
                    }


                }
                // the adaptor exists only when the folder has videos
                if (adaptor != null) {
                    adaptor.updateState(videoState);
                }
                break;

        }
    }


    /**
     * Scans the given paths and logs MediaStore rows that match each scanned path's name.
     */
    void scanWithPath(final Context context, final String[] value) {
        // Runs once for each scanned path. It queries rows whose DATA contains that path's last
        // name segment anywhere, so scanning ".../Trip" also matches paths containing "Trip" in
        // other folders. The rows found are only logged.
        MediaScannerConnection.OnScanCompletedListener listener
                = new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {

                File file = new File(path);
                String[] columns = {MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE};
                // The % wildcards added below turn this into a substring match on the full path.
                String where = MediaStore.Video.Media.DATA + " like?";
                String whereVal[] = {"%" + file.getName() + "%"};
                final Cursor cursor = getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        columns,
                        where,
                        whereVal, MediaStore.Video.Media.DATE_TAKEN + " DESC");

                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        Log.e("paths scanning", cursor.getString(1));

                    }
                    cursor.close();

                }

            }
        };
        // A null MIME type array lets the scanner work out each file's type itself.
        MediaScannerConnection.scanFile(context, value, null, listener);
    }


    @Override
    public void onCompletion() {
        // Only the system may send this from Android 4.4 on; the scan below does the work there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +
                Environment.getExternalStorageDirectory())));
        // Scans the root of external storage. The callback changes views and lists only through
        // runOnUiThread.
        MediaScannerConnection.scanFile(
                this,
                new String[]{Environment.getExternalStorageDirectory().toString()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.e("UNLock Video", "Scanned " + path + ":");
                        Log.e("ExternalStorage", "-> uri=" + uri);
                        // Receivers registered in the app for "custom-event-name" learn that video
                        // files changed, from the "value" extra.
                        Intent intent = new Intent("custom-event-name");
                        // Adding data to the intent
                        intent.putExtra("value", "video");
                        // Sending the broadcast
                        LocalBroadcastManager.getInstance(VideoDetailActivity.this).sendBroadcast(intent);
                        final Runnable r = new Runnable() {
                            public void run() {
                                // Hides the wheel that FileMode was given.
                                progressWheel.setVisibility(View.INVISIBLE);
                                // Walks backwards so that removing index i does not shift the
                                // indexes still to be visited; the three lists lose the same index
                                // to stay aligned.
                                for (int i = videoState.size() - 1; i >= 0; i--) {
                                    if (videoState.get(i).isState()) {
                                        videoPaths.remove(i);
                                        videoState.remove(i);
                                        videoFileNames.remove(i);
                                    }
                                }
                                // The adaptor gets the shortened lists before the flags are reset;
                                // the title and unselectAll then return to the no-selection state.
                                adaptor.updateStateAndItem(videoPaths, videoState);
                                for (int i = 0; i < videoState.size(); i++) {
                                    videoState.get(i).setState(false);
                                }
                                adaptor.updateState(videoState);
                                toolbar.setTitle(getString(R.string.content_toolbar_video));
                                myMenu.findItem(R.id.unselectAll).setVisible(false);

                                // Created on the main thread because this runnable runs there; the
                                // success dialog appears 300 ms later.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        new SweetAlertDialog(
                                                VideoDetailActivity.this,
                                                SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText(getString(R.string.done_msg))
                                                .setContentText(getString(R.string.lock_vid_success_msg))
                                                .show();
                                    }
                                }, 300);
                            }
                        };

                        runOnUiThread(r);


                    }
                });


    }
}
