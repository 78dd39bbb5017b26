/*
 * Supplies thumbnails for one of three pickers chosen by mode: 0 shows background drawables, 1
 * shows solid colors from the colors array, and any other value shows pin drawables. Drawables are
 * found by resource name and loaded through the Universal Image Loader with the options built in
 * the constructor.
 */
package com.pellevik.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pellevik.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class EditorImageItemsAdapter extends BaseAdapter{
	
	private ImageLoader imageLoader;
	DisplayImageOptions defaultOptions;
	Context context;
	int mode = 0;
	
	public EditorImageItemsAdapter(Context ctx, int viewMode) {
		context = ctx;
		mode = viewMode;
		
		defaultOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(defaultOptions);
		ImageLoaderConfiguration config = builder.build();
		// Each new adapter configures the shared ImageLoader singleton with these display options.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	@Override
	public int getCount() {
		// Counts for mode 0 and the pin mode are string resources parsed as integers, so a
		// non-numeric value throws NumberFormatException; mode 1 uses the colors array length.
		return mode == 0 ? Integer.valueOf(context.getString(R.string.number_of_background)): mode == 1 ? context.getResources().getStringArray(R.array.colors).length : Integer.valueOf(context.getString(R.string.number_of_pins));
	}

	/**
	 * Rows carry no item object or id, so callers must work from the position alone.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call; convertView is never reused.
		View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_image_horizontal_listview_item, null);
		ImageView imageI = (ImageView)retval.findViewById(R.id.imageI);
		
		if (mode == 0) {
		int identif = 0;
		
		// Position 0 maps to bg and position n to bg plus n, so position 3 loads bg3. A name with
		// no drawable gives 0, and the image is left empty.
		if (position == 0) {
			identif = R.drawable.bg;
		} else {
			identif = context.getResources().getIdentifier("bg"+String.valueOf(position), "drawable",
					context.getPackageName());
		}
		if (identif > 0) { 
			imageLoader.displayImage("drawable://"+identif, imageI, defaultOptions);
		}
		} else if(mode == 1)  {
			// parseColor throws IllegalArgumentException for an entry it cannot parse.
			imageI.setBackgroundColor(Color.parseColor((context.getResources().getStringArray(R.array.colors)[position])));
		} else {
			// Pins are numbered from 1, so position 0 loads pin1.
			int identif = context.getResources().getIdentifier("pin"+String.valueOf(position+1), "drawable",
					context.getPackageName());
			
			if (identif > 0) { 
				imageLoader.displayImage("drawable://"+identif, imageI, defaultOptions);
			}
		}

		return retval;
	}
}
