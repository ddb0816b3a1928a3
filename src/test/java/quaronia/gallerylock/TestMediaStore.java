/*
 * Serves the media queries of the screens under test from two static path lists, registered under
 * the "media" authority by reset. A test calls reset, writes real files with write and adds their
 * paths to images or videos. The screens' queries then get MatrixCursor rows built from those
 * files and filtered by the selection arguments, and each cursor handed out is also kept in
 * cursors. The lists are static, so they carry over between tests unless reset runs first.
 */
package quaronia.gallerylock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import quaronia.gallerylock.util.AppUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The phone's media store for tests: it answers the image and video queries with the paths a test
 * lists, filtered by a "_data like ?" selection and an optional "and _data not like ?".
 */
public class TestMediaStore extends ContentProvider {
    public static final List<String> images = new ArrayList<>();
    public static final List<String> videos = new ArrayList<>();
    public static final List<Cursor> cursors = new ArrayList<>();

    /**
     * Empties external storage and this media store, puts it in the phone's place, and drops the
     * local receivers that earlier tests' screens left registered.
     */
    public static void reset() throws ReflectiveOperationException {
        // Clearing LocalBroadcastManager's singleton field makes the next getInstance build a
        // fresh manager with no receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        images.clear();
        videos.clear();
        cursors.clear();
        delete(new File(AppUtils.extStorageDirectory));
        Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; listFiles gives null
     * for a plain file or a missing path, which then goes straight to delete.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    /** Writes a file of the given size under external storage and returns its path. */
    public static String write(String path, int size) throws IOException {
        File file = new File(AppUtils.extStorageDirectory, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI whose path has a "video" segment reads videos; every other URI reads images.
        List<String> paths = uri.getPathSegments().contains("video") ? videos : images;
        MatrixCursor cursor = new MatrixCursor(projection);
        cursors.add(cursor);
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            // Only the arguments are used, not the selection text: a path must match the first
            // pattern and, when a second is given, must not match it, and null arguments return
            // every path. Example: "%/Movies/%" keeps ".../Movies/a.mp4" but drops
            // ".../MyMovies/d.mp4".
            if (selectionArgs != null && (!like(file.getPath(), selectionArgs[0])
                    || selectionArgs.length > 1 && like(file.getPath(), selectionArgs[1])))
                continue;
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                switch (column) {
                    // _ID is the path's 1-based list index, so ids stay stable when earlier paths
                    // are filtered out; any other column, such as _data, gets the full path.
                    case MediaStore.MediaColumns._ID: row.add(i + 1); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row.add(file.getName()); break;
                    case MediaStore.MediaColumns.SIZE: row.add(file.length()); break;
                    default: row.add(file.getPath());
                }
            }
        }
        return cursor;
    }

    static boolean like(String path, String pattern) {
        // The whole pattern is quoted as a literal, then each % closes the quote, adds .* and
        // reopens it, so % matches any run of characters, slashes included; matches() needs the
        // whole path to fit, and "_" stays literal.
        return path.matches(Pattern.quote(pattern).replace("%", "\\E.*\\Q"));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
