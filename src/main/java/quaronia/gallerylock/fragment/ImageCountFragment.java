/*
 * Shows two image counts: the image files found in the folders MediaStore lists, and the entries
 * in the app's locked image folder. getFilePaths queries MediaStore for folders, scans each folder
 * on disk, and returns one parent path per matching file. onCreateView and the "count" broadcast
 * both rebuild imageFolders, the distinct directoryNameList and the first label from that result,
 * then getHideImages recounts the locked folder into counter. A click on the first image opens
 * ContentActivity with the folder list; a click on the second opens UnLockPhotoActivity only when
 * counter is above zero.
 */
package quaronia.gallerylock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import quaronia.gallerylock.R;
import quaronia.gallerylock.ui.ContentActivity;
import quaronia.gallerylock.ui.UnLockPhotoActivity;
import quaronia.gallerylock.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

public class ImageCountFragment extends Fragment implements View.OnClickListener {

	ImageView allPhotos, lockPhotos;
	TextView allPhotosLabel, lockPhotoLabel;
	View root;

	/**
	 * Holds one entry per matching image file, each the file's parent folder, so a folder repeats
	 * once per image. Its size is the photo count shown.
	 */
	ArrayList<String> imageFolders = new ArrayList<String>();
	/**
	 * Holds the distinct folders from imageFolders in first-seen order and is passed to
	 * ContentActivity.
	 */
	ArrayList<String> directoryNameList = new ArrayList<String>();

	File file = new File(AppUtils.extStorageDirectory + AppUtils.mainDir
			+ AppUtils.imageDir);
	ArrayList<String> hiddenFileList = new ArrayList<String>();
	/**
	 * Number of entries the last getHideImages run found in the locked image folder; it decides
	 * whether the unlock click does anything.
	 */
	int counter = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.fragment_image_count, container, false);

		allPhotos = (ImageView) root.findViewById(R.id.allPhotos);
		lockPhotos = (ImageView) root.findViewById(R.id.lockPhotos);
		allPhotos.setOnClickListener(this);
		lockPhotos.setOnClickListener(this);
		allPhotosLabel = (TextView) root.findViewById(R.id.allPhotosLabel);
		lockPhotoLabel = (TextView) root.findViewById(R.id.lockPhotoLabel);

		Typeface tf = Typeface.createFromAsset(
				getActivity().getAssets(), AppUtils.simpleFont);
		allPhotosLabel.setTypeface(tf);
		lockPhotoLabel.setTypeface(tf);

		// Example: two folders holding 3 and 2 images give 5 entries in imageFolders and 2 in
		// directoryNameList, and the label shows (5).
		imageFolders = getFilePaths();
		for (int i = 0; i < imageFolders.size(); i++) {
			if (!directoryNameList.contains(imageFolders.get(i))) {
				directoryNameList.add(imageFolders.get(i));
			}
		}
		allPhotosLabel.setText(getString(R.string.photos_txt) + " ("
				+ imageFolders.size() + ")");

		getHideImages();
		return root;
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Both lists are cleared first so a repeated broadcast does not add to the previous
			// folder names.
			imageFolders.clear();
			directoryNameList.clear();

			imageFolders = getFilePaths();

			for (int i = 0; i < imageFolders.size(); i++) {
				if (!directoryNameList.contains(imageFolders.get(i))) {
					directoryNameList.add(imageFolders.get(i));
				}
			}
			allPhotosLabel.setText(getResources().getString(R.string.photos_txt)
					+ " (" + imageFolders.size() + ")");

			getHideImages();
		}
	};

	private void getHideImages() {

		File file = new File(AppUtils.extStorageDirectory + AppUtils.mainDir
				+ AppUtils.imageDir);
		// If the locked folder does not exist, counter and the label keep their previous values.
		if (file.isDirectory()) {
			counter = 0;
			String[] flist = file.list();
			hiddenFileList.clear();
			// Every name the folder lists is counted, whatever its type, so counter equals the
			// number of entries in the folder.
			for (int z = 0; z < flist.length; z++) {
				hiddenFileList.add(flist[z]);
			}
			if (hiddenFileList != null) {
				for (int t = 0; t < hiddenFileList.size(); t++) {
					counter++;
				}
			}
			lockPhotoLabel.setText(getString(R.string.locked_txt) + " ("
					+ counter + ")");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered on each resume and removed only in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("count"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
	}

	public ArrayList<String> getFilePaths() {

		Cursor cursor = null;

		Uri allImagesuri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.ImageColumns.DATA };
		// A TreeSet keeps each folder once and in sorted order, so a folder with many images is
		// scanned only once.
		SortedSet<String> paths = new TreeSet<String>();
		String[] directories = null;
		cursor = getActivity().managedQuery(allImagesuri, projection, null, null,
				null);
		ArrayList<String> list = new ArrayList<String>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {
					String data = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

					// Cuts the file name off the stored path, so /sdcard/DCIM/a.jpg gives
					// /sdcard/DCIM.
					String path = data.substring(0, data.lastIndexOf("/"));
					try {
						paths.add(path);
					} catch (Exception e) {
					}
				} while (cursor.moveToNext());

				// directories is filled only when the cursor has a row. With no rows, paths stays
				// empty and the loop below never reads directories.
				directories = new String[paths.size()];

				paths.toArray(directories);
			}
		}

		// collects the parent directory of every image file in the
		// directories parsed above
		for (int i = 0; i < paths.size(); i++) {
			File imageDir = new File(directories[i]);
			File[] imageList = imageDir.listFiles();
			if (imageList == null)
				continue;
			for (File imagePath : imageList) {
				try {

					// This is a substring test on the name, so the extension may appear anywhere
					// in it, and only these exact lower-case or upper-case spellings match. The
					// folders come from MediaStore, but every matching file on disk in them is
					// counted, whether MediaStore lists it or not.
					if (imagePath.getName().contains(".jpg")
							|| imagePath.getName().contains(".JPG")
							|| imagePath.getName().contains(".jpeg")
							|| imagePath.getName().contains(".JPEG")
							|| imagePath.getName().contains(".png")
							|| imagePath.getName().contains(".PNG")
							|| imagePath.getName().contains(".gif")
							|| imagePath.getName().contains(".GIF")
							|| imagePath.getName().contains(".bmp")
							|| imagePath.getName().contains(".BMP")) {
						list.add(imagePath.getParent());
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allPhotos:
			Intent i = new Intent(getActivity(), ContentActivity.class);
			i.putStringArrayListExtra("name", directoryNameList);
			i.putExtra("image", "image");
			startActivity(i);
			break;

		case R.id.lockPhotos:
			// When the last count found nothing locked, the click does nothing.
			if (counter > 0) {

				Intent in = new Intent(getActivity(),
						UnLockPhotoActivity.class);
				startActivity(in);
			}

			break;
		default:
			break;
		}

	}

}
