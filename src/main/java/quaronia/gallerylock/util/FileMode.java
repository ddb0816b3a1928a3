/*
 * Moves the selected media files between a visible folder and a hidden root folder on a background
 * task, and keeps a database row of each hidden file's original path so the file can be put back
 * later. A caller builds the object with parallel lists of file names and selection states, then
 * calls init, which runs FileMove. In "hide" mode each selected file's original path is saved, and
 * its bytes are copied into the root folder under its name plus an "IMG" or "VID" suffix. In
 * "show" mode the saved row gives the folder to copy back into. Afterwards the rows of shown files
 * are deleted on the main thread and the listener is told.
 */
package quaronia.gallerylock.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import quaronia.gallerylock.db.DataBaseHelper;
import quaronia.gallerylock.model.PhotoStateModel;
import quaronia.gallerylock.model.Structure;
import quaronia.gallerylock.wheel.ProgressWheel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileMode {
    /**
     * Source folder for a hide. moveFile joins it directly with a file name, so it needs a
     * trailing slash. It is also the folder handed to the media scanner in both modes.
     */
    String newFolder;
    /**
     * Either "hide" or "show"; any other value makes the task move nothing.
     */
    String visibility;
    /**
     * "image" and "video" add an IMG or VID suffix to the written name; any other value writes the
     * name unchanged.
     */
    String mediaType;
    /**
     * Hidden folder: the destination of a hide and the source of a show. It is joined directly
     * with file names, so it must end with a slash.
     */
    String rootDir;
    /**
     * Parallel to photoState: the file at index i moves only when photoState at i is selected. The
     * size of photoState bounds the loop, so this list must be at least as long.
     */
    ArrayList<String> fileNames;
    ArrayList<PhotoStateModel> photoState;
    Context context;
    ProgressWheel wheel;
    FileModeCompleteListener fileModeCompleteListener;
    /**
     * The lock table, read once per "show" run; savedPath finds each shown file's row in it.
     */
    ArrayList<Structure> savedRows;

    public FileMode(Context context, String newFolder, ArrayList<String> fileNames, ArrayList<PhotoStateModel> photoState, String visibility, String mediaType, String rootDir, ProgressWheel wheel) {
        this.context = context;
        this.photoState = photoState;
        this.newFolder = newFolder;
        this.fileNames = fileNames;
        this.visibility = visibility;
        this.mediaType = mediaType;
        this.rootDir = rootDir;
        this.wheel = wheel;
    }


    /**
     * The listener is stored before the task starts, so onPostExecute can reach it.
     */
    public void init(FileModeCompleteListener fileModeCompleteListener) {
        this.fileModeCompleteListener = fileModeCompleteListener;
        new FileMove().execute();
    }

    /**
     * Copies inputPath+inputFile into outputPath and deletes the source only after the copy and
     * close ran without an exception. Any failure is logged, and the source file stays.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            in = new FileInputStream(inputPath + inputFile);
            String name;
            // On a show, restoredName strips the suffix, or gives a "Copy" name when the original
            // name is taken.
            if (visibility.equals("show"))
                name = restoredName(inputFile, outputPath);
            else
                name = inputFile;

            // The suffix is chosen by mediaType alone, in both directions.
            if (mediaType.equals("image"))
                out = new FileOutputStream(outputPath + name + "IMG");
            else if (mediaType.equals("video"))
                out = new FileOutputStream(outputPath + name + "VID");
            else
                out = new FileOutputStream(outputPath + name);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Each stream is set to null once closed, so finally closes only what a failure left
            // open.
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            // delete the original file
            new File(inputPath + inputFile).delete();
        } catch (FileNotFoundException fnfe1) {
            Log.e("File Not Found", fnfe1.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
                Log.e("exception", e.toString());
            }
        }
    }


    /**
     * Turns a hidden name such as "pic.jpgIMG" back into a name to write into originalFolder. If a
     * candidate there already has the bare name "pic.jpg", the result is "picCopy.jpg" so that
     * file is not overwritten; otherwise it is "pic.jpg". If originalFolder is not a directory,
     * the name comes back unchanged, suffix included.
     */
    private String restoredName(String path, String originalFolder) {

        File directory = new File(originalFolder);
        String files[];

        if (directory.isDirectory()) {
            files = directory.list();
            ArrayList<String> paths=new ArrayList<>();

            // Candidates are matched by substring, so any name merely containing one of these
            // extensions counts.
            if (path.endsWith("IMG")) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].contains(".jpg")
                            || files[i].contains(".JPG")
                            || files[i].contains(".jpeg")
                            || files[i].contains(".JPEG")
                            || files[i].contains(".png")
                            || files[i].contains(".PNG")
                            || files[i].contains(".gif")
                            || files[i].contains(".GIF")
                            || files[i].contains(".bmp")
                            || files[i].contains(".BMP")) {

                        paths.add(files[i]);
                    }
                }
            }

            if (path.endsWith("VID")) {

                String columns[] = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE};
                String[] arguments = AppUtils.inFolderArgs(directory);
                // AppUtils.inFolder limits the candidates to videos directly in this folder, not
                // in its subfolders. Order does not matter, since any match sets isFound.
                Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, AppUtils.inFolder, arguments, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        paths.add(cursor.getString(1));
                    }
                    cursor.close();
                }
            }

            boolean isFound = false;
            for (int j = 0; j < paths.size(); j++) {
                File file = new File(paths.get(j));
                // getName reduces both the bare image names and the full video paths to a plain
                // name.
                if (file.getName().equals(path.substring(0, path.length() - 3))) {
                    isFound = true;
                    break;
                }
            }
            if (isFound) {
                // For example, "clip.mp4VID" gives extension ".mp4" and path "clipCopy", then
                // "clipCopy.mp4".
                String extension = path.substring(path.lastIndexOf("."), path.length() - 3);
                path = path.substring(0, path.lastIndexOf(".")) + "Copy";
                path = path + extension;
            } else {
                path = path.substring(0, path.length() - 3);
            }
        }
        return path;
    }

    /**
     * The row saved when the file now hidden under this name was hidden: the original path of
     * the name without its 3-letter suffix. The last such row wins, as a later hide of the same
     * name replaced the hidden file.
     */
    private Structure savedPath(String hiddenName) {
        Structure found = null;
        for (Structure row : savedRows) {
            if (row.getPath().endsWith("/" + hiddenName.substring(0, hiddenName.length() - 3)))
                found = row;
        }
        return found;
    }

    class FileMove extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Read once, before the loop, and only for a show; savedPath searches this snapshot.
            if (visibility.equals("show"))
                savedRows = new DataBaseHelper(context).getAllPaths();

            for (int i = 0; i < photoState.size(); i++) {
                if (photoState.get(i).isState()) {
                    if (visibility.equals("hide")) {
                        File from = new File(newFolder);
                        // The absolute source path is recorded before the move, so a later show
                        // can take its parent folder as the destination.
                        new DataBaseHelper(context).savePath(new Structure(from.getAbsolutePath() + "/" + fileNames.get(i)));
                        moveFile(newFolder, fileNames.get(i), rootDir);
                    } else if (visibility.equals("show")) {
                        // The destination is the parent of the saved original path, plus a slash
                        // because moveFile concatenates.
                        moveFile(rootDir, fileNames.get(i), new File(savedPath(fileNames.get(i)).getPath()).getParent() + "/");
                    }
                }
                // Runs once for every list entry, selected or not, and scans newFolder. KitKat and
                // later scan that folder; older versions get a mount broadcast for all of external
                // storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(newFolder);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wheel may be null; it is shown on the main thread before the background work
            // starts.
            if (wheel != null)
                wheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The rows are deleted only after all moves have finished. Each id comes from the
            // snapshot taken in doInBackground.
            if (visibility.equals("show")) {
                for (int i = photoState.size() - 1; i >= 0; i--) {
                    if (photoState.get(i).isState()) {
                        new DataBaseHelper(context).deleteSelectedRow(savedPath(fileNames.get(i)).getId());
                    }
                }
            }

            // Called once per run, after any row deletions.
            if (fileModeCompleteListener != null) {
                fileModeCompleteListener.onCompletion();
            }
        }
    }

    public interface FileModeCompleteListener {

        public void onCompletion();
    }
}
