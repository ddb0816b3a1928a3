/*
 * Lists the images in a folder built from AppUtils paths and lets the user select some. The
 * selection goes to FileMode in "show" mode, and its completion arrives in onCompletion. onCreate
 * starts MyGalleryAsy: readImage fills imageFileList and photo in date order off the main thread,
 * then onPostExecute adds one unselected PhotoStateModel per bitmap and builds the grid adapter.
 * An index means the same image in photo, photoState and imageFileList. Grid taps, select-all and
 * the unselect menu item change photoState and update the toolbar count. onCompletion asks for a
 * media rescan, then drops the selected entries from the grid and shows a success dialog.
 */
package quaronia.gallerylock.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import quaronia.gallerylock.R;
import quaronia.gallerylock.adaptor.PhotoDetailAdaptor;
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

public class UnLockPhotoActivity extends AppCompatActivity implements View.OnClickListener, FileMode.FileModeCompleteListener {
    /**
     * The pieces are joined without separators, and readImage also appends file names directly, so
     * the AppUtils parts must carry their own slashes.
     */
    private String newFolder = AppUtils.extStorageDirectory + AppUtils.mainDir + AppUtils.imageDir;
    /**
     * photo and photoState are parallel lists, so index i in one matches index i in the other.
     */
    private ArrayList<Bitmap> photo = new ArrayList<>();
    private ArrayList<PhotoStateModel> photoState = new ArrayList<>();
    private PhotoDetailAdaptor photoDetailAdaptor;
    /**
     * First holds the bare names from the directory listing, then is refilled from the sorted
     * records. Its final date-ordered contents are what FileMode receives.
     */
    private ArrayList<String> imageFileList = new ArrayList<>();
    private ArrayList<Modify> imageModifiedDateList = new ArrayList<>();
    private GridView unLockPhotoGridView;
    Toolbar toolbar;
    ArrayList<Structure> pathList;
    ProgressWheel progressWheel;
    DataBaseHelper dataBaseHelper;
    LinearLayout unlock;
    ImageView selectAll;
    /**
     * Set in onCreateOptionsMenu; the click handlers use it to show or hide the unselect item.
     */
    Menu myMenu;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.toolbarTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_lock_photo);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // Hidden until MyGalleryAsy's onPreExecute shows it for loading.
        progressWheel.setVisibility(View.INVISIBLE);

        dataBaseHelper = new DataBaseHelper(this);
        pathList = dataBaseHelper.getAllPaths();
        initToolbar();
        unlock = (LinearLayout) findViewById(R.id.unlock);
        unlock.setOnClickListener(this);
        selectAll = (ImageView) findViewById(R.id.selectAll);
        selectAll.setOnClickListener(this);
        unLockPhotoGridView = (GridView) findViewById(R.id.unLockPhotoGridView);
        unLockPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is toggled, then the whole list is recounted instead of keeping
                // a running counter. For example, with 5 images and 2 marked, the title becomes
                // "2" followed by items_selected_txt.
                photoState.get(position).setState(!photoState.get(position).isState());
                photoDetailAdaptor.updateState(photoState);
                int itemSelectedCount = 0;

                for (int j = 0; j < photoState.size(); j++) {
                    if (photoState.get(j).isState()) {
                        itemSelectedCount++;
                    }
                }
                if (itemSelectedCount > 0) {
                    toolbar.setTitle(itemSelectedCount + getString(R.string.items_selected_txt));
                    myMenu.findItem(R.id.unselectAll).setVisible(true);

                } else {
                    // With no selection left, the title goes back to the screen's own title.
                    toolbar.setTitle(getString(R.string.content_toolbar_lock_image));
                    myMenu.findItem(R.id.unselectAll).setVisible(false);

                }
            }
        });
        // Loading starts before the ad request, so the grid fills whatever the ad does.
        new MyGalleryAsy().execute();
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
        // The interstitial is shown as soon as it finishes loading, with no user action needed.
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

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(android.graphics.Color.WHITE);
        toolbar.setTitle(getString(R.string.content_toolbar_lock_image));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Drawable upArrowDrawable = getResources().getDrawable(R.mipmap.abc_ic_ab_back_mtrl_am_alpha);
        getSupportActionBar().setHomeAsUpIndicator(upArrowDrawable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_detail, menu);
        this.myMenu = menu;
        // The unselect item starts hidden and is shown only while at least one image is selected.
        menu.findItem(R.id.unselectAll).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        else if (id == R.id.unselectAll) {
            hideMenu();

        }
        return true;
    }

    /**
     * Clears every selection, pushes the states to the adapter, restores the toolbar title and
     * hides the unselect item. It is used by the menu item and after an unlock finishes.
     */
    private void hideMenu() {

        for (int i = 0; i < photoState.size(); i++) {
            photoState.get(i).setState(false);
        }
        photoDetailAdaptor.updateState(photoState);
        toolbar.setTitle(getString(R.string.content_toolbar_lock_image));
        myMenu.findItem(R.id.unselectAll).setVisible(false);

    }

    /**
     * File listing and bitmap decoding run in doInBackground. The state list and adapter are built
     * in onPostExecute, on the main thread, after the bitmaps exist.
     */
    public class MyGalleryAsy extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            readImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressWheel.setVisibility(View.INVISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Three columns: each cell is a third of the screen width, e.g. 1080 px gives 360 px.
            int colWidth = dm.widthPixels / 3;
            // With no decoded images, no adapter is created and photoDetailAdaptor stays null; the
            // select-all handler checks for that.
            if (photo.size() > 0) {
                // One unselected state is added per bitmap, so photoState matches photo in length.
                for (int i = 0; i < photo.size(); i++) {
                    photoState.add(new PhotoStateModel(false));
                }
                photoDetailAdaptor = new PhotoDetailAdaptor(UnLockPhotoActivity.this, colWidth, photoState, photo);
                unLockPhotoGridView.setAdapter(photoDetailAdaptor);
            }

        }
    }

    @Override
    public void onCompletion() {
        try {
            //Here is code to tell the phone's storage to rescan
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The scan callback does not run on the main thread. Logging and the local broadcast
        // happen there, and all view and list changes are posted with runOnUiThread.
        MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.e("UnLock Photos", "Scanned " + path + ":");
                        Log.e("ExternalStorage", "-> uri=" + uri);

                        // A local "count" broadcast tells receivers in this process that the
                        // stored files changed.
                        Intent intent = new Intent("count");
                        LocalBroadcastManager.getInstance(UnLockPhotoActivity.this).sendBroadcast(intent);

                        UnLockPhotoActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                progressWheel.setVisibility(View.INVISIBLE);
                                // Walking from the end keeps indices valid while removing. For
                                // states [T, F, T], index 2 then index 0 are removed, leaving only
                                // the unselected image.
                                for (int i = photoState.size() - 1; i >= 0; i--) {
                                    if (photoState.get(i).isState()) {
                                        photo.remove(i);
                                        photoState.remove(i);
                                        imageFileList.remove(i);
                                    }
                                }
                                // The adapter gets the pruned lists first; hideMenu then resets
                                // the remaining states, which are all already false.
                                photoDetailAdaptor.updateStateAndItem(photo, photoState);
                                hideMenu();

                                // The success dialog is posted 300 ms later, after the grid update
                                // and title reset.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new SweetAlertDialog(UnLockPhotoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText(getString(R.string.done_msg))
                                            .setContentText(getString(R.string.unlock_image_success_msg))
                                            .show();
                                    }
                                },300);
                            }

                        });
                    }
                });
    }

    private void readImage() {
        try {
            // If the folder is missing or not a directory, nothing is loaded. Any exception is
            // caught below, leaving the lists empty or partly filled.
            File readFile = new File(newFolder);
            if (readFile.isDirectory()) {
                // If list() returns null, reading its length throws, and the outer catch ends
                // loading with nothing added.
                String[] fileNames = readFile.list();
                for (int i = 0; i < fileNames.length; i++) {
                    imageFileList.add(fileNames[i]);
                }
                if (imageFileList != null) {
                    for (int i = 0; i < imageFileList.size(); i++) {
                        File file = new File(newFolder + imageFileList.get(i));
                        long lastModified = file.lastModified();
                        // Each record keeps the modification time with the full path and the bare
                        // name. File.lastModified gives 0 for a file it cannot read, which sorts
                        // that file first.
                        imageModifiedDateList.add(new Modify(lastModified, newFolder + imageFileList.get(i), imageFileList.get(i)));
                    }

                    //Sort by last-modified date, oldest first
                    Collections.sort(imageModifiedDateList, new Comparator<Modify>() {
                        @Override
                        public int compare(Modify lhs, Modify rhs) {
                            // Long.compare avoids overflowing a subtraction of timestamps. The
                            // sort is stable, so equal times keep the listing order.
                            return Long.compare(lhs.getLastModified(), rhs.getLastModified());
                        }
                    });

                    // Rebuilt from the sorted records so imageFileList follows the same order as
                    // photo.
                    imageFileList.clear();
                    for (int i = 0; i < imageModifiedDateList.size(); i++) {
                        try {
                            imageFileList.add(imageModifiedDateList.get(i).getFileName());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A sample size of 4 decodes at a quarter of the width and height,
                            // about a sixteenth of the pixels; a 4000×3000 image becomes 1000×750.
                            options.inSampleSize = 4;
                            // decodeFile returns null for files it cannot decode. That null is
                            // still appended, so positions stay aligned.
                            photo.add(BitmapFactory.decodeFile(imageModifiedDateList.get(i).getPath(), options));

                        } catch (Exception e) {
                            // The per-file catch lets one failing file be skipped without ending
                            // the loop.
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectAll: {
                // Every entry is marked, and the title shows the total count, e.g. 12 images gives
                // "12" followed by items_selected_txt.
                for (int i = 0; i < photoState.size(); i++) {
                    photoState.get(i).setState(true);
                    if (photoState.get(i).isState()) {
                        toolbar.setTitle(photoState.size() + getString(R.string.items_selected_txt));
                        myMenu.findItem(R.id.unselectAll).setVisible(true);
                    }
                }
                // The adapter is null when no images were loaded, so the update is skipped then.
                if (photoDetailAdaptor != null) {
                    photoDetailAdaptor.updateState(photoState);
                }
                break;
            }

            case R.id.unlock: {
                // Scans for any selected entry and stops at the first one found.
                boolean selected = false;
                for (int i = 0; i < photoState.size(); i++) {
                    if (photoState.get(i).isState()) {
                        selected = true;
                        break;
                    }
                }
                // Nothing is changed before the user confirms; the cancel button only dismisses
                // the dialog.
                if (selected) {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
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
                                    // FileMode receives newFolder as both source and target path,
                                    // the date-ordered file list, the selection states, "show"
                                    // mode and the progress wheel. This activity implements
                                    // FileModeCompleteListener, and completion is handled in
                                    // onCompletion.
                                    quaronia.gallerylock.util.FileMode fileMode = new quaronia.gallerylock.util.FileMode(UnLockPhotoActivity.this, newFolder, imageFileList, photoState, "show", "", AppUtils.extStorageDirectory + AppUtils.mainDir + AppUtils.imageDir, progressWheel);
                                    fileMode.init(UnLockPhotoActivity.this);
                                }
                            })
                            .show();
                } else {
                    // With nothing selected, an error dialog is shown and no FileMode is created.
                    new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error_dialog_title))
                            .setContentText(getString(R.string.select_img_error_msg_unlock))
                            .show();
                }
                break;
            }

        }
    }
}
