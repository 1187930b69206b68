/*
 * Holds one comment reply as a serializable bean, with a getter and setter for each field and no
 * checks or logic; id, touserid, parent and topicid are ints, while time and userid_reply stay
 * plain strings.
 */
package com.torvolix.zsrm.bean;

import java.io.Serializable;

public class CommentReplyBean implements Serializable{
	/**
	 * The fixed serialVersionUID lets serialized instances still be read after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String avatar_reply;
	private String username_reply;
	private String content_reply;
	private String time;
	private int touserid;
	private int parent;
	private int topicid;
	/**
	 * This is a String while touserid is an int, so comparing the two needs a conversion.
	 */
	private String userid_reply;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAvatar_reply() {
		return avatar_reply;
	}
	public void setAvatar_reply(String avatar_reply) {
		this.avatar_reply = avatar_reply;
	}
	public String getUsername_reply() {
		return username_reply;
	}
	public void setUsername_reply(String username_reply) {
		this.username_reply = username_reply;
	}
	public String getContent_reply() {
		return content_reply;
	}
	public void setContent_reply(String content_reply) {
		this.content_reply = content_reply;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getTouserid() {
		return touserid;
	}
	public void setTouserid(int touserid) {
		this.touserid = touserid;
	}
	public int getParent() {
		return parent;
	}
	public void setParent(int parent) {
		this.parent = parent;
	}
	public int getTopicid() {
		return topicid;
	}
	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}
	public String getUserid_reply() {
		return userid_reply;
	}
	public void setUserid_reply(String userid_reply) {
		this.userid_reply = userid_reply;
	}
}
