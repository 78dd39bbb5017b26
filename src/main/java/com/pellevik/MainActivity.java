/*
 * The start screen, with three buttons that each open one screen: the picture editor, the
 * recordings list or the tutorial. This activity is not finished when another opens, so back from
 * those screens returns here.
 */
package com.pellevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pellevik.helpers.FontsHelper;

/**
 * Start screen: a new video (the editor clears the temporary files of the last one), the saved
 * recordings, or the tutorial.
 */
public class MainActivity extends CMSFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// One FontsHelper supplies the typeface for all three buttons.
		FontsHelper fonts = new FontsHelper(this);

		Button newVideo = (Button) findViewById(R.id.newVideo);
		newVideo.setTypeface(fonts.font);
		newVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ImageEditorActivity.class));
			}
		});

		Button myRecordings = (Button) findViewById(R.id.myRecordings);
		myRecordings.setTypeface(fonts.font);
		myRecordings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MyRecordingsActivity.class));
			}
		});

		Button tutorial = (Button) findViewById(R.id.tutorial);
		tutorial.setTypeface(fonts.font);
		tutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, TutorialActivity.class));
			}
		});
	}
}
