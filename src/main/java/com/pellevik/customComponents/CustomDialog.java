/*
 * Shows a dialog with a title, a yes and a no button, and either an editable name field or a
 * read-only message, chosen by an integer type: 0 save, 1 info, 2 rename. The constructor picks
 * the title, and onCreate inflates the layout, applies the shared font and shows the field that
 * fits the type. Either button reports the type to the listener, Yes also passing the field's
 * text, and then dismisses the dialog.
 */
package com.pellevik.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pellevik.R;
import com.pellevik.helpers.FontsHelper;

public class CustomDialog extends Dialog {
	CustomDialogInterface mCustomDialogInterface;
	FontsHelper fonts;
	Context mContext;
	EditText nameT;
	AutoResizeTextView infoT;
	AutoResizeTextView titleT;
	Button buttonNo;
	Button buttonYes;
	/**
	 * Set once by the constructor and handed back in both callbacks, so a listener that opens
	 * several kinds of dialog can tell which one answered.
	 */
	int dialogType = 0;
	String title;
	String infoMessageForUser;

	public CustomDialog(Context c, CustomDialogInterface ml, int type, String infoForUser) {

		super(c, R.style.Dialog);

		fonts = new FontsHelper(c);

		mContext = c;
		mCustomDialogInterface = ml;
		dialogType = type;
		infoMessageForUser = infoForUser;

		// Any type other than 0 or 1 gets the rename title, while onCreate sets up views only for
		// types 0, 1 and 2.
		if (dialogType == 0)
			title = c.getString(R.string.dialog_save);
		else if (dialogType == 1)
			title = c.getString(R.string.dialog_info);
		else
		// dialogType is rename
		{
			title = c.getString(R.string.dialog_rename);
		}
	}

	public interface CustomDialogInterface {
		public void clickOnNo(int dialogType);

		public void clickOnYes(int dialogType, String infoText);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_custom);

		buttonNo = (Button) findViewById(R.id.buttonNo);
		buttonNo.setTypeface(fonts.font);
		infoT = (AutoResizeTextView) findViewById(R.id.infoT);
		infoT.setTypeface(fonts.font);

		buttonNo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then only closes the dialog.
				if (mCustomDialogInterface != null)
					mCustomDialogInterface.clickOnNo(dialogType);
				dismiss();
			}
		});

		buttonYes = (Button) findViewById(R.id.buttonYes);
		buttonYes.setTypeface(fonts.font);

		buttonYes.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field's text is sent for every type, including type 1 where the field is
				// hidden.
				if (mCustomDialogInterface != null)
					mCustomDialogInterface.clickOnYes(dialogType, nameT.getText().toString());

				dismiss();

			}
		});

		titleT = (AutoResizeTextView) findViewById(R.id.titleT);
		titleT.setText(title);
		titleT.setTypeface(fonts.font);

		nameT = (EditText) findViewById(R.id.nameT);
		nameT.setTypeface(fonts.font);

		// Type 2 prefills the field with the passed text so the user edits the current name rather
		// than typing from scratch.
		if (dialogType == 1) // info
		{
			nameT.setVisibility(View.GONE);
			infoT.setVisibility(View.VISIBLE);
			infoT.setText(infoMessageForUser);
		} else if (dialogType == 0) // save
		{
			nameT.setVisibility(View.VISIBLE);
			infoT.setVisibility(View.GONE);
		} else if (dialogType == 2) // rename
		{
			nameT.setVisibility(View.VISIBLE);
			infoT.setVisibility(View.GONE);
			nameT.setText(infoMessageForUser);
		}

	}

}
