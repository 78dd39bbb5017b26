package com.pellevik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellevik.helpers.FontsHelper;

/**
 * The shared next button. Its root view is the button: screens set their click listener on
 * getView().
 */
public class NextButtonFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_next_button, container, false);
		TextView nextLabelT = (TextView) rootView.findViewById(R.id.nextLabelT);
		nextLabelT.setTypeface(new FontsHelper(getActivity()).font);
		return rootView;
	}
}
