/*
 * Shows a grid of photo bitmaps with a tick drawn over each selected cell. The photo list and the
 * photoState list are read at the same position, and the count comes from the photo list, so
 * photoState must be at least as long. Each cell is built in code inside the inflated layout: an
 * image sized to one third of the display width, then a centred tick whose visibility follows the
 * model's state. The update methods replace one or both lists and trigger a redraw.
 */
package quaronia.gallerylock.adaptor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import quaronia.gallerylock.R;
import quaronia.gallerylock.model.PhotoStateModel;

import java.util.ArrayList;

public class PhotoDetailAdaptor extends BaseAdapter {
    private Context context;
    private ArrayList<PhotoStateModel> photoState;
    private ArrayList<Bitmap> photo;
    private int width;

    public PhotoDetailAdaptor(Context c, int width, ArrayList<PhotoStateModel> photoState,
                              ArrayList<Bitmap> photo) {
        this.context = c;
        this.photoState = photoState;
        this.photo = photo;
        this.width = width;
    }

    public int getCount() {
        return photo.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_photo_detail, null);
        RelativeLayout galleryLayout = (RelativeLayout) rowView.findViewById(R.id.galleryLayout);

        // On a 1080 px wide display this gives 360 px per cell; the cast means the context must be
        // an Activity.
        int columnWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 3;

        ImageView imageView = new ImageView(context);
        // The image takes the column width and fills the row's height, with CENTER_CROP trimming
        // any overflow.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        galleryLayout.addView(imageView, imageParams);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(photo.get(position));
        ImageView tickView = new ImageView(context);
        tickView.setImageResource(R.mipmap.tick);
        RelativeLayout.LayoutParams tickParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tickParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Added after the image, so the tick is drawn on top of it.
        galleryLayout.addView(tickView, tickParams);
        // Only the tick's visibility depends on selection; GONE hides it without reserving space.
        if (photoState.get(position).isState()) {
            tickView.setVisibility(View.VISIBLE);
        } else
            tickView.setVisibility(View.GONE);


        // Setting the row height to the column width makes cells square, 360 by 360 in the example
        // above; AbsListView params are used because the row sits directly in the list view.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, columnWidth);
        galleryLayout.setLayoutParams(layoutParams);

        return rowView;
    }

    public void updateItemList(ArrayList<Bitmap> photo) {
        this.photo = photo;
        notifyDataSetChanged();
    }

    public void updateState(ArrayList<PhotoStateModel> photoState) {
        this.photoState = photoState;
        notifyDataSetChanged();
    }

    /**
     * Replaces both lists before one redraw, so bitmaps and tick states stay aligned by position.
     */
    public void updateStateAndItem(ArrayList<Bitmap> photos, ArrayList<PhotoStateModel> photoState) {
        this.photoState = photoState;
        this.photo = photos;
        notifyDataSetChanged();
    }
}
