/*
 * Runs the photo hide screen, PhotoDetailActivity, and the unhide screen, UnLockPhotoActivity,
 * against real files. Each test picks grid cells, presses the lock or unlock bar through
 * lockAndConfirm, and then checks four things: the files on disk, the rows in DataBaseHelper, the
 * grid size and title, and the last dialog and the local broadcasts sent.
 */
package quaronia.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quaronia.gallerylock.PinTest.latestDialogText;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import quaronia.gallerylock.db.DataBaseHelper;
import quaronia.gallerylock.model.Structure;
import quaronia.gallerylock.ui.PhotoDetailActivity;
import quaronia.gallerylock.ui.UnLockPhotoActivity;
import quaronia.gallerylock.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PhotoLockTest extends LockScreens {
    /**
     * The absolute hidden image folder; a hidden photo is stored here under its name with "IMG"
     * appended.
     */
    static final String HIDDEN = AppUtils.extStorageDirectory + AppUtils.mainDir + AppUtils.imageDir;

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
        // The title is the selected count followed by items_selected_txt: 2 after selecting cells
        // 0 and 2.
        assertEquals("2" + activity.getString(R.string.items_selected_txt), title(activity));

        lockAndConfirm(activity, R.id.lock);
        // Grid order is not asserted, so the test counts which names moved instead of naming the
        // two.
        int hidden = 0;
        for (String name : names)
            if (new File(HIDDEN + name + "IMG").exists()) {
                hidden++;
                assertFalse(new File(AppUtils.extStorageDirectory, "DCIM/" + name).exists());
            }
        assertEquals(2, hidden);
        // The grid is expected to drop the hidden files, leaving the one unselected image.
        assertEquals(1, count(activity, R.id.detailGridView));
        List<Structure> rows = new DataBaseHelper(activity).getAllPaths();
        assertEquals(2, rows.size());
        for (Structure row : rows)
            assertTrue(new File(row.getPath()).getName(), new File(HIDDEN + new File(row.getPath()).getName() + "IMG").exists());
        // Each row keeps the photo's original path, so its parent is the DCIM folder.
        assertEquals(AppUtils.extStorageDirectory + "/DCIM", new File(rows.get(0).getPath()).getParent());
        assertEquals(activity.getString(R.string.lock_image_success_msg), latestDialogText(R.id.content_text));
        // Hiding is expected to send exactly one broadcast, custom-event-name with "image", which
        // the folder list refreshes on.
        assertEquals("[custom-event-name:image]", broadcasts.toString());
        // After the lock the selection is cleared and the title returns to its default.
        assertEquals(activity.getString(R.string.content_toolbar_image), title(activity));

        tap(activity, R.id.detailGridView, 0);
        lockAndConfirm(activity, R.id.lock);
        for (String name : names)
            assertTrue(name, new File(HIDDEN + name + "IMG").exists());
        // Hiding the last image leaves DCIM empty while all three hidden copies exist.
        assertEquals(0, new File(AppUtils.extStorageDirectory, "DCIM").list().length);
    }

    @Test
    public void selectAllUnselectAllAndLockingNothing() throws Exception {
        image("DCIM/a.jpg");
        image("DCIM/b.jpg");
        PhotoDetailActivity activity = folder("DCIM");
        // With nothing selected, the lock bar is expected to show an error dialog and move no
        // file.
        activity.findViewById(R.id.lock).performClick();
        assertEquals(activity.getString(R.string.select_img_error_msg), latestDialogText(R.id.content_text));
        assertTrue(new File(AppUtils.extStorageDirectory, "DCIM/a.jpg").exists());

        activity.findViewById(R.id.selectAll).performClick();
        assertEquals("2" + activity.getString(R.string.items_selected_txt), title(activity));
        Toolbar toolbar = activity.findViewById(R.id.tool_bar);
        assertTrue(toolbar.getMenu().findItem(R.id.unselectAll).isVisible());
        // The unselect item is only visible while something is selected; using it clears the
        // selection and hides it again.
        shadowOf(activity).clickMenuItem(R.id.unselectAll);
        assertEquals(activity.getString(R.string.content_toolbar_image), title(activity));
        assertFalse(toolbar.getMenu().findItem(R.id.unselectAll).isVisible());
        tap(activity, R.id.detailGridView, 1);
        // A second tap on the same cell deselects it, so the title is back to its default rather
        // than "0" selected.
        tap(activity, R.id.detailGridView, 1);
        assertEquals(activity.getString(R.string.content_toolbar_image), title(activity));
    }

    @Test
    public void selectAllInAFolderWithoutImages() {
        // Select-all in a folder with no images is expected to leave the default title.
        new File(AppUtils.extStorageDirectory, "Empty").mkdirs();
        PhotoDetailActivity activity = folder("Empty");
        activity.findViewById(R.id.selectAll).performClick();
        assertEquals(activity.getString(R.string.content_toolbar_image), title(activity));
    }

    @Test
    public void unhidingTwoPhotosMovesThemBackToTheirFolders() throws Exception {
        // A hidden video and its row are seeded first, so the photo grid's count of 3 shows that
        // it lists only the image folder. The row ids run v.mp4 1, c.jpg 2, a.jpg 3, b.jpg 4. The
        // photos are oldest first, so cells 0 and 1 are c.jpg and a.jpg.
        hidden(AppUtils.videoDir + "VID", "v.mp4", "Movies");
        hidden(AppUtils.imageDir + "IMG", "c.jpg", "DCIM", "a.jpg", "Pictures", "b.jpg", "DCIM");
        // Pictures/a.jpg already exists, so restoring the hidden a.jpg is expected to write
        // aCopy.jpg beside it instead of overwriting it.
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
        assertEquals(2, rows.size());
        // The rows of restored files are deleted, leaving the video row (id 1) and b.jpg (id 4).
        assertEquals(4, rows.get(1).getId());
        assertEquals(1, count(activity, R.id.unLockPhotoGridView));
        assertEquals(activity.getString(R.string.unlock_image_success_msg), latestDialogText(R.id.content_text));
        // Unhiding is expected to send only "count", with no value extra.
        assertEquals("[count:null]", broadcasts.toString());

        tap(activity, R.id.unLockPhotoGridView, 0);
        lockAndConfirm(activity, R.id.unlock);
        assertTrue(new File(AppUtils.extStorageDirectory, "DCIM/b.jpg").exists());
        // After b.jpg returns the hidden image folder is empty, and only the video's row remains.
        assertEquals(0, new File(HIDDEN).list().length);
        assertEquals(1, new DataBaseHelper(activity).getAllPaths().size());
    }

    @Test
    public void unhideScreenTitleAndUnlockingNothing() throws Exception {
        hidden(AppUtils.imageDir + "IMG", "a.jpg", "DCIM");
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
