/*
 * Pairs an image path with a selection flag that starts false.
 */
package com.pellevik.models;

public class CustomImageGallery {
	public String sdcardPath;
	public boolean isSelected = false;
}
