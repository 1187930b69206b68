package com.torvolix.zsrm.bean;

import java.util.List;

/**
 * The my_comment_all.php reply (one of my comments with all its replies), parsed by Gson. Field
 * names are the JSON keys, spelled as the caller reads them (sectopicid, sectparent). The ids are
 * Strings, as UserUtil.replyComment takes them.
 */
public class ReplyCommentListBean {
	private int status;
	private ResultBean result;

	public int getStatus() {
		return status;
	}
	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {
		private int total;
		private String userpic;
		private String username;
		private String date;
		private String content;
		private String picurl;
		private String title;
		private String item_gid;
		private String url;
		private List<ListBean> list;

		public int getTotal() {
			return total;
		}
		public String getUserpic() {
			return userpic;
		}
		public String getUsername() {
			return username;
		}
		public String getDate() {
			return date;
		}
		public String getContent() {
			return content;
		}
		public String getPicurl() {
			return picurl;
		}
		public String getTitle() {
			return title;
		}
		public String getItem_gid() {
			return item_gid;
		}
		public String getUrl() {
			return url;
		}
		public List<ListBean> getList() {
			return list;
		}

		public static class ListBean {
			private String secusername;
			private String secuserid;
			private String sectouserid;
			private String seccontent;
			private String secdate;
			private String sectopicid;
			private String sectparent;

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
			public String getSectopicid() {
				return sectopicid;
			}
			public String getSectparent() {
				return sectparent;
			}
		}
	}
}
