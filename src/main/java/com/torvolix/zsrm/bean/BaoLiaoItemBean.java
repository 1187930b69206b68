/*
 * Plain holder of one tip's text, photo URLs, reply count, reply time and derived layout type;
 * each field is set through its setter.
 */
package com.torvolix.zsrm.bean;

import java.io.Serializable;

/**
 * One tip of the baoliao_list_info.php list, filled by hand from the reply keys. Serializable,
 * because it travels in an Intent to BaoliaoReplyActivity. type is set by the fragments from the
 * number of leading non-empty photos (0 to 3); it is not a reply key.
 */
public class BaoLiaoItemBean implements Serializable{
	/**
	 * Fixed at 1 so Java serialization does not compute an id from the class shape; a changed id
	 * would make a bean written by another build fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String avatar;
	private String content;
	/**
	 * An int, unlike the count and time fields, which stay text.
	 */
	private int contentID;
	/**
	 * Example for type: photo1 and photo2 set with photo3 empty give type 2, and photo3 alone set
	 * gives type 0.
	 */
	private String photo1;
	private String photo2;
	private String photo3;
	private String photo4;
	private String photo5;
	private String time;
	private String title;
	private String username;
	private String video;
	/**
	 * Kept as reply text, not parsed to a number.
	 */
	private String replyCount;
	private String replyTime;
	/**
	 * 0 on a new bean until a fragment sets it.
	 */
	private int type;


	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getContentID() {
		return contentID;
	}
	public void setContentID(int contentID) {
		this.contentID = contentID;
	}
	public String getPhoto1() {
		return photo1;
	}
	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}
	public String getPhoto2() {
		return photo2;
	}
	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}
	public String getPhoto3() {
		return photo3;
	}
	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}
	public void setPhoto4(String photo4) {
		this.photo4 = photo4;
	}
	public void setPhoto5(String photo5) {
		this.photo5 = photo5;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getReplyCount() {
		return replyCount;
	}
	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}
	public String getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
