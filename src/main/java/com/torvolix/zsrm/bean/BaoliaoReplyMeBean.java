/*
 * Three levels: the reply holds result, result holds the list of tips, and each tip holds its own
 * replylist. Only getters exist, because Gson writes the fields by reflection.
 */
package com.torvolix.zsrm.bean;

import java.util.List;

/**
 * The baoliaoreply_list.php reply (my tips that got replies), parsed by Gson. Field names are the
 * JSON keys. status is a String holding a number; replynum is numeric text too.
 */
public class BaoliaoReplyMeBean {
	private String status;
	private ResultBean result;

	public String getStatus() {
		return status;
	}
	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {
		/**
		 * Null when result has no list key.
		 */
		private List<ListBean> list;

		public List<ListBean> getList() {
			return list;
		}

		public static class ListBean {
			private String avatar;
			private String username;
			private String time;
			private String content;
			/**
			 * photo, photo2 and photo3 are three image slots of a tip; any of them is null when
			 * its key is absent.
			 */
			private String photo;
			private String photo2;
			private String photo3;
			private String replynum;
			/**
			 * Null, not empty, when the reply has no replylist key.
			 */
			private List<ReplylistBean> replylist;

			public String getAvatar() {
				return avatar;
			}
			public String getUsername() {
				return username;
			}
			public String getTime() {
				return time;
			}
			public String getContent() {
				return content;
			}
			public String getPhoto() {
				return photo;
			}
			public String getPhoto2() {
				return photo2;
			}
			public String getPhoto3() {
				return photo3;
			}
			public String getReplynum() {
				return replynum;
			}
			public List<ReplylistBean> getReplylist() {
				return replylist;
			}

			/**
			 * One reply to the tip: who replied, what they wrote and when.
			 */
			public static class ReplylistBean {
				private String replyname;
				private String replycontent;
				private String replydate;

				public String getReplyname() {
					return replyname;
				}
				public String getReplycontent() {
					return replycontent;
				}
				public String getReplydate() {
					return replydate;
				}
			}
		}
	}
}
