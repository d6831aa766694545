package com.syvorix.imusic.entity;

import java.io.Serializable;

/**
 * A VR video of the backend's list, passed to the detail screen as the "entity" extra. Field names
 * are the keys of its JSON.
 */
public class VREntity implements Serializable {
	String id;
	String title;
	String introImageUrl;
	String vedioImageUrl;
	String videoUrl;
	String browseCount;
	String videoSize;
	float score;
	String price;
	String type;
	String quality;
	String introInfo;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIntroImageUrl() {
		return introImageUrl;
	}

	public String getVedioImageUrl() {
		return vedioImageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getBrowseCount() {
		return browseCount;
	}

	public String getVideoSize() {
		return videoSize;
	}

	public float getScore() {
		return score;
	}

	public String getPrice() {
		return price;
	}

	public String getType() {
		return type;
	}

	public String getQuality() {
		return quality;
	}

	public String getIntroInfo() {
		return introInfo;
	}
}
