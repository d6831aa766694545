package com.syvorix.imusic.entity;

/**
 * A comment on a VR video. Field names are the keys of its JSON.
 */
public class VrComment {
	String stu_name;
	String stu_avatar;
	String time;
	String comment;
	float scort;

	public String getStu_name() {
		return stu_name;
	}

	public String getStu_avatar() {
		return stu_avatar;
	}

	public String getTime() {
		return time;
	}

	public String getComment() {
		return comment;
	}

	public float getScort() {
		return scort;
	}
}
