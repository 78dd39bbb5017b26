package com.pellevik.helpers;

import android.content.Context;
import android.graphics.Typeface;

/** Helper class which has fonts to be used in the application */
public class FontsHelper {

	public Typeface font;
	
	public FontsHelper(Context context){
		// Every new instance loads font.ttf from assets again.
		font = Typeface.createFromAsset(context.getAssets(),"font.ttf");
	}
}
