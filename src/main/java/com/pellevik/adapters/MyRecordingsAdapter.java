/*
 * Lists saved video files by name, each row with a thumbnail, a title and a settings button. Names
 * are read once in the constructor, so files saved later show up only in a new adapter. Rows reuse
 * views through ViewHolder, and each bind reattaches click handlers. The thumbnail opens the file
 * in an external video player. Settings opens a SettingsDialog whose rename and delete callbacks
 * edit the name list and redraw.
 */
package com.pellevik.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pellevik.R;
import com.pellevik.customComponents.AutoResizeTextView;
import com.pellevik.customComponents.SettingsDialog;
import com.pellevik.helpers.FileHelper;
import com.pellevik.helpers.FontsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class MyRecordingsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holds bare file names; full paths are rebuilt as getSaveFolderPath() plus File.separator
	 * plus the name.
	 */
	private ArrayList<String> data = new ArrayList<String>();
	private Context mContext;
	FileHelper mFileHelper;
	ImageLoader imageLoader;
	FontsHelper mFontsHelper;
	Xfermode srcIn;

	public MyRecordingsAdapter(Context context, ImageLoader imageLoader) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		this.imageLoader = imageLoader;

		mFileHelper = new FileHelper(context);
		ArrayList<File> files = mFileHelper.getAllSavedVideos(context);
		for (int i = 0; i < files.size(); i++) {
			data.add(files.get(i).getName());
		}

		mFontsHelper = new FontsHelper(context);
		srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and looked up; recycled rows take their holder from the view
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_recordings_item, null);
			holder = new ViewHolder();
			holder.imgI = (ImageView) convertView.findViewById(R.id.imgI);
			holder.titleT = (AutoResizeTextView) convertView
					.findViewById(R.id.titleT);
			holder.titleT.setTypeface(mFontsHelper.font);
			holder.settingsI = (ImageView) convertView
					.findViewById(R.id.settingsI);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imgI.setTag(position);

		// All binding happens inside one try, so an exception leaves the row partly bound, with
		// the old title or handlers from its previous position, and is only printed.
		try {
			// The thumbnail is decoded synchronously on each bind, on the thread calling getView.
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mFileHelper
					.getSaveFolderPath() + File.separator + data.get(position),
					Thumbnails.MINI_KIND);

			holder.imgI.setImageBitmap(thumb);

			holder.imgI.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentToPlayVideo = new Intent(
							Intent.ACTION_VIEW);
					intentToPlayVideo.setDataAndType(
							Uri.fromFile(new File(mFileHelper.getSaveFolderPath()
									+ File.separator + data.get(position))),
							"video/*");
					mContext.startActivity(intentToPlayVideo);
				}
			});

			// replace removes every .mp4 occurrence; for example, clip.mp4 shows as clip.
			holder.titleT.setText(data.get(position).replace(".mp4", ""));

			holder.settingsI.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SettingsDialog mDialog = new SettingsDialog(mContext, data.get(position));
					mDialog.setListener(new SettingsDialog.SettingsDialogInterface() {
						
						@Override
						public void clickRename(String name) {
							// Stores the new name with .mp4 added back, to match how titles are
							// stripped; position is the one captured when this row was bound.
							data.set(position, name + ".mp4");	
							notifyDataSetChanged();
						}
						
						@Override
						public void clickDelete() {
							// Later names shift up one index, and their rows get fresh handlers
							// with the new positions on their next bind.
							data.remove(position);
							notifyDataSetChanged();
						}
					});
					mDialog.show();
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView imgI;
		AutoResizeTextView titleT;
		ImageView settingsI;
	}
}
