/*
 * Holds one user's profile, counters, invitation and share details as plain fields, each read and
 * written through its matching getter and setter with no checks or conversion. Implementing
 * Serializable lets an instance be written and read back with standard Java object serialization,
 * so every field added here must also be serializable.
 */
package com.syvorix.imusic.entity;

import java.io.Serializable;

/**
 * Field names keep the underscores of the keys listed below, and the accessor names copy them, so
 * getFan_me returns fan_me and setMy_action sets my_action.
 */
public class UserEntity implements Serializable{
	/**
	 * avatar :
	 * back :
	 * education : 12.00
	 * fan_me : 0
	 * have_pass : 0
	 * hobby :
	 * intro :
	 * invitation :
	 * invitation_code : 0
	 * invitation_str : 添加邀请码
	 * my_action : 0
	 * my_fan : 0
	 * name :
	 * phone :
	 * sex :
	 * ticket_num : 0
	 * voucher_num : 0
	 */
	int education;
	/**
	 * Fields have package-private access, so classes in com.syvorix.imusic.entity can read or
	 * change them directly without going through the setters.
	 */
	String hobby;
	String sex;
	String phone;
	/**
	 * Boolean fields use is-prefixed getters, isHave_pass here and isInvitation_code below, rather
	 * than the get prefix used by the others.
	 */
	boolean have_pass;
	String avatar;
	String back;
	int fan_me;
	String intro;
	int my_action;
	int my_fan;
	String name;
	/**
	 * Until a setter runs, the int fields hold 0, the booleans hold false and the String fields
	 * hold null, not the empty string.
	 */
	int ticket_num;
	int voucher_num;
	String invitation;
	boolean invitation_code;
	String invitation_str;
	/**
	 * The wxshare fields and qrhref do not appear in the key listing above; they are stored and
	 * returned in the same way as the others.
	 */
	String wxshare_title;
	String wxshare_desc;
	String wxshare_href;
	String wxshare_img;
	String qrhref;
	public String getQrhref() {
		return qrhref;
	}

	public void setQrhref(String qrhref) {
		this.qrhref = qrhref;
	}

	public String getWxshare_desc() {
		return wxshare_desc;
	}

	public void setWxshare_desc(String wxshare_desc) {
		this.wxshare_desc = wxshare_desc;
	}

	public String getWxshare_href() {
		return wxshare_href;
	}

	public void setWxshare_href(String wxshare_href) {
		this.wxshare_href = wxshare_href;
	}

	public String getWxshare_img() {
		return wxshare_img;
	}

	public void setWxshare_img(String wxshare_img) {
		this.wxshare_img = wxshare_img;
	}

	public String getWxshare_title() {
		return wxshare_title;
	}

	public void setWxshare_title(String wxshare_title) {
		this.wxshare_title = wxshare_title;
	}

	public String getInvitation_str() {
		return invitation_str;
	}

	public void setInvitation_str(String invitation_str) {
		this.invitation_str = invitation_str;
	}

	public boolean isInvitation_code() {
		return invitation_code;
	}

	public void setInvitation_code(boolean invitation_code) {
		this.invitation_code = invitation_code;
	}

	public String getInvitation() {
		return invitation;
	}

	public void setInvitation(String invitation) {
		this.invitation = invitation;
	}

	public int getEducation() {
		return education;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isHave_pass() {
		return have_pass;
	}

	public void setHave_pass(boolean have_pass) {
		this.have_pass = have_pass;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBack() {
		return back;
	}

	public void setBack(String back) {
		this.back = back;
	}

	public int getFan_me() {
		return fan_me;
	}

	public void setFan_me(int fan_me) {
		this.fan_me = fan_me;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getMy_action() {
		return my_action;
	}

	public void setMy_action(int my_action) {
		this.my_action = my_action;
	}

	public int getMy_fan() {
		return my_fan;
	}

	public void setMy_fan(int my_fan) {
		this.my_fan = my_fan;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTicket_num() {
		return ticket_num;
	}

	public void setTicket_num(int ticket_num) {
		this.ticket_num = ticket_num;
	}

	public int getVoucher_num() {
		return voucher_num;
	}

	public void setVoucher_num(int voucher_num) {
		this.voucher_num = voucher_num;
	}
}
