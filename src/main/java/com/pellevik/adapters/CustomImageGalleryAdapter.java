/*
 * Backs the gallery grid with a list of CustomImageGallery items, each a path and a selected flag.
 * getView recycles cells through a ViewHolder kept as the view's tag and loads each picture from a
 * file URI. changeSelection flips an item's flag and updates the mark on the tapped cell, and
 * getSelectedPaths collects the flagged paths. The flag lives in the item, not the cell, so a
 * recycled cell is given the right mark when it is bound again.
 */
package com.pellevik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pellevik.R;
import com.pellevik.models.CustomImageGallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** Grid cells of the gallery: the picture, and a mark over it while it is selected. */
public class CustomImageGalleryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CustomImageGallery> data;
	ImageLoader imageLoader;

	public CustomImageGalleryAdapter(Context context, ImageLoader imageLoader,
			ArrayList<CustomImageGallery> data) {
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CustomImageGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Toggles the item and its mark. */
	public void changeSelection(View cell, int position) {
		CustomImageGallery item = data.get(position);
		item.isSelected = !item.isSelected;
		((ViewHolder) cell.getTag()).imgQueueMultiSelected
				.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
	}

	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		// Paths come out in list order, not in the order they were tapped.
		for (CustomImageGallery item : data)
			if (item.isSelected)
				paths.add(item.sdcardPath);
		return paths;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_image_gallery_item, parent, false);
			holder = new ViewHolder();
			holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomImageGallery item = data.get(position);
		imageLoader.displayImage("file://" + item.sdcardPath, holder.imgQueue);
		// Set on every bind, because a recycled cell may still show the previous item's mark.
		holder.imgQueueMultiSelected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView imgQueue;
		ImageView imgQueueMultiSelected;
	}
}
