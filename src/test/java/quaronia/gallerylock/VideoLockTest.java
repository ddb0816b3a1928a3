/*
 * Robolectric tests of the video hide screen (VideoDetailActivity) and unhide screen
 * (UnlockVideoActivity), using the open, tap, count, title, lockAndConfirm and hidden helpers and
 * the broadcasts record of LockScreens. folder fills the test media store with four videos and
 * opens the hide screen on the Movies folder. The tests select rows, then check the files on disk,
 * the rows of DataBaseHelper, the list, the toolbar title, the last dialog's text and the recorded
 * broadcasts. A hidden video lives in HIDDEN under its file name plus the suffix "VID".
 */
package quaronia.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quaronia.gallerylock.PinTest.latestDialogText;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import quaronia.gallerylock.db.DataBaseHelper;
import quaronia.gallerylock.model.Structure;
import quaronia.gallerylock.ui.UnlockVideoActivity;
import quaronia.gallerylock.ui.VideoDetailActivity;
import quaronia.gallerylock.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoLockTest extends LockScreens {
    static final String HIDDEN = AppUtils.extStorageDirectory + AppUtils.mainDir + AppUtils.videoDir;

    /**
     * Builds a fresh row from the adapter, so the checkbox state reflects the current selection.
     */
    static View row(VideoDetailActivity activity, int position) {
        ListView list = activity.findViewById(R.id.videoListView);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return MediaCountTest.text(row, id);
    }

    VideoDetailActivity folder() throws Exception {
        // Sizes are picked for the size column: 1536 bytes is 1.5 KiB, shown "1.50 KB"; 700 stays
        // "700 B"; 5*1024*1024+512*1024 is 5.5 MiB, shown "5.50 MB".
        TestMediaStore.videos.add(TestMediaStore.write("Movies/a.mp4", 1536));
        TestMediaStore.videos.add(TestMediaStore.write("Movies/b.mp4", 700));
        TestMediaStore.videos.add(TestMediaStore.write("Movies/c.mp4", 5 * 1024 * 1024 + 512 * 1024));
        // d.mp4 sits in MyMovies, whose name also ends in "Movies", and must not be listed, so the
        // screen shows three rows.
        TestMediaStore.videos.add(TestMediaStore.write("MyMovies/d.mp4", 10));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("detail", AppUtils.extStorageDirectory + "/Movies/");
        return open(VideoDetailActivity.class, intent);
    }

    @Test
    public void hidingTwoVideosMovesThemIntoTheHiddenFolder() throws Exception {
        VideoDetailActivity activity = folder();
        assertTrue(CallingBackScanner.scanned.contains(AppUtils.extStorageDirectory + "/Movies/"));
        assertEquals(3, count(activity, R.id.videoListView));
        assertEquals("a.mp4", text(row(activity, 0), R.id.name));
        assertEquals("1.50 KB", text(row(activity, 0), R.id.path));
        assertEquals("700 B", text(row(activity, 1), R.id.path));
        assertEquals("5.50 MB", text(row(activity, 2), R.id.path));
        assertFalse(((CheckBox) row(activity, 0).findViewById(R.id.state)).isChecked());

        // Rows 0 and 2 are a.mp4 and c.mp4; with two selected, the title becomes the count
        // followed by items_selected_txt.
        tap(activity, R.id.videoListView, 0);
        tap(activity, R.id.videoListView, 2);
        assertTrue(((CheckBox) row(activity, 2).findViewById(R.id.state)).isChecked());
        assertEquals("2" + activity.getString(R.string.items_selected_txt), title(activity));
        lockAndConfirm(activity, R.id.lock);
        assertTrue(new File(HIDDEN + "a.mp4VID").exists());
        assertTrue(new File(HIDDEN + "c.mp4VID").exists());
        assertFalse(new File(AppUtils.extStorageDirectory, "Movies/a.mp4").exists());
        List<Structure> rows = new DataBaseHelper(activity).getAllPaths();
        assertEquals(2, rows.size());
        // The second stored row holds c.mp4's original path, after a.mp4's.
        assertEquals(AppUtils.extStorageDirectory + "/Movies/c.mp4", rows.get(1).getPath());
        // After locking, only b.mp4 is left and the selection is cleared, which the title check
        // below confirms.
        assertEquals(1, count(activity, R.id.videoListView));
        assertEquals("b.mp4", text(row(activity, 0), R.id.name));
        assertEquals(activity.getString(R.string.lock_vid_success_msg), latestDialogText(R.id.content_text));
        assertEquals("[custom-event-name:video]", broadcasts.toString());
        assertEquals(activity.getString(R.string.content_toolbar_video), title(activity));

        tap(activity, R.id.videoListView, 0);
        lockAndConfirm(activity, R.id.lock);
        assertTrue(new File(HIDDEN + "b.mp4VID").exists());
        // Once b.mp4 is hidden too, Movies holds no file, since d.mp4 is in a different folder.
        assertEquals(0, new File(AppUtils.extStorageDirectory, "Movies").list().length);
    }

    @Test
    public void selectAllUnselectAllAndLockingNothing() throws Exception {
        VideoDetailActivity activity = folder();
        activity.findViewById(R.id.lock).performClick();
        // Locking with nothing selected shows select_vid_error_msg_unlock, the same text the
        // unhide screen uses.
        assertEquals(activity.getString(R.string.select_vid_error_msg_unlock), latestDialogText(R.id.content_text));
        activity.findViewById(R.id.selectAll).performClick();
        assertEquals("3" + activity.getString(R.string.items_selected_txt), title(activity));
        assertTrue(((CheckBox) row(activity, 1).findViewById(R.id.state)).isChecked());
        // unselectAll is reached through the toolbar menu and clears the selection: row 1's
        // checkbox goes off and the plain title returns.
        shadowOf(activity).clickMenuItem(R.id.unselectAll);
        assertFalse(((CheckBox) row(activity, 1).findViewById(R.id.state)).isChecked());
        assertEquals(activity.getString(R.string.content_toolbar_video), title(activity));
        assertTrue(new File(AppUtils.extStorageDirectory, "Movies/a.mp4").exists());
    }

    UnlockVideoActivity unlockScreen() {
        return open(UnlockVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), UnlockVideoActivity.class));
    }

    @Test
    public void unhidingTwoVideosMovesThemBackOldestFirst() throws Exception {
        // After the suffix come name and folder pairs: c.mp4 in Movies, a.mp4 in Clips and b.mp4
        // in Movies, and the list keeps that order, with c.mp4 first.
        hidden(AppUtils.videoDir + "VID", "c.mp4", "Movies", "a.mp4", "Clips", "b.mp4", "Movies");
        // Clips/a.mp4 already exists, so unhiding a.mp4 restores it as Clips/aCopy.mp4 instead.
        TestMediaStore.videos.add(TestMediaStore.write("Clips/a.mp4", 10));
        UnlockVideoActivity activity = unlockScreen();
        ListView list = activity.findViewById(R.id.videoListView);
        assertEquals("c.mp4", text(list.getAdapter().getView(0, null, list), R.id.name));
        tap(activity, R.id.videoListView, 0);
        tap(activity, R.id.videoListView, 1);
        lockAndConfirm(activity, R.id.unlock);

        assertTrue(new File(AppUtils.extStorageDirectory, "Movies/c.mp4").exists());
        assertTrue(new File(AppUtils.extStorageDirectory, "Clips/aCopy.mp4").exists());
        assertFalse(new File(HIDDEN + "a.mp4VID").exists());
        List<Structure> rows = new DataBaseHelper(activity).getAllPaths();
        assertEquals(1, rows.size());
        // Only b.mp4's entry stays, and its id 3 shows it was the third stored.
        assertEquals(3, rows.get(0).getId());
        assertEquals(1, count(activity, R.id.videoListView));
        assertEquals(activity.getString(R.string.unlock_vid_success_msg), latestDialogText(R.id.content_text));
        assertEquals("[unLock:null]", broadcasts.toString());
        assertEquals(activity.getString(R.string.content_toolbar_video), title(activity));

        tap(activity, R.id.videoListView, 0);
        lockAndConfirm(activity, R.id.unlock);
        assertTrue(new File(AppUtils.extStorageDirectory, "Movies/b.mp4").exists());
        // After b.mp4 is restored, the hidden video folder is empty.
        assertEquals(0, new File(HIDDEN).list().length);
    }

    @Test
    public void unhideVideoScreenTitleAndUnlockingNothing() throws Exception {
        hidden(AppUtils.videoDir + "VID", "a.mp4", "Movies", "b.mp4", "Movies");
        UnlockVideoActivity activity = unlockScreen();
        activity.findViewById(R.id.unlock).performClick();
        assertEquals(activity.getString(R.string.select_vid_error_msg_unlock), latestDialogText(R.id.content_text));
        // Tapping the same row twice selects and then deselects it, so the title falls back to the
        // plain video title.
        tap(activity, R.id.videoListView, 1);
        tap(activity, R.id.videoListView, 1);
        assertEquals(activity.getString(R.string.content_toolbar_video), title(activity));
        activity.findViewById(R.id.selectAll).performClick();
        assertEquals("2" + activity.getString(R.string.items_selected_txt), title(activity));
        shadowOf(activity).clickMenuItem(R.id.unselectAll);
        assertEquals(activity.getString(R.string.content_toolbar_video), title(activity));
        // With nothing selected, the unselectAll menu item is hidden.
        assertFalse(((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.unselectAll).isVisible());
    }
}
