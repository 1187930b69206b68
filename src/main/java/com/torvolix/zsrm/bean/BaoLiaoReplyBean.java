package com.torvolix.zsrm.bean;

/**
 * One reply of the baoliao_detail.php replylist, filled by hand from the reply keys.
 */
public class BaoLiaoReplyBean {
	private String replyContent;
	private String replyPerson;
	private String replyTime;


	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public String getReplyPerson() {
		return replyPerson;
	}
	public void setReplyPerson(String replyPerson) {
		this.replyPerson = replyPerson;
	}
	public String getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
}
