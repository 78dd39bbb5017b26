/*
 * Final screen, which previews the generated image and lets the user play, share or save the
 * generated video. FileHelper supplies both file paths. Saving goes through a CustomDialog whose
 * yes callback checks the typed name and asks FileHelper to save the video. The preview is decoded
 * on the first window focus, once the ImageView has a laid-out height, and it is recycled in
 * onDestroy. isSave gates leaving: an unsaved video makes Back open a confirmation dialog instead.
 */
package com.pellevik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellevik.customComponents.CustomDialog;
import com.pellevik.helpers.FileHelper;
import com.pellevik.helpers.FontsHelper;
import com.pellevik.helpers.ImageHelper;
import com.kovacnicaCmsLibrary.CMSMain;

import java.io.File;

public class FinishActivity extends CMSFragmentActivity
        implements CustomDialog.CustomDialogInterface {
    DisplayMetrics metrics;
    FontsHelper font;
    Button saveB;
    Button shareB;
    FileHelper files;
    /**
     * Makes sure the preview is decoded only on the first focus gain, not each time focus returns,
     * for example after a dialog closes.
     */
    boolean imagePreviewCreate = false;
    RelativeLayout imageContainerR;
    Bitmap b;
    /**
     * Set only after a successful save; onBackPressed reads it.
     */
    boolean isSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        font = new FontsHelper(this);
        files = new FileHelper(this);

        saveB = (Button) findViewById(R.id.saveB);
        saveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog type 0 is the save-name dialog; clickOnYes receives the typed name.
                showCustomDialog(0, null);
            }
        });
        saveB.setTypeface(font.font);


        shareB = (Button) findViewById(R.id.shareB);
        shareB.setTypeface(font.font);
        shareB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                targetedShare.setType("video/mp4");
                // Request code 105 lets onActivityResult recognise the return from sharing and
                // show an interstitial.
                targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File (files.returnVideoFilePath())));
                startActivityForResult(targetedShare, 105);



            }

        });

        imageContainerR = (RelativeLayout) findViewById(R.id.imageContainerR);
        imageContainerR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentToPlayVideo = new Intent(Intent.ACTION_VIEW);
                Uri videoUri = Uri.fromFile(new File(files.returnVideoFilePath()));
                intentToPlayVideo.setDataAndType(videoUri, "video/*");
                startActivity(intentToPlayVideo);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Any result code, including a cancelled share, leads to the interstitial.
        if (requestCode == 105)
        CMSMain.showInterstitial(this,getString( R.string.nextAfterShareFire_cms_action));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Before the first layout the ImageView's height is 0, so decoding waits for focus, when
        // it has been measured.
        if (hasFocus && !imagePreviewCreate) {

            ImageView imageView = (ImageView) findViewById(R.id.imageView);
            // The decode target is square and capped at the screen width. On a 1080-pixel-wide
            // screen, an 1200-pixel-high view decodes at 1080x1080 and an 800-pixel-high view
            // decodes at 800x800.
            if (imageView.getHeight() > metrics.widthPixels)
                b = ImageHelper.decodeSampledBitmapFromResource(
                        files.returnImageFilePath(), metrics.widthPixels,
                        metrics.widthPixels);
            else
                b = ImageHelper.decodeSampledBitmapFromResource(
                        files.returnImageFilePath(), imageView.getHeight(),
                        imageView.getHeight());

            imageView.setImageBitmap(b);
            imagePreviewCreate = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // b stays null if focus never arrived, hence the check; recycling frees the bitmap's pixel
        // memory.
        if(b != null)
        {
            b.recycle();
            b = null;
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Back only leaves once the video is saved. Otherwise dialog type 1 asks for confirmation,
        // and its yes calls finish.
        if(isSave)
        super.onBackPressed();
        else
            showCustomDialog(1, getString(R.string.dialog_video_not_sav));
    }



    @Override
    public void clickOnNo(int dialogType) {

    }

    @Override
    public void clickOnYes(int dialogType, String infoText) {
        if (dialogType == 0) {
            // The name must be non-empty and contain only letters, digits, dots and spaces. "my
            // clip 2" passes and is saved as "my clip 2.mp4", while "clip_2" fails and shows the
            // specCharInfo toast.
            if (infoText != null && infoText.matches("[a-zA-Z0-9. ]*") && infoText.length() != 0) {

                // On a failed save isSave stays false, so Back keeps prompting and no interstitial
                // is shown.
                if (!files.saveVideo(infoText + ".mp4")) {
                    Toast.makeText(this, getString(R.string.external_storage_message), Toast.LENGTH_LONG).show();
                    return;
                }
                isSave = true;
                Toast.makeText(this, getString(R.string.dialog_save_message), Toast.LENGTH_LONG).show();
                CMSMain.showInterstitial(this, getString(R.string.nextAfterSaveFire_cms_action));
            } else {
                Toast.makeText(this, getString(R.string.specCharInfo), Toast.LENGTH_SHORT).show();
            }
        } else if (dialogType == 1) {
            finish();
        }
    }

    private void showCustomDialog(int dialogType, String infoText) {
        // The layout and fullscreen flag are applied to the window after show().
        CustomDialog d = new CustomDialog(this, this, dialogType, infoText);
        d.show();
        d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
