/*
 * Header shared by several activities. It inflates the header layout, applies the app font, and
 * chooses the title string by testing the concrete type of the host activity. The FontsHelper is
 * built in onCreate, which runs before onCreateView reads fonts.font. A host activity not listed
 * keeps whatever text the layout defines.
 */
package com.pellevik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellevik.customComponents.AutoResizeTextView;
import com.pellevik.helpers.FontsHelper;

public class HeaderFragment extends Fragment {

    private AutoResizeTextView header_titleT;
    private FontsHelper fonts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached to its activity by onCreate, so getActivity() gives the context
        // that FontsHelper needs.
        fonts = new FontsHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_header,
                container, false);
        header_titleT = (AutoResizeTextView) rootView.findViewById(R.id.header_titleT);
        header_titleT.setTypeface(fonts.font);

        // Checks run in order and the first matching activity type sets the title; if none match,
        // no setText is called.
        if (getActivity() instanceof CustomImageGalleryActivity)
            header_titleT.setText(getActivity().getString(R.string.chooseImagesTitle));
        else if (getActivity() instanceof ImageEditorActivity)
            header_titleT.setText(getActivity().getString(R.string.createImagesTitle));
        else if (getActivity() instanceof RecordingActivity)
            header_titleT.setText(getActivity().getString(R.string.recordAudioTitle));
        else if (getActivity() instanceof SoundEffectsActivity)
            header_titleT.setText(getActivity().getString(R.string.chooseSoundEffectTitle));
        else if (getActivity() instanceof FinishActivity)
            header_titleT.setText(getActivity().getString(R.string.finishTitle));
        else if (getActivity() instanceof MyRecordingsActivity)
            header_titleT.setText(getActivity().getString(R.string.myRecordingsLabel));
        else if (getActivity() instanceof SaveActivity)
            header_titleT.setText(getActivity().getString(R.string.savingTitle));


        return rootView;
    }

}
