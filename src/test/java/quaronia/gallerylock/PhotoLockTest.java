package quaronia.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quaronia.gallerylock.db.DataBaseHelper;
import quaronia.gallerylock.model.Structure;
import quaronia.gallerylock.ui.PhotoDetailActivity;
import quaronia.gallerylock.ui.UnLockPhotoActivity;
import quaronia.gallerylock.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallingBackScanner.class)
public class PhotoLockTest {
    static final String HIDDEN = AppUtils.extStorageDirectory + AppUtils.mainDir + AppUtils.imageDir;
    final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        TestMediaStore.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    static String image(String path) throws Exception {
        File file = new File(AppUtils.extStorageDirectory, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String action : new String[]{"custom-event-name", "count"})
            LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    broadcasts.add(intent.getAction() + ":" + intent.getStringExtra("value"));
                }
            }, new IntentFilter(action));
        return activity;
    }

    static void tap(Activity activity, int gridId, int position) {
        AdapterView<?> grid = activity.findViewById(gridId);
        grid.performItemClick(null, position, 0);
    }

    static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle().toString();
    }

    static int count(Activity activity, int gridId) {
        return ((AdapterView<?>) activity.findViewById(gridId)).getAdapter().getCount();
    }

    /** Presses the screen's lock or unlock bar, confirms, and lets the moving and the dialogs run. */
    static void lockAndConfirm(Activity activity, int barId) {
        activity.findViewById(barId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String latestDialogText(int id) {
        return PinTest.latestDialogText(id);
    }

    PhotoDetailActivity folder(String folder) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class)
                .putExtra("detail", AppUtils.extStorageDirectory + "/" + folder + "/");
        return open(PhotoDetailActivity.class, intent);
    }

    @Test
    public void hidingTwoPhotosMovesThemIntoTheHiddenFolder() throws Exception {
        String[] names = {"a.jpg", "b.png", "c.jpg"};
        for (String name : names)
            image("DCIM/" + name);
        PhotoDetailActivity activity = folder("DCIM");
        assertEquals(3, count(activity, R.id.detailGridView));
        tap(activity, R.id.detailGridView, 0);
        tap(activity, R.id.detailGridView, 2);
        assertEquals("2" + activity.getString(R.string.items_selected_txt), title(activity));

        lockAndConfirm(activity, R.id.lock);
        int hidden = 0;
        for (String name : names)
            if (new File(HIDDEN + name + "IMG").exists()) {
                hidden++;
                assertFalse(new File(AppUtils.extStorageDirectory, "DCIM/" + name).exists());
            }
        assertEquals(2, hidden);
        assertEquals(1, count(activity, R.id.detailGridView));
        List<Structure> rows = new DataBaseHelper(activity).getAllPaths();
        assertEquals(2, rows.size());
        for (Structure row : rows)
            assertEquals(AppUtils.extStorageDirectory + "/DCIM/", row.getPath());
        assertEquals(activity.getString(R.string.lock_image_success_msg), latestDialogText(R.id.content_text));
        assertEquals("[custom-event-name:image]", broadcasts.toString());
        assertEquals(activity.getString(R.string.content_toolbar_image), title(activity));

        tap(activity, R.id.detailGridView, 0);
        lockAndConfirm(activity, R.id.lock);
        for (String name : names)
            assertTrue(name, new File(HIDDEN + name + "IMG").exists());
        assertEquals(0, new File(AppUtils.extStorageDirectory, "DCIM").list().length);
    }

    @Test
    public void selectAllUnselectAllAndLockingNothing() throws Exception {
        image("DCIM/a.jpg");
        image("DCIM/b.jpg");
        PhotoDetailActivity activity = folder("DCIM");
        activity.findViewById(R.id.lock).performClick();
        assertEquals(activity.getString(R.string.select_img_error_msg), latestDialogText(R.id.content_text));
        assertTrue(new File(AppUtils.extStorageDirectory, "DCIM/a.jpg").exists());

        activity.findViewById(R.id.selectAll).performClick();
        assertEquals("2" + activity.getString(R.string.items_selected_txt), title(activity));
        Toolbar toolbar = activity.findViewById(R.id.tool_bar);
        assertTrue(toolbar.getMenu().findItem(R.id.unselectAll).isVisible());
        shadowOf(activity).clickMenuItem(R.id.unselectAll);
        assertEquals(activity.getString(R.string.content_toolbar_image), title(activity));
        assertFalse(toolbar.getMenu().findItem(R.id.unselectAll).isVisible());
        tap(activity, R.id.detailGridView, 1);
        tap(activity, R.id.detailGridView, 1);
        assertEquals(activity.getString(R.string.content_toolbar_image), title(activity));
    }

    /** Hidden files as FileMode leaves them, oldest first, with the folder each came from. */
    static void hidden(String... nameAndFolder) throws Exception {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < nameAndFolder.length; i += 2) {
            new File(image(AppUtils.mainDir + AppUtils.imageDir + nameAndFolder[i] + "IMG")).setLastModified(1_000_000L * (i + 1));
            File folder = new File(AppUtils.extStorageDirectory, nameAndFolder[i + 1]);
            folder.mkdirs();
            db.savePath(new Structure(folder.getPath() + "/"));
        }
    }

    @Test
    public void unhidingTwoPhotosMovesThemBackOldestFirst() throws Exception {
        hidden("c.jpg", "DCIM", "a.jpg", "Pictures", "b.jpg", "DCIM");
        image("Pictures/a.jpg");
        UnLockPhotoActivity activity = open(UnLockPhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), UnLockPhotoActivity.class));
        assertEquals(3, count(activity, R.id.unLockPhotoGridView));
        tap(activity, R.id.unLockPhotoGridView, 0);
        tap(activity, R.id.unLockPhotoGridView, 1);
        lockAndConfirm(activity, R.id.unlock);

        assertTrue(new File(AppUtils.extStorageDirectory, "DCIM/c.jpg").exists());
        assertTrue(new File(AppUtils.extStorageDirectory, "Pictures/aCopy.jpg").exists());
        assertTrue(new File(AppUtils.extStorageDirectory, "Pictures/a.jpg").exists());
        assertFalse(new File(HIDDEN + "c.jpgIMG").exists());
        assertFalse(new File(HIDDEN + "a.jpgIMG").exists());
        List<Structure> rows = new DataBaseHelper(activity).getAllPaths();
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).getId());
        assertEquals(1, count(activity, R.id.unLockPhotoGridView));
        assertEquals(activity.getString(R.string.unlock_image_success_msg), latestDialogText(R.id.content_text));
        assertEquals("[count:null]", broadcasts.toString());

        tap(activity, R.id.unLockPhotoGridView, 0);
        lockAndConfirm(activity, R.id.unlock);
        assertTrue(new File(AppUtils.extStorageDirectory, "DCIM/b.jpg").exists());
        assertEquals(0, new File(HIDDEN).list().length);
        assertEquals(0, new DataBaseHelper(activity).getAllPaths().size());
    }

    @Test
    public void unhideScreenTitleAndUnlockingNothing() throws Exception {
        hidden("a.jpg", "DCIM");
        UnLockPhotoActivity activity = open(UnLockPhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), UnLockPhotoActivity.class));
        activity.findViewById(R.id.unlock).performClick();
        assertEquals(activity.getString(R.string.select_img_error_msg_unlock), latestDialogText(R.id.content_text));
        tap(activity, R.id.unLockPhotoGridView, 0);
        assertEquals("1" + activity.getString(R.string.items_selected_txt), title(activity));
        tap(activity, R.id.unLockPhotoGridView, 0);
        assertEquals(activity.getString(R.string.content_toolbar_lock_image), title(activity));
        assertTrue(new File(HIDDEN + "a.jpgIMG").exists());
    }
}
