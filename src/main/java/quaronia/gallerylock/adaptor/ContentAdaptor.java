/*
 * Lists media folders, one row per folder path, showing the folder's last path segment and how
 * many matching items it holds. The mediaType string drives both parts of each row: "image" counts
 * files by name extension and shows the image icon, while "video" counts rows from a MediaStore
 * query and shows the video poster icon. Both update methods replace the adapter's list, and
 * updateValue also replaces the media type, before calling notifyDataSetChanged so the list
 * redraws from the new data.
 */
package quaronia.gallerylock.adaptor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import quaronia.gallerylock.R;
import quaronia.gallerylock.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class ContentAdaptor extends BaseAdapter {
    Context context;
    ArrayList<String> directoryNameList;
    String mediaType;
    TextView textView;
    ImageView icon;

    public ContentAdaptor(Context c, ArrayList<String> directoryNameList, String mediaType) {
        context = c;
        this.directoryNameList = directoryNameList;
        this.mediaType = mediaType;
        new AsyncPhoto().execute();
    }

    /**
     * One row per folder path, so the list size alone sets the row count.
     */
    public int getCount() {
        return directoryNameList.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }


    /**
     * Inflates a fresh row on every call instead of reusing convertView, and recounts the folder's
     * content each time a row is bound.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_content, null);

        TextView textView = (TextView) rowView.findViewById(R.id.text);
        icon = (ImageView) rowView.findViewById(R.id.icon);
        // For "/storage/emulated/0/DCIM/Camera" the last '/' is found and the substring after it
        // gives "Camera"; a path with no '/' yields -1, so the whole string is used.
        int character = directoryNameList.get(position).lastIndexOf('/');
        String albumName = directoryNameList.get(position).substring(character + 1, directoryNameList.get(position).length());
        // Label reads like "Camera (12)", with the count from countDirectoryContent.
        textView.setText(albumName + " (" + countDirectoryContent(position) + ")");
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), AppUtils.simpleFont));
        // Any media type other than "image" falls through to the video poster icon.
        if (mediaType.equals("image"))
            icon.setImageResource(R.mipmap.image);
        else
            icon.setImageResource(R.mipmap.ic_media_video_poster);
        return rowView;
    }

    class AsyncPhoto extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * Returns the number of matching items in the folder at the given row, or 0 when the media
     * type is neither "image" nor "video".
     */
    int countDirectoryContent(int position) {
        File file = new File(directoryNameList.get(position));
        int count = 0;
        // listFiles returns null for a path that is not a readable directory, which counts 0.
        File[] list = file.listFiles();
        if (mediaType.equals("image") && list != null) {
            for (File f : list)
                try {
                    // The test is contains rather than endsWith, so "a.jpg.txt" also counts, while
                    // mixed case such as ".Jpg" matches none of the listed forms.
                    if (f.getName().contains(".jpg") || f.getName().contains(".JPG") ||
                            f.getName().contains(".jpeg") || f.getName().contains(".JPEG") ||
                            f.getName().contains(".png") || f.getName().contains(".PNG") ||
                            f.getName().contains(".gif") || f.getName().contains(".GIF") ||
                            f.getName().contains(".bmp") || f.getName().contains(".BMP")) {
                        count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else if (mediaType.equals("video")) {
            // Count videos in the media store directly inside the folder
            final String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.VideoColumns.SIZE};
            // Selection and arguments come from AppUtils for this folder; the sort order has no
            // effect on the row count.
            Cursor videocursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, AppUtils.inFolder, AppUtils.inFolderArgs(file), MediaStore.Video.Media.DATE_TAKEN + " DESC");
            count = videocursor.getCount();
            videocursor.close();

        }
        return count;
    }

    /**
     * The resolver argument is not used; the mini thumbnail is built from the file path alone and
     * comes back null when the platform cannot decode a frame.
     */
    public Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {
        return ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list show
     * up on the next redraw.
     */
    public void updateList(ArrayList<String> directoryNameList) {
        this.directoryNameList = directoryNameList;
        notifyDataSetChanged();
    }

    /**
     * Both the list and the media type are swapped before the single redraw, so counts and icons
     * switch together.
     */
    public void updateValue(ArrayList<String> directoryNameList, String mediaType) {
        this.directoryNameList = directoryNameList;
        this.mediaType = mediaType;
        notifyDataSetChanged();
    }
}
