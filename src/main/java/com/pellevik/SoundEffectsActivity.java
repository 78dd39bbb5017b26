/*
 * Shows a list of sound effects and drives a native audio engine through the declared native
 * methods. onCreate builds the list from two resource arrays, then a CountDownTimer delays engine
 * start; its onFinish runs the native main on a background thread, calls setStateCreate and
 * reveals the list. Lifecycle callbacks forward start, stop and destroy to native code, and
 * onDestroy waits for that thread before closing FMOD. Adapter taps update the shared effects list
 * and currentSoundEffect and send press/release pairs to native code, and the next button passes
 * the chosen index to SaveActivity.
 */
package com.pellevik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.pellevik.adapters.SoundEffectsArrayAdapter;
import com.pellevik.customComponents.CustomDialog;
import com.pellevik.helpers.FileHelper;
import com.pellevik.helpers.FontsHelper;
import com.pellevik.models.SoundEffectItem;

import java.util.ArrayList;

import org.fmod.FMOD;

public class SoundEffectsActivity extends CMSFragmentActivity implements SoundEffectsArrayAdapter.EffectClickInterface, CustomDialog.CustomDialogInterface {

	private native void main(String apkPath, float rate);
	private native void save(String soundPath, String path, float rate, int currentEffect);
	private native void setStateCreate();
	private native void setStateStart();
	private native void setStateStop();
	private native void setStateDestroy();
	private native void buttonDown(int index, int state);
	private native void buttonUp(int index);
	private native String getButtonLabel(int index);
	
	/**
	 * Each of the three FMOD library pairs is tried in turn and a failed pair is ignored, so
	 * whichever variant is packaged gets loaded. The last two loads are not caught, so if either
	 * is absent the class fails to initialise.
	 */
	static
	{
	    try
	    {
	        System.loadLibrary("fmodD");
	        System.loadLibrary("fmodstudioD");
	    }
	    catch (UnsatisfiedLinkError e)
	    {
	    }

	    try
	    {
	        System.loadLibrary("fmodL");
	        System.loadLibrary("fmodstudioL");
	    }
	    catch (UnsatisfiedLinkError e)
	    {
	    }

	    try
	    {
	        System.loadLibrary("fmod");
	        System.loadLibrary("fmodstudio");
	    }
	    catch (UnsatisfiedLinkError e)
	    {
	    }
	    System.loadLibrary("stlport_shared");   
	    System.loadLibrary("mylibrary");
	}
	
	private SharedPreferences mPrefs;
	NextButtonFragment mNextButtonFragment;
	ListView effectLists;
	SoundEffectsArrayAdapter adapter;
	/**
	 * The adapter renders this same list object, so changes made here appear only after
	 * adapter.notifyDataSetChanged().
	 */
	ArrayList<SoundEffectItem> effects = new ArrayList<SoundEffectItem>();
	String effectsName[];
	String effectsImage[];
	FontsHelper fonts;
	int currentSoundEffect = 0;
	TextView currentEffectT;
	FileHelper files;
	ProgressBar progressBar1;
	private Thread mThread;
	private CountDownTimer startTimer;
	boolean showOnLoad = false;
	

	void initialiseInterstitial() {
		@SuppressWarnings("unused")
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_effects);
		
