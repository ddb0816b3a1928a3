/*
 * Shows two video counts: the videos MediaStore lists and the entries in the app's locked video
 * folder. loadVideoFolders fills videoPaths, collects the distinct parent folders into
 * directoryNameList and sets the first label; getHideVideos then sets counter and the second
 * label. onCreateView and both the "videoCount" and "unLock" broadcasts run this same pair in that
 * order. Clicks open ContentActivity with the folder list, or open UnlockVideoActivity only when
 * counter is above zero.
 */
package quaronia.gallerylock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import quaronia.gallerylock.ui.UnlockVideoActivity;
import quaronia.gallerylock.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoFragment extends Fragment implements View.OnClickListener {

	View root;
	ImageView allPhotos, lockPhotos;
	TextView allPhotosLabel, lockPhotoLabel;
	/**
	 * Holds the full path of each video MediaStore returns, one per row, and is rebuilt by every
	 * loadVideoFolders call.
	 */
	ArrayList<String> videoPaths = new ArrayList<String>();
	ArrayList<String> directoryNameList = new ArrayList<String>();
	int counter = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_video, container, false);

		allPhotos = (ImageView) root.findViewById(R.id.allPhotos);
		lockPhotos = (ImageView) root.findViewById(R.id.lockPhotos);

		allPhotos.setOnClickListener(this);
		lockPhotos.setOnClickListener(this);

		allPhotosLabel = (TextView) root.findViewById(R.id.allPhotosLabel);
		lockPhotoLabel = (TextView) root.findViewById(R.id.lockPhotoLabel);

		loadVideoFolders();
		getHideVideos();

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("videoCount"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				unLockReceiver, new IntentFilter("unLock"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				unLockReceiver);
	}

	/**
	 * Does the same refresh as mMessageReceiver, so a broadcast under either name updates both
	 * labels.
	 */
	private BroadcastReceiver unLockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadVideoFolders();
			getHideVideos();
		}
	};
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadVideoFolders();
			getHideVideos();
		}
	};

	private void getHideVideos() {

		File file = new File(AppUtils.extStorageDirectory + AppUtils.mainDir
				+ AppUtils.videoDir);
		// A missing folder leaves counter and the label at their last values; otherwise every name
		// listed in the folder is counted, whatever its type.
		if (file.isDirectory()) {
			counter = 0;
			String[] flist = file.list();
			for (int i = 0; i < flist.length; i++) {
				counter++;
			}
			lockPhotoLabel.setText(getString(R.string.locked_txt) + " ("
					+ counter + ")");

		}

	}

	/**
	 * Reloads all video paths from MediaStore, rebuilds the folder list and updates the label.
	 */
	public void loadVideoFolders() {

		videoPaths.clear();

		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		Cursor cursor = getActivity().getContentResolver().query(uri,
				new String[] { MediaStore.Video.Media.DATA }, null, null, null);

		if (cursor != null) {

			// moveToNext from the start position steps onto the first row, so an empty cursor
			// skips the loop. Column 0 is DATA, the only projected column.
			while (cursor.moveToNext()) {

				videoPaths.add(cursor.getString(0));
			}
			cursor.close();
		}
		directoryNameList.clear();

		for (int i = 0; i < videoPaths.size(); i++) {
			File f = new File(videoPaths.get(i));
			// The count here is of MediaStore rows, not a scan of the disk; for example, three
			// videos in one folder give a label of (3) and one folder entry.
			String fileName = f.getParent();
			if (!directoryNameList.contains(fileName)) {
				directoryNameList.add(fileName);
			}
		}

		allPhotosLabel.setText(getString(R.string.videos_txt) + " ("
				+ videoPaths.size() + ")");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allPhotos:
			Intent i = new Intent(getActivity(), ContentActivity.class);
			i.putStringArrayListExtra("name", directoryNameList);
			i.putExtra("video", "video");
			startActivity(i);
			break;

		case R.id.lockPhotos:

			// When the last count found nothing locked, the click does nothing.
			if (counter > 0) {
				Intent in = new Intent(getActivity(),
						UnlockVideoActivity.class);
				startActivity(in);
			}
			break;
		default:
			break;
		}

	}

}
