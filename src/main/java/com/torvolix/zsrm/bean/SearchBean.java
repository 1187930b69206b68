/*
 * Holds search results as result, then a list of rows; each row has a title, date, read count, url
 * and five photo fields.
 */
package com.torvolix.zsrm.bean;

import java.util.List;

/**
 * The search_result.php reply, parsed by Gson. Field names are the JSON keys. type (0 to 3) is
 * used as the row view type.
 */
public class SearchBean {
	private ResultBean result;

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
			 * 0 when the key is absent, so such a row takes the first view type.
			 */
			private int type;
			private String title;
			private String date;
			/**
			 * Text as sent, not a number.
			 */
			private String read_amount;
			private String url;
			/**
			 * sphoto, dphoto, photo, photo2 and photo3 are separate keys, and each is null when
			 * absent.
			 */
			private String sphoto;
			private String dphoto;
			private String photo;
			private String photo2;
			private String photo3;

			public int getType() {
				return type;
			}
			public String getTitle() {
				return title;
			}
			public String getDate() {
				return date;
			}
			public String getRead_amount() {
				return read_amount;
			}
			public String getUrl() {
				return url;
			}
			public String getSphoto() {
				return sphoto;
			}
			public String getDphoto() {
				return dphoto;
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
		}
	}
}
