package com.pellevik.models;

/**
 * One sound effect row: its icon, its title, and whether it is selected or playing (neither at
 * first).
 */
public class SoundEffectItem {
	private int resourceId;
	private String title;
	private boolean selected = false;
	private boolean playing = false;

	public SoundEffectItem(int resourceId, String title) {
		this.resourceId = resourceId;
		this.title = title;
	}

	public int getResourceId() {
		return resourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
