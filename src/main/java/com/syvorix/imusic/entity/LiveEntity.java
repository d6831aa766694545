package com.syvorix.imusic.entity;

/**
 * A live room of the backend's list. Field names are the keys of its JSON.
 */
public class LiveEntity {
	String channel_id;
	String title;
	String introImageUrl;
	String play_time;

	public String getChannel_id() {
		return channel_id;
	}

	public String getTitle() {
		return title;
	}

	public String getIntroImageUrl() {
		return introImageUrl;
	}

	public String getPlay_time() {
		return play_time;
	}
}
