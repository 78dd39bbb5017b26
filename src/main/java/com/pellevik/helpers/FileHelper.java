package com.pellevik.helpers;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * All files live in one per-package ".temp" folder under external storage with fixed names, so
 * each new file overwrites the previous one.
 */
public class FileHelper {
    
	private String imageName = ".image.jpg";
	private String soundName = ".record.wav";
	private String soundEffectName = ".effect.wav";
	private String videoName = ".video.mp4";
	private String externalStoragePath;
	private String savedFolder = ".saved";
	
	public FileHelper(Context context){
	     externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data";
	     // The path ends with a separator so file names can be appended directly, e.g.
	     // ".../Android/data/<package>/.temp/.record.wav".
	     externalStoragePath = externalStoragePath + File.separator + context.getPackageName() + File.separator + ".temp" + File.separator;
	     File folder = new File(externalStoragePath);
	        if (!folder.exists()) {
	        	folder.mkdirs();
	        } 
	}
	
	/** Deletes temporary files, saved by the application. */
	public void deleteTempData(){
	   // Only sound, effect and video are removed; the temp image and saved videos stay.
	   File f = new File(externalStoragePath + soundName);
	   if(f.exists()){
		   f.delete();
	   }
	   File f2 = new File(externalStoragePath + soundEffectName);
	   if(f2.exists()){
		   f2.delete();
	   }
	   File f3 = new File(externalStoragePath + videoName);
	   if(f3.exists()){
		   f3.delete();
	   }
	}
	
	
	/** Returns a string with path to video file. */
	public String returnVideoFilePath(){
		return externalStoragePath + videoName;
	}
	
	/** Returns a string with path to sound file. */
	public String returnSoundFilePath(){
		return externalStoragePath + soundName;
	}
	
	/** Checks if sound recorded exists in the specific folder. */
	public boolean checkIfSoundRecordExists(){
		File f = new File(externalStoragePath + soundName);
		   if(f.exists()){
			   return true;
		   }else{
			   return false;
		   }
	}
	
	/** Checks if the recorded sound exists and has a non-zero duration; deletes it otherwise. */
	public boolean checkIfSoundRecordIsOk(){
		File f = new File(externalStoragePath + soundName);
		   if(f.exists()){
			   MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			   metaRetriever.setDataSource(externalStoragePath + soundName);
			   String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			   try {
				   metaRetriever.release();
			   } catch (IOException e) {
			   }
			   // Missing or zero duration means an unusable recording; deleting it makes
			   // checkIfSoundRecordExists return false afterwards.
			   if(time == null){
				   f.delete();
				   return false;
				 }else if(time.equalsIgnoreCase("0")){
					 f.delete();
					 return false;
				}
			   return true;
		   }else{
			   return false;
		   }
	}
	
	/** Returns a string with path to sound effect. */
	public String returnSoundEffectFilePath(){
		return externalStoragePath + soundEffectName;
	}
	
	/** Returns folder path with saved videos. */
	public String getSaveFolderPath(){
		
		File folder = new File(externalStoragePath + savedFolder);
		   if(!folder.exists()){
			   folder.mkdirs();
		   }
		   
		return folder.getAbsolutePath();	
	}
	
	/** Save a video from path returnVideoFilePath() to specific folder; false if it failed. */
	public boolean saveVideo(String fileName){
		 
		try {
			File folder = new File(externalStoragePath + savedFolder);
			   if(!folder.exists()){
				   folder.mkdirs();
			   }
			   
			InputStream in = new FileInputStream( returnVideoFilePath() );
			// fileName is joined with a separator, so pass a bare name; an existing file with that
			// name is overwritten.
			OutputStream out = new FileOutputStream(externalStoragePath + savedFolder + File.separator + fileName);
			
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
			    out.write(buf, 0, len);
			}
			in.close();
			out.flush();
			out.close();
			return true;
		} catch (FileNotFoundException e) {
			Log.e("tag", e.getMessage());
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
		return false;
	}
	
	/** Returns an array list of File list from all Saved video files */
	public ArrayList<File> getAllSavedVideos(Context c) {    
    	
    	// The folder is not created here; a missing folder yields an empty list.
    	File folder = new File(externalStoragePath + savedFolder); 
    	
    	return getAllFiles(folder);
    }

	/** Collects all files in the given folder, descending into subfolders. */
	private ArrayList<File> getAllFiles(File folder) {
    	ArrayList<File> inFiles = new ArrayList<File>();
    	File[] files = folder.listFiles();
    	// listFiles returns null for a missing or unreadable folder.
    	if(files != null){
	    	for (File file : files) {
	    	  if (file.isDirectory()) {
	    		  inFiles.addAll(getAllFiles(file));
	    	  } else {
	    	    inFiles.add(file);
	    	  }
	    	}
    	}
    	// Reversal runs at every recursion level, after subfolder results are added; listFiles has
    	// no defined order.
    	Collections.reverse(inFiles);
    	return inFiles;
    }

	// Image temp file
	
	/** Returns path of the temp image file */
	public String returnImageFilePath(){
		return externalStoragePath + imageName;
	}
	
	/** Returns a file pointing to a temp file with the image file */
	public File returnImageFile(){
		return new File(externalStoragePath + imageName);
	}
	
	/** Returns output stream to image, so we can write bytes to the temp file. */
	public OutputStream writeImageFile() throws IOException{
		// Truncates any existing temp image; the caller must close the stream.
		return new FileOutputStream(externalStoragePath + imageName);
	}

}
