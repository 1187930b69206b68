/*
 * Three levels: result holds a list of my comments, and each comment has its seclist of replies.
 * Gson fills every field by reflection, so the class has getters only.
 */
package com.torvolix.zsrm.bean;

import java.util.List;

/**
 * The my_comment.php reply (my comments that got replies), parsed by Gson. Field names are the
 * JSON keys. id is a String, because CommentReplyMeDetailActivity reads the extra carrying it with
 * getStringExtra; the other ids are Strings too, as UserUtil.replyComment takes them.
 */
public class CommentReplyMeBean {
	/**
	 * An int here, while BaoliaoReplyMeBean keeps its status as a String; Gson fails if the reply
	 * sends non-numeric text.
	 */
	private int status;
	private ResultBean result;

	public int getStatus() {
		return status;
	}
	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {
		private List<ListBean> list;

		public List<ListBean> getList() {
			return list;
		}

		public static class ListBean {
			/**
			 * Gson also accepts a bare JSON number for this key and stores its text.
			 */
			private String id;
			private String item_gid;
			private String topicid;
			private String site_code;
			private String title;
			private String picurl;
			private String url;
			private String username;
			private String userpic;
			private String date;
			private String content;
			/**
			 * Count sent in the reply, not computed from seclist.
			 */
			private int seccommentnum;
			/**
			 * Null when the comment has no seclist key.
			 */
			private List<SeclistBean> seclist;

			public String getId() {
				return id;
			}
			public String getItem_gid() {
				return item_gid;
			}
			public String getTopicid() {
				return topicid;
			}
			public String getSite_code() {
				return site_code;
			}
			public String getTitle() {
				return title;
			}
			public String getPicurl() {
				return picurl;
			}
			public String getUrl() {
				return url;
			}
			public String getUsername() {
				return username;
			}
			public String getUserpic() {
				return userpic;
			}
			public String getDate() {
				return date;
			}
			public String getContent() {
				return content;
			}
			public int getSeccommentnum() {
				return seccommentnum;
			}
			public List<SeclistBean> getSeclist() {
				return seclist;
			}

			/**
			 * One reply under a comment; every field is a String, including secuserid, sectouserid
			 * and secparent.
			 */
			public static class SeclistBean {
				private String secusername;
				private String secuserid;
				private String sectouserid;
				private String seccontent;
				private String secdate;
				private String secparent;

				public String getSecusername() {
					return secusername;
				}
				public String getSecuserid() {
					return secuserid;
				}
				public String getSectouserid() {
					return sectouserid;
				}
				public String getSeccontent() {
					return seccontent;
				}
				public String getSecdate() {
					return secdate;
				}
				public String getSecparent() {
					return secparent;
				}
			}
		}
	}
}
