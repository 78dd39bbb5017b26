/*
 * Renders SoundEffectItem rows with an icon, a title, a selection check and a play/stop toggle,
 * and reports taps through EffectClickInterface. The adapter displays the same list the caller
 * passes in, so the owner can change item flags and call notifyDataSetChanged to redraw. Tap
 * handlers update the tapped item and its views at once, then tell the listener, which may adjust
 * other items.
 */
package com.pellevik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevik.R;
import com.pellevik.helpers.FontsHelper;
import com.pellevik.models.SoundEffectItem;

import java.util.ArrayList;

public class SoundEffectsArrayAdapter extends ArrayAdapter<SoundEffectItem> {
	FontsHelper fonts;
	EffectClickInterface mListener;
	Context context;
	
	public SoundEffectsArrayAdapter(Context context, ArrayList<SoundEffectItem> data){
		super(context, R.layout.item_sound_effect, data);
		this.context = context;
		fonts = new FontsHelper(this.context);
	}
	
	public void setListener(EffectClickInterface listener) {
		this.mListener = listener;
	}
	
	/**
	 * Callbacks receive the row position as id; clickStopButton carries no position.
	 */
	public static interface EffectClickInterface {
		public void clickPlayButton(int id);
		public void clickStopButton();
		public void selectedButton(int id);
	}

	private static class ViewHolder {
		TextView titleT;
		ImageView effectI;
		ImageView playI;
		ImageView selectedI;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SoundEffectItem effect = getItem(position);

		ViewHolder viewHolder; 

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sound_effect, parent, false);
			viewHolder.titleT = (TextView) convertView.findViewById(R.id.titleT);
			viewHolder.titleT.setTypeface(fonts.font);
			viewHolder.effectI = (ImageView) convertView.findViewById(R.id.effectI);
			viewHolder.playI = (ImageView) convertView.findViewById(R.id.playI);
			viewHolder.selectedI = (ImageView) convertView.findViewById(R.id.selectedI);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A resource id of 0 or less hides the icon, which happens when an image name had no
		// matching drawable.
		if (effect.getResourceId() > 0) {
			viewHolder.effectI.setImageResource(effect.getResourceId());
			viewHolder.effectI.setVisibility(View.VISIBLE);
		} else {
			viewHolder.effectI.setVisibility(View.GONE);
		}
		
		viewHolder.titleT.setText(effect.getTitle());
		// View selection lets a marquee-ellipsized title scroll; it is separate from the item's
		// own selected flag.
		viewHolder.titleT.setSelected(true);
		
		if (effect.isSelected()) {
			viewHolder.selectedI.setImageResource(R.drawable.tab_check);
		} else {
			viewHolder.selectedI.setImageResource(R.drawable.tab_check_empty);
		}
		
		if (effect.isPlaying()) {
			viewHolder.playI.setImageResource(R.drawable.tab_stop_btn);
		} else {
			viewHolder.playI.setImageResource(R.drawable.tab_play_btn);
		}

		final ViewHolder holder = viewHolder;
		// Handlers are reattached on every bind, so a recycled view always acts on its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this item is marked here; clearing the other items is left to the listener.
				getItem(position).setSelected(true);
				holder.selectedI.setImageResource(R.drawable.tab_check);
				if (mListener != null) {
					mListener.selectedButton(position);
				}
			}
		});

		viewHolder.playI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getItem(position).setSelected(true);
				holder.selectedI.setImageResource(R.drawable.tab_check);
				// Toggles on the item's playing flag: a stopped item starts and reports
				// clickPlayButton, and a playing one stops and reports clickStopButton.
				if (!getItem(position).isPlaying()) {
					getItem(position).setPlaying(true);
					holder.playI.setImageResource(R.drawable.tab_stop_btn);
					
					if (mListener != null) {
						mListener.clickPlayButton(position);
					}
				} else {
					getItem(position).setPlaying(false);
					holder.playI.setImageResource(R.drawable.tab_play_btn);
					if (mListener != null) {
						mListener.clickStopButton();
					}
				}		
			}
		});

		return convertView;
	}

	@Override
	public void remove(SoundEffectItem object) {
		super.remove(object);
	}
	
	/**
	 * Changes the title in place without redrawing; call notifyDataSetChanged afterwards to show
	 * it.
	 */
	public void rename(String name, int id){
		
		getItem(id).setTitle(name);
	}

}