		fonts = new FontsHelper(this);
		currentEffectT = (TextView)findViewById(R.id.currentEffectT);
		currentEffectT.setTypeface(fonts.font);
		files = new FileHelper(this);
		
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.VISIBLE);
		
		FMOD.init(this);
		
		FragmentManager fm = getSupportFragmentManager();
		mNextButtonFragment = (NextButtonFragment)fm.findFragmentById(R.id.next_button_fragment);
		
		// The click handler is attached only if the fragment already has a view here; otherwise
		// the next button does nothing.
		if (mNextButtonFragment.getView() != null) {
			mNextButtonFragment.getView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
									
					// Sends the selected index under currentEffectId, the same key this activity
					// reads from its own extras, then finishes this screen.
					Intent intent = new Intent(SoundEffectsActivity.this,SaveActivity.class);
					intent.putExtra("currentEffectId", currentSoundEffect);
					intent.putExtra("type", 0);
					startActivity(intent);
					finish();
				}
			});
		}
		
		
		effectsName = getResources().getStringArray(R.array.effectsName);
		effectsImage = getResources().getStringArray(R.array.effectsImage);
		
		// effectsImage is indexed in step with effectsName, so it needs at least as many entries.
		// getIdentifier returns 0 for an unknown name, and the adapter then hides that row's icon.
		for (int i = 0; i < effectsName.length; i++) {
			int resid = getResources().getIdentifier(effectsImage[i], "drawable", getPackageName());
			effects.add(new SoundEffectItem(resid,effectsName[i]));
			if (i == 0) {
				effects.get(i).setSelected(true);
				currentEffectT.setText(effects.get(i).getTitle());
			}
		}
		
		adapter = new SoundEffectsArrayAdapter(this, effects);
		adapter.setListener(this);
		
		effectLists = (ListView)findViewById(R.id.effectLists);
		effectLists.setVisibility(View.INVISIBLE);
		effectLists.setAdapter(adapter);
		
		int startDelay = 1000;
		
		Bundle b = getIntent().getExtras();
		// Any extras bundle takes this branch, even one without currentEffectId; the index then
		// stays 0 and the start delay becomes 3000 ms instead of 1000.
		if (b !=null) {
			showOnLoad = true;
			startDelay = 3000;
			int currentEffect = 0;
			
			if (b.containsKey("currentEffectId")) {
				currentEffect = b.getInt("currentEffectId");
			}
			
			// setSelection only scrolls the list; selectedButton selects the effect that was chosen.
			effectLists.setSelection(currentEffect);
			selectedButton(currentEffect);
			
		}
		

		// onTick does nothing, so only the total delay matters: with 3000 the progress bar stays
		// up for about three seconds before the thread starts.
		startTimer = new CountDownTimer(startDelay, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}
			
			@Override
			public void onFinish() {
				mThread = new Thread(mainRun, "Example Main");
				if (!mThread.isAlive()) {
					mThread.start();
				}
				
				setStateCreate();
				
				progressBar1.setVisibility(View.GONE);
				effectLists.setVisibility(View.VISIBLE);
			}
		}.start();
		
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setStateStart();
	}
	
	@Override
	protected void onStop() {
		buttonDown(500, 500);
		buttonUp(500);
		setStateStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		// Cancelling first keeps onFinish from starting the engine thread once teardown has begun.
		startTimer.cancel();
		setStateStop();
		setStateDestroy();
		
		// join blocks the UI thread until the native main call returns; an interrupt is swallowed
		// and teardown still reaches FMOD.close().
		try{
			if(mThread!=null){
				mThread.join();
			}
		}catch(InterruptedException e){
		}

		FMOD.close();

		super.onDestroy();
		
	}
	
	Runnable mainRun = new Runnable()
	{
	    public void run()
	    {
	    	// Runs on the engine thread, which stays busy for as long as main runs; the rate falls
	    	// back to 44100 when no sampleRate is stored.
	    	mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
	    	main(files.returnSoundFilePath(), mPrefs.getInt( "sampleRate", 44100 ) );

	    }
	};
	
	/**
	 * Leaves exactly one item playing and selected, the tapped id, and clears all others. The id
	 * is passed as both arguments to buttonDown and then released.
	 */
	@Override
	public void clickPlayButton(int id) {
		currentSoundEffect = id;
		
		for (int i = 0; i < effects.size(); i++) {
			if (i == id) {
				effects.get(i).setPlaying(true);
				effects.get(i).setSelected(true);
			} else {
				effects.get(i).setPlaying(false);
				effects.get(i).setSelected(false);
			}
		}
		
		 buttonDown(id, id);
		 buttonUp(id);
		
			adapter.notifyDataSetChanged();
			
			currentEffectT.setText(effects.get(id).getTitle());
	}

	 /**
	  * Touches the adapter only through runOnUiThread, so it may be called from a non-UI thread.
	  */
	 public void setStop()
     {   
         for( int i=0; i<effects.size(); i++ )
             effects.get(i).setPlaying(false);
         
         runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 adapter.notifyDataSetChanged();	

			}
		});
     }
	 
	 public void updateScreen( final String text )
	 {   
	     runOnUiThread(new Runnable()
	     {
				@Override
				public void run() {
					
				}
			});
	 }

	@Override
	public void clickStopButton() {
		buttonDown(500, 500);
		buttonUp(500);
		
	}

	/**
	 * Changes selection only: playing flags stay as they are and nothing goes to native code.
	 * onCreate also uses it to restore the effect passed in extras.
	 */
	@Override
	public void selectedButton(int id) {
		currentSoundEffect = id;
		
		for (int i = 0; i < effects.size(); i++) {
			if (i == id) {
				effects.get(i).setSelected(true);
			} else {
				effects.get(i).setSelected(false);
			}
		}

		adapter.notifyDataSetChanged();
		currentEffectT.setText(effects.get(id).getTitle());
	}

	/**
	 * Back opens a full-screen confirm dialog of type 1; the activity closes only through
	 * clickOnYes, which finishes for any dialog type.
	 */
	@Override
	public void onBackPressed() {
		CustomDialog helpDialog = new CustomDialog(this, this,1,getString(R.string.dialog_on_back));
		helpDialog.show();
		helpDialog.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		helpDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void clickOnNo(int dialogType) {
		
	}

	@Override
	public void clickOnYes(int dialogType, String infoText) {		
		finish();
	}
}
