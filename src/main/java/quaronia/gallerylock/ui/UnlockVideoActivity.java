/*
 * Lists the videos stored in the app's hidden video folder and lets the user pick some to unhide.
 * onCreate wires the views and starts MyGalleryAsy, which reads the folder on a background thread,
 * sorts the entries by last-modified time and fills three lists that share one index: full paths
 * for display, file names, and one PhotoStateModel selection flag per row. Row taps and the
 * select-all button flip those flags and keep the toolbar title and the unselectAll menu item in
 * step. Unlocking hands the names and flags to FileMode, and onCompletion then rescans storage,
 * drops the selected rows and shows a confirmation.
 */
package quaronia.gallerylock.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import quaronia.gallerylock.db.DataBaseHelper;
import quaronia.gallerylock.model.Modify;
import quaronia.gallerylock.model.PhotoStateModel;
import quaronia.gallerylock.model.Structure;
import quaronia.gallerylock.util.AppUtils;
import quaronia.gallerylock.util.FileMode;
import quaronia.gallerylock.wheel.ProgressWheel;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UnlockVideoActivity extends AppCompatActivity implements View.OnClickListener, FileMode.FileModeCompleteListener {

    /**
     * Folder holding the hidden videos; MyGalleryAsy lists this folder, and it is also passed to
     * FileMode when unlocking.
     */
    private String newFolder = AppUtils.extStorageDirectory + AppUtils.mainDir + AppUtils.videoDir;
    Toolbar toolbar;
    LinearLayout unlock;
    ImageView selectAll;
    ListView listView;
    Menu myMenu;
    VideoDetailAdaptor adaptor;
    ProgressWheel progressWheel;
    DataBaseHelper dataBaseHelper;
    /**
     * Full paths shown in the list; it first holds the bare names from the listing. After loading,
     * index i here matches index i in videoFileNames and videoState.
     */
    private ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * Used to sort the entries by modification time before they are copied back into the name and
     * path lists.
     */
    private ArrayList<Modify> videoModifiedDateList = new ArrayList<>();
    /**
     * One selection flag per row, created in onPostExecute, so it stays empty until loading has
     * finished.
     */
    private ArrayList<PhotoStateModel> videoState = new ArrayList<>();
    /**
     * Bare file names in the same sorted order as the paths, handed to FileMode on unlock.
     */
    private ArrayList<String> videoFileNames = new ArrayList<>();
    ArrayList<Structure> pathList;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that it applies when the layout is inflated.
        setTheme(R.style.toolbarTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_video);

        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // Stays hidden until MyGalleryAsy shows it in onPreExecute.
        progressWheel.setVisibility(View.INVISIBLE);
        dataBaseHelper = new DataBaseHelper(this);
        pathList = dataBaseHelper.getAllPaths();

        unlock = (LinearLayout) findViewById(R.id.unlock);
        unlock.setOnClickListener(this);

        selectAll = (ImageView) findViewById(R.id.selectAll);
        selectAll.setOnClickListener(this);


        listView = (ListView) findViewById(R.id.videoListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped row's flag is flipped, then all flags are counted again because the
                // title shows the total selection, not just this change.
                PhotoStateModel model = videoState.get(position);
                model.setState(!model.isState());

                adaptor.updateState(videoState);

                int count = 0;
                for (int i = 0; i < videoState.size(); i++) {

                    if (videoState.get(i).isState()) {
                        count++;
                    }

                }
                // Example: with three rows and the first and third selected, count is 2, so the
                // title becomes "2" followed by items_selected_txt and unselectAll is shown.
                if (count > 0) {
                    toolbar.setTitle(count + getString(R.string.items_selected_txt));
                    myMenu.findItem(R.id.unselectAll).setVisible(true);
                } else {
                    toolbar.setTitle(getString(R.string.content_toolbar_video));
                    myMenu.findItem(R.id.unselectAll).setVisible(false);
                }

            }
        });

        initToolbar();
        // Loading starts only after initToolbar, because the list and button handlers write to the
        // toolbar.
        new MyGalleryAsy().execute();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // As soon as the interstitial finishes loading, it is shown over whatever the screen is
        // displaying at that moment.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show();
                    }
                }
                super.onAdLoaded();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_detail, menu);
        // The menu is kept so that row taps, select-all and hideMenu can show or hide unselectAll;
        // the item starts hidden because nothing is selected yet.
        myMenu = menu;
        menu.findItem(R.id.unselectAll).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case (android.R.id.home):
                onBackPressed();
                break;


            case R.id.unselectAll:
                hideMenu();
                break;
        }

        // Every item is reported as handled, including ones the switch does not match.
        return true;
    }

    /**
     * Clears every selection flag, redraws the rows and restores the toolbar title; used both by
     * the unselectAll item and after a finished unlock.
     */
    void hideMenu() {
        for (int i = 0; i < videoState.size(); i++) {
            videoState.get(i).setState(false);
        }
        adaptor.updateState(videoState);
        toolbar.setTitle(getString(R.string.content_toolbar_video));
        myMenu.findItem(R.id.unselectAll).setVisible(false);
    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.content_toolbar_video));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The back arrow drawable replaces the default up indicator set by the two calls above.
        Drawable backArrow = getResources().getDrawable(R.mipmap.abc_ic_ab_back_mtrl_am_alpha);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.selectAll:

                // Every flag becomes true, so the title ends as the row count, e.g. 5 rows give
                // "5" plus items_selected_txt; with no rows the loop does nothing and the title is
                // left unchanged.
                for (int i = 0; i < videoState.size(); i++) {
                    videoState.get(i).setState(true);
                    if (videoState.get(i).isState()) {
                        toolbar.setTitle(videoState.size() + getString(R.string.items_selected_txt));
                        myMenu.findItem(R.id.unselectAll).setVisible(true);
                    }
                }
                // The adaptor exists only once at least one hidden video was found
                if (adaptor != null) {
                    adaptor.updateState(videoState);
                }
                break;

            case R.id.unlock:

                boolean selected = false;
                // The scan stops at the first selected row, since one is enough to allow
                // unlocking.
                for (int i = 0; i < videoState.size(); i++) {
                    if (videoState.get(i).isState()) {
                        selected = true;
                        break;
                    }
                }

                if (selected) {
                    new SweetAlertDialog(UnlockVideoActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.are_you_sure_txt))
                            .setContentText(getString(R.string.fill_unhide_msg))
                            .setCancelText(getString(R.string.cancel_msg))
                            .setConfirmText(getString(R.string.unhide_msg))
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();

                                    // FileMode gets the same path and flag lists the screen uses,
                                    // with the mode string "show"; the activity is passed to init,
                                    // and onCompletion below is this class's
                                    // FileModeCompleteListener callback.
                                    quaronia.gallerylock.util.FileMode fileMode = new quaronia.gallerylock.util.FileMode(UnlockVideoActivity.this,
                                            newFolder, videoFileNames,
                                            videoState, "show", "", AppUtils.extStorageDirectory + AppUtils.mainDir + AppUtils.videoDir, progressWheel);
                                    fileMode.init(UnlockVideoActivity.this);
                                }
                            })
                            .show();

                    break;
                } else {

                    // With nothing selected, only an error dialog is shown and FileMode is never
                    // created.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(UnlockVideoActivity.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText(getString(R.string.error_dialog_title));
                    sweetAlertDialog.setContentText(getString(R.string.select_vid_error_msg_unlock));
                    sweetAlertDialog.show();

                }
                break;
        }

    }

    @Override
    public void onCompletion() {

        // Before Android 4.4 the system is told that external storage was mounted; from then on
        // only the system may send that, and the scan of the root alone lets media apps pick up
        // the changed files.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

        MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()},
                null, new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {

                        Log.e("UnLock Videos", "Scanned " + path + ":");
                        Log.e("ExternalStorage", "-> uri=" + uri);

                        // Receivers registered with LocalBroadcastManager for the action "unLock"
                        // are notified once the scan has finished.
                        Intent localBroadcast = new Intent("unLock");
                        LocalBroadcastManager.getInstance(UnlockVideoActivity.this).sendBroadcast(localBroadcast);

                        // The scan callback can arrive off the main thread, so the list and dialog
                        // work is wrapped in a Runnable and passed to runOnUiThread.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                progressWheel.setVisibility(View.INVISIBLE);
                                // Walking backwards keeps the remaining indices valid while
                                // removing: flags [true, false, true] lose index 2 and then index
                                // 0, leaving one unselected row with its name.
                                for (int i = videoState.size() - 1; i >= 0; i--) {
                                    if (videoState.get(i).isState()) {
                                        videoPaths.remove(i);
                                        videoState.remove(i);
                                        videoFileNames.remove(i);
                                    }
                                }
                                // Names and flags are handed back together so the adaptor sees
                                // lists of equal length.
                                adaptor.updateStateAndItem(videoPaths, videoState);
                                // Selection is cleared after the rows are removed, resetting the
                                // title and hiding unselectAll.
                                hideMenu();

                                // The success dialog appears 300 ms after the list has been
                                // refreshed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(UnlockVideoActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                        sweetAlertDialog.setTitleText(getString(R.string.done_msg));
                                        sweetAlertDialog.setContentText(getString(R.string.unlock_vid_success_msg));
                                        sweetAlertDialog.show();
                                    }
                                }, 300);
                            }
                        };

                        runOnUiThread(runnable);
                    }
                });
    }

    /**
     * Loads the folder contents: onPreExecute shows the wheel on the main thread, doInBackground
     * fills the name and path lists off it, and onPostExecute creates the flags and the adaptor
     * back on the main thread.
     */
    public class MyGalleryAsy extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                File home = new File(newFolder);
                if (home.isDirectory()) {
                    // list() returns bare names, so each full path is built by appending the name
                    // directly to newFolder.
                    String[] listFiles = home.list();

                    for (int loop = 0; loop < listFiles.length; loop++) {
                        videoPaths.add(listFiles[loop]);
                    }

                    if (videoPaths != null) {

                        for (int i = 0; i < videoPaths.size(); i++) {
                            File file = new File(newFolder + videoPaths.get(i));
                            // lastModified gives the file's modification time in milliseconds,
                            // used only as the sort key.
                            long lastModified = file.lastModified();

                            videoModifiedDateList.add(new Modify(lastModified, newFolder + videoPaths.get(i), videoPaths.get(i)));
                        }

                    }

                    // Ascending order puts the oldest first: names b (time 100) and a (time 200)
                    // come out as b, then a.
                    Collections.sort(videoModifiedDateList, new Comparator<Modify>() {
                        @Override
                        public int compare(Modify p1, Modify p2) {
                            return Long.compare(p1.getLastModified(), p2.getLastModified());
                        }
                    });

                    // The paths are rebuilt in sorted order so that they line up index for index
                    // with videoFileNames.
                    videoPaths.clear();
                    for (int i = 0; i < videoModifiedDateList.size(); i++) {
                        try {
                            videoFileNames.add(videoModifiedDateList.get(i).getFileName());
                            videoPaths.add(videoModifiedDateList.get(i).getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception exp) {
                // If reading fails, whatever was gathered before the failure is kept, and
                // onPostExecute still runs.
                exp.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The wheel is hidden whether or not anything was found.
            progressWheel.setVisibility(View.INVISIBLE);
            if (videoPaths.size() > 0) {
                for (int i = 0; i < videoPaths.size(); i++) {
                    // Flags are created here, one false per loaded name, so at this point the flag
                    // list always matches the name list's length.
                    videoState.add(new PhotoStateModel(false));
                }

                // The adaptor shares the activity's lists, and later changes are pushed to it
                // through updateState and updateStateAndItem.
                adaptor = new VideoDetailAdaptor(UnlockVideoActivity.this, videoPaths, videoState);
                listView.setAdapter(adaptor);
            }

        }
    }
}
