package com.torvolix.zsrm.bean;

import java.util.List;

/**
 * The top comment of a thread (comment_detail_v2.php list[0]), filled by hand from the reply
 * keys; title comes from the key "Title". reply holds the thread's replies and must not be null
 * where a list is shown.
 */
public class CommentBean {
	private String avatar;
	private String content;
	private String date;
	private String username;
	private int id;
	private int userid;
	private int comment_count;
	private String item_pic;
	private String url;
	private String title;
	private List<CommentReplyBean> reply;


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
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public String getItem_pic() {
		return item_pic;
	}
	public void setItem_pic(String item_pic) {
		this.item_pic = item_pic;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<CommentReplyBean> getReply() {
		return reply;
	}
	public void setReply(List<CommentReplyBean> reply) {
		this.reply = reply;
	}
}
