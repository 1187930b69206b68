/*
 * Nests a ResultBean around the row list. Apart from sel, every ListBean field is a String, so
 * progress and the lengths arrive as text.
 */
package com.torvolix.zsrm.bean;

import java.util.List;

/**
 * Watch history: parsed by Gson from the watch_history_all.php reply, or filled from the local
 * watch_history table by WatchHistoryUtil. Field names are the JSON keys. sel is the edit-mode
 * selection flag of a row; it is not part of the reply.
 */
public class AllHistoryBean {
	/**
	 * Left null by Gson when the reply has no result key, so readers check it before use.
	 */
	private ResultBean result;

	public ResultBean getResult() {
		return result;
	}
	public void setResult(ResultBean result) {
		this.result = result;
	}

	public static class ResultBean {
		/**
		 * Likewise null when the key is absent; UserCenterActivity reverses this list in place for
		 * local history.
		 */
		private List<ListBean> list;

		public List<ListBean> getList() {
			return list;
		}
		public void setList(List<ListBean> list) {
			this.list = list;
		}

		/**
		 * One watched item; Gson fills the fields by reflection, so fields without getters still
		 * receive their values.
		 */
		public static class ListBean {
			private String globalId;
			private String title;
			private String url;
			private String date;
			private String photo;
			private String type;
			private String progress;
			private String watch_length;
			private String total_length;
			/**
			 * false on every new row, so nothing starts selected; Gson sets it only if a reply
			 * carries a sel key.
			 */
			private boolean sel;

			public String getGlobalId() {
				return globalId;
			}
			public void setGlobalId(String globalId) {
				this.globalId = globalId;
			}
			public String getTitle() {
				return title;
			}
			public void setTitle(String title) {
				this.title = title;
			}
			public String getUrl() {
				return url;
			}
			public void setUrl(String url) {
				this.url = url;
			}
			public String getDate() {
				return date;
			}
			public void setDate(String date) {
				this.date = date;
			}
			public String getPhoto() {
				return photo;
			}
			public void setPhoto(String photo) {
				this.photo = photo;
			}
			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}
			public String getProgress() {
				return progress;
			}
			public void setProgress(String progress) {
				this.progress = progress;
			}
			public String getWatch_length() {
				return watch_length;
			}
			public void setWatch_length(String watch_length) {
				this.watch_length = watch_length;
			}
			public void setTotal_length(String total_length) {
				this.total_length = total_length;
			}
			public boolean isSel() {
				return sel;
			}
			public void setSel(boolean sel) {
				this.sel = sel;
			}
		}
	}
}
