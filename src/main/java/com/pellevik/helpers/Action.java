package com.pellevik.helpers;

/** Enums for specific action */
public class Action {
    /**
     * Action for starting an activity which let's user choose one image from gallery
     */
	public static final String ACTION_PICK = "imageAndSound.ACTION_PICK";
    /**
     * Action for starting an activity which let's user choose multiple images from gallery
     */
	public static final String ACTION_MULTIPLE_PICK = "imageAndSound.ACTION_MULTIPLE_PICK";
}
