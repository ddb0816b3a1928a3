/*
 * Gives the hide and unhide screen tests a shared base. setUp clears the fake media store and the
 * scanner log and makes AsyncTasks run inline, so a move finishes inside the click that starts it.
 * The helpers write real PNG files under the fake external storage, open a screen and record the
 * local broadcasts it sends, tap grid cells and read the toolbar title. hidden() seeds hidden
 * files with their database rows the way a real hide leaves them.
 */
package quaronia.gallerylock;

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
import org.robolectric.Robolectric;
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
import quaronia.gallerylock.util.AppUtils;

/** What the hide and unhide screens' tests share: real moves through FileMode, run at once. */
@Config(shadows = CallingBackScanner.class)
public abstract class LockScreens {
    /**
     * Each entry is "action:value" for one received local broadcast, in arrival order. The value
     * part reads "null" when the intent carries no "value" extra.
     */
    final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestMediaStore.reset();
        CallingBackScanner.scanned.clear();
        // Runnable::run executes each AsyncTask body at once on the calling thread instead of on a
        // background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the default executor so the inline override does not carry into other test
        // classes.
        ShadowPausedAsyncTask.reset();
    }

    static String image(String path) throws Exception {
        File file = new File(AppUtils.extStorageDirectory, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 4×4 PNG, so code that decodes or thumbnails the file gets a valid
            // image rather than empty bytes.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during setup, such as adapter loads, before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        // The receivers are registered after setup, so broadcasts sent while the screen starts are
        // not recorded.
        for (String action : new String[]{"custom-event-name", "count", "unLock"})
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
        // Passing a null view and id 0 relies on the screen's item listener using only the
        // position.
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
        // Advancing the main looper clock by two seconds runs delayed posts as well as immediate
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Hidden files as FileMode leaves them, oldest first, each with the path it came from;
     * dirAndSuffix is "Image/IMG" or "Videos/VID".
     */
    static void hidden(String dirAndSuffix, String... nameAndFolder) throws Exception {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < nameAndFolder.length; i += 2) {
            // Each pair is a name and its original folder. With "Image/IMG" and "c.jpg", the
            // replace gives "Image/c.jpgIMG" under mainDir. The pair at index i gets a
            // modification time of 1,000,000 × (i + 1) ms, so the first pair is 1,000,000 and the
            // third is 5,000,000; later pairs are newer.
            new File(image(AppUtils.mainDir + dirAndSuffix.replace("/", "/" + nameAndFolder[i]))).setLastModified(1_000_000L * (i + 1));
            File folder = new File(AppUtils.extStorageDirectory, nameAndFolder[i + 1]);
            folder.mkdirs();
            // The row stores the original folder plus the bare name. This is the place the unhide
            // screen is expected to move the file back to.
            db.savePath(new Structure(folder.getPath() + "/" + nameAndFolder[i]));
        }
    }
}
