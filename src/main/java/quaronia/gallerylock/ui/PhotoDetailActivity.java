/*
 * Shows the images of one folder, passed as the "detail" extra, in a selectable grid whose cells
 * are sized to a third of the screen width, and hides the selected images through FileMode. A
 * background task lists the folder, keeps image-like names in imageDetailList and decodes a
 * downsampled Bitmap for each name into photo; afterwards, photoState gets one unselected entry
 * per bitmap. These three lists are parallel and share indices, so every removal has to hit all
 * three at the same position. Taps toggle states and update the title count; the lock button asks
 * for confirmation and starts FileMode, whose onCompletion broadcasts the change, drops the hidden
 * items after 550 ms and shows a success dialog after 1000 ms.
 */
package quaronia.gallerylock.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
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
import quaronia.gallerylock.model.PhotoStateModel;
import quaronia.gallerylock.util.AppUtils;
import quaronia.gallerylock.util.FileMode;
import quaronia.gallerylock.wheel.ProgressWheel;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class PhotoDetailActivity extends AppCompatActivity implements View.OnClickListener, FileMode.FileModeCompleteListener {
    Toolbar toolbar;
    /**
     * Decoded thumbnails, index-aligned with photoState and imageDetailList.
     */
    private ArrayList<Bitmap> photo = new ArrayList<>();
    private ArrayList<PhotoStateModel> photoState = new ArrayList<>();
    ProgressWheel progressWheel;


    Menu myMenu;
    ImageView selectAll;
    LinearLayout lock;
    /**
     * Folder path from the intent; file names are appended to it directly, so it must end with a
     * path separator.
     */
    private String newFolder;
    /**
     * Every entry name in the folder, image or not; imageDetailList holds only the names accepted
     * as images.
     */
    private ArrayList<String> AllFilesList = new ArrayList<>();
    private ArrayList<String> imageDetailList = new ArrayList<>();
    private GridView gridView;
    private PhotoDetailAdaptor photoDetailAdaptor;
    DataBaseHelper dataBaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.toolbarTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        initToolbar();
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.INVISIBLE);
        dataBaseHelper=new DataBaseHelper(PhotoDetailActivity.this);
        lock = (LinearLayout) findViewById(R.id.lock);
        lock.setOnClickListener(this);
        selectAll = (ImageView) findViewById(R.id.selectAll);
        selectAll.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // getExtras is not null-checked, so this screen must be started with a "detail" extra.
        newFolder = bundle.getString("detail");
        gridView = (GridView) findViewById(R.id.detailGridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tapped item's selection and counts all selected items again; three
                // selected items give the title "3" followed by the items-selected text and show
                // the unselect-all action, while zero restores the plain title.
                PhotoStateModel photoStateModel = photoState.get(position);
                photoState.get(position).setState(!photoStateModel.isState());
                photoDetailAdaptor.updateState(photoState);
                int count = 0;
                for (int i = 0; i < photoState.size(); i++) {
                    if (photoState.get(i).isState()) {
                        count = count + 1;
                    }
                }
                if (count > 0) {
                    toolbar.setTitle(count + getString(R.string.items_selected_txt));
                    myMenu.findItem(R.id.unselectAll).setVisible(true);

                } else {
                    toolbar.setTitle(getString(R.string.content_toolbar_image));
                    myMenu.findItem(R.id.unselectAll).setVisible(false);
                }
            }
        });

        // Folder reading and decoding run in MyGalleryAsy off the main thread; the grid has no
        // adapter until onPostExecute.
        new MyGalleryAsy().execute();


        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // The listener shows the interstitial as soon as loading finishes, at whatever point the
        // user is on this screen.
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
    InterstitialAd mInterstitialAd;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_detail, menu);
        // Kept so the click handlers can toggle the unselect-all item; that item starts hidden
        // because nothing is selected yet.
        myMenu = menu;
        menu.findItem(R.id.unselectAll).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.unselectAll:
                hideMenu();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returning true marks every item as handled, including ids not listed in the switch.
        return true;
    }

    /**
     * Clears every selection and restores the toolbar title and menu; used by unselect-all and
     * after hidden items are removed.
     */
    private void hideMenu() {
        for (int i = 0; i < photoState.size(); i++) {
            photoState.get(i).setState(false);
        }
        photoDetailAdaptor.updateState(photoState);
        toolbar.setTitle(getString(R.string.content_toolbar_image));
        myMenu.findItem(R.id.unselectAll).setVisible(false);

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.content_toolbar_image));
        setSupportActionBar(toolbar);
        // The up arrow is routed to onBackPressed through onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.mipmap.abc_ic_ab_back_mtrl_am_alpha);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock:
                // The lock action needs at least one selected item; with none, an error dialog is
                // shown instead of the confirmation.
                boolean selected = false;
                for (int i = 0; i < photoState.size(); i++) {
                    if (photoState.get(i).isState()) {
                        selected = true;
                        break;
                    }
                }
                if (selected) {

                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText(getString(R.string.are_you_sure_txt))
                            .setContentText(getString(R.string.fill_hide_msg))
                            .setCancelText(getString(R.string.cancel_msg))
                            .setConfirmText(getString(R.string.hide_msg))
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();

                                    // FileMode receives the folder, the name list and the
                                    // selection states, plus the image target path and the
                                    // progress wheel; init gets this activity as the listener
                                    // whose onCompletion runs when FileMode is done.
                                    quaronia.gallerylock.util.FileMode fileMode = new quaronia.gallerylock.util.FileMode(PhotoDetailActivity.this, newFolder, imageDetailList, photoState,
                                            "hide", "image", AppUtils.extStorageDirectory + AppUtils.mainDir + AppUtils.imageDir, progressWheel);

                                    fileMode.init(PhotoDetailActivity.this);

                                }
                            })
                            .show();

                } else {
                    SweetAlertDialog p = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    p.setTitleText(getString(R.string.error_dialog_title));
                    p.setContentText(getString(R.string.select_img_error_msg));
                    p.show();
                }
                break;
            case R.id.selectAll:
                // Marks every item selected and sets the title to the total count, so 12 images
                // give "12" plus the items-selected text; with no images the loop does nothing and
                // the title stays.
                for (int i = 0; i < photoState.size(); i++) {
                    photoState.get(i).setState(true);
                    if (photoState.get(i).isState()) {
                        toolbar.setTitle(photoState.size() + getString(R.string.items_selected_txt));
                        myMenu.findItem(R.id.unselectAll).setVisible(true);
                    }
                }
                // The adapter is null when the folder has no images, so the update is skipped then.
                if (photoDetailAdaptor != null) {
                    photoDetailAdaptor.updateState(photoState);
                }
                break;
        }
    }

    @Override
    public void onCompletion() {

        // Sends a local broadcast with value "image", so receivers registered for
        // "custom-event-name" in this process can refresh image content.
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("value", "image");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


        Handler h = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.INVISIBLE);
                }
                // Walks from the end so that removing an index does not shift items not yet
                // visited; with states [true, false, true], index 2 and then index 0 are removed,
                // leaving the middle item at index 0.
                for (int i = photoState.size() - 1; i >= 0; i--) {
                    if (photoState.get(i).isState()) {
                        photo.remove(i);
                        photoState.remove(i);
                        imageDetailList.remove(i);
                    }
                }
                // photoDetailAdaptor exists here, because lock needs a selected item and items
                // exist only after the adapter has been created.
                photoDetailAdaptor.updateStateAndItem(photo, photoState);
                hideMenu();
            }
        };

        h.postDelayed(r, 550);


        Handler h2 = new Handler();
        Runnable r2 = new Runnable() {
            public void run() {
                SweetAlertDialog d = new SweetAlertDialog(PhotoDetailActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                d.setTitleText(getString(R.string.done_msg));
                d.setContentText(getString(R.string.lock_image_success_msg));
                d.show();
            }
        };

        // The success dialog is posted at 1000 ms, after the list update posted at 550 ms has run.
        h2.postDelayed(r2, 1000);


    }

    private void readImage() {
        try {
            File folder = new File(newFolder);
            if (folder.isDirectory()) {
                // If folder.list returns null, the loop throws, the outer catch ends the read and
                // the grid stays empty.
                String[] fileNames = folder.list();
                for (int i = 0; i < fileNames.length; i++) {
                    AllFilesList.add(fileNames[i]);
                }

                if (AllFilesList != null) {
                    for (int i = 0; i < AllFilesList.size(); i++) {
                        try {
                            // Names are matched by substring in all-lower or all-upper case, so
                            // "a.jpg" and "A.JPG" pass while a mixed case such as ".Jpg" does not.
                            if (AllFilesList.get(i).contains(".jpg") || AllFilesList.get(i).contains(".JPG") ||
                                    AllFilesList.get(i).contains(".jpeg") || AllFilesList.get(i).contains(".JPEG") ||
                                    AllFilesList.get(i).contains(".png") || AllFilesList.get(i).contains(".PNG") ||
                                    AllFilesList.get(i).contains(".gif") || AllFilesList.get(i).contains(".GIF") ||
                                    AllFilesList.get(i).contains(".bmp") || AllFilesList.get(i).contains(".BMP")) {
                                imageDetailList.add(AllFilesList.get(i));
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // A sample size of 4 decodes a quarter of each dimension, so a
                                // 4000 x 3000 photo becomes a 1000 x 750 bitmap with one sixteenth
                                // of the pixels.
                                options.inSampleSize = 4;
                                Bitmap bitmap = BitmapFactory.decodeFile(newFolder + AllFilesList.get(i), options);
                                photo.add(bitmap);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public class MyGalleryAsy extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background read, so the wheel is visible while
            // the images decode.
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
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // Each cell gets a third of the screen width; 1080 pixels give 360.
            int itemWidth = screenWidth / 3;
            // The adapter is created only when at least one image was found, which is why other
            // code checks photoDetailAdaptor for null.
            if (photo.size() > 0) {
                for (int i = 0; i < photo.size(); i++) {
                    photoState.add(new PhotoStateModel(false));
                }

                photoDetailAdaptor = new PhotoDetailAdaptor(PhotoDetailActivity.this, itemWidth, photoState, photo);
                gridView.setAdapter(photoDetailAdaptor);
            }
        }

    }
}
