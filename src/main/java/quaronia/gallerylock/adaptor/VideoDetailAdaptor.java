/*
 * Lists video files, one row per file path, showing the file name, its size, a thumbnail and a
 * checkbox. The path list and the videoState list are read at the same position, so they must be
 * kept the same length and order. Every row is inflated anew and its thumbnail is decoded during
 * binding. updateState refreshes the view at once, while updateStateAndItem only swaps the lists.
 */
package quaronia.gallerylock.adaptor;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import quaronia.gallerylock.R;
import quaronia.gallerylock.model.PhotoStateModel;
import quaronia.gallerylock.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class VideoDetailAdaptor extends BaseAdapter {
    ArrayList<String> directoryNameList;
    Context context;
    private ArrayList<PhotoStateModel> videoState;

    public VideoDetailAdaptor(Context c, ArrayList<String> directoryNameList, ArrayList<PhotoStateModel> videoState) {
        this.directoryNameList = directoryNameList;
        context = c;
        this.videoState = videoState;
    }

    public int getCount() {
        return directoryNameList.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_video_detail, null);

        TextView textView = (TextView) rowView.findViewById(R.id.name);
        int character = directoryNameList.get(position).lastIndexOf('/');
        // Keeps only the text after the last '/', e.g. "/sdcard/Movies/clip.mp4" gives "clip.mp4".
        String fileName = directoryNameList.get(position).substring(character + 1, directoryNameList.get(position).length());
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), AppUtils.simpleFont));
        // A trailing "VID" is removed from the shown name, e.g. "clip.mp4VID" becomes "clip.mp4".
        if (fileName.endsWith("VID"))
            fileName = fileName.substring(0, fileName.length() - 3);
        textView.setText(fileName);


        TextView sizeView = (TextView) rowView.findViewById(R.id.path);
        sizeView.setTypeface(Typeface.createFromAsset(context.getAssets(), AppUtils.simpleFont));
        File file = new File(directoryNameList.get(position));
        // File.length returns 0 for a missing file, which shows as "0 B".
        long size = file.length();
        sizeView.setText(formatFileSize(size));

        ImageView imageView = (ImageView) rowView.findViewById(R.id.thumbnail);

        try {
            // When no thumbnail is made the image stays empty.
            imageView.setImageBitmap(getThumbnail(context.getContentResolver(), directoryNameList.get(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.state);

        // Both branches set the checkbox to the same stored state, so it always mirrors
        // videoState.
        if (videoState.get(position).isState()) {
            checkBox.setChecked(videoState.get(position).isState());
        } else
            checkBox.setChecked(videoState.get(position).isState());


        return rowView;
    }

    /**
     * The resolver argument is unused; the mini thumbnail is built from the path and is null when
     * no frame can be decoded.
     */
    public Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {
        return ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Binary units shown to two decimals, e.g. 1536 bytes as "1.50 KB".
     */
    private String formatFileSize(long sizeInBytes) {
        // Thresholds are 1024, 1048576 and 1073741824 bytes, all within int range; for example,
        // 5242880 bytes shows as "5.00 MB", and Locale.US keeps '.' as the decimal point.
        if (sizeInBytes < 1024) {
            return sizeInBytes + " B";
        } else if (sizeInBytes < (1024 * 1024)) {
            // show in KBs.
            return String.format(Locale.US, "%.2f KB", sizeInBytes / 1024.0);

        } else if (sizeInBytes < (1024 * 1024 * 1024)) {
            // show in MBs.
            return String.format(Locale.US, "%.2f MB", sizeInBytes / (1024.0 * 1024));
        } else {
            // show in GBs.
            return String.format(Locale.US, "%.2f GB", sizeInBytes / (1024.0 * 1024 * 1024));
        }


    }

    /**
     * Replaces the selection states and redraws so every checkbox reflects the new list.
     */
    public void updateState(ArrayList<PhotoStateModel> videoState) {
        this.videoState = videoState;
        notifyDataSetChanged();
    }

    /**
     * Unlike updateState, this does not call notifyDataSetChanged; the new lists are only shown
     * when the view next redraws.
     */
    public void updateStateAndItem(ArrayList<String> files, ArrayList<PhotoStateModel> videoState) {
        this.videoState = videoState;
        this.directoryNameList = files;
    }
}
