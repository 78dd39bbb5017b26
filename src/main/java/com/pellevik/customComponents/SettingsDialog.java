/*
 * Offers play, rename, delete and share actions for one saved video whose name lies in
 * FileHelper's save folder. Each of the four text items highlights on touch-down, clearing the
 * others, and acts on touch-up. Rename and delete open a CustomDialog of type 2 or 1 with this
 * dialog as its listener, and the file work happens in clickOnYes, which reports success to the
 * SettingsDialogInterface listener. Play starts a viewer and closes this dialog; share shows an
 * interstitial and a send intent and leaves it open.
 */
package com.pellevik.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pellevik.R;
import com.pellevik.helpers.FileHelper;
import com.pellevik.helpers.FontsHelper;
import com.kovacnicaCmsLibrary.CMSMain;

import java.io.File;

public class SettingsDialog extends Dialog implements CustomDialog.CustomDialogInterface{
	SettingsDialogInterface mSettingsDialogInterface;
	/**
	 * File name with its extension, relative to the save folder; rename strips .mp4 for editing
	 * and adds it back when saving.
	 */
	String fileName;
	Context mContext;
	FontsHelper mFontsHelper;
	FileHelper mFileHelper;
	
	AutoResizeTextView playT;
	AutoResizeTextView renameT;
	AutoResizeTextView deleteT;
	AutoResizeTextView shareT;

	public SettingsDialog(Context c,String file) {
		super(c, R.style.Dialog);
		mContext = c;
		mFontsHelper= new FontsHelper(mContext);
		mFileHelper= new FileHelper(mContext);
		fileName = file;
	}
	public void setListener(SettingsDialogInterface m) {
		mSettingsDialogInterface = m;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_settings);
		
		playT= (AutoResizeTextView) findViewById(R.id.playT);
		playT.setTypeface(mFontsHelper.font);
		
		renameT= (AutoResizeTextView) findViewById(R.id.renameT);
		renameT.setTypeface(mFontsHelper.font);
		
		deleteT= (AutoResizeTextView) findViewById(R.id.deleteT);
		deleteT.setTypeface(mFontsHelper.font);
		
		shareT= (AutoResizeTextView) findViewById(R.id.shareT);
		shareT.setTypeface(mFontsHelper.font);
		
		playT.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Returning true consumes every event, so the ACTION_UP that acts follows the
				// ACTION_DOWN that highlighted the item.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					resetAllButtons();
					playT.setBackgroundResource(R.drawable.popup_highlight);
					break;
				case MotionEvent.ACTION_UP:
					
					
					Intent intentToPlayVideo = new Intent(Intent.ACTION_VIEW);

					intentToPlayVideo.setDataAndType(Uri.fromFile(new File(mFileHelper.getSaveFolderPath()+ File.separator+fileName)), "video/*");
					mContext.startActivity(intentToPlayVideo);
					dismiss();
					break;

				default:
					break;
				}

				return true;

			}
		});
		
		
		renameT.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {              
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					resetAllButtons();
					renameT.setBackgroundResource(R.drawable.popup_highlight);
					break;
				case MotionEvent.ACTION_UP:
					
					// replace drops every .mp4 occurrence, so a file named clip.mp4 is offered for
					// editing as clip.
					CustomDialog customDialog = new CustomDialog(mContext,SettingsDialog.this, 2,fileName.replace(".mp4", ""));
					customDialog.show();
					customDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					customDialog.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					break;

				default:
					break;
				}

				return true;

			}
		});
		
		
		deleteT.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {              
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					resetAllButtons();
					deleteT.setBackgroundResource(R.drawable.popup_highlight);
					break;
				case MotionEvent.ACTION_UP:
					
					// Type 1 shows the delete warning; its Yes lands in the else branch of
					// clickOnYes.
					CustomDialog customDialog = new CustomDialog(mContext,
							SettingsDialog.this, 1, mContext.getString(R.string.deleteInfo));
					customDialog.show();
					customDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					customDialog.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					break;

				default:
					break;
				}

				return true;

			}
		});
		
		shareT.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {              
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					resetAllButtons();
					shareT.setBackgroundResource(R.drawable.popup_highlight);
					break;
				case MotionEvent.ACTION_UP:
					// Unlike play, sharing does not dismiss this dialog.
					CMSMain.showInterstitial(mContext,mContext.getString( R.string.nextAfterShareFire_cms_action));
					Intent targetedShare = new Intent(Intent.ACTION_SEND);
					targetedShare.setType("video/mp4");
					targetedShare.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(mFileHelper.getSaveFolderPath()+ File.separator+fileName)));
					mContext.startActivity(targetedShare);
					break;

				default:
					break;
				}

				return true;

			}
		});

	
	}
	
	private void resetAllButtons()
	{
		playT.setBackgroundColor(Color.TRANSPARENT);
		deleteT.setBackgroundColor(Color.TRANSPARENT);
		renameT.setBackgroundColor(Color.TRANSPARENT);
		shareT.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public interface SettingsDialogInterface {
		public void clickDelete();
		public void clickRename(String newName);
	}
	@Override
	public void clickOnNo(int dialogType) {
		// do nothing
	}
	@Override
	public void clickOnYes(int dialogType, String newName) {

		
		// Only type 2 renames; any other type, here the type 1 delete warning, deletes the file.
		if(dialogType==2)//rename
		{
			
			// Allows letters, digits, dots and spaces and rejects an empty name: "My clip 2"
			// passes, "trip_1" fails on the underscore. On failure only a toast shows and this
			// dialog stays open.
			if (newName != null && newName.matches("[a-zA-Z0-9. ]*")
					&& newName.length() != 0) {
				File file = new File(mFileHelper.getSaveFolderPath()+ File.separator+fileName);
				File fileNew= new File(mFileHelper.getSaveFolderPath()+ File.separator+newName + ".mp4");
				// The listener hears of the rename only when renameTo succeeds, yet this dialog
				// closes either way.
				if (file.renameTo(fileNew) && mSettingsDialogInterface != null)
					mSettingsDialogInterface.clickRename(newName);
				dismiss();
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.specCharInfo),
						Toast.LENGTH_SHORT).show();
			}
		}
		else{
			File file = new File(mFileHelper.getSaveFolderPath()+ File.separator+fileName);
			// Likewise clickDelete fires only when the file was actually deleted, and the dialog
			// closes in both cases.
			if (file.delete() && mSettingsDialogInterface != null)
				mSettingsDialogInterface.clickDelete();
			dismiss();
		}
		
	}

}
