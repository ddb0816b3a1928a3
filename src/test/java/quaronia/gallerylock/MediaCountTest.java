/*
 * Checks the main screen's two tabs and settings menu, the photo and video count pages, and the
 * folder grid that ContentActivity shows, against files written through TestMediaStore. Each test
 * seeds files before building its activity. It then reads labels, started intents and grid cells
 * through Robolectric shadows. Local broadcasts are sent to check that counts and folder lists
 * refresh without restarting the screen.
 */
package quaronia.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import quaronia.gallerylock.fragment.ImageCountFragment;
import quaronia.gallerylock.fragment.VideoFragment;
import quaronia.gallerylock.ui.ContentActivity;
import quaronia.gallerylock.ui.MainActivity;
import quaronia.gallerylock.ui.PhotoDetailActivity;
import quaronia.gallerylock.ui.SettingActivity;
import quaronia.gallerylock.ui.UnLockPhotoActivity;
import quaronia.gallerylock.ui.UnlockVideoActivity;
import quaronia.gallerylock.ui.VideoDetailActivity;
import quaronia.gallerylock.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MediaCountTest {
    /**
     * Paths relative to external storage where hidden images and videos sit. Files written here
     * are expected to count as locked, not as ordinary media.
     */
    static final String HIDDEN_IMAGES = AppUtils.mainDir + AppUtils.imageDir;
    static final String HIDDEN_VIDEOS = AppUtils.mainDir + AppUtils.videoDir;

    /**
     * Set by each test that builds the main screen; page, clickAndGetStarted and broadcast all
     * read it.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The store's lists are static, so they are cleared here to keep files and cursors from
        // one test out of the next.
        TestMediaStore.reset();
    }

    View page(Class<? extends Fragment> type) {
        // The ViewPager's pages live as fragments in the support manager. The first fragment of
        // the requested type supplies the page.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        throw new AssertionError(type + " not shown");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    Intent clickAndGetStarted(View root, int id) {
        root.findViewById(id).performClick();
        // Returns null when the click started nothing, which is how the tests show that a tap was
        // ignored.
        return shadowOf(main).getNextStartedActivity();
    }

    void broadcast(String action) {
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(action));
        // LocalBroadcastManager delivers on the main looper, so idling is needed before the
        // receivers' label updates can be read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenShowsTwoTabsAndOpensSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.indicator);
        String[] titles = main.getResources().getStringArray(R.array.fragment_items);
        // One tab is expected for each fragment_items entry, labelled in array order.
        assertEquals(2, tabs.getChildCount());
        assertEquals(titles[0], ((TextView) tabs.getChildAt(0)).getText());
        assertEquals(titles[1], ((TextView) tabs.getChildAt(1)).getText());
        tabs.getChildAt(1).performClick();
        // Idling lets the pager finish switching before the current item and the selected tab are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoTabCountsPhotosAndLockedOnes() throws Exception {
        // The photo label is expected to read 3, counting a.jpg, b.PNG and c.gif. The upper-case
        // extension counts, while notes.txt and the hidden d.jpgIMG do not. The locked label
        // counts the one file in the hidden folder.
        TestMediaStore.images.add(TestMediaStore.write("DCIM/a.jpg", 10));
        TestMediaStore.write("DCIM/b.PNG", 10);
        TestMediaStore.write("DCIM/notes.txt", 10);
        TestMediaStore.images.add(TestMediaStore.write("Pictures/c.gif", 10));
        TestMediaStore.write(HIDDEN_IMAGES + "d.jpgIMG", 10);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(ImageCountFragment.class);
        assertEquals(main.getString(R.string.photos_txt) + " (3)", text(page, R.id.allPhotosLabel));
        assertEquals(main.getString(R.string.locked_txt) + " (1)", text(page, R.id.lockPhotoLabel));

        Intent all = clickAndGetStarted(page, R.id.allPhotos);
        assertEquals(ContentActivity.class.getName(), all.getComponent().getClassName());
        assertTrue(all.hasExtra("image"));
        String root = AppUtils.extStorageDirectory + "/";
        // The folder list holds only the folders of media-store entries, DCIM then Pictures, as
        // absolute paths. b.PNG is on disk only and adds no folder.
        assertEquals(Arrays.asList(root + "DCIM", root + "Pictures"), all.getStringArrayListExtra("name"));
        assertEquals(UnLockPhotoActivity.class.getName(), clickAndGetStarted(page, R.id.lockPhotos).getComponent().getClassName());

        // After e.bmp is added and the hidden file is deleted, the "count" broadcast is expected
        // to refresh both labels, to 4 and 0.
        TestMediaStore.write("Pictures/e.bmp", 10);
        new File(AppUtils.extStorageDirectory, HIDDEN_IMAGES + "d.jpgIMG").delete();
        broadcast("count");
        assertEquals(main.getString(R.string.photos_txt) + " (4)", text(page, R.id.allPhotosLabel));
        assertEquals(main.getString(R.string.locked_txt) + " (0)", text(page, R.id.lockPhotoLabel));
        // With no locked photos, tapping the locked entry is expected to start nothing.
        assertNull(clickAndGetStarted(page, R.id.lockPhotos));
    }

    @Test
    public void videoTabCountsVideosAndLockedOnes() throws Exception {
        // Three media-store videos in two folders: DCIM holds two, Movies holds one.
        TestMediaStore.videos.add(TestMediaStore.write("DCIM/v1.mp4", 10));
        TestMediaStore.videos.add(TestMediaStore.write("Movies/v2.mp4", 10));
        TestMediaStore.videos.add(TestMediaStore.write("DCIM/v3.mp4", 10));
        TestMediaStore.write(HIDDEN_VIDEOS + "v4.mp4VID", 10);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(VideoFragment.class);
        assertEquals(main.getString(R.string.videos_txt) + " (3)", text(page, R.id.allPhotosLabel));
        assertEquals(main.getString(R.string.locked_txt) + " (1)", text(page, R.id.lockPhotoLabel));

        Intent all = clickAndGetStarted(page, R.id.allPhotos);
        assertEquals(ContentActivity.class.getName(), all.getComponent().getClassName());
        assertTrue(all.hasExtra("video"));
        String root = AppUtils.extStorageDirectory + "/";
        // DCIM appears once even though it holds two videos; folders keep the order of their first
        // entry.
        assertEquals(Arrays.asList(root + "DCIM", root + "Movies"), all.getStringArrayListExtra("name"));
        assertEquals(UnlockVideoActivity.class.getName(), clickAndGetStarted(page, R.id.lockPhotos).getComponent().getClassName());

        TestMediaStore.write(HIDDEN_VIDEOS + "v5.mp4VID", 10);
        // "videoCount" is expected to refresh the locked label, which goes from 1 to 2 after v5 is
        // written into the hidden folder.
        broadcast("videoCount");
        assertEquals(main.getString(R.string.locked_txt) + " (2)", text(page, R.id.lockPhotoLabel));
        // Removing v1 from the store leaves its file on disk. The total still drops to 2 after
        // "unLock", so the video total is expected to follow the media store, not the disk.
        TestMediaStore.videos.remove(0);
        broadcast("unLock");
        assertEquals(main.getString(R.string.videos_txt) + " (2)", text(page, R.id.allPhotosLabel));
    }

    /**
     * Builds ContentActivity the way the count pages do. "name" holds absolute folder paths, and
     * the type key ("image" or "video") is put with itself as its value, since only its presence
     * is checked.
     */
    ContentActivity folders(String type, String... folders) {
        ArrayList<String> names = new ArrayList<>();
        for (String folder : folders)
            names.add(new File(AppUtils.extStorageDirectory, folder).getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putStringArrayListExtra("name", names).putExtra(type, type);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    static View cell(GridView grid, int position) {
        // Draws the cell straight from the adapter with no recycled view, so the result does not
        // depend on which cells the grid has laid out.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void folderListShowsEachFolderAndOpensIt() throws Exception {
        TestMediaStore.images.add(TestMediaStore.write("DCIM/a.jpg", 10));
        TestMediaStore.write("DCIM/b.jpeg", 10);
        TestMediaStore.images.add(TestMediaStore.write("Pictures/c.png", 10));
        // "Gone" does not exist on disk, yet it is expected to be listed with a count of 0.
        ContentActivity content = folders("image", "DCIM", "Pictures", "Gone");
        GridView grid = content.findViewById(R.id.contentGridView);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Gone (0)", text(cell(grid, 2), R.id.text));
        // DCIM is expected to count 2 though only a.jpg is in the media store, so per-folder photo
        // counts come from the files on disk.
        assertEquals("DCIM (2)", text(cell(grid, 0), R.id.text));
        assertEquals("Pictures (1)", text(cell(grid, 1), R.id.text));
        assertEquals(R.mipmap.image, shadowOf(((ImageView) cell(grid, 0).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        grid.performItemClick(null, 1, 0);
        Intent detail = shadowOf(content).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The folder is handed to the detail screen as an absolute path with a trailing slash.
        assertEquals(AppUtils.extStorageDirectory + "/Pictures/", detail.getStringExtra("detail"));

        // A one-element array, so the anonymous receiver can record that it was called.
        final boolean[] counted = {false};
        LocalBroadcastManager.getInstance(content).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                counted[0] = true;
            }
        }, new android.content.IntentFilter("count"));
        TestMediaStore.images.add(TestMediaStore.write("Camera/d.jpg", 10));
        // "custom-event-name" with "image" is expected to rebuild the list from the media store,
        // which now gives Camera, DCIM and Pictures; the "Gone" folder from the intent drops out.
        // The same broadcast is expected to send "count" on.
        LocalBroadcastManager.getInstance(content).sendBroadcast(new Intent("custom-event-name").putExtra("value", "image"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Camera (1)", text(cell(grid, 0), R.id.text));
        assertTrue(counted[0]);
    }

    @Test
    public void videoFolderListCountsFromTheMediaStoreAndOpensTheVideoScreen() throws Exception {
        TestMediaStore.videos.add(TestMediaStore.write("Movies/v1.mp4", 10));
        TestMediaStore.videos.add(TestMediaStore.write("Movies/v2.mp4", 10));
        ContentActivity content = folders("video", "Movies");
        GridView grid = content.findViewById(R.id.contentGridView);
        // The video folder's count of 2 matches its two media-store entries.
        assertEquals("Movies (2)", text(cell(grid, 0), R.id.text));
        assertEquals(R.mipmap.ic_media_video_poster, shadowOf(((ImageView) cell(grid, 0).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(content).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(AppUtils.extStorageDirectory + "/Movies/", detail.getStringExtra("detail"));
        // Every cursor the test store handed out is expected to be closed once the screen has
        // loaded.
        for (android.database.Cursor cursor : TestMediaStore.cursors)
            assertTrue(cursor.isClosed());

        TestMediaStore.videos.add(TestMediaStore.write("Clips/v3.mp4", 10));
        LocalBroadcastManager.getInstance(content).sendBroadcast(new Intent("custom-event-name").putExtra("value", "video"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the refresh the video list holds Movies then Clips, with Clips second.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Clips (1)", text(cell(grid, 1), R.id.text));
    }
}
